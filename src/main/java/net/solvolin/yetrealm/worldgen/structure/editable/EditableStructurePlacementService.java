/*
 * Places editable structures in three ways: on a player's command, during chunk generation, and as
 * a forced re-placement of a fixed portal core. Each path looks up a definition in
 * EditableStructureCatalog, uses a saved structure template when one is usable, and otherwise
 * hands off to programmatic fallback builders. Command placement first loads the affected chunks,
 * then removes entities and clears the edit envelope, then places with bulk update flags and
 * pushes whole chunks to nearby players. Finally it records an active edit session. A per-thread
 * flag value lets other placement code learn which update flags the current placement uses, and a
 * shared cache records which structures have no usable template.
 */
package net.solvolin.yetrealm.worldgen.structure.editable;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.solvolin.yetrealm.world.portal.AncientPortalManager;
import net.solvolin.yetrealm.worldgen.feature.AncientStructureCommandPlacer;
import net.solvolin.yetrealm.worldgen.structure.CaveSupplyStationStructurePiece;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.AABB;

/**
 * Static-only service; the private constructor keeps it from being instantiated.
 */
public final class EditableStructurePlacementService {
    /**
     * Update flags used for both clearing and template placement on the command path, which then
     * resends whole chunks to nearby players.
     */
    private static final int BULK_COMMAND_UPDATE_FLAGS = 48;
    private static final int NORMAL_PLACEMENT_UPDATE_FLAGS = 2;
    /**
     * Holds the flags of an in-progress command placement on this thread; placementUpdateFlags()
     * reads it, and it is unset outside such a placement.
     */
    private static final ThreadLocal<Integer> PLACEMENT_UPDATE_FLAGS = new ThreadLocal<>();
    /**
     * Keyed by structure id, not template id; a false entry makes getUsableTemplate skip the
     * lookup, while a true entry still fetches the template from the manager each time.
     */
    private static final Map<ResourceLocation, Boolean> TEMPLATE_AVAILABILITY_CACHE = new ConcurrentHashMap<>();
    /**
     * The facing that Rotation.NONE maps to for the portal template; command rotations are
     * measured from it and worldgen placement always uses it.
     */
    private static final Direction ANCIENT_GENERATED_PORTAL_TEMPLATE_FACING = Direction.EAST;

    private EditableStructurePlacementService() {
    }

