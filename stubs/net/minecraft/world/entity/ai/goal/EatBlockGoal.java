// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * Sheep-style grazing: now and then, standing on grass, the mob lowers its head for 40 ticks and
 * then eats the short grass it stands in or turns the grass block below into dirt.
 */
public class EatBlockGoal extends Goal {
    private static final byte EAT_EVENT = 10;

    private final Mob mob;
    private final Level level;
    private int eatAnimationTick;

    public EatBlockGoal(Mob mob) {
        this.mob = mob;
        this.level = mob.level();
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        if (this.mob.getRandom().nextInt(this.mob.isBaby() ? 50 : 1000) != 0) {
            return false;
        }
        return this.canEatHere();
    }

    private boolean canEatHere() {
        BlockPos pos = this.mob.blockPosition();
        return this.level.getBlockState(pos).is(Blocks.SHORT_GRASS) || this.level.getBlockState(pos.below()).is(Blocks.GRASS_BLOCK);
    }

    @Override
    public void start() {
        this.eatAnimationTick = this.adjustedTickDelay(40);
        this.level.broadcastEntityEvent(this.mob, EAT_EVENT);
        this.mob.getNavigation().stop();
    }

    @Override
    public void stop() {
        this.eatAnimationTick = 0;
    }

    @Override
    public boolean canContinueToUse() {
        return this.eatAnimationTick > 0;
    }

    public int getEatAnimationTick() {
        return this.eatAnimationTick;
    }

    @Override
    public void tick() {
        this.eatAnimationTick = Math.max(0, this.eatAnimationTick - 1);
        if (this.eatAnimationTick == this.adjustedTickDelay(4)) {
            BlockPos pos = this.mob.blockPosition();
            if (this.level.getBlockState(pos).is(Blocks.SHORT_GRASS)) {
                this.level.destroyBlock(pos, false);
                this.mob.ate();
            } else if (this.level.getBlockState(pos.below()).is(Blocks.GRASS_BLOCK)) {
                this.level.setBlock(pos.below(), Blocks.DIRT.defaultBlockState(), 2);
                this.mob.ate();
            }
        }
    }
}
