/*
 * A beacon-like block that, when right-clicked with a Star Abyss Lens, summons a Stargazer five
 * blocks above itself, aimed at the player. On the server the use runs its checks in order: the
 * ASTRAL_KEY dimension, the surrounding lens structure, empty space above and no living Stargazer
 * nearby. The first failure shows an action-bar message and stops. Only after the entity is added
 * is the lens used up and put on cooldown, followed by sounds and particles.
 */
package net.solvolin.yetrealm.block.custom;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.entity.custom.Stargazer;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

public class StargazerObservationCoreBlock extends Block {
    /**
     * This is the half-width of the search box, so the box spans 257 blocks on each axis around
     * the core.
     */
    private static final int NEARBY_STARGAZER_RADIUS = 128;

    public StargazerObservationCoreBlock() {
        // Copies beacon properties, then uses amethyst sounds, light level 15 and no occlusion.
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.BEACON)
                .sound(SoundType.AMETHYST)
                .lightLevel(state -> 15)
                .noOcclusion());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (!stack.is(ModItems.STAR_ABYSS_LENS.get())) {
            // Any other item falls through to the block's normal right-click.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        if (!(level instanceof ServerLevel serverLevel)) {
            // The client only reports success so the hand swings, while the server does the real
            // work.
            return ItemInteractionResult.sidedSuccess(true);
        }

        if (!serverLevel.dimension().equals(ModDimensions.ASTRAL_KEY)) {
            player.displayClientMessage(Component.translatable("message.yetrealm.stargazer_observation_core.wrong_dimension"), true);
            return ItemInteractionResult.FAIL;
        }

        if (!isLensArrayIntact(serverLevel, pos)) {
            player.displayClientMessage(Component.translatable("message.yetrealm.stargazer_observation_core.incomplete"), true);
            return ItemInteractionResult.FAIL;
        }

        if (!hasSummonSpace(serverLevel, pos)) {
            player.displayClientMessage(Component.translatable("message.yetrealm.stargazer_observation_core.no_space"), true);
            return ItemInteractionResult.FAIL;
        }

        if (hasNearbyStargazer(serverLevel, pos)) {
            player.displayClientMessage(Component.translatable("message.yetrealm.stargazer_observation_core.nearby"), true);
            return ItemInteractionResult.FAIL;
        }

        // The spawn point is one block into the space hasSummonSpace checked, which starts four
        // blocks up.
        BlockPos spawnPos = pos.above(5);
        Stargazer stargazer = ModEntities.STARGAZER.get().create(serverLevel);
        if (stargazer == null) {
            return ItemInteractionResult.FAIL;
        }

        // The entity is centred on the block, 0.2 above its floor, with its yaw turned 180 degrees
        // from the player's so it faces back toward them.
        stargazer.moveTo(spawnPos.getX() + 0.5, spawnPos.getY() + 0.2, spawnPos.getZ() + 0.5, player.getYRot() + 180.0F, 0.0F);
        stargazer.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(spawnPos), MobSpawnType.TRIGGERED, null);
        stargazer.setTarget(player);
        // If the level refuses the entity, the lens is kept because it is consumed later.
        if (!serverLevel.addFreshEntity(stargazer)) {
            return ItemInteractionResult.FAIL;
        }

        // Creative players keep the lens.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }

        // The cooldown is 80 ticks, four seconds, on the Star Abyss Lens item.
        player.getCooldowns().addCooldown(ModItems.STAR_ABYSS_LENS.get(), 80);
        player.displayClientMessage(Component.translatable("message.yetrealm.stargazer_observation_core.summoned"), true);
        playSummonEffects(serverLevel, pos);
        // false because this is the server side.
        return ItemInteractionResult.sidedSuccess(false);
    }

    // The core needs a sea lantern below it, four arms at distance 4, four raised lenses at distance 9
    // and four diagonal anchors at (±6, ±6)
    private static boolean isLensArrayIntact(Level level, BlockPos pos) {
        if (!level.getBlockState(pos).is(ModBlocks.STARGAZER_OBSERVATION_CORE.get())) {
            return false;
        }
        if (!level.getBlockState(pos.below()).is(Blocks.SEA_LANTERN)) {
            return false;
        }

        // For a core at (0, 64, 0), the north checks are the arm at (0, 64, -4) and the lens at
        // (0, 65, -9); all four directions must pass.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (!isArmBlock(level.getBlockState(pos.relative(direction, 4)))) {
                return false;
            }

            if (!isLensBlock(level.getBlockState(pos.relative(direction, 9).above()))) {
                return false;
            }
        }

        // Anchors sit on the core's own layer, for example (6, 64, -6) for a core at (0, 64, 0).
        return isAnchorBlock(level.getBlockState(pos.offset(6, 0, 6)))
                && isAnchorBlock(level.getBlockState(pos.offset(6, 0, -6)))
                && isAnchorBlock(level.getBlockState(pos.offset(-6, 0, 6)))
                && isAnchorBlock(level.getBlockState(pos.offset(-6, 0, -6)));
    }

    /**
     * Sea lanterns also count as arms, lenses and anchors, besides being required under the core.
     */
    private static boolean isArmBlock(BlockState state) {
        return state.is(Blocks.QUARTZ_BLOCK)
                || state.is(Blocks.SMOOTH_QUARTZ)
                || state.is(Blocks.CALCITE)
                || state.is(Blocks.SEA_LANTERN);
    }

    private static boolean isLensBlock(BlockState state) {
        return state.is(Blocks.LIGHT_BLUE_STAINED_GLASS)
                || state.is(Blocks.CYAN_STAINED_GLASS)
                || state.is(Blocks.WHITE_STAINED_GLASS)
                || state.is(Blocks.SEA_LANTERN);
    }

    private static boolean isAnchorBlock(BlockState state) {
        return state.is(Blocks.AMETHYST_BLOCK) || state.is(Blocks.SEA_LANTERN);
    }

    private static boolean hasSummonSpace(ServerLevel level, BlockPos corePos) {
        // The checked box is 5 by 5 wide and 4 tall, 100 blocks from four to seven above the core.
        // For a core at y 64 that is y 68 to 71 with x and z within 2, and every block must be
        // empty.
        BlockPos spawnBase = corePos.above(4);
        for (int y = 0; y < 4; y++) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    if (!level.isEmptyBlock(spawnBase.offset(x, y, z))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean hasNearbyStargazer(ServerLevel level, BlockPos pos) {
        // The box is a cube, not a sphere, so a Stargazer up to 128 blocks away on each axis,
        // including vertically, blocks the summon; dead ones are ignored.
        AABB searchBox = new AABB(pos).inflate(NEARBY_STARGAZER_RADIUS);
        return !level.getEntitiesOfClass(Stargazer.class, searchBox, LivingEntity::isAlive).isEmpty();
    }

    private static void playSummonEffects(ServerLevel level, BlockPos pos) {
        // A null player sends the sounds to everyone nearby, including the user.
        level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 1.25F, 0.72F);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 1.0F, 0.55F);
        level.playSound(null, pos.above(4), SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 0.9F, 1.15F);

        // Three particle bursts stack at 1.2, 2.6 and 4.8 above the core; after the count come the
        // spread on each axis and then the speed.
        level.sendParticles(ParticleTypes.END_ROD,
                pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                90, 4.0, 1.4, 4.0, 0.04);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                pos.getX() + 0.5, pos.getY() + 2.6, pos.getZ() + 0.5,
                130, 5.0, 2.0, 5.0, 0.08);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                pos.getX() + 0.5, pos.getY() + 4.8, pos.getZ() + 0.5,
                70, 1.8, 1.0, 1.8, 0.06);
    }
}
