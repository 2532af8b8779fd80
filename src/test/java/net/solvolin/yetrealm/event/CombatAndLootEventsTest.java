/*
 * Drives the mod's damage, knockback, sound, death-protection and luck handlers through the game's
 * own hurt, knockback, kill and death paths. TestPlayers.create supplies the first player and,
 * through it, the server level; TestPlayers.join adds more players to that same server. zombieAt
 * only places a zombie without adding it to the level, while the luck test adds its mobs so that
 * their drops can be found by an area search.
 */
package net.solvolin.yetrealm.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.effect.FreezeHelper;
import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** The damage pipeline, death protection and luck handlers, driven through the host's hurt and death paths. */
class CombatAndLootEventsTest {
    /**
     * The zombie is placed but never added to the level; the tests call hurt and knockback on it
     * directly.
     */
    private static Zombie zombieAt(ServerLevel level, double x) {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(x, 64.0D, 0.5D);
        return zombie;
    }

    @Test
    void toughnessTakesAQuarterAndFrozenOrConfusedAttackersDealNothing() {
        ServerLevel level = (ServerLevel) TestPlayers.create().level();
        Zombie victim = zombieAt(level, 0.5D);
        // Armour is zeroed so that vanilla armour reduction cannot also cut the hit and blur the
        // toughness arithmetic.
        victim.getAttribute(Attributes.ARMOR).setBaseValue(0.0D);
        victim.getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(12.0D);
        Zombie confused = zombieAt(level, 2.5D);
        confused.addEffect(new MobEffectInstance(ModEffects.CONFUSION, 200));
        Zombie frozen = zombieAt(level, 2.5D);
        // Returns true only if the freeze took hold; the test depends on it being in place before
        // the hit.
        assertTrue(FreezeHelper.forceApplyFreeze(frozen, 200, null));
        // Both the confused and the frozen attacker are refused, leaving the victim untouched;
        // only the third hit, from a plain zombie, gets through.
        assertFalse(victim.hurt(level.damageSources().mobAttack(confused), 10.0F));
        assertFalse(victim.hurt(level.damageSources().mobAttack(frozen), 10.0F));
        assertTrue(victim.hurt(level.damageSources().mobAttack(zombieAt(level, 2.5D)), 10.0F));
        // Toughness 12 takes a quarter of itself off the 10.
        assertEquals(victim.getMaxHealth() - 7.0F, victim.getHealth(), 1.0E-4F);
        // A frozen entity is neither knocked back nor heard.
        frozen.knockback(0.4D, 1.0D, 0.0D);
        assertEquals(Vec3.ZERO, frozen.getDeltaMovement());
        // The attackers stand at x 2.5, on the +X side, so a knockback from the hit pushes the
        // victim toward -X.
        assertTrue(victim.getDeltaMovement().x < 0.0D);
        // Counting recorded sounds before and after shows that only the victim's sound is kept and
        // the frozen entity's is dropped.
        int sounds = level.playedSounds.size();
        level.playSound(null, frozen, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 1.0F, 1.0F);
        level.playSound(null, victim, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 1.0F, 1.0F);
        assertEquals(sounds + 1, level.playedSounds.size());
    }

