/*
 * Builds floating sky islands, including rare giant nest islands with a carved cave, a dragon
 * nest, treasure and a guardian, one 16x16 chunk at a time during world generation or around a
 * command anchor. Island parameters live in IslandSpec, which is derived from hashes of 256-block
 * grid cell coordinates and memoised in two static concurrent caches shared by all callers. For
 * each chunk, place collects the specs whose reach overlaps it and tries a structure template.
 * When that fails, it samples the column heights into IslandChunkShape, then fills, carves and
 * decorates. Every write is limited to the current chunk through isInChunk, so an island that
 * crosses several chunks is rebuilt piecewise from the same spec in each of them.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.entity.custom.AncientDragon;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * World-generation feature with no configuration. The only state kept across calls is in the two
 * static caches; everything else is recomputed from the spec and coordinates, so neighbouring
 * chunks agree on where each island lies and how it is shaped.
 */
public class SkyIslandFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Side of the square grid cell that holds at most one island. A present island's center is
     * placed at the cell start plus 128 plus a jitter of at most about 93 blocks either way (see
     * cellAnchor).
     */
    private static final int ISLAND_SPACING = 256;
    /**
     * Number of neighbouring cells searched on each side of the chunk's cell, giving a 3x3 block
     * of cells, because an island centered near its cell border can reach into the next cell.
     */
    private static final int SEARCH_RADIUS = 1;
    /**
     * Cells are grouped into 4x4 blocks when deciding giant nests. With GIANT_NEST_CHANCE at 0.04,
     * a group of at most 16 present cells expects at most 0.64 nests, so each group gets no more
     * than one.
     */
    private static final int GIANT_NEST_DISTRIBUTION_SIZE = 4;
    /**
     * Blocks the dragon's spawn is pushed forward along the opening direction, beyond
     * spec.guardianSpawnX/Z.
     */
    private static final int NEST_GUARDIAN_SPAWN_FORWARD_SHIFT = 4;
    /**
     * Forward, back and side half-axes of the elliptical footprint cleared around the guardian
     * spawn, followed by the height above the spawn to which that footprint is cleared.
     */
    private static final int NEST_GUARDIAN_SPAWN_CLEAR_FORWARD = 7;
    private static final int NEST_GUARDIAN_SPAWN_CLEAR_BACK = 6;
    private static final int NEST_GUARDIAN_SPAWN_CLEAR_SIDE = 5;
    private static final int NEST_GUARDIAN_SPAWN_CLEAR_HEIGHT = 8;
    /**
     * Size limits handed to AncientTerrainDamage.maybeTrimCache before a new entry is inserted
     * into SPEC_CACHE and CHUNK_SPEC_CACHE respectively.
     */
    private static final int SPEC_CACHE_LIMIT = 8192;
    private static final int CHUNK_SPEC_CACHE_LIMIT = 4096;
    private static final int VERTICAL_SPREAD_UPWARD_EXPANSION = 72;
    /**
     * A cell has an island only when its presence hash (salt 15001) is at or above this value.
     * isIslandPresentCell repeats the same test, and the two must stay consistent.
     */
    private static final double ISLAND_PRESENCE_THRESHOLD = 0.39;
    private static final double CHEST_CHANCE_MULTIPLIER = 1.96;
    /**
     * Evaluates to 0.196. placeFloatingRuinCache skips islands whose roll is above it.
     */
    private static final double FLOATING_RUIN_CACHE_CHANCE = Math.min(1.0, 0.196);
    /**
     * Expected giant nests per present cell of a distribution group. The fractional part of the
     * group's total becomes one extra nest when the group's roll is below it.
     */
    private static final double GIANT_NEST_CHANCE = 0.04;
    /**
     * Per-cell spec memo keyed by cell and build height range. Optional.empty records a cell
     * without an island, so its presence test is not repeated.
     */
    private static final Map<Long, Optional<IslandSpec>> SPEC_CACHE = new ConcurrentHashMap<>();
    /**
     * Per-chunk memo of the specs touching that chunk. The lists stored here are immutable and are
     * shared between all callers.
     */
    private static final Map<Long, List<IslandSpec>> CHUNK_SPEC_CACHE = new ConcurrentHashMap<>();
    /**
     * Loot table for the single chest of the floating ruin cache on ordinary islands.
     */
    private static final ResourceKey<LootTable> ANCIENT_RUIN_LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "chests/ancient_ruin_relics"));
    /**
     * Loot table for the nest's double chests, used by the three-argument assignChestLoot.
     */
    private static final ResourceKey<LootTable> DRAGON_NEST_LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "chests/dragon_nest_treasure"));

    public SkyIslandFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Aligns the origin to its chunk corner and handles every island whose reach overlaps the
     * chunk. Each spec first goes through the template path, and only when that reports failure is
     * the island built procedurally for this chunk. A placed template counts as one change, so the
     * result is true when a template went in or any block changed. The diagnostics scope always
     * finishes with the final count, even if placement throws.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        // Masking with ~15 rounds down to a multiple of 16, also for negatives: -17 becomes -32
        // and 31 becomes 16.
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        List<IslandSpec> candidates = candidateSpecsForChunk(level, baseX, baseZ);
        // Returning here avoids opening a diagnostics scope for chunks that no island reaches.
        if (candidates.isEmpty()) {
            return false;
        }
        int changed = 0;
        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(level, baseX, baseZ,
                AncientWorldgenDiagnostics.Stage.SURFACE_STRUCTURES, "sky_island");
        try {
            for (IslandSpec spec : candidates) {
                // Nests and ordinary islands use separate template ids. The template is anchored
                // at the island center on its base layer.
                String templateId = spec.giantNest ? "sky_giant_nest" : "sky_island";
                BlockPos templateAnchor = new BlockPos(spec.centerX, spec.baseY, spec.centerZ);
                // A false result sends only this spec down the procedural path for this chunk; the
                // other specs in the list still get their own template attempt.
                if (!AncientStructurePlacementUtil.tryPlaceEditableTemplate(
                        level,
                        context.random(),
                        baseX,
                        baseZ,
                        templateId,
                        templateAnchor
                )) {
                    changed += placeIslandChunk(level, baseX, baseZ, spec);
                    continue;
                }
                changed++;
            }
        } finally {
            // finish runs in finally, so the scope closes with whatever count was reached when an
            // exception leaves the loop.
            diagnostics.finish(changed);
        }
        return changed > 0;
    }

    /**
     * Builds one island centered on the anchor and places it directly into every chunk its reach
     * touches, without the cell grid, the caches or the template. Reach is radius + 2: for centerX
     * 100 and radius 20 the chunk columns run from 78 >> 4 = 4 to 122 >> 4 = 7. The guardian flag
     * is false, so a command nest never spawns a dragon. Returns the summed count of changed
     * blocks.
     */
    public static int placeForCommand(WorldGenLevel level, BlockPos anchor, boolean giantNest) {
        IslandSpec spec = createCommandSpec(level, anchor, giantNest);
        int reach = spec.radius + 2;
        int minChunkX = (spec.centerX - reach) >> 4;
        int maxChunkX = (spec.centerX + reach) >> 4;
        int minChunkZ = (spec.centerZ - reach) >> 4;
        int maxChunkZ = (spec.centerZ + reach) >> 4;
        int changed = 0;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                // Chunk coordinates are shifted back to block corners, so placeIslandChunk sees
                // the same baseX/baseZ a world-generation call would.
                changed += placeIslandChunk(level, chunkX << 4, chunkZ << 4, spec, false);
            }
        }
        return changed;
    }

    /**
     * World-generation entry point. The guardian may spawn here, subject to the dimension and
     * chunk checks in the full overload.
     */
    private static int placeIslandChunk(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec) {
        return placeIslandChunk(level, baseX, baseZ, spec, true);
    }

    /**
     * Fills the island body for one chunk, then runs the kind-specific passes in a fixed order.
     * Terrain comes first because later passes read the placed blocks: decorateChunk needs a soil
     * floor, and chests probe for support. For nests, the entrance cleanup runs after every pass
     * that can add blocks, and the guardian comes last. Returns how many blocks were written or
     * changed, or 0 when no column of the chunk belongs to the island.
     */
    private static int placeIslandChunk(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec, boolean spawnGuardian) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        IslandChunkShape shape = IslandChunkShape.create(level, baseX, baseZ, spec);
        if (!shape.hasColumns()) {
            return 0;
        }

        for (int x = baseX; x <= baseX + 15; x++) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                if (!shape.active(x, z)) {
                    continue;
                }
                int topY = shape.topY(x, z);
                int bottomY = shape.bottomY(x, z);
                for (int y = bottomY; y <= topY; y++) {
                    // Rows at or below min + 1 and at or above max - 1 are skipped. The check sits
                    // inside the loop, so the rest of the column is still filled.
                    if (y <= level.getMinBuildHeight() + 1 || y >= level.getMaxBuildHeight() - 1) {
                        continue;
                    }
                    pos.set(x, y, z);

                    // The cavity test comes before the fill, so carved blocks become air in the
                    // same pass instead of being filled and cleared later.
                    if (spec.giantNest && isGiantNestCavity(x, y, z, topY, spec)) {
                        if (setBlockIfDifferent(level, pos, Blocks.AIR.defaultBlockState())) {
                            changed++;
                        }
                        continue;
                    }

                    // The top two layers take the surface mix. For topY 200, y 199 and y 200 are
                    // surface blocks and everything below is core rock.
                    BlockState state = y >= topY - 1
                            ? surfaceBlock(x, z, spec)
                            : coreBlock(x, y, z);
                    if (setBlockIfDifferent(level, pos, state)) {
                        changed++;
                    }
                }
            }
        }

        if (spec.giantNest) {
            changed += decorateChunk(level, baseX, baseZ, spec, shape);
            changed += placeBackRockSpires(level, baseX, baseZ, spec);
            changed += placeDragonNest(level, baseX, baseZ, spec);
            changed += placeGiantNestWaterfalls(level, baseX, baseZ, spec);
            changed += decorateGiantNestExterior(level, baseX, baseZ, spec, shape);
            changed += cleanupGiantNestEntranceOverlap(level, baseX, baseZ, spec, shape);
            int guardianSpawnX = nestGuardianSpawnX(spec);
            int guardianSpawnZ = nestGuardianSpawnZ(spec);
            // Only the one chunk containing the shifted spawn column spawns the dragon, so a nest
            // built across several chunks gets a single guardian. The dimension check limits it to
            // the Ancient Universe level.
            if (spawnGuardian && isAncientUniverseNest(level) && isInChunk(guardianSpawnX, guardianSpawnZ, baseX, baseZ)) {
                changed += spawnNestGuardian(level, baseX, baseZ, spec, guardianSpawnX, guardianSpawnZ);
            }
        } else {
            // Order matters here: exposeBrokenEdges swaps soil for rock and carveWindFissures
            // removes top blocks, so decorateChunk afterwards finds no soil floor in those columns
            // and leaves them bare.
            changed += exposeBrokenEdges(level, baseX, baseZ, spec, shape);
            changed += carveWindFissures(level, baseX, baseZ, spec, shape);
            changed += decorateChunk(level, baseX, baseZ, spec, shape);
            changed += placeHangingRockSpires(level, baseX, baseZ, spec);
            changed += placeNormalWaterfalls(level, baseX, baseZ, spec);
            changed += placeFloatingRuinCache(level, baseX, baseZ, spec);
        }
        return changed;
    }

    /**
     * Writes the state only when it differs from the current block, so repeated or overlapping
     * passes report only real changes. Returns whether a write happened. Block.UPDATE_CLIENTS
     * sends the change to clients.
     */
    private static boolean setBlockIfDifferent(WorldGenLevel level, BlockPos.MutableBlockPos pos, BlockState state) {
        if (level.getBlockState(pos).equals(state)) {
            return false;
        }
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        return true;
    }

    /**
     * Plants trees and ground cover on soil columns well inside the island, up to squared
     * normalized distance 0.82 for nests and 0.7 otherwise. The one-block chunk margin and the
     * limit of four below the build top leave room for trees. A single roll per column picks the
     * item from cumulative bands. Ordinary islands: tree below 0.012, moss carpet to 0.065,
     * mangrove roots to 0.088, fern to 0.105, mushroom to 0.116, clover to 0.122. Nests: tree
     * below 0.032, grass to 0.22, flower to 0.27, bluet to 0.295, fern to 0.315, clover to 0.324.
     */
    private static int decorateChunk(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec, IslandChunkShape shape) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = baseX + 1; x <= baseX + 14; x++) {
            for (int z = baseZ + 1; z <= baseZ + 14; z++) {
                if (!shape.active(x, z) || shape.distance(x, z) > (spec.giantNest ? 0.82 : 0.7)) {
                    continue;
                }
                // Nest columns over the entrance, tunnel or roof opening are skipped, so nothing
                // grows where the cleanup pass carves.
                if (spec.giantNest && isGiantNestEntranceRoofZone(shape.localForward(x, z), shape.localLateral(x, z), spec)) {
                    continue;
                }
                int topY = shape.topY(x, z);
                if (topY <= level.getMinBuildHeight() + 1 || topY >= level.getMaxBuildHeight() - 4) {
                    continue;
                }
                pos.set(x, topY, z);
                BlockState floor = level.getBlockState(pos);
                // Only soil accepts decoration. Top blocks that earlier passes replaced with rock
                // or carved to air are skipped.
                if (!floor.is(Blocks.GRASS_BLOCK) && !floor.is(Blocks.MOSS_BLOCK) && !floor.is(Blocks.DIRT)
                        && !floor.is(Blocks.COARSE_DIRT) && !floor.is(Blocks.ROOTED_DIRT)) {
                    continue;
                }

                // pos now names the block directly above the floor, where the plant or the tree
                // base goes.
                pos.move(0, 1, 0);
                if (!level.isEmptyBlock(pos)) {
                    continue;
                }

                double roll = hash(x, z, 0x3E81L);
                // Each later band applies only when the kind matches. With giantNest true, the
                // chain falls past all ordinary-island bands into the nest bands, and the reverse
                // holds for ordinary islands.
                if (roll < (spec.giantNest ? 0.032 : 0.012)) {
                    changed += placeSimpleTree(level, x, topY + 1, z, spec.giantNest, baseX, baseZ);
                } else if (!spec.giantNest && roll < 0.065) {
                    level.setBlock(pos, Blocks.MOSS_CARPET.defaultBlockState(), Block.UPDATE_CLIENTS);
                    changed++;
                } else if (!spec.giantNest && roll < 0.088) {
                    level.setBlock(pos, Blocks.MANGROVE_ROOTS.defaultBlockState(), Block.UPDATE_CLIENTS);
                    changed++;
                } else if (!spec.giantNest && roll < 0.105) {
                    level.setBlock(pos, Blocks.FERN.defaultBlockState(), Block.UPDATE_CLIENTS);
                    changed++;
                } else if (!spec.giantNest && roll < 0.116) {
                    // A second roll splits the mushroom band: below 0.65 gives brown, otherwise
                    // red.
                    level.setBlock(pos, hash(x, z, 0x3E93L) < 0.65
                            ? Blocks.BROWN_MUSHROOM.defaultBlockState()
                            : Blocks.RED_MUSHROOM.defaultBlockState(), Block.UPDATE_CLIENTS);
                    changed++;
                } else if (!spec.giantNest && roll < 0.122) {
                    level.setBlock(pos, ModBlocks.LUCKY_CLOVER.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                    changed++;
                } else if (spec.giantNest && roll < 0.22) {
                    level.setBlock(pos, Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
                    changed++;
                } else if (spec.giantNest && roll < 0.27) {
                    level.setBlock(pos, (hash(x, z, 0x3E93L) < 0.5 ? Blocks.DANDELION : Blocks.POPPY).defaultBlockState(), Block.UPDATE_CLIENTS);
                    changed++;
                } else if (spec.giantNest && roll < 0.295) {
                    level.setBlock(pos, Blocks.AZURE_BLUET.defaultBlockState(), Block.UPDATE_CLIENTS);
                    changed++;
                } else if (spec.giantNest && roll < 0.315) {
                    level.setBlock(pos, Blocks.FERN.defaultBlockState(), Block.UPDATE_CLIENTS);
                    changed++;
                } else if (spec.giantNest && roll < 0.324) {
                    level.setBlock(pos, ModBlocks.LUCKY_CLOVER.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                    changed++;
                }
            }
        }
        return changed;
    }

    /**
     * Creates the dragon, clears its spawn space, positions it and adds it to the level. A null
     * entity yields 0 changes and no spawn. The spawn Y is one above the highest nest floor under
     * the footprint, so no part of the footprint starts inside the floor. The returned count
     * covers only the cleared blocks, not the entity.
     */
    private static int spawnNestGuardian(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec, int spawnX, int spawnZ) {
        AncientDragon dragon = ModEntities.ANCIENT_DRAGON.get().create(level.getLevel());
        if (dragon == null) {
            return 0;
        }

        int spawnY = nestGuardianSpawnFloorY(spec, spawnX, spawnZ) + 1;
        int changed = clearNestGuardianSpawnSpace(level, baseX, baseZ, spec, spawnX, spawnZ, spawnY);
        BlockPos spawnPos = new BlockPos(spawnX, spawnY, spawnZ);
        // Minecraft yaw 0 faces south, 90 west, 180 north and -90 east, so the dragon faces out
        // through the opening.
        float yaw = switch (spec.openingDirection) {
            case NORTH -> 180.0F;
            case SOUTH -> 0.0F;
            case WEST -> 90.0F;
            case EAST -> -90.0F;
            default -> 0.0F;
        };
        // Half-block offsets center the dragon on the column, and the extra 0.05 lifts it just
        // clear of the floor surface.
        dragon.moveTo(
                spawnX + 0.5,
                spawnY + 0.05,
                spawnZ + 0.5,
                yaw,
                0.0F
        );
        dragon.finalizeSpawn(
                level,
                level.getCurrentDifficultyAt(spawnPos),
                MobSpawnType.STRUCTURE,
                null
        );
        // The home position is one block above the nest bed at the nest center, the spot where
        // placeDragonNest puts the egg.
        dragon.configureNestGuardian(new BlockPos(spec.nestCenterX, spec.nestBedY + 1, spec.nestCenterZ));
        level.addFreshEntity(dragon);
        return changed;
    }

    /**
     * spec.guardianSpawnX/Z lies 7 to 9 blocks ahead of the nest center, which is itself 4 blocks
     * behind the island center. After this 4-block shift, the dragon starts 7 to 9 blocks ahead of
     * the island center in local forward terms, either centered or 2 blocks to one side.
     */
    private static int nestGuardianSpawnX(IslandSpec spec) {
        return spec.guardianSpawnX + spec.openingDirection.getStepX() * NEST_GUARDIAN_SPAWN_FORWARD_SHIFT;
    }

    private static int nestGuardianSpawnZ(IslandSpec spec) {
        return spec.guardianSpawnZ + spec.openingDirection.getStepZ() * NEST_GUARDIAN_SPAWN_FORWARD_SHIFT;
    }

    /**
     * Takes the highest floor level over the whole footprint, starting from the spawn column's own
     * floor. The floor rises toward the back, so the rear of the ellipse usually decides. With the
     * spawn at local forward 8, its own floor is base + floor(-12 * 0.11) = base - 2. The rearmost
     * sample, at forward 2, gives base + floor(-0.66) = base - 1, so the maximum is base - 1.
     */
    private static int nestGuardianSpawnFloorY(IslandSpec spec, int spawnX, int spawnZ) {
        int maxFloorY = giantNestFloorYAt(localForward(spawnX, spawnZ, spec), spec);
        for (int forward = -NEST_GUARDIAN_SPAWN_CLEAR_BACK; forward <= NEST_GUARDIAN_SPAWN_CLEAR_FORWARD; forward++) {
            for (int lateral = -NEST_GUARDIAN_SPAWN_CLEAR_SIDE; lateral <= NEST_GUARDIAN_SPAWN_CLEAR_SIDE; lateral++) {
                if (!isNestGuardianSpawnFootprint(forward, lateral)) {
                    continue;
                }
                // Forward steps follow openingDirection and lateral steps follow rightDirection,
                // mapping footprint offsets back to world columns.
                int x = spawnX
                        + spec.openingDirection.getStepX() * forward
                        + spec.rightDirection.getStepX() * lateral;
                int z = spawnZ
                        + spec.openingDirection.getStepZ() * forward
                        + spec.rightDirection.getStepZ() * lateral;
                maxFloorY = Math.max(maxFloorY, giantNestFloorYAt(localForward(x, z, spec), spec));
            }
        }
        return maxFloorY;
    }

    /**
     * Clears from one above each column's own floor up to eight blocks above the spawn level,
     * across the whole footprint. Columns outside the current chunk are skipped by
     * clearColumnAndCount. Returns the number of blocks turned to air.
     */
    private static int clearNestGuardianSpawnSpace(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec, int spawnX, int spawnZ, int spawnY) {
        int changed = 0;
        for (int forward = -NEST_GUARDIAN_SPAWN_CLEAR_BACK; forward <= NEST_GUARDIAN_SPAWN_CLEAR_FORWARD; forward++) {
            for (int lateral = -NEST_GUARDIAN_SPAWN_CLEAR_SIDE; lateral <= NEST_GUARDIAN_SPAWN_CLEAR_SIDE; lateral++) {
                if (!isNestGuardianSpawnFootprint(forward, lateral)) {
                    continue;
                }
                int x = spawnX
                        + spec.openingDirection.getStepX() * forward
                        + spec.rightDirection.getStepX() * lateral;
                int z = spawnZ
                        + spec.openingDirection.getStepZ() * forward
                        + spec.rightDirection.getStepZ() * lateral;
                int floorY = giantNestFloorYAt(localForward(x, z, spec), spec);
                changed += clearColumnAndCount(
                        level,
                        x,
                        z,
                        floorY + 1,
                        spawnY + NEST_GUARDIAN_SPAWN_CLEAR_HEIGHT,
                        baseX,
                        baseZ
                );
            }
        }
        return changed;
    }

    /**
     * Half-ellipse test in footprint space: forward radius 7, back radius 6, side radius 5. For
     * forward 4, lateral 4: (4/7)^2 + (4/5)^2 ≈ 0.33 + 0.64 = 0.97, so the column is inside. For
     * forward -5, lateral 3: 0.69 + 0.36 = 1.05, so it is outside.
     */
    private static boolean isNestGuardianSpawnFootprint(int forward, int lateral) {
        double forwardRadius = forward < 0 ? NEST_GUARDIAN_SPAWN_CLEAR_BACK : NEST_GUARDIAN_SPAWN_CLEAR_FORWARD;
        double forwardRatio = forward / forwardRadius;
        double lateralRatio = lateral / (double) NEST_GUARDIAN_SPAWN_CLEAR_SIDE;
        return forwardRatio * forwardRatio + lateralRatio * lateralRatio <= 1.0;
    }

    /**
     * Lays a round bed at nestBedY, puts the egg at its center, then adds treasure in a fixed
     * order: scatter, piles, netherite on the piles, then two double-chest pedestals on each side.
     * Later steps overwrite earlier ones where they meet, so netherite must follow the piles it
     * sits on, and chests must follow their pedestals. Returns the number of blocks set, counting
     * every bed column even when it was unchanged.
     */
    private static int placeDragonNest(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -spec.nestRadius; dx <= spec.nestRadius; dx++) {
            for (int dz = -spec.nestRadius; dz <= spec.nestRadius; dz++) {
                double distSq = dx * dx + dz * dz;
                // The 0.45 margin rounds out the disc: for nestRadius 8 it keeps columns with dx²
                // + dz² up to about 71.4.
                if (distSq > (spec.nestRadius + 0.45) * (spec.nestRadius + 0.45)) {
                    continue;
                }
                int x = spec.nestCenterX + dx;
                int z = spec.nestCenterZ + dz;
                if (!isInChunk(x, z, baseX, baseZ)) {
                    continue;
                }
                pos.set(x, spec.nestBedY, z);
                // Rim band: for nestRadius 8, columns with squared distance above 6.4² = 40.96 get
                // spruce log (rolls below 0.58) or hay.
                if (distSq > (spec.nestRadius - 1.6) * (spec.nestRadius - 1.6)) {
                    level.setBlock(pos, hash(x, z, 16559L) < 0.58
                            ? Blocks.SPRUCE_LOG.defaultBlockState()
                            : Blocks.HAY_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                } else if (distSq < 5.0 && hash(x, z, 16573L) < 0.78) {
                    // The 13 columns with squared distance below 5 around the center are gold for
                    // rolls below 0.78. The rest of the interior is hay for rolls below 0.62,
                    // otherwise coarse dirt.
                    level.setBlock(pos, Blocks.GOLD_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                } else {
                    level.setBlock(pos, hash(x, z, 16573L) < 0.62
                            ? Blocks.HAY_BLOCK.defaultBlockState()
                            : Blocks.COARSE_DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
                // Five blocks above each bed block are cleared so the bed is open. The egg is
                // placed after this loop, so the clearing cannot remove it.
                clearColumn(level, x, z, spec.nestBedY + 1, spec.nestBedY + 5, baseX, baseZ);
                changed++;
            }
        }

        if (isInChunk(spec.nestCenterX, spec.nestCenterZ, baseX, baseZ)) {
            pos.set(spec.nestCenterX, spec.nestBedY + 1, spec.nestCenterZ);
            level.setBlock(pos, Blocks.DRAGON_EGG.defaultBlockState(), Block.UPDATE_CLIENTS);
            changed++;
        }

        // The scatter skips the 5x5 square around the nest center, which keeps the egg uncovered,
        // and it also skips the pedestal areas used below.
        changed += placeTreasureScatter(level, baseX, baseZ, spec);
        changed += placeTreasurePile(level, baseX, baseZ, spec, -7, 0, 6, 6, 16711L);
        changed += placeTreasurePile(level, baseX, baseZ, spec, 4, -9, 5, 5, 16737L);
        changed += placeTreasurePile(level, baseX, baseZ, spec, 6, 9, 5, 5, 16763L);
        // Must follow the three piles: it places netherite on their top blocks, which a later pile
        // write would overwrite.
        changed += placeNetheriteTreasureBlocks(level, baseX, baseZ, spec);

        // Pedestals sit at forward 10 and forward 15 on both sides. Each chest pair uses the same
        // offsets as its pedestal, so it lands on top of it.
        changed += placeTreasurePedestal(level, baseX, baseZ, spec, 10, -8, 2, 2, 16811L);
        changed += placeDoubleChestPair(level, baseX, baseZ, spec, 10, -8, 2, 16841L);
        changed += placeTreasurePedestal(level, baseX, baseZ, spec, 10, 8, 2, 2, 16871L);
        changed += placeDoubleChestPair(level, baseX, baseZ, spec, 10, 8, 2, 16901L);

        changed += placeTreasurePedestal(level, baseX, baseZ, spec, 15, -13, 3, 2, 16931L);
        changed += placeDoubleChestPair(level, baseX, baseZ, spec, 15, -13, 2, 16961L);
        changed += placeTreasurePedestal(level, baseX, baseZ, spec, 15, 13, 3, 2, 16991L);
        changed += placeDoubleChestPair(level, baseX, baseZ, spec, 15, 13, 2, 17021L);
        return changed;
    }

    /**
     * Builds a dome of treasure blocks centered at the given offset from the nest. Column height
     * falls off with distance. For radius 6 and height 6, the center gets floor(6 + roll * 1.8),
     * which is 6 or 7; a rim column at distance 6 gets floor(0.19 + roll * 1.8), raised to at
     * least 1. Each column is cleared from its base to four above its top before filling. The
     * floor level follows only the forward offset, because giantNestFloorYAt ignores lateral
     * position.
     */
    private static int placeTreasurePile(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec, int relForward, int relLateral, int radius, int height, long salt) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int df = -radius; df <= radius; df++) {
            for (int dl = -radius; dl <= radius; dl++) {
                double dist = Math.sqrt(df * df + dl * dl);
                if (dist > radius + 0.35) {
                    continue;
                }
                int worldForward = spec.nestForwardOffset + relForward + df;
                int floorY = giantNestFloorYAt(worldForward, spec);
                int pileBaseY = floorY + 1;
                // The hash key uses the pile-relative offsets plus the island center.
                // placeNetheriteTreasureBlocks repeats exactly this formula to find the pile's top
                // block.
                int pileHeight = Math.max(1, Mth.floor((1.0 - dist / (radius + 0.2)) * height + hash(relForward + df + spec.centerX, relLateral + dl + spec.centerZ, salt) * 1.8));
                BlockPos column = offsetFromNest(spec, relForward + df, relLateral + dl);
                if (!isInChunk(column.getX(), column.getZ(), baseX, baseZ)) {
                    continue;
                }
                clearColumn(level, column.getX(), column.getZ(), pileBaseY, pileBaseY + pileHeight + 4, baseX, baseZ);
                for (int y = 0; y < pileHeight; y++) {
                    pos.set(column.getX(), pileBaseY + y, column.getZ());
                    // The salt advances by 11 per layer, so stacked blocks roll independently.
                    level.setBlock(pos, treasureBlock(column.getX(), pileBaseY + y, column.getZ(), salt + y * 11L), Block.UPDATE_CLIENTS);
                    changed++;
                }
            }
        }
        return changed;
    }

    /**
     * Sprinkles loose treasure over a rectangle from forward -12 to 20 and lateral -16 to 16
     * around the nest. Density is the strongest of three linear falloffs centered on the three
     * piles, and a column is used when its roll is at most 0.08 + density * 0.22. That gives 30%
     * at a pile center and 8% at the edge of the falloff. One block goes on the floor, plus a
     * second above it when another roll exceeds 0.72.
     */
    private static int placeTreasureScatter(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int relForward = -12; relForward <= 20; relForward++) {
            for (int relLateral = -16; relLateral <= 16; relLateral++) {
                double distMain = Math.sqrt((relForward + 7.0) * (relForward + 7.0) + relLateral * relLateral);
                double distLeft = Math.sqrt((relForward - 4.0) * (relForward - 4.0) + (relLateral + 9.0) * (relLateral + 9.0));
                double distRight = Math.sqrt((relForward - 6.0) * (relForward - 6.0) + (relLateral - 9.0) * (relLateral - 9.0));
                double density = 0.0;
                density = Math.max(density, 1.0 - distMain / 8.0);
                density = Math.max(density, 1.0 - distLeft / 7.0);
                density = Math.max(density, 1.0 - distRight / 7.0);
                // Keeps the 5x5 square around the egg free of scatter.
                if (density <= 0.0 || Math.abs(relForward) <= 2 && Math.abs(relLateral) <= 2) {
                    continue;
                }
                // These two tests leave the pedestal areas, at forward 10 and 15 and lateral ±8
                // and ±13, to the pedestals and chests.
                if (Math.abs(relForward - 10) <= 3 && Math.abs(Math.abs(relLateral) - 8) <= 3) {
                    continue;
                }
                if (Math.abs(relForward - 15) <= 4 && Math.abs(Math.abs(relLateral) - 13) <= 3) {
                    continue;
                }
                if (hash(spec.centerX + relForward * 3, spec.centerZ + relLateral * 5, 17071L) > 0.08 + density * 0.22) {
                    continue;
                }
                int worldForward = spec.nestForwardOffset + relForward;
                int floorY = giantNestFloorYAt(worldForward, spec);
                BlockPos column = offsetFromNest(spec, relForward, relLateral);
                if (!isInChunk(column.getX(), column.getZ(), baseX, baseZ)) {
                    continue;
                }
                clearColumn(level, column.getX(), column.getZ(), floorY + 1, floorY + 3, baseX, baseZ);
                pos.set(column.getX(), floorY + 1, column.getZ());
                level.setBlock(pos, treasureBlock(column.getX(), floorY + 1, column.getZ(), 17099L), Block.UPDATE_CLIENTS);
                changed++;
                if (hash(column.getX(), column.getZ(), 17129L) > 0.72) {
                    pos.set(column.getX(), floorY + 2, column.getZ());
                    level.setBlock(pos, treasureBlock(column.getX(), floorY + 2, column.getZ(), 17159L), Block.UPDATE_CLIENTS);
                    changed++;
                }
            }
        }
        return changed;
    }

    /**
     * Places one to three netherite blocks (1 + floor(roll * 3)) on the top block of the first
     * piles in the table. Each row repeats that pile's forward, lateral, radius, height and salt
     * from placeDragonNest, plus a one-block offset. This lets the height formula here reproduce
     * the pile column's height, so floorY + pileHeight is its top block. The table and the pile
     * calls must change together.
     */
    private static int placeNetheriteTreasureBlocks(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec) {
        int count = 1 + Mth.floor(hash(spec.centerX, spec.centerZ, 17201L) * 3.0);
        int changed = 0;
        // pile forward, pile lateral, offset forward, offset lateral, pile radius, pile height, pile salt
        int[][] candidates = {
                {-7, 0, -1, 1, 6, 6, 16711},
                {4, -9, 1, -1, 5, 5, 16737},
                {6, 9, -1, 1, 5, 5, 16763}
        };

        for (int index = 0; index < count && index < candidates.length; index++) {
            int[] candidate = candidates[index];
            int pileForward = candidate[0];
            int pileLateral = candidate[1];
            int offsetForward = candidate[2];
            int offsetLateral = candidate[3];
            int radius = candidate[4];
            int height = candidate[5];
            long salt = candidate[6];
            int relForward = pileForward + offsetForward;
            int relLateral = pileLateral + offsetLateral;
            BlockPos column = offsetFromNest(spec, relForward, relLateral);
            if (!isInChunk(column.getX(), column.getZ(), baseX, baseZ)) {
                continue;
            }
            int worldForward = spec.nestForwardOffset + relForward;
            int floorY = giantNestFloorYAt(worldForward, spec);
            double dist = Math.sqrt(offsetForward * offsetForward + offsetLateral * offsetLateral);
            int pileHeight = Math.max(1, Mth.floor((1.0 - dist / (radius + 0.2)) * height + hash(pileForward + offsetForward + spec.centerX, pileLateral + offsetLateral + spec.centerZ, salt) * 1.8));
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(column.getX(), floorY + pileHeight, column.getZ());
            if (setBlockIfDifferent(level, pos, Blocks.NETHERITE_BLOCK.defaultBlockState())) {
                changed++;
            }
        }
        return changed;
    }

    /**
     * Builds a short rounded pillar of treasure blocks as a chest base, with height dropping by
     * distance. For radius 3 and height 2: distance 0 and 1 give 2, distance 2 gives 1, and
     * distance 3 would give 0 but is raised to 1. Columns are cleared to four above their top
     * before filling. The salt advances by 7 per layer.
     */
    private static int placeTreasurePedestal(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec, int relForward, int relLateral, int radius, int height, long salt) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int df = -radius; df <= radius; df++) {
            for (int dl = -radius; dl <= radius; dl++) {
                double dist = Math.sqrt(df * df + dl * dl);
                if (dist > radius + 0.2) {
                    continue;
                }
                int worldForward = spec.nestForwardOffset + relForward + df;
                int floorY = giantNestFloorYAt(worldForward, spec);
                int pillarHeight = Math.max(1, height - Mth.floor(dist * 0.75));
                BlockPos column = offsetFromNest(spec, relForward + df, relLateral + dl);
                if (!isInChunk(column.getX(), column.getZ(), baseX, baseZ)) {
                    continue;
                }
                clearColumn(level, column.getX(), column.getZ(), floorY + 1, floorY + pillarHeight + 4, baseX, baseZ);
                for (int dy = 0; dy < pillarHeight; dy++) {
                    pos.set(column.getX(), floorY + 1 + dy, column.getZ());
                    level.setBlock(pos, treasureBlock(column.getX(), floorY + 1 + dy, column.getZ(), salt + dy * 7L), Block.UPDATE_CLIENTS);
                    changed++;
                }
            }
        }
        return changed;
    }

    /**
     * Places the two halves of a double chest on a pedestal, both facing the opening. The anchor
     * takes the RIGHT half, and the block one step against the right direction takes the LEFT
     * half. A LEFT chest connects toward its facing's clockwise side, which from leftPos is the
     * anchor, so the halves join. Both share one chest Y from stableChestY, gaps beneath are
     * filled first, and each half gets its own loot seed. Only halves inside the current chunk are
     * written.
     */
    private static int placeDoubleChestPair(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec, int relForward, int relLateral, int pedestalHeight, long salt) {
        BlockPos anchor = offsetFromNest(spec, relForward, relLateral);
        Direction facing = spec.openingDirection;
        Direction right = facing.getClockWise();
        BlockPos leftPos = anchor.relative(right.getOpposite());
        BlockPos rightPos = anchor;
        int floorY = giantNestFloorYAt(spec.nestForwardOffset + relForward, spec);
        // Both columns are probed, so the halves sit at one height even when the pedestal under
        // them differs.
        int chestY = stableChestY(level, leftPos, rightPos, floorY, pedestalHeight);
        int changed = 0;
        // clearColumn acts only inside the chunk; it empties the chest block and the two blocks
        // above it.
        clearColumn(level, leftPos.getX(), leftPos.getZ(), chestY, chestY + 2, baseX, baseZ);
        clearColumn(level, rightPos.getX(), rightPos.getZ(), chestY, chestY + 2, baseX, baseZ);
        if (isInChunk(leftPos.getX(), leftPos.getZ(), baseX, baseZ)) {
            changed += ensureTreasureChestSupport(level, leftPos, floorY, chestY, baseX, baseZ, salt);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(leftPos.getX(), chestY, leftPos.getZ());
            level.setBlock(pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing).setValue(ChestBlock.TYPE, ChestType.LEFT), Block.UPDATE_CLIENTS);
            assignChestLoot(level, pos, hashSeed(spec.centerX + relForward * 17, spec.centerZ + relLateral * 11, salt));
            changed++;
        }
        if (isInChunk(rightPos.getX(), rightPos.getZ(), baseX, baseZ)) {
            changed += ensureTreasureChestSupport(level, rightPos, floorY, chestY, baseX, baseZ, salt + 17L);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(rightPos.getX(), chestY, rightPos.getZ());
            level.setBlock(pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing).setValue(ChestBlock.TYPE, ChestType.RIGHT), Block.UPDATE_CLIENTS);
            assignChestLoot(level, pos, hashSeed(spec.centerX + relForward * 29, spec.centerZ + relLateral * 13, salt + 31L));
            changed++;
        }
        return changed;
    }

    /**
     * The expected chest Y is one above a full pedestal: floor 180 and pedestal 2 give 183, with
     * pedestal blocks at 181 and 182. Each side reports the Y above its highest solid block below
     * that level, and the higher of the two wins so neither half is buried.
     */
    private static int stableChestY(WorldGenLevel level, BlockPos leftPos, BlockPos rightPos, int floorY, int pedestalHeight) {
        int expectedChestY = floorY + pedestalHeight + 1;
        int leftChestY = supportedChestYAt(level, leftPos, floorY, expectedChestY);
        int rightChestY = supportedChestYAt(level, rightPos, floorY, expectedChestY);
        return Math.max(leftChestY, rightChestY);
    }

    /**
     * Scans down from just below the expected chest level to floorY and returns one above the
     * first block that is neither air nor replaceable. With nothing found, it returns floorY + 1,
     * directly on the floor.
     */
    private static int supportedChestYAt(WorldGenLevel level, BlockPos pos, int floorY, int expectedChestY) {
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos(pos.getX(), expectedChestY - 1, pos.getZ());
        for (int y = expectedChestY - 1; y >= floorY; y--) {
            probe.setY(y);
            BlockState state = level.getBlockState(probe);
            if (!state.isAir() && !state.canBeReplaced()) {
                return y + 1;
            }
        }
        return floorY + 1;
    }

    /**
     * Fills air or replaceable blocks between the floor and the chest with treasure, so a half
     * raised by the other side's taller support still rests on solid blocks. Columns outside the
     * chunk are left alone. Returns the number of blocks changed.
     */
    private static int ensureTreasureChestSupport(WorldGenLevel level, BlockPos chestPos, int floorY, int chestY, int baseX, int baseZ, long salt) {
        if (!isInChunk(chestPos.getX(), chestPos.getZ(), baseX, baseZ)) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(chestPos.getX(), floorY + 1, chestPos.getZ());
        for (int y = floorY + 1; y < chestY; y++) {
            pos.setY(y);
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || state.canBeReplaced()) {
                if (setBlockIfDifferent(level, pos, treasureBlock(chestPos.getX(), y, chestPos.getZ(), salt + y * 13L))) {
                    changed++;
                }
            }
        }
        return changed;
    }

    /**
     * Puts one loot chest on ordinary islands whose roll is at most 0.196. The spot is derived
     * from the spec alone, so every chunk of the island computes the same spot and only the chunk
     * containing it writes. Replaceable blocks above the chest are removed, the block below
     * becomes a ruin block chosen by a seeded random, and the chest faces the island center.
     */
    private static int placeFloatingRuinCache(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec) {
        if (spec.giantNest || hash(spec.centerX, spec.centerZ, 0x3DEDL) > FLOATING_RUIN_CACHE_CHANCE) {
            return 0;
        }

        BlockPos cachePos = findFloatingRuinCachePos(level, spec);
        if (cachePos == null || !isInChunk(cachePos.getX(), cachePos.getZ(), baseX, baseZ)
                || !canPlaceFloatingRuinChest(level, cachePos)) {
            return 0;
        }

        // Seeding from the island center makes the chosen ruin block the same every time for the
        // same island.
        RandomSource random = AncientTerrainDamage.createSeededRandom(hashSeed(spec.centerX, spec.centerZ, 0x3E0BL));
        BlockPos supportPos = cachePos.below();
        BlockPos abovePos = cachePos.above();
        int changed = 0;
        if (!level.getBlockState(abovePos).isAir() && level.getBlockState(abovePos).canBeReplaced()) {
            level.setBlock(abovePos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            changed++;
        }
        level.setBlock(supportPos, AncientTerrainDamage.chooseRuinBlock(random), Block.UPDATE_CLIENTS);
        changed++;
        level.setBlock(cachePos, Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, facingToward(cachePos.getX(), cachePos.getZ(), spec.centerX, spec.centerZ)), Block.UPDATE_CLIENTS);
        assignChestLoot(level, cachePos, ANCIENT_RUIN_LOOT, hashSeed(spec.centerX, spec.centerZ, 0x3E29L));
        changed++;
        return changed;
    }

    /**
     * Tries the island center first, then up to nine points at a hashed angle, 0.12 to 0.42 of the
     * radii out from the center. A point is rejected when it is beyond squared distance 0.42, on a
     * strongly exposed edge (above 0.38), on a fissure (above 0.30), or outside the usable height.
     * topYAt returns Integer.MIN_VALUE for missing columns, which fails the height test. Returns
     * the block above the spec's surface, or null when all attempts fail.
     */
    private static BlockPos findFloatingRuinCachePos(WorldGenLevel level, IslandSpec spec) {
        for (int attempt = 0; attempt < 10; attempt++) {
            int x;
            int z;
            if (attempt == 0) {
                x = spec.centerX;
                z = spec.centerZ;
            } else {
                double angle = hash(spec.centerX + attempt * 17, spec.centerZ - attempt * 13, 0x3E19L) * Math.PI * 2.0;
                double distance = 0.12 + hash(spec.centerX - attempt * 11, spec.centerZ + attempt * 19, 15931L) * 0.30;
                x = spec.centerX + Mth.floor(Math.cos(angle) * spec.radiusX * distance);
                z = spec.centerZ + Mth.floor(Math.sin(angle) * spec.radiusZ * distance);
            }

            if (normalizedDistance(x - spec.centerX, z - spec.centerZ, spec.radiusX, spec.radiusZ) > 0.42) {
                continue;
            }
            if (edgeExposureAt(x, z, spec) > 0.38 || windCrackIntensity(x, z, spec) > 0.30) {
                continue;
            }
            int topY = topYAt(x, z, spec);
            if (topY <= level.getMinBuildHeight() + 1 || topY >= level.getMaxBuildHeight() - 3) {
                continue;
            }
            return new BlockPos(x, topY + 1, z);
        }
        return null;
    }

    /**
     * Requires a non-air block below the spot, and air or a replaceable block at the spot and
     * above it.
     */
    private static boolean canPlaceFloatingRuinChest(WorldGenLevel level, BlockPos chestPos) {
        BlockState support = level.getBlockState(chestPos.below());
        if (support.isAir()) {
            return false;
        }
        BlockState chestState = level.getBlockState(chestPos);
        if (!chestState.isAir() && !chestState.canBeReplaced()) {
            return false;
        }
        BlockState aboveState = level.getBlockState(chestPos.above());
        return aboveState.isAir() || aboveState.canBeReplaced();
    }

    private static void assignChestLoot(WorldGenLevel level, BlockPos pos, long seed) {
        assignChestLoot(level, pos, DRAGON_NEST_LOOT, seed);
    }

    /**
     * Sets the loot table and seed only when the block entity there is a chest, so a spot where no
     * chest ended up is left untouched.
     */
    private static void assignChestLoot(WorldGenLevel level, BlockPos pos, ResourceKey<LootTable> lootTable, long seed) {
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            chest.setLootTable(lootTable, seed);
        }
    }

    /**
     * Sets out waterfalls on the nest's rim from local offsets: a front pair flanking the
     * entrance, one or two at the back, and two to four around the shoulders and rear sides. The
     * front lateral offset is clamp(floor(lateralRadius * 0.72), entryWidth + 4, max(entryWidth +
     * 5, lateralRadius - 5)). For example, lateralRadius 40 and entryWidth 17 give 28, clear of
     * the 17-wide entrance, and forwardRadius 44 puts the pair at forward 36.
     */
    private static int placeGiantNestWaterfalls(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec) {
        int changed = 0;
        int front = Math.max(12, spec.forwardRadius - 8);
        int side = Mth.clamp(Mth.floor(spec.lateralRadius * 0.72), spec.entryWidth + 4, Math.max(spec.entryWidth + 5, spec.lateralRadius - 5));
        changed += placeWaterfall(level, baseX, baseZ, spec, front, -side);
        changed += placeWaterfall(level, baseX, baseZ, spec, front, side);
        changed += placeWaterfall(level, baseX, baseZ, spec, -Math.max(8, spec.forwardRadius / 3), -Math.max(10, spec.lateralRadius - 7));
        if (spec.waterfallCount > 3) {
            changed += placeWaterfall(level, baseX, baseZ, spec, -Math.max(11, spec.forwardRadius / 2), Math.max(10, spec.lateralRadius - 8));
        }

        // 2 + floor(roll * 3) gives 2 to 4. Both shoulder waterfalls are always placed, the
        // back-left one from 3 upward, and the back-right one at 4.
        int sideWaterfalls = 2 + Mth.floor(hash(spec.centerX, spec.centerZ, 15843L) * 3.0);
        int shoulderSide = Math.max(spec.entryWidth + 6, spec.lateralRadius - 6);
        int leftShoulderForward = Mth.clamp(2 + Mth.floor(hash(spec.centerX, spec.centerZ, 15857L) * Math.max(3.0, spec.forwardRadius * 0.14)), -2, Math.max(6, spec.forwardRadius / 3));
        int rightShoulderForward = Mth.clamp(1 + Mth.floor(hash(spec.centerX, spec.centerZ, 15863L) * Math.max(4.0, spec.forwardRadius * 0.16)), -2, Math.max(7, spec.forwardRadius / 3 + 2));
        int backLeftForward = -Math.max(8, Mth.floor(spec.forwardRadius * (0.32 + hash(spec.centerX, spec.centerZ, 15869L) * 0.14)));
        int backRightForward = -Math.max(9, Mth.floor(spec.forwardRadius * (0.40 + hash(spec.centerX, spec.centerZ, 15881L) * 0.16)));

        changed += placeWaterfall(level, baseX, baseZ, spec, leftShoulderForward, -shoulderSide);
        changed += placeWaterfall(level, baseX, baseZ, spec, rightShoulderForward, shoulderSide - 1);
        if (sideWaterfalls >= 3) {
            changed += placeWaterfall(level, baseX, baseZ, spec, backLeftForward, -Math.max(spec.entryWidth + 5, spec.lateralRadius - 7));
        }
        if (sideWaterfalls >= 4) {
            changed += placeWaterfall(level, baseX, baseZ, spec, backRightForward, Math.max(spec.entryWidth + 5, spec.lateralRadius - 8));
        }
        return changed;
    }

    /**
     * Places up to four water sources on top of the island near a rim point: the point itself, one
     * and two steps toward the center, and one step to the counter-clockwise side of inward.
     * Heights come from the spec's top surface plus one, not from blocks in the level.
     * Out-of-chunk anchors are skipped, and points off the island give Integer.MIN_VALUE + 1,
     * which fails the height test.
     */
    private static int placeWaterfall(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec, int relForward, int relLateral) {
        BlockPos source = offsetFromCenter(spec, relForward, relLateral);
        Direction inward = facingToward(source.getX(), source.getZ(), spec.centerX, spec.centerZ);
        int sourceY = topYAt(source.getX(), source.getZ(), spec) + 1;
        if (sourceY <= level.getMinBuildHeight() + 1) {
            return 0;
        }
        if (spec.giantNest && isGiantNestEntranceRoofZone(localForward(source.getX(), source.getZ(), spec), localLateral(source.getX(), source.getZ(), spec), spec)) {
            return 0;
        }

        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos[] anchors = new BlockPos[] {
                source,
                source.relative(inward),
                source.relative(inward).relative(inward),
                source.relative(inward.getCounterClockWise())
        };

        for (BlockPos anchor : anchors) {
            if (!isInChunk(anchor.getX(), anchor.getZ(), baseX, baseZ)) {
                continue;
            }
            int topY = topYAt(anchor.getX(), anchor.getZ(), spec) + 1;
            if (topY <= level.getMinBuildHeight() + 1) {
                continue;
            }
            pos.set(anchor.getX(), topY, anchor.getZ());
            if (placeWaterSource(level, pos)) {
                changed++;
            }
        }
        return changed;
    }

    /**
     * Grows moss, roots and leaves out of the nest's outer walls. Columns qualify between radial
     * 0.56 and 0.97, outside the entrance zones, with a chance of 10% beyond radial 0.84 and 4.8%
     * inside it, and a top-to-bottom span of at least 7. The growth height is 50% to 78% of the
     * span up from the bottom, kept two blocks from either end: bottom 160 and top 190 give 177 to
     * 185. The block at that height must have a sturdy outward face, and the block beyond it must
     * be empty and in the chunk.
     */
    private static int decorateGiantNestExterior(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec, IslandChunkShape shape) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = baseX; x <= baseX + 15; x++) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                if (!shape.active(x, z)) {
                    continue;
                }

                // shape.distance is squared, so its root is the radial fraction compared against
                // the 0.56 to 0.97 band.
                double radial = Math.sqrt(shape.distance(x, z));
                if (radial < 0.56 || radial > 0.97) {
                    continue;
                }

                int localForward = shape.localForward(x, z);
                int localLateral = shape.localLateral(x, z);
                if (isGiantNestEntranceRoofZone(localForward, localLateral, spec)) {
                    continue;
                }

                double chance = radial > 0.84 ? 0.10 : 0.048;
                if (hash(x, z, 18017L) > chance) {
                    continue;
                }

                int topY = shape.topY(x, z);
                int bottomY = shape.bottomY(x, z);
                if (topY <= level.getMinBuildHeight() + 4 || bottomY == Integer.MIN_VALUE || topY - bottomY < 7) {
                    continue;
                }

                int heightSpan = topY - bottomY;
                int growthY = Mth.clamp(bottomY + 2 + Mth.floor(heightSpan * (0.50 + hash(x, z, 18029L) * 0.28)), bottomY + 2, topY - 2);
                // Direction from the island center toward the column, so growths point away from
                // the island.
                Direction outward = facingToward(spec.centerX, spec.centerZ, x, z);
                BlockPos anchor = new BlockPos(x, growthY, z);
                if (!level.getBlockState(anchor).isFaceSturdy(level, anchor, outward)) {
                    continue;
                }

                BlockPos outer = anchor.relative(outward);
                if (!isInChunk(outer.getX(), outer.getZ(), baseX, baseZ)
                        || !level.isEmptyBlock(outer)
                        || isGiantNestEntranceRoofZone(localForward(outer.getX(), outer.getZ(), spec), localLateral(outer.getX(), outer.getZ(), spec), spec)) {
                    continue;
                }

                BlockState mainGrowth = giantNestExteriorGrowthBlock(x, growthY, z, 18041L);
                level.setBlock(outer, mainGrowth, Block.UPDATE_CLIENTS);
                changed++;

                // An extra leaf may extend one block further out (rolls above 0.62), and another
                // may sit on top (rolls above 0.48). Each goes only into empty blocks inside the
                // chunk.
                BlockPos tip = outer.relative(outward);
                if (isInChunk(tip.getX(), tip.getZ(), baseX, baseZ)
                        && level.isEmptyBlock(tip)
                        && hash(x, z, 18053L) > 0.62) {
                    level.setBlock(pos.set(tip), giantNestExteriorLeafBlock(x, z, 18067L), Block.UPDATE_CLIENTS);
                    changed++;
                }

                BlockPos crown = outer.above();
                if (isInChunk(crown.getX(), crown.getZ(), baseX, baseZ)
                        && level.isEmptyBlock(crown)
                        && hash(x, z, 18079L) > 0.48) {
                    level.setBlock(pos.set(crown), giantNestExteriorLeafBlock(x, z, 18097L), Block.UPDATE_CLIENTS);
                    changed++;
                }

                // Below the growth, a root strand of 1 to 3 blocks is attempted.
                changed += placeGiantNestHangingRoots(level, baseX, baseZ, outer, 1 + Mth.floor(hash(x, z, 18109L) * 3.0));
            }
        }
        return changed;
    }

    /**
     * Hangs up to maxLength hanging roots below start, but only when start has a sturdy bottom
     * face. It stops at the first non-empty block, at the chunk edge, or two above the world
     * bottom.
     */
    private static int placeGiantNestHangingRoots(WorldGenLevel level, int baseX, int baseZ, BlockPos start, int maxLength) {
        if (!level.getBlockState(start).isFaceSturdy(level, start, Direction.DOWN)) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dy = 1; dy <= maxLength; dy++) {
            int y = start.getY() - dy;
            if (y <= level.getMinBuildHeight() + 1) {
                break;
            }
            pos.set(start.getX(), y, start.getZ());
            if (!isInChunk(pos.getX(), pos.getZ(), baseX, baseZ) || !level.isEmptyBlock(pos)) {
                break;
            }
            level.setBlock(pos, Blocks.HANGING_ROOTS.defaultBlockState(), Block.UPDATE_CLIENTS);
            changed++;
        }
        return changed;
    }

    /**
     * Final pass for nests that turns to air any block left in the widened entrance, tunnel or
     * roof opening, removing what earlier passes added there. The scan per column starts at
     * max(floor + 2, topY - (entryHeight + roofThickness + 1)). floorY is lowered by one to match
     * the floor used under tunnel and entry in isGiantNestCavity. Every non-air block cleared
     * counts as one change.
     */
    private static int cleanupGiantNestEntranceOverlap(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec, IslandChunkShape shape) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = baseX; x <= baseX + 15; x++) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                if (!shape.active(x, z)) {
                    continue;
                }

                int localForward = shape.localForward(x, z);
                int localLateral = shape.localLateral(x, z);
                if (!isGiantNestEntranceCleanupZone(localForward, localLateral, spec)) {
                    continue;
                }

                int topY = shape.topY(x, z);
                if (topY <= level.getMinBuildHeight() + 1 || topY >= level.getMaxBuildHeight() - 1) {
                    continue;
                }

                int floorY = giantNestFloorYAt(localForward, spec) - 1;
                int fromY = Math.max(floorY + 2, topY - (spec.entryHeight + spec.roofThickness + 1));
                if (fromY > topY) {
                    continue;
                }

                for (int y = fromY; y <= topY; y++) {
                    if (!isGiantNestEntranceCleanupBlock(x, y, z, topY, localForward, localLateral, spec)) {
                        continue;
                    }
                    pos.set(x, y, z);
                    if (!level.getBlockState(pos).isAir()) {
                        setBlockIfDifferent(level, pos, Blocks.AIR.defaultBlockState());
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * True for blocks inside enlarged versions of the entry (1.75 wider, 1.25 deeper, 1 taller,
     * center shifted half a block) and of the tunnel (0.75 larger on each axis). It is also true
     * inside the open roof region above the entrance. The margins catch edge blocks that the exact
     * ellipsoids in isGiantNestCavity leave standing.
     */
    private static boolean isGiantNestEntranceCleanupBlock(int x, int y, int z, int topY, int localForward, int localLateral, IslandSpec spec) {
        double widenedEntry = ellipse(
                localLateral,
                spec.entryWidth + 1.75,
                localForward - (spec.entryCenterForward + 0.5),
                spec.entryDepth + 1.25,
                y - (spec.entryCenterY + 0.5),
                spec.entryHeight + 1.0
        );
        if (widenedEntry <= 1.0) {
            return true;
        }

        double widenedTunnel = ellipse(
                localLateral,
                spec.tunnelWidth + 0.75,
                localForward - spec.tunnelCenterForward,
                spec.tunnelDepth + 0.75,
                y - spec.tunnelCenterY,
                spec.tunnelHeight + 0.75
        );
        if (widenedTunnel <= 1.0) {
            return true;
        }

        int floorY = giantNestFloorYAt(localForward, spec) - 1;
        // nearEntrance is passed as true, so the opening depth is always computed for this test.
        int roofOpenDepth = giantNestRoofOpenDepth(x, z, localForward, localLateral, topY, spec, true);
        if (roofOpenDepth <= 0) {
            return false;
        }
        int openBottomY = Math.max(floorY + 2, topY - roofOpenDepth + 1);
        return y >= openBottomY && giantNestRoofOpeningFootprint(localForward, localLateral, spec) <= 1.0;
    }

    /**
     * Places spec.spireCount rock spires behind the nest. Each chunk writes only its own columns
     * of each spire.
     */
    private static int placeBackRockSpires(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec) {
        int changed = 0;
        for (int index = 0; index < spec.spireCount; index++) {
            changed += placeBackRockSpire(level, baseX, baseZ, spec, index);
        }
        return changed;
    }

    /**
     * Picks a rear position from two rolls. Forward is -max(12, floor(forwardRadius * (0.46 to
     * 0.76))), for example -20 to -33 for forwardRadius 44. Lateral spreads over ±0.625 of
     * lateralRadius, clamped to five blocks inside it. A spire of 9 to 20 layers rises from one
     * above the spec's top, with a starting radius of 2 to 4 that shrinks by one every four
     * layers, never below 1. Blocks are overwritten without checks.
     */
    private static int placeBackRockSpire(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec, int index) {
        double angleRoll = hash(spec.centerX + index * 13, spec.centerZ - index * 17, 17211L);
        double lateralRoll = hash(spec.centerX - index * 11, spec.centerZ + index * 19, 17239L);
        int relForward = -Math.max(12, Mth.floor(spec.forwardRadius * (0.46 + angleRoll * 0.30)));
        int relLateral = Mth.floor((lateralRoll - 0.5) * spec.lateralRadius * 1.25);
        relLateral = Mth.clamp(relLateral, -spec.lateralRadius + 5, spec.lateralRadius - 5);
        BlockPos anchor = offsetFromCenter(spec, relForward, relLateral);
        int topY = topYAt(anchor.getX(), anchor.getZ(), spec);
        if (topY <= level.getMinBuildHeight() + 1) {
            return 0;
        }

        topY += 1;
        int height = 9 + Mth.floor(hash(anchor.getX(), anchor.getZ(), 17267L) * 12.0);
        int baseRadius = 2 + Mth.floor(hash(anchor.getX(), anchor.getZ(), 17293L) * 3.0);
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int dy = 0; dy < height; dy++) {
            int layerRadius = Math.max(1, baseRadius - (dy / 4));
            for (int dx = -layerRadius; dx <= layerRadius; dx++) {
                for (int dz = -layerRadius; dz <= layerRadius; dz++) {
                    double distSq = dx * dx + dz * dz;
                    if (distSq > (layerRadius + 0.35) * (layerRadius + 0.35)) {
                        continue;
                    }
                    int x = anchor.getX() + dx;
                    int z = anchor.getZ() + dz;
                    if (!isInChunk(x, z, baseX, baseZ)) {
                        continue;
                    }
                    pos.set(x, topY + dy, z);
                    level.setBlock(pos, spireBlock(x, topY + dy, z), Block.UPDATE_CLIENTS);
                    changed++;
                }
            }
        }
        return changed;
    }

    /**
     * Turns the top block of strongly exposed edge columns (exposure 0.42 or more) into rock:
     * ancient rock when exposure is above 0.72 and a roll passes 0.54, otherwise tuff or andesite.
     * Above 0.64, the block below is also replaced with ancient rock or stone unless it is air.
     * Rows close to the build limits are skipped.
     */
    private static int exposeBrokenEdges(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec, IslandChunkShape shape) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = baseX; x <= baseX + 15; x++) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                if (!shape.active(x, z)) {
                    continue;
                }
                double exposure = shape.edgeExposure(x, z);
                if (exposure < 0.42) {
                    continue;
                }
                int topY = shape.topY(x, z);
                if (topY <= level.getMinBuildHeight() + 1 || topY >= level.getMaxBuildHeight() - 2) {
                    continue;
                }
                BlockState exposed = exposure > 0.72 && hash(x, z, 17531L) > 0.54
                        ? ModBlocks.ANCIENT_ROCK.get().defaultBlockState()
                        : hash(x, z, 17543L) > 0.48 ? Blocks.TUFF.defaultBlockState() : Blocks.ANDESITE.defaultBlockState();
                pos.set(x, topY, z);
                level.setBlock(pos, exposed, Block.UPDATE_CLIENTS);
                changed++;

                if (exposure > 0.64) {
                    pos.set(x, topY - 1, z);
                    if (!level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, hash(x, z, 17561L) > 0.44
                                ? ModBlocks.ANCIENT_ROCK.get().defaultBlockState()
                                : Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Carves the top of columns on the fracture band (intensity 0.58 or more) into air. Depth is 1
     * + floor(intensity * 3), so 0.7 gives 3. The cut never reaches below bottomY + 1, which keeps
     * at least the bottom block: top 200 and bottom 195 at intensity 0.7 clear 198 to 200. The
     * one-block chunk margin limits fissures to interior columns.
     */
    private static int carveWindFissures(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec, IslandChunkShape shape) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = baseX + 1; x <= baseX + 14; x++) {
            for (int z = baseZ + 1; z <= baseZ + 14; z++) {
                if (!shape.active(x, z)) {
                    continue;
                }
                double intensity = shape.windCrack(x, z);
                if (intensity < 0.58) {
                    continue;
                }
                int topY = shape.topY(x, z);
                int bottomY = shape.bottomY(x, z);
                if (topY <= level.getMinBuildHeight() + 2 || bottomY == Integer.MIN_VALUE || bottomY >= topY) {
                    continue;
                }
                int crackDepth = 1 + Mth.floor(intensity * 3.0);
                int minY = Math.max(bottomY + 1, topY - crackDepth + 1);
                for (int y = topY; y >= minY; y--) {
                    pos.set(x, y, z);
                    if (!level.getBlockState(pos).isAir()) {
                        setBlockIfDifferent(level, pos, Blocks.AIR.defaultBlockState());
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Hangs spec.spireCount downward spires under an ordinary island.
     */
    private static int placeHangingRockSpires(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec) {
        int changed = 0;
        for (int index = 0; index < spec.spireCount; index++) {
            changed += placeHangingRockSpire(level, baseX, baseZ, spec, index);
        }
        return changed;
    }

    /**
     * Spires are spaced evenly around the island starting at contourPhase, with up to ±0.375
     * radian jitter, at 0.58 to 0.82 of the forward radius and 0.58 to 0.84 of the lateral radius.
     * For ordinary specs the constructor fixes forward to north and right to east, so forward maps
     * to -Z and lateral to +X. Each spire hangs from one below the spec's bottom for 6 +
     * floor(roll * (6 + tear * 7)) layers, radius 1 or 2 tapering every four layers. Rolls above
     * 0.54 give ancient rock.
     */
    private static int placeHangingRockSpire(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec, int index) {
        double angle = spec.contourPhase
                + index * (Math.PI * 2.0 / Math.max(1, spec.spireCount))
                + (hash(spec.centerX + index * 31, spec.centerZ - index * 19, 17591L) - 0.5) * 0.75;
        int relForward = Mth.floor(Math.cos(angle) * (spec.forwardRadius * (0.58 + hash(spec.centerX, spec.centerZ + index * 13, 17611L) * 0.24)));
        int relLateral = Mth.floor(Math.sin(angle) * (spec.lateralRadius * (0.58 + hash(spec.centerX - index * 17, spec.centerZ, 17639L) * 0.26)));
        BlockPos anchor = offsetFromCenter(spec, relForward, relLateral);
        int bottomY = bottomYAt(anchor.getX(), anchor.getZ(), spec);
        if (bottomY <= level.getMinBuildHeight() + 4) {
            return 0;
        }

        int height = 6 + Mth.floor(hash(anchor.getX(), anchor.getZ(), 17669L) * (6.0 + spec.undersideTearStrength * 7.0));
        int baseRadius = 1 + Mth.floor(hash(anchor.getX(), anchor.getZ(), 17693L) * 2.0);
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int dy = 0; dy < height; dy++) {
            int layerRadius = Math.max(1, baseRadius - (dy / 4));
            for (int dx = -layerRadius; dx <= layerRadius; dx++) {
                for (int dz = -layerRadius; dz <= layerRadius; dz++) {
                    if (dx * dx + dz * dz > (layerRadius + 0.30) * (layerRadius + 0.30)) {
                        continue;
                    }
                    int x = anchor.getX() + dx;
                    int z = anchor.getZ() + dz;
                    if (!isInChunk(x, z, baseX, baseZ)) {
                        continue;
                    }
                    pos.set(x, bottomY - 1 - dy, z);
                    // Blocks near the world bottom are skipped, but the loop continues with the
                    // remaining blocks.
                    if (pos.getY() > level.getMinBuildHeight() + 1) {
                        level.setBlock(pos, hash(x + dy, z - dy, 17719L) > 0.54
                                ? ModBlocks.ANCIENT_ROCK.get().defaultBlockState()
                                : spireBlock(x, pos.getY(), z), Block.UPDATE_CLIENTS);
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Spreads spec.waterfallCount waterfalls around the rim at 0.74 to 0.88 of the forward radius
     * and 0.74 to 0.90 of the lateral radius. They are evenly spaced by angle, with up to ±0.26
     * radian jitter.
     */
    private static int placeNormalWaterfalls(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec) {
        int changed = 0;
        for (int index = 0; index < spec.waterfallCount; index++) {
            double angle = spec.contourPhase * 0.55
                    + index * (Math.PI * 2.0 / Math.max(1, spec.waterfallCount))
                    + (hash(spec.centerX + index * 23, spec.centerZ - index * 29, 17747L) - 0.5) * 0.52;
            int relForward = Mth.floor(Math.cos(angle) * (spec.forwardRadius * (0.74 + hash(spec.centerX, spec.centerZ + index * 7, 17779L) * 0.14)));
            int relLateral = Mth.floor(Math.sin(angle) * (spec.lateralRadius * (0.74 + hash(spec.centerX - index * 11, spec.centerZ, 17807L) * 0.16)));
            changed += placeWaterfall(level, baseX, baseZ, spec, relForward, relLateral);
        }
        return changed;
    }

    /**
     * Sets water sources on the 3x3 top around the island center, plus one more east of the center
     * by radiusX - 4 for nests or radiusX - 2 otherwise. Each source is placed only when it is in
     * the chunk and on the island.
     */
    private static int placeWaterfallPool(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec, boolean giantNest) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int x = spec.centerX + dx;
                int z = spec.centerZ + dz;
                if (!isInChunk(x, z, baseX, baseZ)) {
                    continue;
                }
                int topY = topYAt(x, z, spec);
                if (topY <= level.getMinBuildHeight() + 1) {
                    continue;
                }
                pos.set(x, topY + 1, z);
                if (placeWaterSource(level, pos)) {
                    changed++;
                }
            }
        }

        int edgeDx = giantNest ? Math.max(2, spec.radiusX - 4) : Math.max(2, spec.radiusX - 2);
        int edgeX = spec.centerX + edgeDx;
        int edgeZ = spec.centerZ;
        if (!isInChunk(edgeX, edgeZ, baseX, baseZ)) {
            return changed;
        }
        int sourceY = topYAt(edgeX, edgeZ, spec) + 1;
        if (sourceY <= level.getMinBuildHeight() + 1) {
            return changed;
        }
        pos.set(edgeX, sourceY, edgeZ);
        if (placeWaterSource(level, pos)) {
            changed++;
        }
        return changed;
    }

    /**
     * Places a water source at pos and schedules its tick in both cases, so an existing source
     * found here also starts flowing. Returns true only when the block changed.
     */
    private static boolean placeWaterSource(WorldGenLevel level, BlockPos.MutableBlockPos pos) {
        BlockState water = Blocks.WATER.defaultBlockState();
        if (level.getBlockState(pos).equals(water)) {
            scheduleWaterTick(level, pos);
            return false;
        }
        level.setBlock(pos, water, Block.UPDATE_CLIENTS);
        scheduleWaterTick(level, pos);
        return true;
    }

    private static void scheduleWaterTick(WorldGenLevel level, BlockPos pos) {
        // Passes an immutable copy because callers keep moving the same mutable position after
        // this call. The delay comes from the water fluid for this level.
        level.scheduleTick(pos.immutable(), Fluids.WATER, Fluids.WATER.getTickDelay(level));
    }

    /**
     * Grows a small tree only where x and z are at least two blocks inside the chunk, so leaves
     * reaching two blocks out stay inside it. Trunks are 4 to 6 blocks on nests and 3 to 4
     * otherwise, oak or birch by a per-column roll. A blocked trunk stops the tree, skips the
     * leaves and returns the blocks placed so far. Leaves fill empty blocks around the trunk top
     * within Manhattan distance leafRadius + 1 over three layers. They are persistent so they do
     * not decay.
     */
    private static int placeSimpleTree(WorldGenLevel level, int x, int y, int z, boolean giantNest, int baseX, int baseZ) {
        if (x <= baseX + 1 || x >= baseX + 14 || z <= baseZ + 1 || z >= baseZ + 14) {
            return 0;
        }
        int trunk = giantNest ? 4 + (int) Math.floor(hash(x, z, 0x3F01L) * 3.0) : 3 + (int) Math.floor(hash(x, z, 0x3F19L) * 2.0);
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < trunk; i++) {
            pos.set(x, y + i, z);
            if (!level.isEmptyBlock(pos)) {
                return changed;
            }
            level.setBlock(pos, hash(x, z, 16183L) < 0.5 ? Blocks.OAK_LOG.defaultBlockState() : Blocks.BIRCH_LOG.defaultBlockState(), Block.UPDATE_CLIENTS);
            changed++;
        }
        int leafRadius = giantNest ? 2 : 1;
        for (int dx = -leafRadius; dx <= leafRadius; dx++) {
            for (int dz = -leafRadius; dz <= leafRadius; dz++) {
                for (int dy = -1; dy <= 1; dy++) {
                    if (Math.abs(dx) + Math.abs(dz) + Math.abs(dy) > leafRadius + 1) {
                        continue;
                    }
                    int px = x + dx;
                    int pz = z + dz;
                    if (!isInChunk(px, pz, baseX, baseZ)) {
                        continue;
                    }
                    pos.set(px, y + trunk - 1 + dy, pz);
                    if (!level.isEmptyBlock(pos)) {
                        continue;
                    }
                    level.setBlock(pos, Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true), Block.UPDATE_CLIENTS);
                    changed++;
                }
            }
        }
        return changed;
    }

    /**
     * Returns the cached list of specs touching the chunk, computing it on a miss. The key
     * combines chunk coordinates with the build height range, so levels with different heights
     * keep separate entries.
     */
    private static List<IslandSpec> candidateSpecsForChunk(WorldGenLevel level, int baseX, int baseZ) {
        long cacheKey = AncientTerrainDamage.cellCacheKey(baseX >> 4, baseZ >> 4,
                0x3AA1L ^ ((long) level.getMinBuildHeight() << 32) ^ (level.getMaxBuildHeight() & 0xffffffffL));
        List<IslandSpec> cached = CHUNK_SPEC_CACHE.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        // The list is computed outside any lock, so two threads can compute the same chunk at
        // once. putIfAbsent then makes both return the list stored first.
        AncientTerrainDamage.maybeTrimCache(CHUNK_SPEC_CACHE, CHUNK_SPEC_CACHE_LIMIT);
        List<IslandSpec> computed = computeCandidateSpecsForChunk(level, baseX, baseZ);
        List<IslandSpec> previous = CHUNK_SPEC_CACHE.putIfAbsent(cacheKey, computed);
        return previous != null ? previous : computed;
    }

    /**
     * Lets outside code ask whether any island reaches this chunk, using the same per-chunk cache
     * as place.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        return !candidateSpecsForChunk(level, baseX, baseZ).isEmpty();
    }

    /**
     * Collects the specs of the 3x3 cells around the chunk's cell whose bounding square overlaps
     * the chunk. floorDiv keeps negative coordinates in the right cell: baseX -16 falls in cell
     * -1. The result is immutable, and an empty result is the shared List.of().
     */
    private static List<IslandSpec> computeCandidateSpecsForChunk(WorldGenLevel level, int baseX, int baseZ) {
        int cellX = Math.floorDiv(baseX, ISLAND_SPACING);
        int cellZ = Math.floorDiv(baseZ, ISLAND_SPACING);
        List<IslandSpec> candidates = new ArrayList<>(2);
        for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                IslandSpec spec = createSpec(level, gx, gz);
                if (spec == null || !chunkTouchesSpec(baseX, baseZ, spec)) {
                    continue;
                }
                candidates.add(spec);
            }
        }
        return candidates.isEmpty() ? List.of() : List.copyOf(candidates);
    }

    /**
     * Cached lookup of a cell's spec, returning null when the cell has no island. Absent cells are
     * stored as Optional.empty, so a known empty cell is told apart from a missing entry. When
     * threads race, putIfAbsent keeps the first stored value.
     */
    private static IslandSpec createSpec(WorldGenLevel level, int cellX, int cellZ) {
        long cacheKey = AncientTerrainDamage.cellCacheKey(cellX, cellZ,
                0x3A99L ^ ((long) level.getMinBuildHeight() << 32) ^ level.getMaxBuildHeight());
        Optional<IslandSpec> cached = SPEC_CACHE.get(cacheKey);
        if (cached != null) {
            return cached.orElse(null);
        }

        AncientTerrainDamage.maybeTrimCache(SPEC_CACHE, SPEC_CACHE_LIMIT);
        Optional<IslandSpec> computed = Optional.ofNullable(createSpecUncached(level, cellX, cellZ));
        Optional<IslandSpec> previous = SPEC_CACHE.putIfAbsent(cacheKey, computed);
        return (previous != null ? previous : computed).orElse(null);
    }

    /**
     * Derives an island from hashes of the cell coordinates, or returns null when the presence
     * roll is below the threshold. Each parameter uses its own salt, so the same cell always gives
     * the same island. For rolls in [0, 1), ordinary islands get base Y 146 to 263, radii 10 to
     * 22, depth 5 to 10 and crown 2 to 5. Nests get base Y 178 to 279, radii 36 to 53, depth 20 to
     * 32 and crown 9 to 16.
     */
    private static IslandSpec createSpecUncached(WorldGenLevel level, int cellX, int cellZ) {
        double presence = hash(cellX, cellZ, 15001L);
        if (presence < ISLAND_PRESENCE_THRESHOLD) {
            return null;
        }

        // The arguments are swapped for Z, so each coordinate starts from its own cell index times
        // the spacing.
        int centerX = cellAnchor(cellX, cellZ, 15011L);
        int centerZ = cellAnchor(cellZ, cellX, 15037L);
        boolean giantNest = isDistributedGiantNestCell(cellX, cellZ);
        int baseY = giantNest
                ? 178 + Mth.floor(hash(cellX, cellZ, 15101L) * 102.0)
                : 146 + Mth.floor(hash(cellX, cellZ, 15127L) * 118.0);
        // Keeps the base at least 48 blocks above the bottom and 28 below the top of the build
        // range. With a range of -64 to 320, base Y stays between -16 and 292.
        baseY = Mth.clamp(baseY, level.getMinBuildHeight() + 48, level.getMaxBuildHeight() - 28);

        int radiusX = giantNest
                ? 36 + Mth.floor(hash(cellX, cellZ, 15149L) * 18.0)
                : 10 + Mth.floor(hash(cellX, cellZ, 15173L) * 13.0);
        int radiusZ = giantNest
                ? 36 + Mth.floor(hash(cellX, cellZ, 15197L) * 18.0)
                : 10 + Mth.floor(hash(cellX, cellZ, 15217L) * 13.0);
        int depth = giantNest
                ? 20 + Mth.floor(hash(cellX, cellZ, 15239L) * 13.0)
                : 5 + Mth.floor(hash(cellX, cellZ, 15257L) * 6.0);
        int crown = giantNest
                ? 9 + Mth.floor(hash(cellX, cellZ, 15287L) * 8.0)
                : 2 + Mth.floor(hash(cellX, cellZ, 15311L) * 4.0);

        // Ordinary islands use the first IslandSpec constructor. A fracture axis, built as a unit
        // vector from a random yaw, drives the scalloped edges, the fissures and the underside
        // tears.
        if (!giantNest) {
            int radius = Math.max(radiusX, radiusZ);
            double fractureYaw = hash(cellX, cellZ, 15337L) * Math.PI * 2.0;
            double fractureAxisX = Math.cos(fractureYaw);
            double fractureAxisZ = Math.sin(fractureYaw);
            double edgeBreakStrength = 0.58 + hash(cellX, cellZ, 15371L) * 0.32;
            double undersideTearStrength = 0.42 + hash(cellX, cellZ, 15401L) * 0.42;
            double fractureSharpness = 0.28 + hash(cellX, cellZ, 15431L) * 0.34;
            double contourPhase = hash(cellX, cellZ, 15461L) * Math.PI * 2.0;
            int spireCount = 3 + Mth.floor(hash(cellX, cellZ, 15491L) * 5.0);
            int waterfallCount = 1 + Mth.floor(hash(cellX, cellZ, 15521L) * 4.0);
            return new IslandSpec(
                    centerX, centerZ, baseY,
                    radiusX, radiusZ, depth, crown, radius,
                    fractureAxisX, fractureAxisZ, edgeBreakStrength, undersideTearStrength, fractureSharpness, contourPhase,
                    spireCount, waterfallCount
            );
        }

        // Nests: the opening faces a hashed horizontal direction. The forward and lateral radii
        // take the ellipse radius along the axis each direction lies on.
        Direction openingDirection = horizontalDirection(cellX, cellZ, 15337L);
        Direction rightDirection = openingDirection.getClockWise();
        int forwardRadius = openingDirection.getAxis() == Direction.Axis.X ? radiusX : radiusZ;
        int lateralRadius = rightDirection.getAxis() == Direction.Axis.X ? radiusX : radiusZ;
        int bodyRadius = Math.max(forwardRadius, lateralRadius);
        // The nest sits four blocks behind the island center, toward the back of the cave.
        int nestForwardOffset = -4;
        int nestCenterX = centerX + openingDirection.getStepX() * nestForwardOffset;
        int nestCenterZ = centerZ + openingDirection.getStepZ() * nestForwardOffset;
        int nestFloorBaseY = baseY - 4 - Mth.floor(hash(cellX, cellZ, 15371L) * 2.0);
        int nestRadius = 7 + Mth.floor(hash(cellX, cellZ, 15401L) * 4.0);
        int entryWidthBase = 13 + Mth.floor(hash(cellX, cellZ, 15431L) * 6.0);
        // The entry is widened by 18% of its base, at least 2 blocks: base 13 gives 15, and base
        // 18 gives 21.
        int entryWidth = entryWidthBase + Math.max(2, Mth.floor(entryWidthBase * 0.18));
        int entryHeight = 6 + Mth.floor(hash(cellX, cellZ, 15461L) * 4.0);
        int entryDepth = 8 + Mth.floor(hash(cellX, cellZ, 15491L) * 4.0);
        int chamberWidth = 19 + Mth.floor(hash(cellX, cellZ, 15521L) * 6.0);
        int chamberHeight = 10 + Mth.floor(hash(cellX, cellZ, 15551L) * 4.0);
        int chamberDepth = 19 + Mth.floor(hash(cellX, cellZ, 15581L) * 5.0);
        // The entry ellipsoid sits at the rim, at forwardRadius - 1 to + 1, so it breaks through
        // the island's front. The chamber centers 1 to 3 blocks ahead of the island center.
        int entryCenterForward = forwardRadius - 1 + Mth.floor(hash(cellX, cellZ, 15611L) * 3.0);
        int chamberCenterForward = nestForwardOffset + 5 + Mth.floor(hash(cellX, cellZ, 15641L) * 3.0);
        int tunnelWidth = Math.max(10, entryWidth - 7 + Mth.floor(hash(cellX, cellZ, 15657L) * 2.0));
        int tunnelHeight = Math.max(5, entryHeight - 1 + Mth.floor(hash(cellX, cellZ, 15663L) * 2.0));
        // The tunnel is centered one block past the midpoint and is at least 12 deep, so it links
        // chamber and entry. forwardRadius 44 with zero rolls gives entry 43, chamber 1, tunnel
        // center 23 and tunnel depth max(12, 21 + 4) = 25, spanning forward -2 to 48.
        int tunnelCenterForward = (chamberCenterForward + entryCenterForward) / 2 + 1;
        int tunnelDepth = Math.max(12, ((entryCenterForward - chamberCenterForward) / 2) + 4 + Mth.floor(hash(cellX, cellZ, 15669L) * 3.0));
        int caveCenterY = nestFloorBaseY + 5;
        int entryCenterY = nestFloorBaseY + 4 + Mth.floor(hash(cellX, cellZ, 15671L) * 2.0);
        int tunnelCenterY = entryCenterY;
        int roofThickness = 3;
        int guardianForward = 7 + Mth.floor(hash(cellX, cellZ, 15701L) * 3.0);
        // floor(roll * 3) - 1, doubled, gives a side offset of -2, 0 or 2.
        int guardianSide = (Mth.floor(hash(cellX, cellZ, 15731L) * 3.0) - 1) * 2;
        int guardianSpawnX = nestCenterX + openingDirection.getStepX() * guardianForward + rightDirection.getStepX() * guardianSide;
        int guardianSpawnZ = nestCenterZ + openingDirection.getStepZ() * guardianForward + rightDirection.getStepZ() * guardianSide;
        int spireCount = 7 + Mth.floor(hash(cellX, cellZ, 15791L) * 4.0);
        int waterfallCount = 4 + Mth.floor(hash(cellX, cellZ, 15821L) * 3.0);
        // The extra 20 blocks widen the square in which chunks look for this spec.
        int radius = bodyRadius + 20;
        return new IslandSpec(
                centerX, centerZ, baseY,
                radiusX, radiusZ, depth, crown, radius,
                openingDirection, rightDirection, forwardRadius, lateralRadius, bodyRadius, nestForwardOffset,
                nestCenterX, nestCenterZ, nestFloorBaseY, nestRadius,
                entryCenterForward, entryWidth, entryHeight, entryDepth,
                tunnelCenterForward, tunnelWidth, tunnelHeight, tunnelDepth,
                chamberCenterForward, chamberWidth, chamberHeight, chamberDepth,
                caveCenterY, entryCenterY, tunnelCenterY, roofThickness,
                guardianSpawnX, guardianSpawnZ,
                spireCount, waterfallCount
        );
    }

    /**
     * Builds a spec at the anchor itself rather than in a cell. It uses the same layout as
     * createSpecUncached, with other salts, larger size ranges and no presence or nest
     * distribution checks. Rolls come from the anchor's X and Z, so the same anchor column always
     * gives the same island. Base Y is clamped to 48 above the bottom and 28 below the top for
     * ordinary islands, and to 64 and 48 for nests.
     */
    private static IslandSpec createCommandSpec(WorldGenLevel level, BlockPos anchor, boolean giantNest) {
        int centerX = anchor.getX();
        int centerZ = anchor.getZ();
        int baseY = giantNest
                ? Mth.clamp(anchor.getY(), level.getMinBuildHeight() + 64, level.getMaxBuildHeight() - 48)
                : Mth.clamp(anchor.getY(), level.getMinBuildHeight() + 48, level.getMaxBuildHeight() - 28);

        if (!giantNest) {
            // Ordinary command islands have radii of 16 to 25, larger than the 10 to 22 of
            // generated ones.
            int radiusX = 16 + Mth.floor(hash(centerX, centerZ, 87511L) * 10.0);
            int radiusZ = 16 + Mth.floor(hash(centerX, centerZ, 87521L) * 10.0);
            int depth = 7 + Mth.floor(hash(centerX, centerZ, 87533L) * 6.0);
            int crown = 4 + Mth.floor(hash(centerX, centerZ, 87547L) * 4.0);
            int radius = Math.max(radiusX, radiusZ);
            double fractureYaw = hash(centerX, centerZ, 87559L) * Math.PI * 2.0;
            double fractureAxisX = Math.cos(fractureYaw);
            double fractureAxisZ = Math.sin(fractureYaw);
            double edgeBreakStrength = 0.58 + hash(centerX, centerZ, 87571L) * 0.32;
            double undersideTearStrength = 0.42 + hash(centerX, centerZ, 87583L) * 0.42;
            double fractureSharpness = 0.28 + hash(centerX, centerZ, 87589L) * 0.34;
            double contourPhase = hash(centerX, centerZ, 87601L) * Math.PI * 2.0;
            int spireCount = 4 + Mth.floor(hash(centerX, centerZ, 87613L) * 5.0);
            int waterfallCount = 1 + Mth.floor(hash(centerX, centerZ, 87631L) * 4.0);
            return new IslandSpec(
                    centerX, centerZ, baseY,
                    radiusX, radiusZ, depth, crown, radius,
                    fractureAxisX, fractureAxisZ, edgeBreakStrength, undersideTearStrength, fractureSharpness, contourPhase,
                    spireCount, waterfallCount
            );
        }

        // Command nest sizes: radii 40 to 53, depth 22 to 31, crown 10 to 16.
        int radiusX = 40 + Mth.floor(hash(centerX, centerZ, 87649L) * 14.0);
        int radiusZ = 40 + Mth.floor(hash(centerX, centerZ, 87671L) * 14.0);
        int depth = 22 + Mth.floor(hash(centerX, centerZ, 87691L) * 10.0);
        int crown = 10 + Mth.floor(hash(centerX, centerZ, 87701L) * 7.0);
        Direction openingDirection = horizontalDirection(centerX, centerZ, 87719L);
        Direction rightDirection = openingDirection.getClockWise();
        int forwardRadius = openingDirection.getAxis() == Direction.Axis.X ? radiusX : radiusZ;
        int lateralRadius = rightDirection.getAxis() == Direction.Axis.X ? radiusX : radiusZ;
        int bodyRadius = Math.max(forwardRadius, lateralRadius);
        int nestForwardOffset = -4;
        int nestCenterX = centerX + openingDirection.getStepX() * nestForwardOffset;
        int nestCenterZ = centerZ + openingDirection.getStepZ() * nestForwardOffset;
        int nestFloorBaseY = baseY - 4 - Mth.floor(hash(centerX, centerZ, 87737L) * 2.0);
        int nestRadius = 8 + Mth.floor(hash(centerX, centerZ, 87751L) * 4.0);
        int entryWidthBase = 14 + Mth.floor(hash(centerX, centerZ, 87767L) * 6.0);
        int entryWidth = entryWidthBase + Math.max(2, Mth.floor(entryWidthBase * 0.18));
        int entryHeight = 7 + Mth.floor(hash(centerX, centerZ, 87781L) * 4.0);
        int entryDepth = 9 + Mth.floor(hash(centerX, centerZ, 87793L) * 4.0);
        int chamberWidth = 20 + Mth.floor(hash(centerX, centerZ, 87811L) * 6.0);
        int chamberHeight = 10 + Mth.floor(hash(centerX, centerZ, 87833L) * 4.0);
        int chamberDepth = 20 + Mth.floor(hash(centerX, centerZ, 87853L) * 5.0);
        int entryCenterForward = forwardRadius - 1 + Mth.floor(hash(centerX, centerZ, 87869L) * 3.0);
        int chamberCenterForward = nestForwardOffset + 5 + Mth.floor(hash(centerX, centerZ, 87877L) * 3.0);
        int tunnelWidth = Math.max(10, entryWidth - 7 + Mth.floor(hash(centerX, centerZ, 87887L) * 2.0));
        int tunnelHeight = Math.max(5, entryHeight - 1 + Mth.floor(hash(centerX, centerZ, 87899L) * 2.0));
        int tunnelCenterForward = (chamberCenterForward + entryCenterForward) / 2 + 1;
        int tunnelDepth = Math.max(12, ((entryCenterForward - chamberCenterForward) / 2) + 4 + Mth.floor(hash(centerX, centerZ, 87911L) * 3.0));
        int caveCenterY = nestFloorBaseY + 5;
        int entryCenterY = nestFloorBaseY + 4 + Mth.floor(hash(centerX, centerZ, 87919L) * 2.0);
        int tunnelCenterY = entryCenterY;
        int roofThickness = 3;
        int guardianForward = 7 + Mth.floor(hash(centerX, centerZ, 87931L) * 3.0);
        int guardianSide = (Mth.floor(hash(centerX, centerZ, 87943L) * 3.0) - 1) * 2;
        int guardianSpawnX = nestCenterX + openingDirection.getStepX() * guardianForward + rightDirection.getStepX() * guardianSide;
        int guardianSpawnZ = nestCenterZ + openingDirection.getStepZ() * guardianForward + rightDirection.getStepZ() * guardianSide;
        int spireCount = 7 + Mth.floor(hash(centerX, centerZ, 87959L) * 4.0);
        int waterfallCount = 4 + Mth.floor(hash(centerX, centerZ, 87973L) * 3.0);
        int radius = bodyRadius + 20;
        return new IslandSpec(
                centerX, centerZ, baseY,
                radiusX, radiusZ, depth, crown, radius,
                openingDirection, rightDirection, forwardRadius, lateralRadius, bodyRadius, nestForwardOffset,
                nestCenterX, nestCenterZ, nestFloorBaseY, nestRadius,
                entryCenterForward, entryWidth, entryHeight, entryDepth,
                tunnelCenterForward, tunnelWidth, tunnelHeight, tunnelDepth,
                chamberCenterForward, chamberWidth, chamberHeight, chamberDepth,
                caveCenterY, entryCenterY, tunnelCenterY, roofThickness,
                guardianSpawnX, guardianSpawnZ,
                spireCount, waterfallCount
        );
    }

    /**
     * Surface height of a column computed from the spec alone, or Integer.MIN_VALUE when the
     * column is outside the ellipse or broken away. It repeats the sampling in
     * IslandChunkShape.create, so passes positioned from the spec (spires, waterfalls, the ruin
     * cache) agree with the filled terrain. It applies no build-height limits.
     */
    private static int topYAt(int x, int z, IslandSpec spec) {
        double dist = normalizedDistance(x - spec.centerX, z - spec.centerZ, spec.radiusX, spec.radiusZ);
        if (dist > 1.0) {
            return Integer.MIN_VALUE;
        }

        double noise = AncientTerrainDamage.roughness(x * 2, z * 2) * 0.12;
        double edgeExposure = 0.0;
        double windCrack = 0.0;
        int forward = 0;
        if (!spec.giantNest) {
            edgeExposure = edgeExposureAt(x, z, spec, dist);
            if (isColumnBrokenAway(x, z, spec, dist, edgeExposure)) {
                return Integer.MIN_VALUE;
            }
            windCrack = windCrackIntensity(x, z, spec);
        } else {
            forward = localForward(x, z, spec);
        }
        return topYFromSamples(spec, dist, noise, edgeExposure, windCrack, forward);
    }

    /**
     * For ordinary islands, shape = 0.11 + crownSlope * 0.82 + shoulder * 0.08 minus the exposure
     * and crack terms. At the center this is 1.01, so with crown 4 and no noise the top is baseY +
     * 4, falling to baseY + floor(0.44) = baseY at the rim. Nests use a flatter profile peaking at
     * 0.76, plus a back bias between -0.0096 and 0.0192 that lifts the rear: crown 12 at the
     * center gives baseY + 9.
     */
    private static int topYFromSamples(IslandSpec spec, double dist, double noise, double edgeExposure, double windCrack, int localForward) {
        if (!spec.giantNest) {
            double radial = Math.sqrt(dist);
            double crownSlope = Math.pow(1.0 - radial, 1.05);
            double shoulder = 1.0 - smoothStep01(Mth.clamp((radial - 0.54) / 0.46, 0.0, 1.0));
            double shape = 0.11 + crownSlope * 0.82 + shoulder * 0.08 - edgeExposure * 0.22 - windCrack * 0.12;
            return spec.baseY + Mth.floor(spec.crown * shape + noise * 3.2);
        }
        double radial = Math.sqrt(dist);
        double crownSlope = Math.pow(1.0 - radial, 0.85);
        double shoulder = 1.0 - smoothStep01(Mth.clamp((radial - 0.62) / 0.38, 0.0, 1.0));
        double backBias = Mth.clamp((double) -localForward / Math.max(1, spec.bodyRadius), -0.06, 0.12) * 0.16;
        double shape = 0.18 + crownSlope * 0.46 + shoulder * 0.12 + backBias;
        return spec.baseY + Mth.floor(spec.crown * shape + noise * 2.4);
    }

    /**
     * Underside height of a column computed from the spec, or Integer.MIN_VALUE under the same
     * conditions as topYAt. It adds the underside tear term for ordinary islands.
     */
    private static int bottomYAt(int x, int z, IslandSpec spec) {
        double dist = normalizedDistance(x - spec.centerX, z - spec.centerZ, spec.radiusX, spec.radiusZ);
        if (dist > 1.0) {
            return Integer.MIN_VALUE;
        }

        double noise = AncientTerrainDamage.roughness(x * 2, z * 2) * 0.12;
        double edgeExposure = 0.0;
        double windCrack = 0.0;
        double undersideTear = 0.0;
        int forward = 0;
        if (!spec.giantNest) {
            edgeExposure = edgeExposureAt(x, z, spec, dist);
            if (isColumnBrokenAway(x, z, spec, dist, edgeExposure)) {
                return Integer.MIN_VALUE;
            }
            windCrack = windCrackIntensity(x, z, spec);
            undersideTear = undersideTearIntensity(x, z, spec, dist);
        } else {
            forward = localForward(x, z, spec);
        }
        return bottomYFromSamples(x, z, spec, dist, noise, windCrack, undersideTear, forward);
    }

    /**
     * Ordinary islands hang down depth * (0.30 + taper * 0.58 + tear * 0.52 + crack * 0.10) + 1.2
     * plus noise, at least 3 blocks. With depth 8 and no tear, crack or noise, that is 8 blocks
     * under the center and 3 at the rim. Nests blend a deep cone into a thin skirt of 3 or 4
     * blocks between radial 0.80 and 0.94. Depth 26 at the center gives floor(23 * 1.03 + 1.2) =
     * 24.
     */
    private static int bottomYFromSamples(int x, int z, IslandSpec spec, double dist, double noise, double windCrack, double undersideTear, int localForward) {
        if (!spec.giantNest) {
            double radial = Math.sqrt(dist);
            double taper = Math.pow(1.0 - radial, 0.78);
            double crack = windCrack * Mth.clamp((radial - 0.24) / 0.76, 0.0, 1.0);
            int bottomDepth = Math.max(3, Mth.floor(spec.depth * (0.30 + taper * 0.58 + undersideTear * 0.52 + crack * 0.10) + 1.2 + noise * 4.2));
            return spec.baseY - bottomDepth;
        }
        double radial = Math.sqrt(dist);
        double taper = Math.pow(1.0 - radial, 0.72);
        double shoulder = 1.0 - smoothStep01(Mth.clamp((radial - 0.44) / 0.48, 0.0, 1.0));
        double skirtBlend = smoothStep01(Mth.clamp((radial - 0.80) / 0.14, 0.0, 1.0));
        double frontBias = Mth.clamp((double) localForward / Math.max(1, spec.bodyRadius), -0.08, 0.12) * 0.05;
        double coneShape = 0.11 + taper * 0.74 + shoulder * 0.18 - frontBias;
        int coneDepth = Math.max(6, Mth.floor(Math.max(0.0, spec.depth - 3) * coneShape + 1.2 + noise * 2.2));
        int skirtDepth = 3 + (hash(x, z, 15683L) > 0.82 ? 1 : 0);
        int bottomDepth = Math.max(skirtDepth, Mth.floor(Mth.lerp(skirtBlend, coneDepth, skirtDepth)));
        return spec.baseY - bottomDepth;
    }

    /**
     * Reports whether a surface height lies on an ordinary island. The height must be above 126
     * and lie between a nearby ordinary island's computed top and 16 blocks above it. Giant nests
     * never match, and heights come from the specs, not from the level's blocks.
     */
    static boolean isNormalSkyIslandSurface(WorldGenLevel level, int x, int z, int surfaceY) {
        if (surfaceY <= 126) {
            return false;
        }
        int cellX = Math.floorDiv(x, ISLAND_SPACING);
        int cellZ = Math.floorDiv(z, ISLAND_SPACING);
        for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                IslandSpec spec = createSpec(level, gx, gz);
                if (spec == null || spec.giantNest) {
                    continue;
                }
                int topY = topYAt(x, z, spec);
                if (topY != Integer.MIN_VALUE && surfaceY >= topY && surfaceY <= topY + 16) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decides whether a nest block is carved out. The block must lie inside the chamber, tunnel or
     * entry ellipsoid and above the floor, which drops by one under the tunnel and entry. Near the
     * entrance, the roof opens from topY - roofOpenDepth + 1 (never below floor + 2) up to the
     * surface, forming a skylight. Elsewhere three roof layers are kept: topY 200 allows carving
     * up to 197. Anything at or below the floor stays solid.
     */
    private static boolean isGiantNestCavity(int x, int y, int z, int topY, IslandSpec spec) {
        int localForward = localForward(x, z, spec);
        int localLateral = localLateral(x, z, spec);
        double chamber = ellipse(
                localLateral,
                spec.chamberWidth,
                localForward - spec.chamberCenterForward,
                spec.chamberDepth,
                y - spec.caveCenterY,
                spec.chamberHeight
        );
        double tunnel = ellipse(
                localLateral,
                spec.tunnelWidth,
                localForward - spec.tunnelCenterForward,
                spec.tunnelDepth,
                y - spec.tunnelCenterY,
                spec.tunnelHeight
        );
        double entry = ellipse(
                localLateral,
                spec.entryWidth,
                localForward - spec.entryCenterForward,
                spec.entryDepth,
                y - spec.entryCenterY,
                spec.entryHeight
        );
        boolean insideChamber = chamber <= 1.0;
        boolean insideTunnel = tunnel <= 1.0;
        boolean insideEntry = entry <= 1.0;
        if (!insideChamber && !insideTunnel && !insideEntry) {
            return false;
        }
        int floorY = giantNestFloorYAt(localForward, spec);
        if (insideTunnel || insideEntry) {
            floorY -= 1;
        }
        int roofOpenDepth = giantNestRoofOpenDepth(x, z, localForward, localLateral, topY, spec, insideEntry || insideTunnel);
        if (roofOpenDepth > 0) {
            int openBottomY = Math.max(floorY + 2, topY - roofOpenDepth + 1);
            if (y >= openBottomY) {
                return y > floorY;
            }
        }
        int carveCeiling = topY - spec.roofThickness;
        if (y <= carveCeiling && carveCeiling > floorY) {
            return y > floorY;
        }
        return false;
    }

    /**
     * Sum of squared normalized offsets, where 1.0 or less means inside. Radii are raised to at
     * least 1, which keeps ordinary specs with zero cave sizes from dividing by zero.
     */
    private static double ellipse(double dx, double radiusX, double dz, double radiusZ, double dy, double radiusY) {
        double nx = dx / Math.max(1.0, radiusX);
        double nz = dz / Math.max(1.0, radiusZ);
        double ny = dy / Math.max(1.0, radiusY);
        return nx * nx + nz * nz + ny * ny;
    }

    private static double ellipse2D(double dx, double radiusX, double dz, double radiusZ) {
        double nx = dx / Math.max(1.0, radiusX);
        double nz = dz / Math.max(1.0, radiusZ);
        return nx * nx + nz * nz;
    }

    /**
     * Same footprint as the cleanup zone. Decoration passes use this name to stay out of the area
     * the cleanup carves.
     */
    private static boolean isGiantNestEntranceRoofZone(int localForward, int localLateral, IslandSpec spec) {
        return isGiantNestEntranceCleanupZone(localForward, localLateral, spec);
    }

    /**
     * Column footprint of the entrance area: enlarged 2D entry and tunnel ellipses plus the roof
     * opening. Columns behind tunnelCenterForward - max(4, tunnelDepth / 3) are excluded outright.
     * Ordinary islands always return false.
     */
    private static boolean isGiantNestEntranceCleanupZone(int localForward, int localLateral, IslandSpec spec) {
        if (!spec.giantNest || localForward < spec.tunnelCenterForward - Math.max(4, spec.tunnelDepth / 3)) {
            return false;
        }

        double entry = ellipse2D(
                localLateral,
                spec.entryWidth + 2.0,
                localForward - spec.entryCenterForward,
                spec.entryDepth + 1.5
        );
        double tunnel = ellipse2D(
                localLateral,
                spec.tunnelWidth + 1.0,
                localForward - spec.tunnelCenterForward,
                spec.tunnelDepth + 1.0
        );
        return entry <= 1.0 || tunnel <= 1.0 || giantNestRoofOpeningFootprint(localForward, localLateral, spec) <= 1.0;
    }

    /**
     * Number of blocks removed from the top to open the roof, or 0 away from the entrance or
     * outside its footprint. The footprint limit grows by up to 0.18 with roughness, giving a
     * ragged rim. Depth = 3 + floor((openness * 0.62 + frontBias * 0.23 + roughness * 0.08) *
     * (entryHeight + 1)). Openness 1, front bias 1 and entryHeight 8 give 3 + floor(7.65) = 10.
     * The clamp keeps the depth at least 3 and at most two above the nest floor base.
     */
    private static int giantNestRoofOpenDepth(int x, int z, int localForward, int localLateral, int topY, IslandSpec spec, boolean nearEntrance) {
        if (!nearEntrance) {
            return 0;
        }
        double footprint = giantNestRoofOpeningFootprint(localForward, localLateral, spec);
        double roughness = AncientTerrainDamage.roughness(x * 3 + 17, z * 3 - 11);
        if (footprint > 1.02 + Math.max(0.0, roughness) * 0.18) {
            return 0;
        }
        double openness = Mth.clamp(1.0 - Math.sqrt(Math.max(0.0, footprint)), 0.0, 1.0);
        double frontBias = Mth.clamp((double) (localForward - (spec.tunnelCenterForward - Math.max(3, spec.tunnelDepth / 3))) / Math.max(4, spec.entryDepth + 2), 0.0, 1.0);
        int depth = 3 + Mth.floor((openness * 0.62 + frontBias * 0.23 + Math.max(0.0, roughness) * 0.08) * (spec.entryHeight + 1.0));
        return Mth.clamp(depth, 3, Math.max(3, topY - spec.nestFloorBaseY - 2));
    }

    /**
     * Ellipse value of the roof opening for a column. The center sits 1.75 past the midpoint of
     * the entry and tunnel centers; entry 43 and tunnel 23 give 34.75. The radii are 58% of entry
     * depth and 48% of entry width, each at least 4.75. A per-column roll warps the radii by up to
     * ±0.10 and ∓0.06, so the opening edge is uneven.
     */
    private static double giantNestRoofOpeningFootprint(int localForward, int localLateral, IslandSpec spec) {
        double centerForward = (spec.entryCenterForward + spec.tunnelCenterForward) * 0.5 + 1.75;
        double forwardRadius = Math.max(4.75, spec.entryDepth * 0.58);
        double lateralRadius = Math.max(4.75, spec.entryWidth * 0.48);
        double roughWarp = (hash(spec.centerX + localForward * 3, spec.centerZ + localLateral * 5, 18131L) - 0.5) * 0.20;
        return ellipse2D(
                localLateral,
                lateralRadius + roughWarp,
                localForward - centerForward,
                forwardRadius - roughWarp * 0.6
        );
    }

    /**
     * Smoothstep 3t² - 2t³ on the clamped input: 0.25 gives 0.15625, and 0.5 gives 0.5.
     */
    private static double smoothStep01(double value) {
        double clamped = Mth.clamp(value, 0.0, 1.0);
        return clamped * clamped * (3.0 - 2.0 * clamped);
    }

    /**
     * Overload that computes the squared normalized distance itself. Nests always get 0.
     */
    private static double edgeExposureAt(int x, int z, IslandSpec spec) {
        if (spec.giantNest) {
            return 0.0;
        }
        double dist = normalizedDistance(x - spec.centerX, z - spec.centerZ, spec.radiusX, spec.radiusZ);
        return edgeExposureAt(x, z, spec, dist);
    }

    /**
     * Strength of edge breakup. It is zero inside radial 0.58 and rises linearly to full at the
     * rim, multiplied by a scallop wave along the fracture axis and a scatter roll, scaled by
     * edgeBreakStrength and clamped to [0, 1]. At radial 1 with scallop 1, roll 1 and strength
     * 0.9, the result is (0.62 + 0.50 - 0.26) * 0.9 = 0.774.
     */
    private static double edgeExposureAt(int x, int z, IslandSpec spec, double dist) {
        if (spec.giantNest) {
            return 0.0;
        }
        double radial = Math.sqrt(dist);
        double edgeBand = Mth.clamp((radial - 0.58) / 0.42, 0.0, 1.0);
        double along = ((x - spec.centerX) * spec.fractureAxisX + (z - spec.centerZ) * spec.fractureAxisZ) / Math.max(1.0, spec.bodyRadius);
        double scallop = 0.5 + 0.5 * Math.sin(along * 4.8 + spec.contourPhase);
        double scatter = hash(x + spec.centerX / 4, z + spec.centerZ / 4, 17843L);
        return edgeBand * Mth.clamp((scallop * 0.62 + scatter * 0.50 - 0.26) * spec.edgeBreakStrength, 0.0, 1.0);
    }

    /**
     * Fissure intensity along the fracture axis, scaled by bodyRadius. It is full inside a narrow
     * band of width max(0.06, sharpness * 0.24) around the axis, absent within 0.16 along the axis
     * from the center, and full beyond 0.76, times a roughness ripple. With bodyRadius 20 and
     * sharpness 0.5, the band fades out between 0.3 and 2.7 blocks off the axis. Nests get 0.
     */
    private static double windCrackIntensity(int x, int z, IslandSpec spec) {
        if (spec.giantNest) {
            return 0.0;
        }
        double dx = x - spec.centerX;
        double dz = z - spec.centerZ;
        double along = (dx * spec.fractureAxisX + dz * spec.fractureAxisZ) / Math.max(1.0, spec.bodyRadius);
        double across = Math.abs(-dx * spec.fractureAxisZ + dz * spec.fractureAxisX) / Math.max(1.0, spec.bodyRadius);
        double width = Math.max(0.06, spec.fractureSharpness * 0.24);
        double band = 1.0 - smoothStep01(Mth.clamp((across - 0.015) / width, 0.0, 1.0));
        double reach = smoothStep01(Mth.clamp((Math.abs(along) - 0.16) / 0.60, 0.0, 1.0));
        double ripple = 0.5 + 0.5 * AncientTerrainDamage.roughness((int) (dx * 5.0) + spec.centerX, (int) (dz * 5.0) + spec.centerZ);
        return band * reach * (0.65 + ripple * 0.35);
    }

    /**
     * Overload that computes the distance itself before sampling the tear.
     */
    private static double undersideTearIntensity(int x, int z, IslandSpec spec) {
        if (spec.giantNest) {
            return 0.0;
        }
        double dx = x - spec.centerX;
        double dz = z - spec.centerZ;
        double dist = normalizedDistance((int) dx, (int) dz, spec.radiusX, spec.radiusZ);
        return undersideTearIntensity(x, z, spec, dist);
    }

    /**
     * Underside tear: a lance along the fracture axis that fades from 0.10 to 0.52 of bodyRadius
     * across the axis and grows from radial 0.34 to 0.96. It is multiplied by a sine wobble along
     * the axis and by undersideTearStrength.
     */
    private static double undersideTearIntensity(int x, int z, IslandSpec spec, double dist) {
        if (spec.giantNest) {
            return 0.0;
        }
        double dx = x - spec.centerX;
        double dz = z - spec.centerZ;
        double radial = Math.sqrt(dist);
        double along = (dx * spec.fractureAxisX + dz * spec.fractureAxisZ) / Math.max(1.0, spec.bodyRadius);
        double across = Math.abs(-dx * spec.fractureAxisZ + dz * spec.fractureAxisX) / Math.max(1.0, spec.bodyRadius);
        double lance = (1.0 - smoothStep01(Mth.clamp((across - 0.10) / 0.42, 0.0, 1.0)))
                * smoothStep01(Mth.clamp((radial - 0.34) / 0.62, 0.0, 1.0));
        double wobble = 0.5 + 0.5 * Math.sin(along * 8.0 + spec.contourPhase * 1.4);
        return lance * wobble * spec.undersideTearStrength;
    }

    /**
     * Overload that samples distance and edge exposure itself.
     */
    private static boolean isColumnBrokenAway(int x, int z, IslandSpec spec) {
        if (spec.giantNest) {
            return false;
        }
        double dist = normalizedDistance(x - spec.centerX, z - spec.centerZ, spec.radiusX, spec.radiusZ);
        return isColumnBrokenAway(x, z, spec, dist, edgeExposureAt(x, z, spec, dist));
    }

    /**
     * A column is removed entirely beyond radial 0.80 when edge exposure exceeds 0.84 and the
     * column's own roll exceeds 0.40. Nests never lose columns.
     */
    private static boolean isColumnBrokenAway(int x, int z, IslandSpec spec, double dist, double edgeExposure) {
        if (spec.giantNest) {
            return false;
        }
        double radial = Math.sqrt(dist);
        return radial > 0.80 && edgeExposure > 0.84 && hash(x, z, 17879L) > 0.40;
    }

    /**
     * Nest floor level at a forward position. It rises 0.11 per block behind the nest center and
     * falls in front of it, clamped to ±3. Forward -20 gives base + floor(1.76) = base + 1;
     * forward 30 gives -3.74, clamped to base - 3.
     */
    private static int giantNestFloorYAt(int localForward, IslandSpec spec) {
        double rise = Mth.clamp((spec.nestForwardOffset - localForward) * 0.11, -3.0, 3.0);
        return spec.nestFloorBaseY + Mth.floor(rise);
    }

    /**
     * Signed distance from the center along the opening direction. For ordinary specs, which face
     * north, it equals centerZ - z.
     */
    private static int localForward(int x, int z, IslandSpec spec) {
        return (x - spec.centerX) * spec.openingDirection.getStepX() + (z - spec.centerZ) * spec.openingDirection.getStepZ();
    }

    /**
     * Signed distance along the right direction. For ordinary specs, which use east, it equals x -
     * centerX.
     */
    private static int localLateral(int x, int z, IslandSpec spec) {
        return (x - spec.centerX) * spec.rightDirection.getStepX() + (z - spec.centerZ) * spec.rightDirection.getStepZ();
    }

    /**
     * Inverse of localForward and localLateral. Y is 0 because callers find heights separately.
     */
    private static BlockPos offsetFromCenter(IslandSpec spec, int relForward, int relLateral) {
        return new BlockPos(
                spec.centerX + relForward * spec.openingDirection.getStepX() + relLateral * spec.rightDirection.getStepX(),
                0,
                spec.centerZ + relForward * spec.openingDirection.getStepZ() + relLateral * spec.rightDirection.getStepZ()
        );
    }

    /**
     * Same mapping, measured from the nest center.
     */
    private static BlockPos offsetFromNest(IslandSpec spec, int relForward, int relLateral) {
        return new BlockPos(
                spec.nestCenterX + relForward * spec.openingDirection.getStepX() + relLateral * spec.rightDirection.getStepX(),
                0,
                spec.nestCenterZ + relForward * spec.openingDirection.getStepZ() + relLateral * spec.rightDirection.getStepZ()
        );
    }

    /**
     * floor(roll * 4) masked with 3 always lands on one of the four cases.
     */
    private static Direction horizontalDirection(int x, int z, long salt) {
        int index = Mth.floor(hash(x, z, salt) * 4.0) & 3;
        return switch (index) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.SOUTH;
            case 2 -> Direction.WEST;
            default -> Direction.EAST;
        };
    }

    /**
     * Picks the axis with the larger offset. Ties go to the Z axis and a zero offset gives SOUTH,
     * so dx 3, dz -3 gives NORTH.
     */
    private static Direction facingToward(int fromX, int fromZ, int targetX, int targetZ) {
        int dx = targetX - fromX;
        int dz = targetZ - fromZ;
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx >= 0 ? Direction.EAST : Direction.WEST;
        }
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * Same as clearColumnAndCount, with the count dropped.
     */
    private static void clearColumn(WorldGenLevel level, int x, int z, int fromY, int toY, int baseX, int baseZ) {
        clearColumnAndCount(level, x, z, fromY, toY, baseX, baseZ);
    }

    /**
     * Sets fromY to toY inclusive to air in one column. It does nothing outside the chunk and
     * skips rows at or beyond either build limit. Returns the blocks changed.
     */
    private static int clearColumnAndCount(WorldGenLevel level, int x, int z, int fromY, int toY, int baseX, int baseZ) {
        if (!isInChunk(x, z, baseX, baseZ)) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = fromY; y <= toY; y++) {
            if (y <= level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) {
                continue;
            }
            pos.set(x, y, z);
            if (setBlockIfDifferent(level, pos, Blocks.AIR.defaultBlockState())) {
                changed++;
            }
        }
        return changed;
    }

    /**
     * Compares the dimension key of the underlying server level.
     */
    private static boolean isAncientUniverseNest(WorldGenLevel level) {
        return ModDimensions.ANCIENT_UNIVERSE_KEY.equals(level.getLevel().dimension());
    }

    /**
     * Core rock per block, with y mixed into the hash so layers differ. Rolls give stone below
     * 0.42, tuff to 0.62, andesite to 0.82, moss to 0.92, and deepslate above that.
     */
    private static BlockState coreBlock(int x, int y, int z) {
        double roll = hash(x + y, z - y, 15341L);
        if (roll < 0.42) {
            return Blocks.STONE.defaultBlockState();
        }
        if (roll < 0.62) {
            return Blocks.TUFF.defaultBlockState();
        }
        if (roll < 0.82) {
            return Blocks.ANDESITE.defaultBlockState();
        }
        if (roll < 0.92) {
            return Blocks.MOSS_BLOCK.defaultBlockState();
        }
        return Blocks.DEEPSLATE.defaultBlockState();
    }

    /**
     * Spire rock per block: stone below 0.34, tuff to 0.56, andesite to 0.76, deepslate to 0.90,
     * and moss above that.
     */
    private static BlockState spireBlock(int x, int y, int z) {
        double roll = hash(x + y * 3, z - y * 2, 0x43B1L);
        if (roll < 0.34) {
            return Blocks.STONE.defaultBlockState();
        }
        if (roll < 0.56) {
            return Blocks.TUFF.defaultBlockState();
        }
        if (roll < 0.76) {
            return Blocks.ANDESITE.defaultBlockState();
        }
        if (roll < 0.90) {
            return Blocks.DEEPSLATE.defaultBlockState();
        }
        return Blocks.MOSS_BLOCK.defaultBlockState();
    }

    /**
     * Surface per column. Nests get grass below 0.48, moss to 0.72, coarse dirt to 0.88 and rooted
     * dirt above. Ordinary islands have no grass: strongly exposed edges (exposure above 0.72 and
     * a second roll above 0.48) get ancient rock, otherwise moss below 0.34, rooted dirt to 0.56
     * and coarse dirt above. Every result except rock is a soil decorateChunk accepts.
     */
    private static BlockState surfaceBlock(int x, int z, IslandSpec spec) {
        double roll = hash(x, z, spec.giantNest ? 15377L : 15401L);
        if (spec.giantNest) {
            if (roll < 0.48) {
                return Blocks.GRASS_BLOCK.defaultBlockState();
            }
            if (roll < 0.72) {
                return Blocks.MOSS_BLOCK.defaultBlockState();
            }
            if (roll < 0.88) {
                return Blocks.COARSE_DIRT.defaultBlockState();
            }
            return Blocks.ROOTED_DIRT.defaultBlockState();
        }

        double exposure = edgeExposureAt(x, z, spec);
        if (exposure > 0.72 && hash(x, z, 0x45F7L) > 0.48) {
            return ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
        }
        if (roll < 0.34) {
            return Blocks.MOSS_BLOCK.defaultBlockState();
        }
        if (roll < 0.56) {
            return Blocks.ROOTED_DIRT.defaultBlockState();
        }
        if (roll < 0.82) {
            return Blocks.COARSE_DIRT.defaultBlockState();
        }
        return Blocks.COARSE_DIRT.defaultBlockState();
    }

    /**
     * Treasure thresholds: gold below 0.32, raw gold to 0.52, amethyst to 0.66, copper to 0.78,
     * gilded blackstone to 0.88, iron to 0.94, emerald to 0.98, and diamond above.
     */
    private static BlockState treasureBlock(int x, int y, int z, long salt) {
        double roll = hash(x + y, z - y, salt);
        if (roll < 0.32) {
            return Blocks.GOLD_BLOCK.defaultBlockState();
        }
        if (roll < 0.52) {
            return Blocks.RAW_GOLD_BLOCK.defaultBlockState();
        }
        if (roll < 0.66) {
            return Blocks.AMETHYST_BLOCK.defaultBlockState();
        }
        if (roll < 0.78) {
            return Blocks.COPPER_BLOCK.defaultBlockState();
        }
        if (roll < 0.88) {
            return Blocks.GILDED_BLACKSTONE.defaultBlockState();
        }
        if (roll < 0.94) {
            return Blocks.IRON_BLOCK.defaultBlockState();
        }
        if (roll < 0.98) {
            return Blocks.EMERALD_BLOCK.defaultBlockState();
        }
        return Blocks.DIAMOND_BLOCK.defaultBlockState();
    }

    /**
     * Moss below 0.38 and rooted dirt to 0.74. Otherwise a leaf block, chosen with a derived salt.
     */
    private static BlockState giantNestExteriorGrowthBlock(int x, int y, int z, long salt) {
        double roll = hash(x + y * 2, z - y, salt);
        if (roll < 0.38) {
            return Blocks.MOSS_BLOCK.defaultBlockState();
        }
        if (roll < 0.74) {
            return Blocks.ROOTED_DIRT.defaultBlockState();
        }
        return giantNestExteriorLeafBlock(x, z, salt + 19L);
    }

    /**
     * Leaf choice; all results are persistent, so they do not decay away from logs.
     */
    private static BlockState giantNestExteriorLeafBlock(int x, int z, long salt) {
        double roll = hash(x, z, salt);
        if (roll < 0.22) {
            return Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        }
        if (roll < 0.56) {
            return Blocks.AZALEA_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        }
        if (roll < 0.80) {
            return Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        }
        return Blocks.BIRCH_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
    }

    /**
     * Cell start + 128 + floor((roll - 0.5) * 184.32). For cell 2 with roll 0.75, that is 512 +
     * 128 + 46 = 686.
     */
    private static int cellAnchor(int cellA, int cellB, long salt) {
        double jitter = (hash(cellA, cellB, salt) - 0.5) * ISLAND_SPACING * 0.72;
        return cellA * ISLAND_SPACING + 128 + Mth.floor(jitter);
    }

    // Within each group of cells, only the lowest-ranked cells that have an island become giant nests.
    private static boolean isDistributedGiantNestCell(int cellX, int cellZ) {
        // Counts the present cells in the 4x4 group and how many of them rank ahead of this cell.
        // The group selects floor(present * 0.04) cells, plus one when the group roll is below the
        // remainder. Because 16 * 0.04 = 0.64 is below 1, the count is 0 or 1, so only the
        // lowest-ranked present cell can become a nest. For example, 10 present cells give 0.4,
        // and a nest appears only when the roll is below 0.4.
        int groupX = Math.floorDiv(cellX, GIANT_NEST_DISTRIBUTION_SIZE);
        int groupZ = Math.floorDiv(cellZ, GIANT_NEST_DISTRIBUTION_SIZE);
        int startX = groupX * GIANT_NEST_DISTRIBUTION_SIZE;
        int startZ = groupZ * GIANT_NEST_DISTRIBUTION_SIZE;
        int presentCells = 0;
        int cellsBeforeCurrent = 0;
        double currentRank = giantNestDistributionRank(cellX, cellZ);

        for (int dx = 0; dx < GIANT_NEST_DISTRIBUTION_SIZE; dx++) {
            for (int dz = 0; dz < GIANT_NEST_DISTRIBUTION_SIZE; dz++) {
                int sampleX = startX + dx;
                int sampleZ = startZ + dz;
                if (!isIslandPresentCell(sampleX, sampleZ)) {
                    continue;
                }
                presentCells++;
                double sampleRank = giantNestDistributionRank(sampleX, sampleZ);
                if (isRankBefore(sampleRank, sampleX, sampleZ, currentRank, cellX, cellZ)) {
                    cellsBeforeCurrent++;
                }
            }
        }

        if (presentCells <= 0) {
            return false;
        }

        double expectedGiantNests = presentCells * GIANT_NEST_CHANCE;
        int selectedCells = Mth.floor(expectedGiantNests);
        double fractionalSelection = expectedGiantNests - selectedCells;
        if (hash(groupX, groupZ, 15109L) < fractionalSelection) {
            selectedCells++;
        }
        // Caps the selection at the number of present cells.
        selectedCells = Math.min(selectedCells, presentCells);
        return cellsBeforeCurrent < selectedCells;
    }

    /**
     * Uses the same salt and threshold as the presence test in createSpecUncached, so the cells
     * ranked here are exactly the cells that have islands.
     */
    private static boolean isIslandPresentCell(int cellX, int cellZ) {
        return hash(cellX, cellZ, 15001L) >= ISLAND_PRESENCE_THRESHOLD;
    }

    private static double giantNestDistributionRank(int cellX, int cellZ) {
        return hash(cellX, cellZ, 15073L);
    }

    /**
     * Ties in rank fall back to X, then Z, giving a strict order in which no two cells rank equal.
     */
    private static boolean isRankBefore(double rankA, int cellAX, int cellAZ, double rankB, int cellBX, int cellBZ) {
        return rankA < rankB || (rankA == rankB && (cellAX < cellBX || (cellAX == cellBX && cellAZ < cellBZ)));
    }

    /**
     * Squared elliptical distance, 1.0 on the rim: dx 5 with radiusX 10 gives 0.25, which is
     * radial 0.5. Radii below 1 are treated as 1.
     */
    private static double normalizedDistance(int dx, int dz, int radiusX, int radiusZ) {
        double nx = (double) dx / Math.max(1, radiusX);
        double nz = (double) dz / Math.max(1, radiusZ);
        return nx * nx + nz * nz;
    }

    /**
     * Inclusive 16x16 test against the chunk corner.
     */
    private static boolean isInChunk(int x, int z, int baseX, int baseZ) {
        return x >= baseX && x <= baseX + 15 && z >= baseZ && z <= baseZ + 15;
    }

    /**
     * Tests whether the chunk overlaps the square center ± radius. The island's ellipse lies
     * inside that square.
     */
    private static boolean chunkTouchesSpec(int baseX, int baseZ, IslandSpec spec) {
        int minX = spec.centerX - spec.radius;
        int maxX = spec.centerX + spec.radius;
        int minZ = spec.centerZ - spec.radius;
        int maxZ = spec.centerZ + spec.radius;
        int chunkMaxX = baseX + 15;
        int chunkMaxZ = baseZ + 15;
        return chunkMaxX >= minX && baseX <= maxX && chunkMaxZ >= minZ && baseZ <= maxZ;
    }

    /**
     * All rolls go through AncientTerrainDamage.hash01 with a per-use salt, and callers compare
     * them against thresholds between 0 and 1.
     */
    private static double hash(int x, int z, long salt) {
        return AncientTerrainDamage.hash01(x, z, salt);
    }

    /**
     * Mixes the coordinates and salt into a 64-bit seed with multiply and xor-shift steps; long
     * overflow wraps. Used for loot seeds and the ruin random.
     */
    private static long hashSeed(int x, int z, long salt) {
        long h = (x * 341873128712L) ^ (z * 132897987541L) ^ salt;
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 33;
        return h;
    }

    /**
     * Immutable parameters of one island. Ordinary islands and nests share the class, and each
     * constructor fills the other kind's fields with neutral values (north/east axes, zero cave
     * sizes, zero fracture strengths) so shared helpers can run on either kind.
     */
    private static final class IslandSpec {
        private final int centerX;
        private final int centerZ;
        /**
         * Reference layer: the surface rises by crown-scaled amounts above it, and the underside
         * hangs by depth-scaled amounts below it.
         */
        private final int baseY;
        private final int radiusX;
        private final int radiusZ;
        private final int depth;
        private final int crown;
        /**
         * Half-width of the square used to find the chunks this island reaches.
         */
        private final int radius;
        /**
         * Set only by the constructor; selects every kind-specific branch.
         */
        private final boolean giantNest;
        private final Direction openingDirection;
        private final Direction rightDirection;
        private final int forwardRadius;
        private final int lateralRadius;
        private final int bodyRadius;
        private final double fractureAxisX;
        private final double fractureAxisZ;
        private final double edgeBreakStrength;
        private final double undersideTearStrength;
        private final double fractureSharpness;
        private final double contourPhase;
        private final int nestForwardOffset;
        private final int nestCenterX;
        private final int nestCenterZ;
        private final int nestFloorBaseY;
        private final int nestRadius;
        /**
         * One above nestFloorBaseY for nests, and baseY for ordinary islands.
         */
        private final int nestBedY;
        private final int entryCenterForward;
        private final int entryWidth;
        private final int entryHeight;
        private final int entryDepth;
        private final int tunnelCenterForward;
        private final int tunnelWidth;
        private final int tunnelHeight;
        private final int tunnelDepth;
        private final int chamberCenterForward;
        private final int chamberWidth;
        private final int chamberHeight;
        private final int chamberDepth;
        private final int caveCenterY;
        private final int entryCenterY;
        private final int tunnelCenterY;
        /**
         * Roof layers kept above carved cave blocks away from the roof opening.
         */
        private final int roofThickness;
        private final int guardianSpawnX;
        private final int guardianSpawnZ;
        private final int spireCount;
        private final int waterfallCount;

        /**
         * Ordinary-island constructor. Forward is fixed to north and right to east, so
         * forwardRadius is radiusZ and lateralRadius is radiusX, matching localForward and
         * localLateral.
         */
        private IslandSpec(int centerX, int centerZ, int baseY, int radiusX, int radiusZ, int depth, int crown, int radius,
                           double fractureAxisX, double fractureAxisZ, double edgeBreakStrength, double undersideTearStrength, double fractureSharpness, double contourPhase,
                           int spireCount, int waterfallCount) {
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.baseY = baseY;
            this.radiusX = radiusX;
            this.radiusZ = radiusZ;
            this.depth = depth;
            this.crown = crown;
            this.radius = radius;
            this.giantNest = false;
            this.openingDirection = Direction.NORTH;
            this.rightDirection = Direction.EAST;
            this.forwardRadius = radiusZ;
            this.lateralRadius = radiusX;
            this.bodyRadius = Math.max(radiusX, radiusZ);
            this.fractureAxisX = fractureAxisX;
            this.fractureAxisZ = fractureAxisZ;
            this.edgeBreakStrength = edgeBreakStrength;
            this.undersideTearStrength = undersideTearStrength;
            this.fractureSharpness = fractureSharpness;
            this.contourPhase = contourPhase;
            this.nestForwardOffset = 0;
            this.nestCenterX = centerX;
            this.nestCenterZ = centerZ;
            this.nestFloorBaseY = baseY;
            this.nestRadius = 0;
            this.nestBedY = baseY;
            this.entryCenterForward = 0;
            this.entryWidth = 0;
            this.entryHeight = 0;
            this.entryDepth = 0;
            this.tunnelCenterForward = 0;
            this.tunnelWidth = 0;
            this.tunnelHeight = 0;
            this.tunnelDepth = 0;
            this.chamberCenterForward = 0;
            this.chamberWidth = 0;
            this.chamberHeight = 0;
            this.chamberDepth = 0;
            this.caveCenterY = baseY;
            this.entryCenterY = baseY;
            this.tunnelCenterY = baseY;
            this.roofThickness = 0;
            this.guardianSpawnX = centerX;
            this.guardianSpawnZ = centerZ;
            this.spireCount = spireCount;
            this.waterfallCount = waterfallCount;
        }

        /**
         * Nest constructor. The fracture fields are zeroed with a unit axis (0, -1), and the bed
         * lies one above the nest floor base.
         */
        private IslandSpec(int centerX, int centerZ, int baseY, int radiusX, int radiusZ, int depth, int crown, int radius,
                           Direction openingDirection, Direction rightDirection, int forwardRadius, int lateralRadius, int bodyRadius,
                           int nestForwardOffset, int nestCenterX, int nestCenterZ, int nestFloorBaseY, int nestRadius,
                           int entryCenterForward, int entryWidth, int entryHeight, int entryDepth,
                           int tunnelCenterForward, int tunnelWidth, int tunnelHeight, int tunnelDepth,
                           int chamberCenterForward, int chamberWidth, int chamberHeight, int chamberDepth,
                           int caveCenterY, int entryCenterY, int tunnelCenterY, int roofThickness,
                           int guardianSpawnX, int guardianSpawnZ, int spireCount, int waterfallCount) {
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.baseY = baseY;
            this.radiusX = radiusX;
            this.radiusZ = radiusZ;
            this.depth = depth;
            this.crown = crown;
            this.radius = radius;
            this.giantNest = true;
            this.openingDirection = openingDirection;
            this.rightDirection = rightDirection;
            this.forwardRadius = forwardRadius;
            this.lateralRadius = lateralRadius;
            this.bodyRadius = bodyRadius;
            this.fractureAxisX = 0.0;
            this.fractureAxisZ = -1.0;
            this.edgeBreakStrength = 0.0;
            this.undersideTearStrength = 0.0;
            this.fractureSharpness = 0.0;
            this.contourPhase = 0.0;
            this.nestForwardOffset = nestForwardOffset;
            this.nestCenterX = nestCenterX;
            this.nestCenterZ = nestCenterZ;
            this.nestFloorBaseY = nestFloorBaseY;
            this.nestRadius = nestRadius;
            this.nestBedY = nestFloorBaseY + 1;
            this.entryCenterForward = entryCenterForward;
            this.entryWidth = entryWidth;
            this.entryHeight = entryHeight;
            this.entryDepth = entryDepth;
            this.tunnelCenterForward = tunnelCenterForward;
            this.tunnelWidth = tunnelWidth;
            this.tunnelHeight = tunnelHeight;
            this.tunnelDepth = tunnelDepth;
            this.chamberCenterForward = chamberCenterForward;
            this.chamberWidth = chamberWidth;
            this.chamberHeight = chamberHeight;
            this.chamberDepth = chamberDepth;
            this.caveCenterY = caveCenterY;
            this.entryCenterY = entryCenterY;
            this.tunnelCenterY = tunnelCenterY;
            this.roofThickness = roofThickness;
            this.guardianSpawnX = guardianSpawnX;
            this.guardianSpawnZ = guardianSpawnZ;
            this.spireCount = spireCount;
            this.waterfallCount = waterfallCount;
        }
    }

    /**
     * Per-chunk table of column samples for one island, filled once by create and read by
     * placeIslandChunk and its passes, so each column's top, bottom and exposure are computed only
     * once per chunk. Integer.MIN_VALUE in topY marks a column without island.
     */
    private static final class IslandChunkShape {
        private final int baseX;
        private final int baseZ;
        private final double[] distance = new double[16 * 16];
        private final double[] edgeExposure = new double[16 * 16];
        private final double[] windCrack = new double[16 * 16];
        private final int[] topY = new int[16 * 16];
        private final int[] bottomY = new int[16 * 16];
        private final int[] localForward = new int[16 * 16];
        private final int[] localLateral = new int[16 * 16];
        /**
         * Number of columns that received samples. hasColumns lets placeIslandChunk return 0
         * before the fill loop.
         */
        private int activeColumns;

        private IslandChunkShape(int baseX, int baseZ) {
            this.baseX = baseX;
            this.baseZ = baseZ;
        }

        /**
         * Samples each of the 256 columns as topYAt and bottomYAt do, but shares distance and
         * noise between the two. Columns outside the ellipse, broken away, with bottom above top,
         * or too close to the build limits stay inactive.
         */
        private static IslandChunkShape create(WorldGenLevel level, int baseX, int baseZ, IslandSpec spec) {
            IslandChunkShape shape = new IslandChunkShape(baseX, baseZ);
            for (int dx = 0; dx < 16; dx++) {
                int x = baseX + dx;
                for (int dz = 0; dz < 16; dz++) {
                    int z = baseZ + dz;
                    // Row-major by z: dx 3, dz 2 gives index 35.
                    int index = (dz << 4) | dx;
                    shape.topY[index] = Integer.MIN_VALUE;
                    shape.bottomY[index] = Integer.MIN_VALUE;

                    double dist = normalizedDistance(x - spec.centerX, z - spec.centerZ, spec.radiusX, spec.radiusZ);
                    if (dist > 1.0) {
                        continue;
                    }

                    double noise = AncientTerrainDamage.roughness(x * 2, z * 2) * 0.12;
                    double edge = 0.0;
                    double crack = 0.0;
                    double tear = 0.0;
                    int forward = 0;
                    int lateral = 0;

                    if (spec.giantNest) {
                        forward = SkyIslandFeature.localForward(x, z, spec);
                        lateral = SkyIslandFeature.localLateral(x, z, spec);
                    } else {
                        edge = edgeExposureAt(x, z, spec, dist);
                        if (isColumnBrokenAway(x, z, spec, dist, edge)) {
                            continue;
                        }
                        crack = windCrackIntensity(x, z, spec);
                        tear = undersideTearIntensity(x, z, spec, dist);
                    }

                    int top = topYFromSamples(spec, dist, noise, edge, crack, forward);
                    int bottom = bottomYFromSamples(x, z, spec, dist, noise, crack, tear, forward);
                    if (top == Integer.MIN_VALUE || bottom == Integer.MIN_VALUE || bottom > top) {
                        continue;
                    }
                    if (top <= level.getMinBuildHeight() + 1 || bottom >= level.getMaxBuildHeight() - 1) {
                        continue;
                    }

                    shape.distance[index] = dist;
                    shape.edgeExposure[index] = edge;
                    shape.windCrack[index] = crack;
                    shape.topY[index] = top;
                    shape.bottomY[index] = bottom;
                    shape.localForward[index] = forward;
                    shape.localLateral[index] = lateral;
                    shape.activeColumns++;
                }
            }
            return shape;
        }

        private boolean hasColumns() {
            return activeColumns > 0;
        }

        private boolean active(int x, int z) {
            return topY[index(x, z)] != Integer.MIN_VALUE;
        }

        private double distance(int x, int z) {
            return distance[index(x, z)];
        }

        private double edgeExposure(int x, int z) {
            return edgeExposure[index(x, z)];
        }

        private double windCrack(int x, int z) {
            return windCrack[index(x, z)];
        }

        private int topY(int x, int z) {
            return topY[index(x, z)];
        }

        private int bottomY(int x, int z) {
            return bottomY[index(x, z)];
        }

        private int localForward(int x, int z) {
            return localForward[index(x, z)];
        }

        private int localLateral(int x, int z) {
            return localLateral[index(x, z)];
        }

        /**
         * Coordinates must lie inside this chunk. For example, x = baseX + 16 would fold into the
         * next row's slot.
         */
        private int index(int x, int z) {
            return ((z - baseZ) << 4) | (x - baseX);
        }
    }
}
