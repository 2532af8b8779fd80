/*
 * Links an overworld portal and a portal in the ancient dimension through records kept in
 * AncientPortalSavedData. Activation scans reinforced deepslate around a click inside a tagged
 * structure and turns it into a PortalSite. It then reuses a nearby record or creates one by
 * searching the ancient dimension for flat, dry ground, and rebuilds both sides. Teleporting,
 * repairing, validating and shattering all find their record by frame or portal position in the
 * current dimension. Two pieces of state are shared: a static flag that makes validatePortalAt
 * bail out while shatterRecord removes portal blocks, and a game-time cooldown stamped into each
 * entity's persistent data.
 */
package net.solvolin.yetrealm.world.portal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.Yetrealm;
import net.solvolin.yetrealm.advancement.YetrealmAdvancements;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructureIds;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructurePlacementService;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

public final class AncientPortalManager {
    /**
     * Structure tag that isAncientCityPortalStructure queries. Activation only goes on when the
     * clicked block lies inside a valid start of a structure carrying this tag.
     */
    private static final TagKey<Structure> ANCIENT_CITY_PORTAL_SITE = TagKey.create(
            Registries.STRUCTURE,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_city_portal_site")
    );

    /**
     * Persistent-data key holding the game time before which the entity may not teleport again; a
     * missing key reads as 0, so a fresh entity is never blocked.
     */
    private static final String PORTAL_COOLDOWN_TAG = "YetrealmAncientPortalCooldown";
    /**
     * Cooldown after a successful teleport, written in both the source and the target level.
     */
    private static final int PORTAL_COOLDOWN_TICKS = 60;
    /**
     * Shorter cooldown stamped by sendTeleportFailure, so a failed attempt is not retried for 20
     * ticks.
     */
    private static final int PORTAL_FAILURE_COOLDOWN_TICKS = 20;
    /**
     * Horizontal half-width of the detection box; with the vertical half-height this scans 49 × 17
     * × 49 = 40,817 positions per detection.
     */
    private static final int SITE_SEARCH_RADIUS = 24;
    private static final int SITE_VERTICAL_RADIUS = 8;
    /**
     * Fewer reinforced deepslate blocks than this in the scan box means no site is detected.
     */
    private static final int MIN_SITE_BLOCKS = 32;
    /**
     * Largest ring radius createRecord searches; with a 4-block step that is up to 24 rings after
     * the centre candidate.
     */
    private static final int DESTINATION_SEARCH_RADIUS = 96;
    private static final int DESTINATION_STEP = 4;
    /**
     * Support columns in a command preview stop at anchor Y minus this value. Columns start two
     * blocks below the anchor, so each fills at most four blocks.
     */
    private static final int COMMAND_PREVIEW_SUPPORT_DEPTH = 5;
    /**
     * While true, validatePortalAt returns at once. shatterRecord sets it around block removal and
     * restores the previous value afterwards.
     */
    private static boolean suppressPortalRepair;

    private AncientPortalManager() {
    }

    /**
     * A non-null start that is not valid counts as no structure, so only positions inside a real
     * piece pass.
     */
    public static boolean isAncientCityPortalStructure(ServerLevel level, BlockPos pos) {
        StructureStart start = level.structureManager().getStructureWithPieceAt(pos, ANCIENT_CITY_PORTAL_SITE);
        return start != null && start.isValid();
    }

    /**
     * Builds a site from all reinforced deepslate in the scan box. Anchor X/Z is the mean
     * position, the plane axis is the wider spread, and the interior is the bounding span minus
     * one block on each side. If that span is degenerate, it falls back to a 9-wide, 6-high
     * interior one block above the most common deepslate layer. Returns null when fewer than
     * MIN_SITE_BLOCKS are found.
     */
    @Nullable
    public static PortalSite detectAncientCityPortalSite(ServerLevel level, BlockPos clickedPos, Direction preferredFacing) {
        List<BlockPos> reinforcedDeepslate = new ArrayList<>();
        long sumX = 0L;
        long sumZ = 0L;
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        Map<Integer, Integer> yCounts = new HashMap<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // One cursor is reused for every read; only matches are copied with immutable() before
        // being stored.
        for (int dx = -SITE_SEARCH_RADIUS; dx <= SITE_SEARCH_RADIUS; dx++) {
            for (int dy = -SITE_VERTICAL_RADIUS; dy <= SITE_VERTICAL_RADIUS; dy++) {
                for (int dz = -SITE_SEARCH_RADIUS; dz <= SITE_SEARCH_RADIUS; dz++) {
                    cursor.set(clickedPos.getX() + dx, clickedPos.getY() + dy, clickedPos.getZ() + dz);
                    if (!level.getBlockState(cursor).is(Blocks.REINFORCED_DEEPSLATE)) {
                        continue;
                    }

                    BlockPos found = cursor.immutable();
                    reinforcedDeepslate.add(found);
                    sumX += found.getX();
                    sumZ += found.getZ();
                    minX = Math.min(minX, found.getX());
                    maxX = Math.max(maxX, found.getX());
                    minZ = Math.min(minZ, found.getZ());
                    maxZ = Math.max(maxZ, found.getZ());
                    minY = Math.min(minY, found.getY());
                    maxY = Math.max(maxY, found.getY());
                    // Counts blocks per Y layer; the fallback uses the most populated layer as the
                    // floor.
                    yCounts.merge(found.getY(), 1, Integer::sum);
                }
            }
        }

        if (reinforcedDeepslate.size() < MIN_SITE_BLOCKS) {
            return null;
        }

        // Anchor is the rounded mean position; for example, X values 10, 11 and 13 give 34 / 3 =
        // 11.33, which rounds to 11.
        int anchorX = (int) Math.round(sumX / (double) reinforcedDeepslate.size());
        int anchorZ = (int) Math.round(sumZ / (double) reinforcedDeepslate.size());
        // The initial value is always replaced, because at least 32 blocks guarantee a non-empty
        // map. On equal counts the lower Y wins whatever the HashMap order: layers 40 and 45 with
        // 20 blocks each yield 40.
        int modeY = clickedPos.getY();
        int bestCount = -1;
        for (Map.Entry<Integer, Integer> entry : yCounts.entrySet()) {
            if (entry.getValue() > bestCount || (entry.getValue() == bestCount && entry.getKey() < modeY)) {
                bestCount = entry.getValue();
                modeY = entry.getKey();
            }
        }

        int spreadX = maxX - minX;
        int spreadZ = maxZ - minZ;
        // The axis with the larger extent becomes the portal plane; for example, spreadX 12 and
        // spreadZ 2 give X. On a tie the plane is taken perpendicular to the player's facing axis.
        Direction.Axis planeAxis = spreadX > spreadZ
                ? Direction.Axis.X
                : spreadZ > spreadX ? Direction.Axis.Z : preferredFacing.getAxis() == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        Direction facing = resolveFacingForPlaneAxis(planeAxis, preferredFacing);
        Direction right = AncientPortalLayout.right(facing);
        int minOffset = Integer.MAX_VALUE;
        int maxOffset = Integer.MIN_VALUE;
        // Projects each block onto the right direction relative to the anchor; with right = EAST
        // this is simply x - anchorX.
        for (BlockPos pos : reinforcedDeepslate) {
            int offset = (pos.getX() - anchorX) * right.getStepX() + (pos.getZ() - anchorZ) * right.getStepZ();
            minOffset = Math.min(minOffset, offset);
            maxOffset = Math.max(maxOffset, offset);
        }

        // The frame occupies the outermost columns and the top and bottom rows, so the interior
        // starts one block inside. For example, offsets -5..5 and Y 20..27 give interior offsets
        // -4..4, a height of 27 - 20 - 1 = 6, and an anchor Y of 21.
        int portalMinOffset = minOffset + 1;
        int portalMaxOffset = maxOffset - 1;
        int portalHeight = maxY - minY - 1;
        int anchorY = minY + 1;
        // An empty interior or one lower than two blocks falls back to the default 9 × 6 size.
        if (portalMinOffset > portalMaxOffset || portalHeight < 2) {
            portalMinOffset = -4;
            portalMaxOffset = 4;
            portalHeight = 6;
            anchorY = modeY + 1;
        }
        return new PortalSite(new BlockPos(anchorX, anchorY, anchorZ), facing,
                portalMinOffset, portalMaxOffset, portalHeight);
    }