    /**
     * Order matters here: the envelope must be loaded before entities and blocks are removed, and
     * the session is saved only after the structure has been built and sent to clients.
     */
    public static PlaceResult placeForCommand(ServerPlayer player, ResourceLocation structureId, BlockPos explicitAnchor) {
        ServerLevel level = player.serverLevel();
        EditableStructureDefinition definition = EditableStructureCatalog.require(structureId);
        BlockPos anchor = resolveAnchorForCommand(player, level, definition, explicitAnchor);
        // Template availability decides everything that follows: bounds, session bounds, source
        // type and which builder runs.
        Optional<StructureTemplate> template = getUsableTemplate(level.getServer().getStructureManager(), definition);
        TemplatePlacement templatePlacement = template
                .map(value -> resolveTemplatePlacement(anchor, definition, value, player.getDirection()))
                .orElse(null);
        // Without a template, the definition's declared bounds around the anchor are used; with
        // one, the rotated template footprint is used.
        BoundingBox boundsBox = templatePlacement == null
                ? definition.resolveBounds(anchor)
                : templatePlacement.bounds();
        BoundingBox editEnvelope = expandBox(boundsBox, definition.editMargin());
        // With a template, the session stores the template footprint converted to offsets from the
        // anchor, so a rotated portal's session matches what was actually built.
        EditableStructureBounds sessionBounds = templatePlacement == null
                ? definition.bounds()
                : EditableStructureBounds.fromAbsolute(boundsBox, anchor);

        ensureChunksLoaded(level, editEnvelope);
        // Removes every non-player entity in the envelope, not only those isBuildingRelatedEntity
        // would pick.
        discardEntities(level, editEnvelope);
        clearBox(level, editEnvelope, BULK_COMMAND_UPDATE_FLAGS);
        // The previous value is saved so a nested placement restores the outer flags instead of
        // wiping them.
        Integer previousFlags = PLACEMENT_UPDATE_FLAGS.get();
        PLACEMENT_UPDATE_FLAGS.set(BULK_COMMAND_UPDATE_FLAGS);
        String sourceType;
        try {
            if (template.isPresent()) {
                placeTemplate(level, templatePlacement, template.get(), level.getRandom(), null, BULK_COMMAND_UPDATE_FLAGS);
                reinforceFixedCore(definition, level, anchor, player.getDirection());
                sourceType = "template";
            } else {
                placeProgrammaticFallback(player, level, definition, anchor);
                sourceType = "programmatic_fallback";
            }
        } finally {
            // Removing rather than setting the normal value keeps placementUpdateFlags() falling
            // back to the default for any later work on this thread.
            if (previousFlags == null) {
                PLACEMENT_UPDATE_FLAGS.remove();
            } else {
                PLACEMENT_UPDATE_FLAGS.set(previousFlags);
            }
        }
        // Runs after the flags are restored; every chunk the envelope touches is sent in full to
        // players near it.
        resendChunks(level, editEnvelope);

        EditableStructureSavedData.get(level).putSession(new EditableStructureSavedData.ActiveSession(
                player.getUUID(),
                structureId,
                level.dimension(),
                anchor,
                sessionBounds,
                editEnvelope,
                sourceType
        ));
        // A fresh placement invalidates any marker selection the player had, and all clients get
        // the new overlay state.
        EditableStructureMarkerSelectionService.clear(player.getUUID());
        EditableStructureOverlaySyncService.syncAll(level.getServer());
        return new PlaceResult(anchor, boundsBox, editEnvelope, sourceType);
    }

    /**
     * Returns true when either the template or the fallback handled this chunk, and false only
     * when the fallback's declared bounds miss the chunk.
     */
    public static boolean placeForWorldgen(
            WorldGenLevel level,
            RandomSource random,
            BoundingBox chunkBox,
            ChunkPos chunkPos,
            ResourceLocation structureId,
            BlockPos anchor
    ) {
        EditableStructureDefinition definition = EditableStructureCatalog.require(structureId);
        BoundingBox structureBounds = definition.resolveBounds(anchor);
        // The template path returns true even if its footprint misses this chunk, so the fallback
        // runs only when natural templates are disallowed or no usable template exists.
        if (tryPlaceTemplateForWorldgen(level, random, chunkBox, structureId, anchor)) {
            return true;
        }
        if (!structureBounds.intersects(chunkBox)) {
            return false;
        }
        EditableStructureLegacySupport.generateFallbackChunk(level, random, chunkBox, chunkPos, structureId, anchor);
        return true;
    }

    /**
     * Called once per generating chunk; each call places only the slice of the template inside
     * chunkBox, so a structure spanning several chunks is built piece by piece.
     */
    public static boolean tryPlaceTemplateForWorldgen(
            WorldGenLevel level,
            RandomSource random,
            BoundingBox chunkBox,
            ResourceLocation structureId,
            BlockPos anchor
    ) {
        EditableStructureDefinition definition = EditableStructureCatalog.require(structureId);
        if (!definition.allowsNaturalTemplates()) {
            return false;
        }
        Optional<StructureTemplate> template = getUsableTemplate(level.getLevel().getServer().getStructureManager(), definition);
        if (template.isEmpty()) {
            return false;
        }
        // Worldgen ignores any player facing and always places in the reference orientation.
        TemplatePlacement placement = resolveTemplatePlacement(anchor, definition, template.get(), ANCIENT_GENERATED_PORTAL_TEMPLATE_FACING);
        BoundingBox intersection = intersect(placement.bounds(), chunkBox);
        if (intersection != null) {
            // Clearing is limited to this chunk's slice; for stone house ruins only the part above
            // the anchor is cleared.
            BoundingBox clearBounds = naturalTemplateClearBox(definition, anchor, intersection);
            if (clearBounds != null) {
                clearBox(level, clearBounds, NORMAL_PLACEMENT_UPDATE_FLAGS);
            }
            // Passing chunkBox as the placement box confines writes to the current chunk.
            placeTemplate(level, placement, template.get(), random, chunkBox, NORMAL_PLACEMENT_UPDATE_FLAGS);
        }
        return true;
    }

