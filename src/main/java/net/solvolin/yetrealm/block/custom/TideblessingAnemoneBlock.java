/*
 * A plant that, on the server, gives water breathing and Dolphin's Grace to living entities
 * touching it while they are in water or a bubble column, refreshed every 20 ticks.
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

public class TideblessingAnemoneBlock extends AbyssPlantBlock {
    public static final MapCodec<TideblessingAnemoneBlock> CODEC = simpleCodec(TideblessingAnemoneBlock::new);
    /**
     * This is 1200 ticks, one minute, well past the 20-tick refresh gap, so both effects stay
     * active while contact lasts.
     */
    public static final int TOUCH_EFFECT_DURATION_TICKS = 20 * 60;
    /**
     * This is 6000 ticks, five minutes.
     */
    public static final int EAT_EFFECT_DURATION_TICKS = 20 * 60 * 5;

    public TideblessingAnemoneBlock(Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<TideblessingAnemoneBlock> codec() {
        return CODEC;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Refresh the effects once per second while a submerged living entity touches the plant
        if (level.isClientSide() || !(entity instanceof LivingEntity livingEntity) || entity.tickCount % 20 != 0) {
            return;
        }
        // Out of water nothing is applied, so the effects run out within a minute of the last
        // refresh.
        if (!livingEntity.isInWaterOrBubble()) {
            return;
        }

        // The effect is ambient, with particles hidden but the icon shown; both effects use the
        // same flags.
        livingEntity.addEffect(new MobEffectInstance(
                MobEffects.WATER_BREATHING,
                TOUCH_EFFECT_DURATION_TICKS,
                0,
                true,
                false,
                true
        ));
        livingEntity.addEffect(new MobEffectInstance(
                MobEffects.DOLPHINS_GRACE,
                TOUCH_EFFECT_DURATION_TICKS,
                0,
                true,
                false,
                true
        ));
    }
}