    @Test
    void aHitPushesAPlayerBackUnlessItWearsPlasmaArmour() {
        ServerPlayer player = TestPlayers.create();
        Zombie zombie = EntityType.ZOMBIE.create(player.level());
        zombie.moveTo(2.5D, 64.0D, 0.5D);
        // A second player on the same server, identical except for the plasma boots.
        ServerPlayer armoured = TestPlayers.join(player.server, player.serverLevel());
        armoured.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.PLASMA_BOOTS.get()));
        assertTrue(zombie.doHurtTarget(player));
        assertTrue(zombie.doHurtTarget(armoured));
        assertTrue(player.getDeltaMovement().x < 0.0D);
        // A zero velocity after the hit shows the boots cancel the knockback completely.
        assertEquals(Vec3.ZERO, armoured.getDeltaMovement());
    }

    /**
     * Fills necklace slot 0 with the amulet and charm slot 0 with a totem; orElseThrow fails the
     * test if the player has no curio inventory.
     */
    private static ServerPlayer wearingAmuletAndTotem(ServerPlayer player) {
        var curios = CuriosApi.getCuriosInventory(player).orElseThrow();
        curios.setEquippedCurio("necklace", 0, new ItemStack(ModItems.RESURRECTION_AMULET.get()));
        curios.setEquippedCurio("charm", 0, new ItemStack(Items.TOTEM_OF_UNDYING));
        return player;
    }

    @Test
    void aCurioTotemSavesBeforeTheResurrectionAmuletButKillDamageBypassesBoth() {
        ServerPlayer player = wearingAmuletAndTotem(TestPlayers.create());
        var curios = CuriosApi.getCuriosInventory(player).orElseThrow();
        // 100 generic damage is fatal; the totem is used first, leaving 1 health, and the amulet
        // stays equipped.
        player.hurt(player.damageSources().generic(), 100.0F);
        assertEquals(1.0F, player.getHealth());
        assertTrue(curios.findFirstCurio(stack -> stack.is(Items.TOTEM_OF_UNDYING)).isEmpty());
        assertTrue(curios.findFirstCurio(ModItems.RESURRECTION_AMULET.get()).isPresent());

        // A harder hit gets through the hurt cooldown; the amulet saves with full health and starts its cooldown.
        player.hurt(player.damageSources().generic(), 200.0F);
        assertEquals(player.getMaxHealth(), player.getHealth());
        // The amulet's cooldown end is stored in game ticks on the player, and must lie after the
        // current game time.
        assertTrue(player.getData(ModAttachments.RESURRECTION_AMULET_COOLDOWN_END) > player.level().getGameTime());
        assertTrue(curios.findFirstCurio(ModItems.RESURRECTION_AMULET.get()).isEmpty());

        ServerPlayer killed = wearingAmuletAndTotem(TestPlayers.join(player.server, player.serverLevel()));
        // kill takes a separate, freshly equipped player straight to death even though both saves
        // are still worn.
        killed.kill();
        assertTrue(killed.isDeadOrDying());
    }

    @Test
    void modMobsKilledByALuckyPlayerDropTheItemsNamedAfterThem() {
        ServerPlayer player = TestPlayers.create();
        ServerLevel level = player.serverLevel();
        player.getAttribute(Attributes.LUCK).setBaseValue(10.0D);
        Map<EntityType<? extends Mob>, Item> mobs = Map.of(ModEntities.CAVE_GOBLIN.get(), ModItems.GOBLIN_GEM.get(),
                ModEntities.DEINOTHERIUM.get(), ModItems.ELEPHANT_MEAT.get(), ModEntities.MEGALOCEROS.get(), ModItems.RAW_VENISON.get(),
                ModEntities.ICE_QUEEN.get(), ModItems.FROZEN_CORE.get());
        // Each mob is placed 40 blocks further along, at 40, 80, 120 and 160, so the 2-block drop
        // searches never overlap.
        int x = 0;
        for (Map.Entry<EntityType<? extends Mob>, Item> entry : mobs.entrySet()) {
            Mob mob = entry.getKey().create(level);
            mob.setPos(x += 40, 64.0D, 0.0D);
            level.addFreshEntity(mob);
            mob.hurt(player.damageSources().playerAttack(player), 100000.0F);
            // The table's own roll, then luck 10's two bonus rolls of it.
            int dropped = level.getEntitiesOfClass(ItemEntity.class, mob.getBoundingBox().inflate(2.0D)).stream()
                    .filter(drop -> drop.getItem().is(entry.getValue())).mapToInt(drop -> drop.getItem().getCount()).sum();
            // Every mob in the map must drop exactly 3 of its item, counting across all stacks
            // found.
            assertEquals(3, dropped, entry.getKey().toString());
        }
    }

    @Test
    void aPlayersKillDropsExperienceRaisedByLuck() {
        ServerPlayer player = TestPlayers.create();
        player.getAttribute(Attributes.LUCK).setBaseValue(10.0D);
        Zombie zombie = EntityType.ZOMBIE.create(player.level());
        zombie.moveTo(3.5D, 64.0D, 0.5D);
        zombie.hurt(player.damageSources().playerAttack(player), 100.0F);
        // 25% more experience per point of luck: a zombie's 5 at luck 10 gives 17.
        assertEquals(17, player.level().getEntitiesOfClass(ExperienceOrb.class, zombie.getBoundingBox().inflate(1.0D)).get(0).getValue());
    }
}