    /**
     * Returns false only when there is no usable template; otherwise the area is cleared and the
     * template placed in the requested facing.
     */
    public static boolean tryPlaceFixedCoreTemplate(
            ServerLevel level,
            ResourceLocation structureId,
            BlockPos anchor,
            Direction facing
    ) {
        EditableStructureDefinition definition = EditableStructureCatalog.require(structureId);
        Optional<StructureTemplate> template = getUsableTemplate(level.getServer().getStructureManager(), definition);
        if (template.isEmpty()) {
            return false;
        }
        TemplatePlacement placement = resolveTemplatePlacement(anchor, definition, template.get(), facing);
        TemplatePlacement defaultPlacement = resolveTemplatePlacement(anchor, definition, template.get(), ANCIENT_GENERATED_PORTAL_TEMPLATE_FACING);
        // The cleared region covers both the requested orientation and the reference one, so
        // blocks left in the reference footprint are removed when placing in another facing.
        BoundingBox clearBounds = encompass(placement.bounds(), defaultPlacement.bounds());
        ensureChunksLoaded(level, clearBounds);
        clearBox(level, clearBounds, NORMAL_PLACEMENT_UPDATE_FLAGS);
        placeTemplate(level, placement, template.get(), level.getRandom(), null, NORMAL_PLACEMENT_UPDATE_FLAGS);
        return true;
    }

    /**
     * Full-height box for the 16x16 column starting at baseX/baseZ; for example baseX 32, baseZ
     * -16 gives X 32..47 and Z -16..-1. The max build height is exclusive, hence the -1.
     */
    public static BoundingBox chunkBox(LevelHeightAccessor level, int baseX, int baseZ) {
        return new BoundingBox(baseX, level.getMinBuildHeight(), baseZ, baseX + 15, level.getMaxBuildHeight() - 1, baseZ + 15);
    }

    /**
     * Lets every structure's template be looked up again, for instance after templates change on
     * disk.
     */
    public static void clearTemplateAvailabilityCache() {
        TEMPLATE_AVAILABILITY_CACHE.clear();
    }

    public static void invalidateTemplateCache(ResourceLocation structureId) {
        TEMPLATE_AVAILABILITY_CACHE.remove(structureId);
    }

    /**
     * Outside a command placement this returns the normal flags.
     */
    public static int placementUpdateFlags() {
        Integer flags = PLACEMENT_UPDATE_FLAGS.get();
        return flags == null ? NORMAL_PLACEMENT_UPDATE_FLAGS : flags;
    }

    /**
     * Exclusions are checked first, so a named item, projectile or player still returns false;
     * dead entities are always false.
     */
    public static boolean isBuildingRelatedEntity(Entity entity) {
        if (!entity.isAlive()
                || entity instanceof Player
                || entity instanceof ItemEntity
                || entity instanceof Projectile
                || entity instanceof FallingBlockEntity
                || entity instanceof PrimedTnt
                || entity instanceof ExperienceOrb
                || entity instanceof LightningBolt) {
            return false;
        }
        // Any living entity that was not excluded counts when it has a custom name, even if its
        // type is not listed here.
        return entity instanceof Mob
                || entity instanceof ArmorStand
                || entity instanceof HangingEntity
                || entity instanceof AbstractMinecart
                || entity instanceof Boat
                || entity instanceof Display
                || entity instanceof Interaction
                || entity instanceof EndCrystal
                || entity.hasCustomName();
    }

