/*
 * Tracks who placed each mining TNT through MiningTntFilterSavedData, keyed by dimension and
 * position. setPlacedBy writes the placer's UUID, and both priming paths, onCaughtFire and
 * wasExploded, fetch that record with removePlacedOwner and pass the UUID into the new
 * MiningTntEntity. An owner written at placement is therefore read only when that TNT primes.
 */
package net.solvolin.yetrealm.block.custom;

import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.serialization.MapCodec;

import net.solvolin.yetrealm.entity.custom.MiningTntEntity;
import net.solvolin.yetrealm.storage.MiningTntFilterSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * TNT that primes into a MiningTntEntity. The player who places it is recorded, so the primed
 * TNT uses the placer's drop filter even when someone else (or redstone) lights it.
 */
public class MiningTntBlock extends TntBlock {
    public static final MapCodec<MiningTntBlock> CODEC = simpleCodec(MiningTntBlock::new);

    public MiningTntBlock(Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<MiningTntBlock> codec() {
        return CODEC;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // super runs first so the vanilla placement handling still happens.
        super.setPlacedBy(level, pos, state, placer, stack);
        // Nothing is stored for a null placer or on the client, so TNT placed without a living
        // placer has no recorded owner.
        if (placer != null && level instanceof ServerLevel serverLevel) {
            MiningTntFilterSavedData.get(serverLevel).setPlacedOwner(serverLevel.dimension(), pos, placer.getUUID());
        }
    }

    @Override
    public void onCaughtFire(BlockState state, Level level, BlockPos pos, @Nullable Direction face, @Nullable LivingEntity igniter) {
        // Client calls return early; the entity, sound and game event are produced once, on the
        // server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        MiningTntEntity tnt = prime(serverLevel, pos, igniter);
        // A null player in playSound sends the sound to everyone nearby, the igniter included.
        level.playSound(null, tnt.getX(), tnt.getY(), tnt.getZ(), SoundEvents.TNT_PRIMED, SoundSource.BLOCKS, 1.0F, 1.0F);
        level.gameEvent(igniter, GameEvent.PRIME_FUSE, pos);
    }

    // Set off by another explosion: primes with a short random fuse, like vanilla TNT.
    @Override
    public void wasExploded(Level level, BlockPos pos, Explosion explosion) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // The igniter is the entity held responsible for the outer explosion and may be null.
        LivingEntity igniter = explosion.getIndirectSourceEntity();
        // Spawned at the block's horizontal centre and bottom y, carrying the stored owner.
        MiningTntEntity tnt = new MiningTntEntity(level, pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, igniter,
                removeOwner(serverLevel, pos));
        int fuse = tnt.getFuse();
        // The fuse becomes a random value from fuse/8 up to fuse/8 + fuse/4 - 1; with an 80-tick
        // fuse that is 10 to 29 ticks. nextInt rejects 0, so this needs a fuse of at least 4.
        tnt.setFuse((short) (level.random.nextInt(fuse / 4) + fuse / 8));
        level.addFreshEntity(tnt);
    }

    /**
     * Spawning shared by onCaughtFire; the entity is returned so the caller can place the priming
     * sound at its position.
     */
    private static MiningTntEntity prime(ServerLevel level, BlockPos pos, @Nullable LivingEntity igniter) {
        MiningTntEntity tnt = new MiningTntEntity(level, pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, igniter,
                removeOwner(level, pos));
        level.addFreshEntity(tnt);
        return tnt;
    }

    @Nullable
    private static UUID removeOwner(ServerLevel level, BlockPos pos) {
        // Looks up the same dimension and position key that setPlacedOwner wrote; null is passed
        // on when nothing is stored.
        return MiningTntFilterSavedData.get(level).removePlacedOwner(level.dimension(), pos);
    }
}
