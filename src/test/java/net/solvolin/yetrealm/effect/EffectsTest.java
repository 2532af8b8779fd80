/*
 * Each test spawns a skeleton in a new server's overworld through skeleton(), applies one mod
 * effect and checks the resulting attributes or health. Freezing goes through FreezeHelper,
 * bleeding is driven by calling baseTick directly, radiation stacks through RadiationHelper, and
 * blindness shows up as the HIT_RATE attribute.
 */
package net.solvolin.yetrealm.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Skeleton;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.core.TestWorld;
import org.junit.jupiter.api.Test;

/** The mod's effects act on a living entity as the level ticks it. */
class EffectsTest {
    @Test
    void freezeStopsMovementAndGrantsImmunityAfterwards() {
        Skeleton skeleton = skeleton();
        // A 40-tick freeze must succeed on a skeleton that has never been frozen.
        assertTrue(FreezeHelper.tryApplyFreeze(skeleton, 40, null));
        assertEquals(0.0, skeleton.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9);
        assertEquals(1.0, skeleton.getAttributeValue(ModAttributes.IS_FROZEN), 1.0E-9);
        assertTrue(FreezeHelper.isFunctionallyFrozen(skeleton));
        // Three times the duration of immunity: a second freeze is refused unless forced.
        assertEquals(120, FreezeHelper.getFreezeImmunityTicks(skeleton));
        assertFalse(FreezeHelper.tryApplyFreeze(skeleton, 40, null));
        assertTrue(FreezeHelper.forceApplyFreeze(skeleton, 40, null));
    }

    @Test
    void bleedingHurtsTwoPercentPerLevelEverySecond() {
        Skeleton skeleton = skeleton();
        skeleton.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 41, 1));
        // 41 ticks run the full effect duration and reach two one-second marks, so two hits land
        // and a third does not. The skeleton's 20 health minus 0.8 gives the expected value.
        for (int tick = 0; tick < 41; tick++) skeleton.baseTick();
        // Two hits of 20 x 0.02 x 2 = 0.8.
        assertEquals(18.4F, skeleton.getHealth(), 1.0E-3F);
    }

    @Test
    void radiationStacksAndBlindnessLowersHitRate() {
        Skeleton skeleton = skeleton();
        // Applying it a second time raises the amplifier from 0 to 1 and adds the durations: 100 +
        // 50 = 150.
        RadiationHelper.applyStackingRadiation(skeleton, 100);
        RadiationHelper.applyStackingRadiation(skeleton, 50);
        MobEffectInstance radiation = skeleton.getEffect(ModEffects.RADIATION);
        assertEquals(1, radiation.getAmplifier());
        assertEquals(150, radiation.getDuration());

        skeleton.addEffect(new MobEffectInstance(ModEffects.BLINDNESS, 100, 0));
        // Blindness at amplifier 0 lowers the hit rate by 0.25 from a base of 0.
        assertEquals(-0.25, skeleton.getAttributeValue(ModAttributes.HIT_RATE), 1.0E-9);
    }

    private static Skeleton skeleton() {
        MinecraftServer server = TestWorld.server();
        ServerLevel level = server.overworld();
        Skeleton skeleton = EntityType.SKELETON.create(level);
        skeleton.moveTo(0.5, 64.0, 0.5);
        level.addFreshEntity(skeleton);
        return skeleton;
    }
}
