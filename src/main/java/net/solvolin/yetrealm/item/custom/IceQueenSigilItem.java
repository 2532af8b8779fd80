/*
 * Implements a summoning item that spawns an Ice Queen on open ground near a player standing in a
 * frozen biome of the ancient dimension. use checks the player's biome, asks findSpawnPos for a
 * spot, then creates, places and adds the entity. Only once the entity is in the world does it
 * consume the item, set a cooldown and play effects. findSpawnPos sweeps rings around the player
 * and tests each surface point with the same biome check plus canSpawnQueenAt, which relies on
 * canOccupy for each block of headroom.
 */
package net.solvolin.yetrealm.item.custom;

import java.util.List;

import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.entity.custom.IceQueen;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class IceQueenSigilItem extends Item {
    /**
     * Rings are searched from nearest to farthest, so the closest valid spot between 4 and 8
     * blocks away wins.
     */
    private static final int[] SPAWN_RADII = {4, 5, 6, 7, 8};
    /**
     * Sixteen directions per ring, 22.5 degrees apart, giving at most 80 candidates in total.
     */
    private static final int ANGLE_STEPS = 16;

    public IceQueenSigilItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            Item.TooltipContext context,
            List<Component> tooltipComponents,
            TooltipFlag tooltipFlag
    ) {
        tooltipComponents.add(Component.translatable("item.yetrealm.ice_queen_sigil.tooltip")
                .withStyle(ChatFormatting.AQUA));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        // All checks and spawning run on the server; the client side returns success at once
        // without checking anything.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.sidedSuccess(stack, true);
        }

        if (!isValidSummonBiome(serverLevel, player.blockPosition())) {
            player.displayClientMessage(
                    Component.translatable("message.yetrealm.ice_queen_sigil.wrong_place"),
                    true
            );
            return InteractionResultHolder.fail(stack);
        }

        BlockPos spawnPos = findSpawnPos(serverLevel, player);
        if (spawnPos == null) {
            player.displayClientMessage(
                    Component.translatable("message.yetrealm.ice_queen_sigil.no_space"),
                    true
            );
            return InteractionResultHolder.fail(stack);
        }

        // Creation can yield null, in which case nothing has been spent yet.
        IceQueen queen = ModEntities.ICE_QUEEN.get().create(serverLevel);
        if (queen == null) {
            return InteractionResultHolder.fail(stack);
        }

        // Centres the queen on the block and turns her 180 degrees from the player's yaw, so she
        // faces opposite to the way the player looks.
        queen.moveTo(
                spawnPos.getX() + 0.5,
                spawnPos.getY(),
                spawnPos.getZ() + 0.5,
                player.getYRot() + 180.0F,
                0.0F
        );
        queen.finalizeSpawn(
                serverLevel,
                serverLevel.getCurrentDifficultyAt(spawnPos),
                MobSpawnType.EVENT,
                null
        );

        // If the level rejects the entity, the item is kept and no cooldown starts, because
        // consumption happens only after this point.
        if (!serverLevel.addFreshEntity(queen)) {
            return InteractionResultHolder.fail(stack);
        }

        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        // A 40-tick cooldown, applied in creative mode as well.
        player.getCooldowns().addCooldown(this, 40);
        player.displayClientMessage(
                Component.translatable("message.yetrealm.ice_queen_sigil.summoned"),
                true
        );
        serverLevel.playSound(null, spawnPos, SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.2F, 0.55F);
        serverLevel.playSound(null, spawnPos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 1.0F, 0.65F);
        serverLevel.sendParticles(
                ParticleTypes.SNOWFLAKE,
                spawnPos.getX() + 0.5,
                spawnPos.getY() + 1.2,
                spawnPos.getZ() + 0.5,
                90,
                1.2,
                1.0,
                1.2,
                0.08
        );

        return InteractionResultHolder.sidedSuccess(stack, false);
    }

    private static boolean isValidSummonBiome(ServerLevel level, BlockPos pos) {
        return level.dimension().equals(ModDimensions.ANCIENT_UNIVERSE_KEY)
                && AncientTerrainDamage.isFrozenBiome(level.getBiome(pos));
    }

    private static BlockPos findSpawnPos(ServerLevel level, Player player) {
        BlockPos origin = player.blockPosition();
        Direction forward = player.getDirection();
        // Angles start from the player's horizontal facing direction, so step 0 of each ring lies
        // straight ahead.
        double baseAngle = Math.toRadians(forward.toYRot());

        for (int radius : SPAWN_RADII) {
            for (int step = 0; step < ANGLE_STEPS; step++) {
                double angle = baseAngle + (Math.PI * 2.0D * step / ANGLE_STEPS);
                // Follows the game's yaw convention, where the look vector is (-sin, cos). Facing
                // south (yaw 0) at radius 4, step 0 keeps x and gives z + 4; step 4 (90 degrees)
                // gives x - 4 and keeps z.
                int x = origin.getX() - (int) Math.round(Math.sin(angle) * radius);
                int z = origin.getZ() + (int) Math.round(Math.cos(angle) * radius);
                BlockPos candidate = surfaceCandidate(level, x, z);

                // The biome is checked again at each candidate because a ring can reach past the
                // frozen biome the player stands in.
                if (isValidSummonBiome(level, candidate) && canSpawnQueenAt(level, candidate)) {
                    return candidate;
                }
            }
        }

        return null;
    }

    private static BlockPos surfaceCandidate(ServerLevel level, int x, int z) {
        // The heightmap gives the first position above the highest motion-blocking block, not
        // counting leaves, so candidates sit on top of the terrain.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new BlockPos(x, y, z);
    }

    private static boolean canSpawnQueenAt(ServerLevel level, BlockPos pos) {
        BlockState floor = level.getBlockState(pos.below());
        // The floor must be a solid block without fluid and with a full top face to stand on.
        if (floor.isAir() || !floor.getFluidState().isEmpty() || !floor.isFaceSturdy(level, pos.below(), Direction.UP)) {
            return false;
        }
        if (floor.is(Blocks.MAGMA_BLOCK) || floor.is(Blocks.CACTUS) || !floor.getFluidState().isEmpty()) {
            return false;
        }

        // Checks three blocks of headroom, the candidate and the two above it, before the bounding
        // box test.
        for (int dy = 0; dy <= 2; dy++) {
            if (!canOccupy(level, pos.above(dy))) {
                return false;
            }
        }

        // Temporary entity used only to measure the queen's bounding box at this spot
        IceQueen queen = ModEntities.ICE_QUEEN.get().create(level);
        if (queen == null) {
            return false;
        }
        queen.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        // The final test uses the queen's actual box at this spot, so obstacles outside the single
        // column checked above also count.
        return level.noCollision(queen.getBoundingBox());
    }

    private static boolean canOccupy(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A headroom block must hold no fluid, must be neither powder snow nor either kind of
        // fire, must be air or replaceable, and must have no collision shape; tall grass passes,
        // while a slab does not.
        return state.getFluidState().isEmpty()
                && !state.is(Blocks.POWDER_SNOW)
                && !state.is(Blocks.FIRE)
                && !state.is(Blocks.SOUL_FIRE)
                && (state.isAir() || state.canBeReplaced())
                && state.getCollisionShape(level, pos).isEmpty();
    }
}