    /**
     * An explicit anchor always wins; otherwise the definition's anchorYResolver string picks how
     * the anchor is found.
     */
    private static BlockPos resolveAnchorForCommand(
            ServerPlayer player,
            ServerLevel level,
            EditableStructureDefinition definition,
            BlockPos explicitAnchor
    ) {
        if (explicitAnchor != null) {
            return explicitAnchor;
        }
        return switch (definition.anchorYResolver()) {
            // These two resolvers put the anchor four blocks ahead of the player at the player's
            // own Y.
            case "cave_supply_station" -> player.blockPosition().relative(player.getDirection(), 4);
            case "ancient_generated_portal" -> player.blockPosition().relative(player.getDirection(), 4);
            case "ancient_command" -> AncientStructureCommandPlacer.resolveAnchor(player, level, definition.fallbackId(), null);
            // Any other resolver keeps the player's X and Z and asks the legacy support code for
            // the Y.
            default -> new BlockPos(
                    player.getBlockX(),
                    EditableStructureLegacySupport.resolveAnchorYForCommand(definition.anchorYResolver(), level, player.getBlockX(), player.getBlockZ()),
                    player.getBlockZ()
            );
        };
    }

    /**
     * Checks run in a fixed priority: the portal, then the supply station, then any id the ancient
     * command placer knows, and finally the legacy builder.
     */
    private static void placeProgrammaticFallback(
            ServerPlayer player,
            ServerLevel level,
            EditableStructureDefinition definition,
            BlockPos anchor
    ) {
        if (EditableStructureIds.ANCIENT_GENERATED_PORTAL.equals(definition.structureId())) {
            AncientPortalManager.placeGeneratedPortalForCommand(level, anchor, player.getDirection());
            return;
        }
        if (EditableStructureIds.CAVE_SUPPLY_STATION.equals(definition.structureId())) {
            CaveSupplyStationStructurePiece.placeForCommand(level, anchor);
            return;
        }
        if (AncientStructureCommandPlacer.isKnownId(definition.fallbackId())) {
            AncientStructureCommandPlacer.placeProgrammatic(level, definition.fallbackId(), anchor);
            return;
        }
        EditableStructureLegacySupport.placeFallbackStructure(level, definition.structureId(), anchor);
    }

    /**
     * Runs after template placement on the command path; only fixed-core portal definitions are
     * affected.
     */
    private static void reinforceFixedCore(
            EditableStructureDefinition definition,
            ServerLevel level,
            BlockPos anchor,
            Direction facing
    ) {
        if (definition.fixedCore() && EditableStructureIds.ANCIENT_GENERATED_PORTAL.equals(definition.structureId())) {
            AncientPortalManager.forceGeneratedPortalCore(level, anchor, facing);
        }
    }

    /**
     * A template counts as usable only if it exists and has a positive size on every axis; either
     * failure is cached as false until invalidated.
     */
    private static Optional<StructureTemplate> getUsableTemplate(StructureTemplateManager manager, EditableStructureDefinition definition) {
        Boolean cached = TEMPLATE_AVAILABILITY_CACHE.get(definition.structureId());
        if (Boolean.FALSE.equals(cached)) {
            return Optional.empty();
        }
        Optional<StructureTemplate> template = manager.get(definition.templateId());
        if (template.isEmpty()) {
            TEMPLATE_AVAILABILITY_CACHE.put(definition.structureId(), false);
            return Optional.empty();
        }
        BlockPos size = new BlockPos(template.get().getSize().getX(), template.get().getSize().getY(), template.get().getSize().getZ());
        boolean usable = size.getX() > 0 && size.getY() > 0 && size.getZ() > 0;
        TEMPLATE_AVAILABILITY_CACHE.put(definition.structureId(), usable);
        return usable ? template : Optional.empty();
    }