    /**
     * Runs the checks in a fixed order, and each failure shows a red action-bar message: overworld
     * only, inside the tagged structure, a detectable site, and the ancient level present.
     * Everything after that, including the soul item check, is left to
     * activatePortalAtDetectedSite.
     */
    public static boolean activatePortal(Player player, ServerLevel overworld, BlockPos clickedPos) {
        if (overworld.dimension() != Level.OVERWORLD) {
            sendFailure(player, "message.yetrealm.ancient_portal.overworld_only");
            return false;
        }
        if (!isAncientCityPortalStructure(overworld, clickedPos)) {
            sendFailure(player, "message.yetrealm.ancient_portal.require_city");
            return false;
        }
        // The player's horizontal direction breaks axis ties and picks which way the portal faces.
        PortalSite site = detectAncientCityPortalSite(overworld, clickedPos, player.getDirection());
        if (site == null) {
            sendFailure(player, "message.yetrealm.ancient_portal.invalid_site");
            return false;
        }

        ServerLevel ancient = overworld.getServer().getLevel(ModDimensions.ANCIENT_UNIVERSE_KEY);
        if (ancient == null) {
            sendFailure(player, "message.yetrealm.ancient_portal.dimension_missing");
            return false;
        }

        return activatePortalAtDetectedSite(player, overworld, ancient, site);
    }

    /**
     * Skips the dimension, structure and site-detection checks and sends no messages; it only
     * needs the ancient level to exist.
     */
    public static boolean activatePortalAtDetectedSiteForTests(Player player, ServerLevel overworld, PortalSite site) {
        ServerLevel ancient = overworld.getServer().getLevel(ModDimensions.ANCIENT_UNIVERSE_KEY);
        if (ancient == null) {
            return false;
        }
        return activatePortalAtDetectedSite(player, overworld, ancient, site);
    }

    /**
     * Unlike player activation, this requires no item and never reports an already-active pair: it
     * always rebuilds both sides. When no record is found near the anchor, it stores a new one
     * with the default 9 × 6 interior. It throws if the ancient level is missing.
     */
    public static AncientPortalRecord createOrRebuildPortalPair(ServerLevel overworld, BlockPos anchor, Direction facing) {
        ServerLevel ancient = overworld.getServer().getLevel(ModDimensions.ANCIENT_UNIVERSE_KEY);
        if (ancient == null) {
            throw new IllegalStateException("Ancient universe level is unavailable");
        }

        AncientPortalSavedData data = AncientPortalSavedData.get(overworld);
        AncientPortalRecord record = data.findNearestOverworldRecord(anchor, 8);
        if (record == null) {
            record = createRecord(overworld, ancient, new PortalSite(anchor, facing, -4, 4, 6));
            data.put(record);
        }

        buildPortalPair(overworld, ancient, record);
        return record;
    }

    // 指令预览：不带平台，支撑柱只向下延伸有限深度
    public static int placeGeneratedPortalForCommand(ServerLevel level, BlockPos anchor, Direction facing) {
        buildAncientPortalSideFallback(level, anchor, facing, false, true, anchor.getY() - COMMAND_PREVIEW_SUPPORT_DEPTH);
        return 1;
    }

