/*
 * Checks that a player's critical hit multiplies damage by exactly 1.5, even when another listener
 * on the NeoForge game bus sets a different multiplier.
 */
package net.solvolin.yetrealm.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import org.junit.jupiter.api.Test;

/** Game-bus handlers joined by the start's @EventBusSubscriber registration. */
class ModPlayerEventsTest {
    @Test
    void vanillaCriticalHitIsAlwaysOnePointFive() {
        ServerPlayer player = TestPlayers.create();
        // Another listener's multiplier is overruled.
        NeoForge.EVENT_BUS.addListener((CriticalHitEvent event) -> event.setDamageMultiplier(3.0F));
        // An attack speed of 1024 brings the attack cooldown to full at once, so the swing counts
        // as a full-strength hit.
        player.getAttribute(Attributes.ATTACK_SPEED).setBaseValue(1024.0D);
        Zombie zombie = EntityType.ZOMBIE.create(player.level());
        zombie.getAttribute(Attributes.ARMOR).setBaseValue(0.0D);
        player.fallDistance = 1.0F;
        player.attack(zombie);
        // The player's base attack damage of 1 times 1.5 takes 1.5 health. The other listener's
        // 3.0 would take 3.
        assertEquals(zombie.getMaxHealth() - 1.5F, zombie.getHealth(), 1.0E-4F);
    }
}