    /**
     * The origin is the anchor shifted by the bounds' minimum offset, plus a rotation-specific
     * adjustment. The pivot is the negated minimum offset, which is the anchor in template-local
     * coordinates, so rotation turns around the anchor. Example: minOffset (-3,0,-2) gives origin
     * anchor+(-3,0,-2) and pivot (3,0,2).
     */
    private static TemplatePlacement resolveTemplatePlacement(
            BlockPos anchor,
            EditableStructureDefinition definition,
            StructureTemplate template,
            Direction facing
    ) {
        Rotation rotation = templateRotation(definition, facing);
        BlockPos origin = anchor.offset(definition.bounds().minOffset());
        BlockPos rotationPivot = templateAnchorPivot(definition);
        origin = origin.offset(templateOriginAdjustment(definition, rotation));
        StructurePlaceSettings settings = basePlaceSettings()
                .setRotation(rotation)
                .setRotationPivot(rotationPivot);
        // The bounds are computed with the same rotation and pivot used in placeTemplate, so they
        // match the blocks actually placed.
        return new TemplatePlacement(origin, template.getBoundingBox(settings, origin), rotation, rotationPivot);
    }

    /**
     * A null boundingBox means the whole template footprint; worldgen passes the chunk box to clip
     * placement to one chunk.
     */
    private static void placeTemplate(
            ServerLevelAccessor level,
            TemplatePlacement placement,
            StructureTemplate template,
            RandomSource random,
            BoundingBox boundingBox,
            int updateFlags
    ) {
        StructurePlaceSettings settings = basePlaceSettings()
                .setRotation(placement.rotation())
                .setRotationPivot(placement.rotationPivot());
        BoundingBox effectiveBox = boundingBox == null ? placement.bounds() : boundingBox;
        settings.setBoundingBox(effectiveBox);
        // The same origin is passed for both position arguments of placeInWorld.
        template.placeInWorld(level, placement.origin(), placement.origin(), settings, random, updateFlags);
    }

    /**
     * Returns a new instance on each call because the settings setters change the object they are
     * called on. Template entities are placed and finalized, and waterlogging from the template is
     * ignored.
     */
    private static StructurePlaceSettings basePlaceSettings() {
        return new StructurePlaceSettings()
                .setIgnoreEntities(false)
                .setKnownShape(true)
                .setFinalizeEntities(true)
                .setLiquidSettings(LiquidSettings.IGNORE_WATERLOGGING);
    }

    /**
     * Returns null when nothing needs clearing. For stone house ruins the box starts one block
     * above the anchor; for example an intersection at Y -64..80 with the anchor at Y 70 becomes
     * 71..80, and a maxY of 65 gives null.
     */
    private static BoundingBox naturalTemplateClearBox(
            EditableStructureDefinition definition,
            BlockPos anchor,
            BoundingBox intersection
    ) {
        if (!EditableStructureIds.ANCIENT_STONE_HOUSE_RUINS.equals(definition.structureId())) {
            return intersection;
        }
        int minY = Math.max(intersection.minY(), anchor.getY() + 1);
        if (minY > intersection.maxY()) {
            return null;
        }
        return new BoundingBox(
                intersection.minX(),
                minY,
                intersection.minZ(),
                intersection.maxX(),
                intersection.maxY(),
                intersection.maxZ()
        );
    }

    /**
     * Finds the rotation that turns the reference facing into the requested one. SOUTH gives
     * CLOCKWISE_90 and WEST gives CLOCKWISE_180. Vertical facings match none and fall back to
     * NONE, as do all other definitions.
     */
    private static Rotation templateRotation(EditableStructureDefinition definition, Direction facing) {
        if (definition.fixedCore() && EditableStructureIds.ANCIENT_GENERATED_PORTAL.equals(definition.structureId())) {
            for (Rotation rotation : Rotation.values()) {
                if (rotation.rotate(ANCIENT_GENERATED_PORTAL_TEMPLATE_FACING) == facing) {
                    return rotation;
                }
            }
            return Rotation.NONE;
        }
        return Rotation.NONE;
    }