    /**
     * Forces the frame blocks, then clears the interior, headroom and approach cells of blocks and
     * fluids. Portal blocks go in last, with their axis taken from the facing, so the core ends up
     * the same whatever a template placed there.
     */
    public static void forceGeneratedPortalCore(ServerLevel level, BlockPos anchor, Direction facing) {
        for (BlockPos pos : AncientPortalLayout.generatedFramePositions(anchor, facing)) {
            level.setBlock(pos, Blocks.REINFORCED_DEEPSLATE.defaultBlockState(), 3);
        }
        for (BlockPos pos : AncientPortalLayout.generatedPortalPositions(anchor, facing)) {
            clearPortalSpace(level, pos);
        }
        for (BlockPos pos : AncientPortalLayout.generatedHeadroomPositions(anchor, facing)) {
            clearPortalSpace(level, pos);
        }
        for (BlockPos pos : AncientPortalLayout.generatedApproachPositions(anchor, facing)) {
            clearPortalSpace(level, pos);
        }

        BlockState portalState = ModBlocks.ANCIENT_PORTAL.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_AXIS, AncientPortalLayout.axis(facing));
        for (BlockPos pos : AncientPortalLayout.generatedPortalPositions(anchor, facing)) {
            level.setBlock(pos, portalState, 3);
        }
    }

    /**
     * Exposes the private destination search with a caller-chosen radius instead of
     * DESTINATION_SEARCH_RADIUS.
     */
    public static AncientDestination resolveAncientDestinationForTests(ServerLevel ancient, BlockPos overworldAnchor, Direction facing, int searchRadius) {
        return resolveAncientDestination(ancient, overworldAnchor, facing, searchRadius);
    }

    /**
     * Only a frame position of a record in this dimension counts, and the record must still be
     * active. Shattering removes portal blocks on both sides but leaves the frames.
     */
    public static boolean shatterPortalByFrame(ServerLevel level, BlockPos framePos) {
        if (!isPortalDimension(level.dimension())) {
            return false;
        }
        AncientPortalSavedData data = AncientPortalSavedData.get(level);
        AncientPortalRecord record = data.findByFramePos(level.dimension(), framePos);
        if (record == null || !isRecordActive(level.getServer(), record)) {
            return false;
        }
        shatterRecord(level, record);
        return true;
    }

    /**
     * A protected position is any frame or interior position of an active record in this level's
     * dimension.
     */
    public static boolean shatterPortalByProtectedBlock(ServerLevel level, BlockPos pos) {
        AncientPortalRecord record = findActiveRecordByProtectedPos(level, pos);
        if (record == null) {
            return false;
        }
        shatterRecord(level, record);
        return true;
    }

    public static boolean isProtectedPortalPosition(ServerLevel level, BlockPos pos) {
        return findActiveRecordByProtectedPos(level, pos) != null;
    }

    /**
     * Restores the single block at pos to whatever the record expects there; returns false when no
     * active record covers it or the block already matches.
     */
    public static boolean repairProtectedPortalBlock(ServerLevel level, BlockPos pos) {
        AncientPortalRecord record = findActiveRecordByProtectedPos(level, pos);
        return record != null && repairPortalBlock(level, record, level.dimension(), pos);
    }

    /**
     * Only repairs this level's own side of each active record; positions in unloaded chunks are
     * skipped inside repairPortalSide.
     */
    public static void repairActivePortals(ServerLevel level) {
        ResourceKey<Level> dimension = level.dimension();
        if (!isPortalDimension(dimension)) {
            return;
        }
        AncientPortalSavedData data = AncientPortalSavedData.get(level);
        for (AncientPortalRecord record : data.records()) {
            if (!isRecordActive(level.getServer(), record)) {
                continue;
            }
            repairPortalSide(level, record, dimension);
        }
    }

    /**
     * Returns false while a shatter is in progress, outside the portal dimensions, or when either
     * level is missing. A portal block that matches no record is turned into air. Otherwise both
     * sides of the record are repaired and it returns true.
     */
    public static boolean validatePortalAt(ServerLevel level, BlockPos portalPos) {
        if (suppressPortalRepair) {
            return false;
        }
        if (!isPortalDimension(level.dimension())) {
            return false;
        }
        AncientPortalSavedData data = AncientPortalSavedData.get(level);
        AncientPortalRecord record = data.findByPortalPos(level.dimension(), portalPos);
        if (record == null) {
            if (level.getBlockState(portalPos).is(ModBlocks.ANCIENT_PORTAL.get())) {
                level.setBlock(portalPos, Blocks.AIR.defaultBlockState(), 3);
            }
            return false;
        }

        ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
        ServerLevel ancient = level.getServer().getLevel(ModDimensions.ANCIENT_UNIVERSE_KEY);
        if (overworld == null || ancient == null) {
            return false;
        }

        repairPortalSide(overworld, record, Level.OVERWORLD);
        repairPortalSide(ancient, record, ModDimensions.ANCIENT_UNIVERSE_KEY);
        return true;
    }

    /**
     * The checks run from cheapest to costliest: entity eligibility, dimension, cooldown, record
     * lookup, target level, and destination validation. Only then does the entity move to the
     * front spawn cell of the other side's anchor.
     */
    public static boolean tryTeleportEntity(Entity entity, ServerLevel level, BlockPos portalPos) {
        if (!canTeleport(entity, level)) {
            return false;
        }
        if (!isPortalDimension(level.dimension())) {
            return false;
        }
        // Blocks while the stamped time is still ahead. For a stamp of 1000 + 60 = 1060, game time
        // 1059 is blocked and 1060 is allowed.
        if (entity.getPersistentData().getLong(PORTAL_COOLDOWN_TAG) > level.getGameTime()) {
            return false;
        }

        AncientPortalSavedData data = AncientPortalSavedData.get(level);
        AncientPortalRecord record = data.findByPortalPos(level.dimension(), portalPos);
        // A portal block with no record here is treated as a leftover: it is removed, and no
        // cooldown is stamped.
        if (record == null) {
            if (level.getBlockState(portalPos).is(ModBlocks.ANCIENT_PORTAL.get())) {
                level.setBlock(portalPos, Blocks.AIR.defaultBlockState(), 3);
            }
            return false;
        }

        ServerLevel targetLevel;
        BlockPos targetAnchor;
        // Overworld portals lead to the ancient anchor and ancient portals lead back to the
        // overworld anchor; any other dimension is refused.
        if (level.dimension() == Level.OVERWORLD) {
            targetLevel = level.getServer().getLevel(ModDimensions.ANCIENT_UNIVERSE_KEY);
            targetAnchor = record.ancientAnchor();
        } else if (level.dimension() == ModDimensions.ANCIENT_UNIVERSE_KEY) {
            targetLevel = level.getServer().getLevel(Level.OVERWORLD);
            targetAnchor = record.overworldAnchor();
        } else {
            return false;
        }

        if (targetLevel == null) {
            sendTeleportFailure(entity, level, "message.yetrealm.ancient_portal.teleport_target_unavailable");
            return false;
        }

        // A temporary failure, such as unloaded chunks, only delays the entity. A broken
        // destination shatters the whole pair before the failure is reported.
        PortalValidationResult destinationStatus = validateDestinationPortal(targetLevel, record);
        if (destinationStatus == PortalValidationResult.TEMPORARY_FAILURE) {
            sendTeleportFailure(entity, level, "message.yetrealm.ancient_portal.teleport_target_unavailable");
            return false;
        }
        if (destinationStatus == PortalValidationResult.BROKEN) {
            shatterRecord(level, record);
            sendTeleportFailure(entity, level, "message.yetrealm.ancient_portal.teleport_portal_broken");
            return false;
        }

        BlockPos targetSpawn = AncientPortalLayout.frontSpawnPosition(targetAnchor, record.facing());
        // Targets the bottom centre of the spawn block, keeping the entity's rotation and dropping
        // all velocity.
        Vec3 targetPos = Vec3.atBottomCenterOf(targetSpawn);
        // Stamped in the source level before the move, so a failed transition still leaves a
        // cooldown. The stamp is written again on the returned entity using the target level's
        // clock, which covers both a separate entity instance and a differing clock.
        entity.getPersistentData().putLong(PORTAL_COOLDOWN_TAG, level.getGameTime() + PORTAL_COOLDOWN_TICKS);
        Entity transitioned = entity.changeDimension(new DimensionTransition(
                targetLevel,
                targetPos,
                Vec3.ZERO,
                entity.getYRot(),
                entity.getXRot(),
                DimensionTransition.DO_NOTHING
        ));
        if (transitioned != null) {
            transitioned.getPersistentData().putLong(PORTAL_COOLDOWN_TAG, targetLevel.getGameTime() + PORTAL_COOLDOWN_TICKS);
            return true;
        }
        return false;
    }

    /**
     * A newly created record is stored before the active and item checks run, so an attempt that
     * then fails still leaves the record saved. Without instabuild, the player must hold the soul
     * item in the main hand; lacking it, the method returns false with no message.
     */
    private static boolean activatePortalAtDetectedSite(Player player, ServerLevel overworld, ServerLevel ancient, PortalSite site) {
        AncientPortalSavedData data = AncientPortalSavedData.get(overworld);
        AncientPortalRecord record = data.findNearestOverworldRecord(site.anchor(), 8);
        if (record == null) {
            record = createRecord(overworld, ancient, site);
            data.put(record);
        }

        // A pair counts as active only when both interiors are full and both frames are intact;
        // anything less is rebuilt.
        if (isPortalPairActive(overworld, ancient, record)) {
            sendFailure(player, "message.yetrealm.ancient_portal.already_active");
            return false;
        }

        boolean instabuild = player.getAbilities().instabuild;
        if (!instabuild && !isMainHandActivationSoul(player)) {
            return false;
        }

        // The portal is built before the soul is consumed, and consumption re-checks the main
        // hand.
        buildPortalPair(overworld, ancient, record);
        if (!instabuild) {
            consumeMainHandActivationStack(player);
        }
        // Both levels play the spawn sound at their own anchor, with a slightly higher pitch on
        // the overworld side.
        overworld.playSound(null, record.overworldAnchor(), SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.85F, 1.15F);
        ancient.playSound(null, record.ancientAnchor(), SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.85F, 1.0F);
        if (player instanceof ServerPlayer serverPlayer) {
            YetrealmAdvancements.grant(serverPlayer, YetrealmAdvancements.ACTIVATE_ANCIENT_PORTAL);
        }
        return true;
    }

    private static boolean isMainHandActivationSoul(Player player) {
        ItemStack mainHandStack = player.getItemInHand(InteractionHand.MAIN_HAND);
        return mainHandStack.is(ModItems.ANCIENT_SOUL.get());
    }

    /**
     * Works on a copy: the shrunk copy, or EMPTY when it reaches zero, is put back into the hand.
     * For example, 3 souls become 2 and 1 becomes EMPTY. A server player then has the inventory
     * marked changed and both menus resynced.
     */
    private static void consumeMainHandActivationStack(Player player) {
        ItemStack mainHandStack = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (!mainHandStack.is(ModItems.ANCIENT_SOUL.get())) {
            return;
        }

        ItemStack remaining = mainHandStack.copy();
        remaining.shrink(1);
        player.setItemInHand(InteractionHand.MAIN_HAND, remaining.isEmpty() ? ItemStack.EMPTY : remaining);
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.getInventory().setChanged();
            serverPlayer.inventoryMenu.sendAllDataToRemote();
            serverPlayer.containerMenu.broadcastChanges();
        }
    }

    /**
     * Keeps the detected overworld geometry and the facing, and takes the ancient anchor and
     * platform flag from the destination search.
     */
    private static AncientPortalRecord createRecord(ServerLevel overworld, ServerLevel ancient, PortalSite site) {
        AncientDestination destination = resolveAncientDestination(ancient, site.anchor(), site.facing(), DESTINATION_SEARCH_RADIUS);
        return new AncientPortalRecord(
                site.anchor(),
                destination.anchor(),
                site.facing(),
                destination.usesPlatform(),
                site.portalMinOffset(),
                site.portalMaxOffset(),
                site.portalHeight()
        );
    }

    /**
     * Scales X/Z by the ratio of the overworld and ancient coordinate scales with floor rounding;
     * if the ancient scale were 8, X 100 would map to 12 and X -100 to -13. It tries the mapped
     * point, then square rings every 4 blocks out to searchRadius. If nothing qualifies, it
     * returns a platform destination at the mapped point.
     */
    private static AncientDestination resolveAncientDestination(ServerLevel ancient, BlockPos overworldAnchor, Direction facing, int searchRadius) {
        double sourceScale = ancient.getServer().overworld().dimensionType().coordinateScale();
        double targetScale = ancient.dimensionType().coordinateScale();
        int mappedX = Mth.floor(overworldAnchor.getX() * sourceScale / targetScale);
        int mappedZ = Mth.floor(overworldAnchor.getZ() * sourceScale / targetScale);

        AncientDestination centerCandidate = evaluateGroundCandidate(ancient, mappedX, mappedZ, facing);
        if (centerCandidate != null) {
            return centerCandidate;
        }

        for (int radius = DESTINATION_STEP; radius <= searchRadius; radius += DESTINATION_STEP) {
            AncientDestination ringCandidate = evaluateRing(ancient, mappedX, mappedZ, facing, radius);
            if (ringCandidate != null) {
                return ringCandidate;
            }
        }

        // Places the platform top one above the higher of ground level and sea level, with the
        // anchor one block above that. For example, a sampled surface of 70 and sea level 63 give
        // a top of 70 and an anchor Y of 71.
        int platformTop = Math.max(AncientTerrainDamage.sampleSurfaceY(ancient, mappedX, mappedZ) - 1, ancient.getSeaLevel()) + 1;
        return new AncientDestination(new BlockPos(mappedX, platformTop + 1, mappedZ), true);
    }

    @Nullable
    private static AncientDestination evaluateRing(ServerLevel ancient, int centerX, int centerZ, Direction facing, int radius) {
        for (int dx = -radius; dx <= radius; dx += DESTINATION_STEP) {
            AncientDestination north = evaluateGroundCandidate(ancient, centerX + dx, centerZ - radius, facing);
            if (north != null) {
                return north;
            }
            AncientDestination south = evaluateGroundCandidate(ancient, centerX + dx, centerZ + radius, facing);
            if (south != null) {
                return south;
            }
        }

        for (int dz = -radius + DESTINATION_STEP; dz <= radius - DESTINATION_STEP; dz += DESTINATION_STEP) {
            AncientDestination west = evaluateGroundCandidate(ancient, centerX - radius, centerZ + dz, facing);
            if (west != null) {
                return west;
            }
            AncientDestination east = evaluateGroundCandidate(ancient, centerX + radius, centerZ + dz, facing);
            if (east != null) {
                return east;
            }
        }

        return null;
    }

    @Nullable
    private static AncientDestination evaluateGroundCandidate(ServerLevel ancient, int anchorX, int anchorZ, Direction facing) {
        Direction right = AncientPortalLayout.right(facing);
        int minGroundY = Integer.MAX_VALUE;
        int maxGroundY = Integer.MIN_VALUE;
        for (int offset = -4; offset <= 3; offset++) {
            int sampleX = anchorX + right.getStepX() * offset;
            int sampleZ = anchorZ + right.getStepZ() * offset;
            if (AncientTerrainDamage.isSurfaceWet(ancient, sampleX, sampleZ)) {
                return null;
            }
            // Ground is taken as the block one below the sampled surface Y, the same convention
            // the platform fallback uses.
            int groundY = AncientTerrainDamage.sampleSurfaceY(ancient, sampleX, sampleZ) - 1;
            minGroundY = Math.min(minGroundY, groundY);
            maxGroundY = Math.max(maxGroundY, groundY);
        }

        if (maxGroundY - minGroundY > 2) {
            return null;
        }

        BlockPos anchor = new BlockPos(anchorX, maxGroundY + 1, anchorZ);
        // Loads chunks within 10 blocks first, so the clearance reads below see the real blocks.
        ensureChunksLoaded(ancient, anchor, 10);
        if (!hasApproachClearance(ancient, anchor, facing)) {
            return null;
        }
        return new AncientDestination(anchor, false);
    }

    /**
     * Accepts clearance in front or behind, since the portal can be walked through from either
     * side.
     */
    private static boolean hasApproachClearance(ServerLevel level, BlockPos anchor, Direction facing) {
        return isOpenColumn(level, AncientPortalLayout.frontSpawnPosition(anchor, facing))
                || isOpenColumn(level, AncientPortalLayout.frontSpawnPosition(anchor, facing.getOpposite()));
    }

    /**
     * Needs three stacked occupiable cells starting at base, enough for a player-sized entity.
     */
    private static boolean isOpenColumn(ServerLevel level, BlockPos base) {
        for (int y = 0; y <= 2; y++) {
            BlockState state = level.getBlockState(base.above(y));
            if (!canOccupyPortalSpace(state)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any fluid counts as occupiable, so flooded cells pass here even though
     * evaluateGroundCandidate already rejects wet surfaces.
     */
    private static boolean canOccupyPortalSpace(BlockState state) {
        return state.isAir()
                || state.canBeReplaced()
                || !state.blocksMotion()
                || !state.getFluidState().isEmpty();
    }

    /**
     * Loads chunks around both anchors, with the ancient radius larger because of the decorations.
     * Old portal blocks are removed from both sides before either side is rebuilt, so a rebuild
     * never stacks onto stale interiors.
     */
    private static void buildPortalPair(ServerLevel overworld, ServerLevel ancient, AncientPortalRecord record) {
        ensureChunksLoaded(overworld, record.overworldAnchor(), 10);
        ensureChunksLoaded(ancient, record.ancientAnchor(), 12);
        removePortalBlocks(overworld, record, Level.OVERWORLD);
        removePortalBlocks(ancient, record, ModDimensions.ANCIENT_UNIVERSE_KEY);
        buildOverworldPortalSide(overworld, record);
        buildAncientPortalSide(ancient, record.ancientAnchor(), record.facing(), record.ancientPlatform());
    }

    /**
     * Uses the record's own frame and interior positions, which come from the detected city
     * geometry. Portal blocks are placed only after the frame is set and the interior and approach
     * are cleared.
     */
    private static void buildOverworldPortalSide(ServerLevel level, AncientPortalRecord record) {
        for (BlockPos pos : record.framePositions(Level.OVERWORLD)) {
            level.setBlock(pos, Blocks.REINFORCED_DEEPSLATE.defaultBlockState(), 3);
        }
        for (BlockPos pos : record.portalPositions(Level.OVERWORLD)) {
            clearPortalSpace(level, pos);
        }
        // 主世界侧：清空城市门户前方的通道
        for (BlockPos pos : AncientPortalLayout.cityApproachPositions(
                record.overworldAnchor(), record.facing(),
                record.overworldPortalMinOffset(), record.overworldPortalMaxOffset())) {
            clearPortalSpace(level, pos);
        }

        BlockState portalState = ModBlocks.ANCIENT_PORTAL.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_AXIS, AncientPortalLayout.axis(record.facing()));
        for (BlockPos pos : record.portalPositions(Level.OVERWORLD)) {
            level.setBlock(pos, portalState, 3);
        }
    }

    /**
     * When the editable template places successfully, the core is forced over it and no
     * decorations are added. Otherwise the hand-built fallback runs with support columns reaching
     * down to the world's minimum build height.
     */
    private static void buildAncientPortalSide(ServerLevel level, BlockPos anchor, Direction facing, boolean withPlatform) {
        if (EditableStructurePlacementService.tryPlaceFixedCoreTemplate(
                level,
                EditableStructureIds.ANCIENT_GENERATED_PORTAL,
                anchor,
                facing
        )) {
            forceGeneratedPortalCore(level, anchor, facing);
            return;
        }

        buildAncientPortalSideFallback(level, anchor, facing, withPlatform, true, level.getMinBuildHeight());
    }

    /**
     * A platform takes the place of the generated support columns, but the platform still gets its
     * own columns when includeSupportColumns is set. Without a platform, columns are built only
     * when includeSupportColumns is set. After that the method lays the frame, clears space,
     * places portal blocks, then adds decorations.
     */
    private static void buildAncientPortalSideFallback(ServerLevel level, BlockPos anchor, Direction facing,
                                                       boolean withPlatform, boolean includeSupportColumns, int minSupportY) {
        if (withPlatform) {
            buildPlatform(level, anchor, includeSupportColumns, minSupportY);
        } else if (includeSupportColumns) {
            buildSupportColumns(level, anchor, facing, minSupportY);
        }

        for (BlockPos pos : AncientPortalLayout.generatedFramePositions(anchor, facing)) {
            level.setBlock(pos, Blocks.REINFORCED_DEEPSLATE.defaultBlockState(), 3);
        }
        for (BlockPos pos : AncientPortalLayout.generatedPortalPositions(anchor, facing)) {
            clearPortalSpace(level, pos);
        }
        for (BlockPos pos : AncientPortalLayout.generatedHeadroomPositions(anchor, facing)) {
            clearPortalSpace(level, pos);
        }
        for (BlockPos pos : AncientPortalLayout.generatedApproachPositions(anchor, facing)) {
            clearPortalSpace(level, pos);
        }

        BlockState portalState = ModBlocks.ANCIENT_PORTAL.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_AXIS, AncientPortalLayout.axis(facing));
        for (BlockPos pos : AncientPortalLayout.generatedPortalPositions(anchor, facing)) {
            level.setBlock(pos, portalState, 3);
        }

        placeDecorations(level, anchor, facing, includeSupportColumns, minSupportY);
    }

    /**
     * Coordinates are offset along right(facing), depth along facing, and y relative to the
     * anchor. Spans: frame -4..3, piers at -5 and 4, outer ribs at -7 and 6, height 7. Later
     * placements overwrite earlier ones at the same cell, so the order of these loops decides the
     * final look.
     */
    private static void placeDecorations(ServerLevel level, BlockPos anchor, Direction facing,
                                         boolean includeSupportColumns, int minSupportY) {
        Direction right = AncientPortalLayout.right(facing);
        BlockState reinforced = Blocks.REINFORCED_DEEPSLATE.defaultBlockState();
        BlockState polished = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        BlockState bricks = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        BlockState chiseled = Blocks.CHISELED_DEEPSLATE.defaultBlockState();
        BlockState tiles = Blocks.DEEPSLATE_TILES.defaultBlockState();
        BlockState crackedTiles = Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState();
        BlockState blackstone = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        BlockState crackedBlackstone = Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        BlockState gildedBlackstone = Blocks.GILDED_BLACKSTONE.defaultBlockState();
        BlockState obsidian = Blocks.OBSIDIAN.defaultBlockState();
        BlockState sculk = Blocks.SCULK.defaultBlockState();
        BlockState catalyst = Blocks.SCULK_CATALYST.defaultBlockState();
        BlockState brickWall = Blocks.DEEPSLATE_BRICK_WALL.defaultBlockState();
        BlockState polishedWall = Blocks.POLISHED_DEEPSLATE_WALL.defaultBlockState();
        BlockState soulLantern = Blocks.SOUL_LANTERN.defaultBlockState();
        BlockState hangingSoulLantern = Blocks.SOUL_LANTERN.defaultBlockState()
                .setValue(LanternBlock.HANGING, true);
        BlockState chain = Blocks.CHAIN.defaultBlockState();
        BlockState cryingObsidian = Blocks.CRYING_OBSIDIAN.defaultBlockState();

        final int innerMin = -3;
        final int innerMax = 2;
        final int height = 7;
        final int outerMin = innerMin - 4;
        final int outerMax = innerMax + 4;
        final int pierMin = innerMin - 2;
        final int pierMax = innerMax + 2;
        final int frameMin = -4;
        final int frameMax = 3;

        // Lays a 14 × 7 floor one block below the anchor, and the centre row under the frame span
        // is reinforced deepslate. Each floor cell gets a downward support column when columns are
        // enabled.
        for (int offset = outerMin; offset <= outerMax; offset++) {
            for (int depth = -3; depth <= 3; depth++) {
                BlockState floor = depth == 0 && offset >= frameMin && offset <= frameMax
                        ? reinforced
                        : portalFloorBlock(offset, depth, outerMin, outerMax, pierMin, pierMax,
                        sculk, polished, tiles, blackstone, crackedTiles);
                BlockPos pos = placeOrnateBlock(level, anchor, right, facing, offset, -1, depth, floor);
                fillSupportColumnIfNeeded(includeSupportColumns, level, pos.below(), bricks, minSupportY);
            }
        }

        // A sub-floor strip two blocks down under the portal centre: crying obsidian at offsets -1
        // and 0, gilded blackstone at -2 and 1, and blackstone rows in front and behind.
        for (int offset : new int[]{-2, -1, 0, 1}) {
            placeOrnateBlock(level, anchor, right, facing, offset, -2, 0,
                    offset == -1 || offset == 0 ? cryingObsidian : gildedBlackstone);
            placeOrnateBlock(level, anchor, right, facing, offset, -2, 1, blackstone);
            placeOrnateBlock(level, anchor, right, facing, offset, -2, -1, blackstone);
        }

        // Bottom slabs just outside the outer ribs, at offsets -8 and 7, over depths -2..2.
        BlockState sideSlab = slab(Blocks.POLISHED_BLACKSTONE_BRICK_SLAB, SlabType.BOTTOM);
        for (int depth = -2; depth <= 2; depth++) {
            BlockPos left = placeOrnateBlock(level, anchor, right, facing, outerMin - 1, -1, depth, sideSlab);
            BlockPos rightEdge = placeOrnateBlock(level, anchor, right, facing, outerMax + 1, -1, depth, sideSlab);
            fillSupportColumnIfNeeded(includeSupportColumns, level, left.below(), bricks, minSupportY);
            fillSupportColumnIfNeeded(includeSupportColumns, level, rightEdge.below(), bricks, minSupportY);
        }

        // Stairs at depth +4 and -4 face opposite ways, across offsets -6..5.
        BlockState frontStep = stair(Blocks.DEEPSLATE_TILE_STAIRS, facing.getOpposite(), Half.BOTTOM);
        BlockState backStep = stair(Blocks.DEEPSLATE_TILE_STAIRS, facing, Half.BOTTOM);
        for (int offset = innerMin - 3; offset <= innerMax + 3; offset++) {
            BlockPos front = placeOrnateBlock(level, anchor, right, facing, offset, -1, 4, frontStep);
            BlockPos back = placeOrnateBlock(level, anchor, right, facing, offset, -1, -4, backStep);
            fillSupportColumnIfNeeded(includeSupportColumns, level, front.below(), bricks, minSupportY);
            fillSupportColumnIfNeeded(includeSupportColumns, level, back.below(), bricks, minSupportY);
        }

        for (int y = 0; y <= height; y++) {
            // Pier pattern over y 0..7: chiseled at 0 and 7, and cracked tiles at 3 and 6, because
            // the %3 test runs first. Tiles go at 2 and 4, polished at 1 and 5.
            BlockState pier = y == 0 || y == height
                    ? chiseled
                    : y % 3 == 0 ? crackedTiles : y % 2 == 0 ? tiles : polished;
            placeOrnateBlock(level, anchor, right, facing, pierMin, y, 0, pier);
            placeOrnateBlock(level, anchor, right, facing, pierMax, y, 0, pier);
            if (y > 0 && y < height) {
                // Braces on both depth sides of each pier alternate, blackstone on even y and
                // obsidian on odd y, over y 1..6.
                BlockState brace = y % 2 == 0 ? blackstone : obsidian;
                placeOrnateBlock(level, anchor, right, facing, pierMin, y, 1, brace);
                placeOrnateBlock(level, anchor, right, facing, pierMin, y, -1, brace);
                placeOrnateBlock(level, anchor, right, facing, pierMax, y, 1, brace);
                placeOrnateBlock(level, anchor, right, facing, pierMax, y, -1, brace);
            }
            if (y >= 1 && y <= height) {
                // Outer ribs run y 1..7, brick wall on even y and polished wall on odd y.
                BlockState outerRib = y % 2 == 0 ? brickWall : polishedWall;
                placeOrnateBlock(level, anchor, right, facing, outerMin, y, 0, outerRib);
                placeOrnateBlock(level, anchor, right, facing, outerMax, y, 0, outerRib);
            }
            // Crying obsidian at depth ±2 beside the outer ribs; the y = 1 ones are later replaced
            // by soul lanterns in the corner loop.
            if (y == 1 || y == 4) {
                placeOrnateBlock(level, anchor, right, facing, outerMin, y, 2, cryingObsidian);
                placeOrnateBlock(level, anchor, right, facing, outerMin, y, -2, cryingObsidian);
                placeOrnateBlock(level, anchor, right, facing, outerMax, y, 2, cryingObsidian);
                placeOrnateBlock(level, anchor, right, facing, outerMax, y, -2, cryingObsidian);
            }
        }

        // Crown row at y 8 across the pier span: catalysts at -1 and 0, otherwise crying obsidian
        // on even offsets and cracked blackstone on odd. Java's % keeps the sign, so -5 (remainder
        // -1) is cracked and -4 is crying. The pier ends at -5 and 4 are overwritten by caps
        // further down.
        for (int offset = pierMin; offset <= pierMax; offset++) {
            BlockState crown = offset == -1 || offset == 0
                    ? catalyst
                    : offset % 2 == 0 ? cryingObsidian : crackedBlackstone;
            placeOrnateBlock(level, anchor, right, facing, offset, height + 1, 0, crown);
            placeOrnateBlock(level, anchor, right, facing, offset, height + 1, 1, blackstone);
            placeOrnateBlock(level, anchor, right, facing, offset, height + 1, -1, blackstone);
        }

        // At y 9 over the frame span: chiseled at -1 and 0 and tiles elsewhere, with upside-down
        // stairs in front and behind.
        BlockState frontUpperStair = stair(Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, facing.getOpposite(), Half.TOP);
        BlockState backUpperStair = stair(Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, facing, Half.TOP);
        for (int offset = frameMin; offset <= frameMax; offset++) {
            BlockState upper = offset == -1 || offset == 0 ? chiseled : tiles;
            placeOrnateBlock(level, anchor, right, facing, offset, height + 2, 0, upper);
            placeOrnateBlock(level, anchor, right, facing, offset, height + 2, 1, frontUpperStair);
            placeOrnateBlock(level, anchor, right, facing, offset, height + 2, -1, backUpperStair);
        }

        // A short wall topped by two soul lanterns above the centre, at y 10 and 11.
        placeOrnateBlock(level, anchor, right, facing, -1, height + 3, 0, polishedWall);
        placeOrnateBlock(level, anchor, right, facing, 0, height + 3, 0, polishedWall);
        placeOrnateBlock(level, anchor, right, facing, -1, height + 4, 0, soulLantern);
        placeOrnateBlock(level, anchor, right, facing, 0, height + 4, 0, soulLantern);

        // Runs after the crown loop, so the pier ends at y 8 become polished. The outer ribs get
        // chiseled at y 8 and 9 and a lantern at y 10; the piers get a wall at y 9.
        for (int offset : new int[]{outerMin, pierMin, pierMax, outerMax}) {
            BlockState cap = offset == outerMin || offset == outerMax ? chiseled : polished;
            placeOrnateBlock(level, anchor, right, facing, offset, height + 1, 0, cap);
            if (offset == outerMin || offset == outerMax) {
                placeOrnateBlock(level, anchor, right, facing, offset, height + 2, 0, chiseled);
                placeOrnateBlock(level, anchor, right, facing, offset, height + 3, 0, soulLantern);
            } else {
                placeOrnateBlock(level, anchor, right, facing, offset, height + 2, 0, polishedWall);
            }
        }

        // Corner posts at depth ±2 on both outer ribs. The hanging lantern at y 8 sits under the
        // chain at y 9, and the lantern at y 1 replaces the crying obsidian placed there.
        for (int offset : new int[]{outerMin, outerMax}) {
            for (int depth : new int[]{-2, 2}) {
                placeOrnateBlock(level, anchor, right, facing, offset, 0, depth, chiseled);
                placeOrnateBlock(level, anchor, right, facing, offset, 1, depth, soulLantern);
                placeOrnateBlock(level, anchor, right, facing, offset, height, depth, chiseled);
                placeOrnateBlock(level, anchor, right, facing, offset, height + 2, depth, chain);
                placeOrnateBlock(level, anchor, right, facing, offset, height + 1, depth, hangingSoulLantern);
            }
        }
    }

    /**
     * Checks rules in priority order: the border edge, then the sculk beside the centre, then the
     * pier bases, then a diagonal pattern. For example, offset 3 with depth 2 gives |5| % 5 = 0,
     * cracked tiles, while offset 1 with depth 1 gives 2, polished.
     */
    private static BlockState portalFloorBlock(int offset, int depth, int outerMin, int outerMax,
                                               int pierMin, int pierMax, BlockState sculk,
                                               BlockState polished, BlockState tiles,
                                               BlockState blackstone, BlockState crackedTiles) {
        if (offset == outerMin || offset == outerMax || Math.abs(depth) == 3) {
            return blackstone;
        }
        if ((offset == -1 || offset == 0) && Math.abs(depth) == 1) {
            return sculk;
        }
        if ((offset == pierMin || offset == pierMax) && Math.abs(depth) <= 1) {
            return tiles;
        }
        return Math.abs(offset + depth) % 5 == 0 ? crackedTiles : polished;
    }

    private static BlockState stair(Block block, Direction facing, Half half) {
        return block.defaultBlockState()
                .setValue(StairBlock.FACING, facing)
                .setValue(StairBlock.HALF, half);
    }

    private static BlockState slab(Block block, SlabType type) {
        return block.defaultBlockState().setValue(SlabBlock.TYPE, type);
    }

    /**
     * Moves offset blocks along right, depth blocks along facing, then y blocks up; returns the
     * position so callers can hang a support column below it.
     */
    private static BlockPos placeOrnateBlock(ServerLevel level, BlockPos anchor, Direction right, Direction facing,
                                             int offset, int y, int depth, BlockState state) {
        BlockPos pos = anchor.relative(right, offset).relative(facing, depth).above(y);
        level.setBlock(pos, state, 3);
        return pos;
    }

    /**
     * Only rewrites cells that hold a block or any fluid, so waterlogged blocks are cleared too
     * and plain air causes no update.
     */
    private static void clearPortalSpace(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!state.isAir() || !state.getFluidState().isEmpty()) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /**
     * Builds a 7 × 7 square aligned to the world axes rather than the facing, with a 3 × 3
     * reinforced deepslate centre. Two air blocks are forced above every cell, and each cell
     * optionally gets a support column below.
     */
    private static void buildPlatform(ServerLevel level, BlockPos anchor, boolean includeSupportColumns, int minSupportY) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int topY = anchor.getY() - 1;
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                int x = anchor.getX() + dx;
                int z = anchor.getZ() + dz;
                cursor.set(x, topY, z);
                BlockState floor = Math.abs(dx) <= 1 && Math.abs(dz) <= 1
                        ? Blocks.REINFORCED_DEEPSLATE.defaultBlockState()
                        : Blocks.DEEPSLATE_BRICKS.defaultBlockState();
                level.setBlock(cursor, floor, 3);
                level.setBlock(cursor.above(), Blocks.AIR.defaultBlockState(), 3);
                level.setBlock(cursor.above(2), Blocks.AIR.defaultBlockState(), 3);
                fillSupportColumnIfNeeded(includeSupportColumns, level, cursor.below(),
                        Blocks.DEEPSLATE_BRICKS.defaultBlockState(), minSupportY);
            }
        }
    }

    /**
     * Convenience overload that runs columns down to the world's minimum build height.
     */
    private static void buildSupportColumns(ServerLevel level, BlockPos anchor, Direction facing) {
        buildSupportColumns(level, anchor, facing, level.getMinBuildHeight());
    }

    private static void buildSupportColumns(ServerLevel level, BlockPos anchor, Direction facing, int minSupportY) {
        for (BlockPos pos : AncientPortalLayout.generatedSupportColumnStarts(anchor, facing)) {
            fillSupportColumn(level, pos, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), minSupportY);
        }
    }

    private static void fillSupportColumnIfNeeded(boolean includeSupportColumns, ServerLevel level, BlockPos start,
                                                  BlockState fillState, int minSupportY) {
        if (includeSupportColumns) {
            fillSupportColumn(level, start, fillState, minSupportY);
        }
    }

    /**
     * Convenience overload that runs the column down to the world's minimum build height.
     */
    private static void fillSupportColumn(ServerLevel level, BlockPos start, BlockState fillState) {
        fillSupportColumn(level, start, fillState, level.getMinBuildHeight());
    }

    /**
     * Fills downward until it meets a dry, motion-blocking block, reaches minSupportY, or reaches
     * the world's minimum build height, which itself is never filled. Air, fluids and non-solid
     * blocks are overwritten. For example, a start of 68 with minSupportY 65 fills at most 68, 67,
     * 66 and 65.
     */
    private static void fillSupportColumn(ServerLevel level, BlockPos start, BlockState fillState, int minSupportY) {
        BlockPos.MutableBlockPos cursor = start.mutable();
        while (cursor.getY() > level.getMinBuildHeight() && cursor.getY() >= minSupportY) {
            BlockState state = level.getBlockState(cursor);
            if (!state.isAir() && state.blocksMotion() && state.getFluidState().isEmpty()) {
                break;
            }
            level.setBlock(cursor, fillState, 3);
            cursor.move(Direction.DOWN);
        }
    }

    /**
     * The arithmetic shift floors toward negative infinity, so X -15 lands in chunk -1. For
     * example, centre X 20 with radius 10 covers chunks 0..1. Calling getChunk on each forces the
     * chunk to load.
     */
    private static void ensureChunksLoaded(ServerLevel level, BlockPos center, int radiusBlocks) {
        int minChunkX = (center.getX() - radiusBlocks) >> 4;
        int maxChunkX = (center.getX() + radiusBlocks) >> 4;
        int minChunkZ = (center.getZ() - radiusBlocks) >> 4;
        int maxChunkZ = (center.getZ() + radiusBlocks) >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                level.getChunk(chunkX, chunkZ);
            }
        }
    }

    /**
     * Only ancient portal blocks at the recorded interior positions become air; anything else
     * standing there is left alone.
     */
    private static void removePortalBlocks(ServerLevel level, AncientPortalRecord record, ResourceKey<Level> dimension) {
        for (BlockPos pos : record.portalPositions(dimension)) {
            if (level.getBlockState(pos).is(ModBlocks.ANCIENT_PORTAL.get())) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }

    @Nullable
    private static AncientPortalRecord findActiveRecordByProtectedPos(ServerLevel level, BlockPos pos) {
        AncientPortalRecord record = findRecordByProtectedPos(level, pos);
        return record != null && isRecordActive(level.getServer(), record) ? record : null;
    }

    @Nullable
    private static AncientPortalRecord findRecordByProtectedPos(ServerLevel level, BlockPos pos) {
        ResourceKey<Level> dimension = level.dimension();
        if (!isPortalDimension(dimension)) {
            return null;
        }

        AncientPortalSavedData data = AncientPortalSavedData.get(level);
        AncientPortalRecord record = data.findByFramePos(dimension, pos);
        if (record != null) {
            return record;
        }

        return data.findByPortalPos(dimension, pos);
    }

    private static boolean isPortalDimension(ResourceKey<Level> dimension) {
        return AncientPortalRecord.isPortalDimension(dimension);
    }

    /**
     * A record stays active while either side has at least one loaded portal block; a side whose
     * chunks are all unloaded counts as inactive.
     */
    private static boolean isRecordActive(MinecraftServer server, AncientPortalRecord record) {
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        ServerLevel ancient = server.getLevel(ModDimensions.ANCIENT_UNIVERSE_KEY);
        return (overworld != null && hasAnyPortalBlock(overworld, record, Level.OVERWORLD))
                || (ancient != null && hasAnyPortalBlock(ancient, record, ModDimensions.ANCIENT_UNIVERSE_KEY));
    }

    private static boolean hasAnyPortalBlock(ServerLevel level, AncientPortalRecord record, ResourceKey<Level> dimension) {
        for (BlockPos pos : record.portalPositions(dimension)) {
            if (isBlockLoaded(level, pos) && level.getBlockState(pos).is(ModBlocks.ANCIENT_PORTAL.get())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Restores frame and interior positions in loaded chunks only, and reports whether any block
     * actually changed.
     */
    private static boolean repairPortalSide(ServerLevel level, AncientPortalRecord record, ResourceKey<Level> dimension) {
        boolean repaired = false;
        for (BlockPos pos : record.framePositions(dimension)) {
            if (!isBlockLoaded(level, pos)) {
                continue;
            }
            repaired |= setBlockIfDifferent(level, pos, Blocks.REINFORCED_DEEPSLATE.defaultBlockState());
        }

        BlockState portalState = ModBlocks.ANCIENT_PORTAL.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_AXIS, record.axis());
        for (BlockPos pos : record.portalPositions(dimension)) {
            if (!isBlockLoaded(level, pos)) {
                continue;
            }
            repaired |= setBlockIfDifferent(level, pos, portalState);
        }
        return repaired;
    }

    /**
     * The frame check comes first; a position in neither list is left untouched and returns false.
     */
    private static boolean repairPortalBlock(ServerLevel level, AncientPortalRecord record, ResourceKey<Level> dimension, BlockPos pos) {
        if (!isBlockLoaded(level, pos)) {
            return false;
        }
        if (record.framePositions(dimension).contains(pos)) {
            return setBlockIfDifferent(level, pos, Blocks.REINFORCED_DEEPSLATE.defaultBlockState());
        }
        if (record.portalPositions(dimension).contains(pos)) {
            BlockState portalState = ModBlocks.ANCIENT_PORTAL.get().defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_AXIS, record.axis());
            return setBlockIfDifferent(level, pos, portalState);
        }
        return false;
    }

    /**
     * getChunkNow returns only a chunk that is already loaded without loading one, so this check
     * never triggers a chunk load.
     */
    private static boolean isBlockLoaded(ServerLevel level, BlockPos pos) {
        return level.getWorldBorder().isWithinBounds(pos)
                && level.hasChunkAt(pos)
                && level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null;
    }

    /**
     * Compares whole block states, so a portal block with the wrong axis counts as different and
     * is replaced.
     */
    private static boolean setBlockIfDifferent(ServerLevel level, BlockPos pos, BlockState targetState) {
        if (level.getBlockState(pos).equals(targetState)) {
            return false;
        }
        level.setBlock(pos, targetState, 3);
        return true;
    }

    /**
     * Needs both levels, otherwise nothing happens. The previous flag value is restored in
     * finally, so a nested call keeps the outer suppression. This method leaves the frames and the
     * saved record in place.
     */
    private static void shatterRecord(ServerLevel sourceLevel, AncientPortalRecord record) {
        ServerLevel overworld = sourceLevel.getServer().getLevel(Level.OVERWORLD);
        ServerLevel ancient = sourceLevel.getServer().getLevel(ModDimensions.ANCIENT_UNIVERSE_KEY);
        if (overworld == null || ancient == null) {
            return;
        }

        boolean previousSuppressPortalRepair = suppressPortalRepair;
        suppressPortalRepair = true;
        try {
            removePortalBlocks(overworld, record, Level.OVERWORLD);
            removePortalBlocks(ancient, record, ModDimensions.ANCIENT_UNIVERSE_KEY);
        } finally {
            suppressPortalRepair = previousSuppressPortalRepair;
        }

        playShatterEffect(overworld, record.overworldAnchor());
        playShatterEffect(ancient, record.ancientAnchor());
    }

    private static void playShatterEffect(ServerLevel level, BlockPos anchor) {
        level.playSound(null, anchor, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 0.8F, 0.7F);
        // 24 portal particles centred 1.5 blocks above the anchor, spread 1 / 1.5 / 1 with speed
        // 0.05.
        level.sendParticles(ParticleTypes.PORTAL, anchor.getX() + 0.5D, anchor.getY() + 1.5D, anchor.getZ() + 0.5D, 24, 1.0D, 1.5D, 1.0D, 0.05D);
    }

    /**
     * Requires both interiors full and both frames intact; one missing block on either side makes
     * the pair count as inactive.
     */
    private static boolean isPortalPairActive(ServerLevel overworld, ServerLevel ancient, AncientPortalRecord record) {
        return isSideActive(overworld, record, Level.OVERWORLD)
                && isSideActive(ancient, record, ModDimensions.ANCIENT_UNIVERSE_KEY)
                && isFrameIntact(overworld, record, Level.OVERWORLD)
                && isFrameIntact(ancient, record, ModDimensions.ANCIENT_UNIVERSE_KEY);
    }

    /**
     * An exception while loading chunks, or any frame or interior position still unloaded, gives
     * TEMPORARY_FAILURE, which leaves the record alone. Only when every position is loaded can it
     * return BROKEN, which makes the caller shatter the pair.
     */
    private static PortalValidationResult validateDestinationPortal(ServerLevel targetLevel, AncientPortalRecord record) {
        ResourceKey<Level> dimension = targetLevel.dimension();
        try {
            ensureChunksLoaded(targetLevel, record.anchorFor(dimension), 12);
        } catch (RuntimeException exception) {
            Yetrealm.LOGGER.warn("Failed to load ancient portal destination chunks in {}", dimension.location(), exception);
            return PortalValidationResult.TEMPORARY_FAILURE;
        }

        if (!arePortalPositionsLoaded(targetLevel, record, dimension)) {
            return PortalValidationResult.TEMPORARY_FAILURE;
        }

        return isFrameIntact(targetLevel, record, dimension)
                && isSideActive(targetLevel, record, dimension)
                ? PortalValidationResult.VALID
                : PortalValidationResult.BROKEN;
    }

    /**
     * Any single unloaded frame or interior position makes the whole side count as unloaded.
     */
    private static boolean arePortalPositionsLoaded(ServerLevel level, AncientPortalRecord record, ResourceKey<Level> dimension) {
        for (BlockPos pos : record.framePositions(dimension)) {
            if (!isBlockLoaded(level, pos)) {
                return false;
            }
        }
        for (BlockPos pos : record.portalPositions(dimension)) {
            if (!isBlockLoaded(level, pos)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every interior position must hold the ancient portal block; an empty interior list counts as
     * active.
     */
    private static boolean isSideActive(ServerLevel level, AncientPortalRecord record, ResourceKey<Level> dimension) {
        for (BlockPos pos : record.portalPositions(dimension)) {
            if (!level.getBlockState(pos).is(ModBlocks.ANCIENT_PORTAL.get())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every frame position must be reinforced deepslate.
     */
    private static boolean isFrameIntact(ServerLevel level, AncientPortalRecord record, ResourceKey<Level> dimension) {
        for (BlockPos pos : record.framePositions(dimension)) {
            if (!level.getBlockState(pos).is(Blocks.REINFORCED_DEEPSLATE)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Players always qualify; among other entities only mobs do, excluding the ender dragon and
     * the wither. Nothing that is riding or being ridden may teleport.
     */
    private static boolean canTeleport(Entity entity, ServerLevel level) {
        if (level.isClientSide() || !entity.isAlive() || entity.isPassenger() || entity.isVehicle()) {
            return false;
        }
        if (entity instanceof Player) {
            return true;
        }
        return entity instanceof Mob && !(entity instanceof EnderDragon) && !(entity instanceof WitherBoss);
    }

    /**
     * A plane along X means the portal faces along Z. The preferred facing is kept when it lies on
     * that axis, otherwise SOUTH is used, and EAST for a Z plane. For example, plane X with
     * preferred NORTH gives NORTH, while preferred EAST gives SOUTH.
     */
    private static Direction resolveFacingForPlaneAxis(Direction.Axis planeAxis, Direction preferredFacing) {
        if (planeAxis == Direction.Axis.X) {
            return preferredFacing.getAxis() == Direction.Axis.Z ? preferredFacing : Direction.SOUTH;
        }
        return preferredFacing.getAxis() == Direction.Axis.X ? preferredFacing : Direction.EAST;
    }

    private static void sendFailure(Player player, String key) {
        // Passing true shows the message on the action bar rather than in chat.
        player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.RED), true);
    }

    /**
     * Non-player entities get no message but still receive the 20-tick failure cooldown, measured
     * on the source level's clock.
     */
    private static void sendTeleportFailure(Entity entity, ServerLevel sourceLevel, String key) {
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.RED), true);
        }
        entity.getPersistentData().putLong(PORTAL_COOLDOWN_TAG, sourceLevel.getGameTime() + PORTAL_FAILURE_COOLDOWN_TICKS);
    }

    /**
     * TEMPORARY_FAILURE only delays the entity; BROKEN makes tryTeleportEntity shatter the pair.
     */
    private enum PortalValidationResult {
        VALID,
        TEMPORARY_FAILURE,
        BROKEN
    }

    /**
     * The offsets run along right(facing) relative to the anchor, which is the bottom interior
     * row; portalHeight is the number of interior rows.
     */
    public record PortalSite(BlockPos anchor, Direction facing, int portalMinOffset, int portalMaxOffset, int portalHeight) {}

    /**
     * anchor is the block above the chosen ground or platform top; usesPlatform tells the builder
     * to lay a platform instead of support columns.
     */
    public record AncientDestination(BlockPos anchor, boolean usesPlatform) {}
}
