/*
 * A plant that gives night vision to living entities standing in it, refreshed on the server once
 * every 20 ticks while they stay inside.
 */
package net.solvolin.yetrealm.block.custom;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class AbyssLanternFrondBlock extends AbyssPlantBlock {
    public static final MapCodec<AbyssLanternFrondBlock> CODEC = simpleCodec(AbyssLanternFrondBlock::new);
    /**
     * This is 1200 ticks, one minute at 20 ticks per second, far longer than the 20-tick refresh
     * gap, so the effect stays active without a break while the entity remains in the plant.
     */
    public static final int TOUCH_NIGHT_VISION_DURATION_TICKS = 20 * 60;
    /**
     * This is 6000 ticks, five minutes.
     */
    public static final int EAT_NIGHT_VISION_DURATION_TICKS = 20 * 60 * 5;

    public AbyssLanternFrondBlock(Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<AbyssLanternFrondBlock> codec() {
        return CODEC;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Refresh the effect once per second while a living entity stands in the plant
        if (level.isClientSide() || !(entity instanceof LivingEntity livingEntity) || entity.tickCount % 20 != 0) {
            return;
        }

        // Amplifier 0 is level I, and the flags make the effect non-ambient with particles and an
        // icon shown.
        livingEntity.addEffect(new MobEffectInstance(
                MobEffects.NIGHT_VISION,
                TOUCH_NIGHT_VISION_DURATION_TICKS,
                0,
                false,
                true,
                true
        ));
    }
}