    /**
     * Negating minOffset turns the anchor's position, relative to the bounds' minimum corner, into
     * template-local coordinates.
     */
    private static BlockPos templateAnchorPivot(EditableStructureDefinition definition) {
        BlockPos minOffset = definition.bounds().minOffset();
        return new BlockPos(-minOffset.getX(), -minOffset.getY(), -minOffset.getZ());
    }

    /**
     * Only the fixed-core portal gets an extra origin shift: one block -X at 90 degrees and one
     * block -Z at 180 degrees.
     */
    private static BlockPos templateOriginAdjustment(EditableStructureDefinition definition, Rotation rotation) {
        if (definition.fixedCore() && EditableStructureIds.ANCIENT_GENERATED_PORTAL.equals(definition.structureId())) {
            return switch (rotation) {
                case CLOCKWISE_90 -> new BlockPos(-1, 0, 0);
                case CLOCKWISE_180 -> new BlockPos(0, 0, -1);
                default -> BlockPos.ZERO;
            };
        }
        return BlockPos.ZERO;
    }

    /**
     * Grows each side by the margin on that axis; for example X 10..20 with margin X 2 becomes
     * 8..22.
     */
    private static BoundingBox expandBox(BoundingBox box, BlockPos margin) {
        return new BoundingBox(
                box.minX() - margin.getX(),
                box.minY() - margin.getY(),
                box.minZ() - margin.getZ(),
                box.maxX() + margin.getX(),
                box.maxY() + margin.getY(),
                box.maxZ() + margin.getZ()
        );
    }

    /**
     * Smallest box containing both inputs.
     */
    private static BoundingBox encompass(BoundingBox first, BoundingBox second) {
        return new BoundingBox(
                Math.min(first.minX(), second.minX()),
                Math.min(first.minY(), second.minY()),
                Math.min(first.minZ(), second.minZ()),
                Math.max(first.maxX(), second.maxX()),
                Math.max(first.maxY(), second.maxY()),
                Math.max(first.maxZ(), second.maxZ())
        );
    }

    private static void discardEntities(ServerLevel level, BoundingBox box) {
        // Players are excluded; every other entity touching the box, items included, is discarded.
        for (Entity entity : level.getEntities((Entity) null, toAabb(box), candidate -> !(candidate instanceof Player))) {
            entity.discard();
        }
    }

