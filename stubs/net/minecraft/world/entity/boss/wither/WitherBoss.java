// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The wither. A second after it is hurt it breaks the blocks around its body (all but the wither-immune ones);
 * NeoForge's LivingDestroyBlockEvent may spare each of them.
 */
public class WitherBoss extends Monster {
    private int destroyBlocksTick;

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        // Leaves out the flying speed of 0.6 that the game's wither gets.
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 300.0D).add(Attributes.MOVEMENT_SPEED, 0.6D)
                .add(Attributes.FOLLOW_RANGE, 40.0D).add(Attributes.ARMOR, 4.0D);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.destroyBlocksTick <= 0) this.destroyBlocksTick = 20;
        return super.hurt(source, amount);
    }

    @Override
    protected void customServerAiStep() {
        // Unlike the game's wither, this block breaking skips the mob-griefing game rule, and the
        // step does nothing else: no head targeting and no shots.
        if (this.destroyBlocksTick <= 0 || --this.destroyBlocksTick > 0) return;
        int reach = (int) (this.getBbWidth() / 2.0F + 1.0F);
        BlockPos feet = this.blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(feet.offset(-reach, 0, -reach), feet.offset(reach, (int) this.getBbHeight(), reach))) {
            BlockState state = this.level().getBlockState(pos);
            if (state.isAir() || state.is(BlockTags.WITHER_IMMUNE)) continue;
            if (!net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent(this, pos.immutable(), state)).isCanceled()) {
                this.level().destroyBlock(pos, true, this);
            }
        }
    }
}
