package net.solvolin.yetrealm.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.StandInStart;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import org.junit.jupiter.api.Test;

/** Game-bus handlers joined by the start's @EventBusSubscriber registration. */
class ModPlayerEventsTest {
    @Test
    void vanillaCriticalHitIsAlwaysOnePointFive() {
        StandInStart.boot(false);
        Player player = TestPlayers.create();
        CriticalHitEvent crit = NeoForge.EVENT_BUS.post(new CriticalHitEvent(player, player, 1.2F, true));
        assertEquals(1.5F, crit.getDamageMultiplier());
        CriticalHitEvent noCrit = NeoForge.EVENT_BUS.post(new CriticalHitEvent(player, player, 1.0F, false));
        assertEquals(1.0F, noCrit.getDamageMultiplier());
    }
}