    /**
     * On a ServerLevel the faster section-based path is used. Otherwise, as with a worldgen
     * region, each block is read and cleared one at a time.
     */
    private static void clearBox(LevelAccessor level, BoundingBox box, int updateFlags) {
        if (level instanceof ServerLevel serverLevel) {
            clearLoadedChunkBox(serverLevel, box, updateFlags);
            return;
        }
        BoundingBox clamped = clampToBuildHeight(level, box);
        if (clamped == null) {
            return;
        }
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = clamped.minX(); x <= clamped.maxX(); x++) {
            for (int z = clamped.minZ(); z <= clamped.maxZ(); z++) {
                for (int y = clamped.minY(); y <= clamped.maxY(); y++) {
                    cursor.set(x, y, z);
                    BlockState state = level.getBlockState(cursor);
                    if (state.isAir()) {
                        continue;
                    }
                    // The block entity is marked removed before the block is replaced with air.
                    BlockEntity blockEntity = level.getBlockEntity(cursor);
                    if (blockEntity != null) {
                        blockEntity.setRemoved();
                    }
                    level.setBlock(cursor, Blocks.AIR.defaultBlockState(), updateFlags);
                }
            }
        }
    }

    /**
     * Walks the box chunk by chunk and section by section, skipping sections that hold only air. X
     * and Z are clipped to each chunk; for example X -5..20 spans chunks -1..1, and chunk -1
     * covers X -5..-1.
     */
    private static void clearLoadedChunkBox(ServerLevel level, BoundingBox box, int updateFlags) {
        BoundingBox clamped = clampToBuildHeight(level, box);
        if (clamped == null) {
            return;
        }
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int minChunkX = SectionPos.blockToSectionCoord(clamped.minX());
        int maxChunkX = SectionPos.blockToSectionCoord(clamped.maxX());
        int minChunkZ = SectionPos.blockToSectionCoord(clamped.minZ());
        int maxChunkZ = SectionPos.blockToSectionCoord(clamped.maxZ());

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            int minX = Math.max(clamped.minX(), chunkX << 4);
            int maxX = Math.min(clamped.maxX(), (chunkX << 4) + 15);
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                int minZ = Math.max(clamped.minZ(), chunkZ << 4);
                int maxZ = Math.min(clamped.maxZ(), (chunkZ << 4) + 15);
                // getChunk on a server level returns the full chunk, loading it if needed.
                LevelChunk chunk = level.getChunk(chunkX, chunkZ);
                LevelChunkSection[] sections = chunk.getSections();
                // Section indices are clamped to the chunk's section array so edge heights cannot
                // index out of range.
                int minSection = Math.max(0, level.getSectionIndex(clamped.minY()));
                int maxSection = Math.min(sections.length - 1, level.getSectionIndex(clamped.maxY()));
                for (int sectionIndex = minSection; sectionIndex <= maxSection; sectionIndex++) {
                    LevelChunkSection section = sections[sectionIndex];
                    if (section.hasOnlyAir()) {
                        continue;
                    }
                    // Converts the section index back to its world Y origin so the Y range can be
                    // clipped to this section's 16 blocks.
                    int sectionMinY = level.getSectionYFromSectionIndex(sectionIndex) << 4;
                    int minY = Math.max(clamped.minY(), sectionMinY);
                    int maxY = Math.min(clamped.maxY(), sectionMinY + 15);
                    clearSectionSlice(level, section, minX, maxX, minY, maxY, minZ, maxZ, cursor, air, updateFlags);
                }
            }
        }
    }

    /**
     * Reads block states directly from the section with local coordinates, which is cheaper than a
     * world lookup per block. Writes still go through level.setBlock with the given flags.
     */
    private static void clearSectionSlice(
            ServerLevel level,
            LevelChunkSection section,
            int minX,
            int maxX,
            int minY,
            int maxY,
            int minZ,
            int maxZ,
            BlockPos.MutableBlockPos cursor,
            BlockState air,
            int updateFlags
    ) {
        for (int x = minX; x <= maxX; x++) {
            int localX = x & 15;
            for (int z = minZ; z <= maxZ; z++) {
                int localZ = z & 15;
                for (int y = minY; y <= maxY; y++) {
                    BlockState state = section.getBlockState(localX, y & 15, localZ);
                    if (state.isAir()) {
                        continue;
                    }
                    cursor.set(x, y, z);
                    // The block entity lookup runs only for states that carry one, which avoids a
                    // map lookup for most blocks.
                    if (state.hasBlockEntity()) {
                        BlockEntity blockEntity = level.getBlockEntity(cursor);
                        if (blockEntity != null) {
                            blockEntity.setRemoved();
                        }
                    }
                    level.setBlock(cursor, air, updateFlags);
                }
            }
        }
    }

    /**
     * Builds one full chunk-with-light packet per chunk and reuses it for every player in range.
     */
    private static void resendChunks(ServerLevel level, BoundingBox box) {
        BoundingBox clamped = clampToBuildHeight(level, box);
        if (clamped == null) {
            return;
        }
        int minChunkX = SectionPos.blockToSectionCoord(clamped.minX());
        int maxChunkX = SectionPos.blockToSectionCoord(clamped.maxX());
        int minChunkZ = SectionPos.blockToSectionCoord(clamped.minZ());
        int maxChunkZ = SectionPos.blockToSectionCoord(clamped.maxZ());
        // One chunk of slack beyond view distance; with a view distance of 10, a player in chunk
        // (0,0) receives chunk (11,-3) but not (12,0).
        int viewDistance = level.getServer().getPlayerList().getViewDistance() + 1;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                LevelChunk chunk = level.getChunk(chunkX, chunkZ);
                ChunkPos chunkPos = chunk.getPos();
                ClientboundLevelChunkWithLightPacket packet = new ClientboundLevelChunkWithLightPacket(
                        chunk,
                        level.getChunkSource().getLightEngine(),
                        null,
                        null
                );
                for (ServerPlayer player : level.players()) {
                    if (!isChunkWithinView(player.chunkPosition(), chunkPos, viewDistance)) {
                        continue;
                    }
                    player.connection.send(packet);
                }
            }
        }
    }

    /**
     * Chessboard distance is the larger of the X and Z chunk gaps.
     */
    private static boolean isChunkWithinView(ChunkPos playerChunk, ChunkPos chunkPos, int viewDistance) {
        return playerChunk.getChessboardDistance(chunkPos) <= viewDistance;
    }

    /**
     * Y is ignored because only chunk columns matter for loading.
     */
    private static void ensureChunksLoaded(ServerLevel level, BoundingBox box) {
        int minChunkX = SectionPos.blockToSectionCoord(box.minX());
        int maxChunkX = SectionPos.blockToSectionCoord(box.maxX());
        int minChunkZ = SectionPos.blockToSectionCoord(box.minZ());
        int maxChunkZ = SectionPos.blockToSectionCoord(box.maxZ());

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                level.getChunk(chunkX, chunkZ);
            }
        }
    }

    /**
     * The max build height is exclusive, so the top usable Y is one less. With a range of
     * -64..320, a box at Y -80..400 clamps to -64..319, and one at 330..340 returns null.
     */
    public static BoundingBox clampToBuildHeight(LevelHeightAccessor level, BoundingBox box) {
        int minY = Math.max(level.getMinBuildHeight(), box.minY());
        int maxY = Math.min(level.getMaxBuildHeight() - 1, box.maxY());
        if (minY > maxY) {
            return null;
        }
        return new BoundingBox(box.minX(), minY, box.minZ(), box.maxX(), maxY, box.maxZ());
    }

    /**
     * Returns null when the boxes do not overlap; otherwise each axis keeps the larger minimum and
     * the smaller maximum.
     */
    public static BoundingBox intersect(BoundingBox first, BoundingBox second) {
        if (!first.intersects(second)) {
            return null;
        }
        return new BoundingBox(
                Math.max(first.minX(), second.minX()),
                Math.max(first.minY(), second.minY()),
                Math.max(first.minZ(), second.minZ()),
                Math.min(first.maxX(), second.maxX()),
                Math.min(first.maxY(), second.maxY()),
                Math.min(first.maxZ(), second.maxZ())
        );
    }

    /**
     * BoundingBox maxima are inclusive block coordinates while AABB maxima are exclusive, hence
     * the +1; box 0..0 becomes an AABB 0..1 covering one block.
     */
    public static AABB toAabb(BoundingBox box) {
        return new AABB(
                box.minX(),
                box.minY(),
                box.minZ(),
                box.maxX() + 1.0D,
                box.maxY() + 1.0D,
                box.maxZ() + 1.0D
        );
    }

    /**
     * Returned to the command caller: the anchor used, the structure footprint, the cleared
     * envelope, and whether a template or fallback was used.
     */
    public record PlaceResult(BlockPos anchor, BoundingBox boundsBox, BoundingBox editEnvelope, String sourceType) {
    }

    /**
     * Everything placeTemplate needs to reproduce the placement that resolveTemplatePlacement
     * computed.
     */
    private record TemplatePlacement(BlockPos origin, BoundingBox bounds, Rotation rotation, BlockPos rotationPivot) {
    }
}
