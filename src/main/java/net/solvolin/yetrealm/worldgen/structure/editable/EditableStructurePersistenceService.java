/*
 * Saves a player's editing session back into its structure template and definition file.
 * saveActiveSession first checks the session and picks a capture box, which is either the stored
 * bounds or, when expanding, the tight box around non-air blocks and building-related entities in
 * the edit envelope. It clamps that box to build height, fills a template from the world and
 * strips runtime entities from its NBT. It writes the template both through the server's template
 * manager and into the project's resources data folder. Finally it updates the catalog, saved
 * bounds and session state and resends overlays, raising every failure as a LocalizedSaveException
 * with a translation key.
 */
package net.solvolin.yetrealm.worldgen.structure.editable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.fml.loading.FMLPaths;

public final class EditableStructurePersistenceService {
    private EditableStructurePersistenceService() {
    }

    /**
     * Without expandBounds the stored bounds are captured unchanged. With it, new bounds are
     * derived from what is actually built, and only then is the definition JSON rewritten and a
     * bounds override stored.
     */
    public static SaveResult saveActiveSession(ServerPlayer player, boolean expandBounds) throws IOException {
        ServerLevel level = player.serverLevel();
        EditableStructureSavedData savedData = EditableStructureSavedData.get(level);
        EditableStructureSavedData.ActiveSession session = savedData.getSession(player.getUUID());
        if (session == null) {
            throw localizedError("commands.yetrealm.structure.save.error.no_session");
        }
        if (!session.dimension().equals(level.dimension())) {
            throw localizedError("commands.yetrealm.structure.save.error.wrong_dimension");
        }

        EditableStructureDefinition definition = EditableStructureCatalog.require(session.structureId());
        BoundingBox captureBox = session.resolveBounds();
        EditableStructureBounds updatedBounds = session.bounds();
        if (expandBounds) {
            captureBox = findTightCaptureBounds(level, session)
                    .orElseThrow(() -> localizedError("commands.yetrealm.structure.save.error.empty_bounds"));
            // A tight box that reaches the envelope's outermost layer on any face is refused. For
            // example, with an envelope of x 0..20, a capture of x 1..19 passes but x 0..19 fails.
            if (touchesEnvelopeBoundary(captureBox, session.editEnvelope())) {
                throw localizedError("commands.yetrealm.structure.save.error.expansion_touches_boundary");
            }
            updatedBounds = EditableStructureBounds.fromAbsolute(captureBox, session.anchor());
        }
        // Only the clamped box is filled and reported, and a null result becomes the
        // outside-build-height error.
        BoundingBox clampedCapture = EditableStructurePlacementService.clampToBuildHeight(level, captureBox);
        if (clampedCapture == null) {
            throw localizedError("commands.yetrealm.structure.save.error.outside_build_height");
        }
        EditableStructureDefinition updatedDefinition = definition.withBounds(updatedBounds);
        ResolvedPaths paths = resolvePaths(updatedDefinition);
        // Directories are created and writability is checked before anything in the world or on
        // disk is changed.
        ensureWritable(paths);

        StructureTemplateManager structureManager = level.getServer().getStructureManager();
        // Dropping the manager's cached entry first makes getOrCreate resolve the template anew
        // instead of reusing the instance it already held.
        structureManager.remove(updatedDefinition.templateId());
        StructureTemplate template = structureManager.getOrCreate(updatedDefinition.templateId());
        BlockPos captureOrigin = new BlockPos(clampedCapture.minX(), clampedCapture.minY(), clampedCapture.minZ());
        // Spans count blocks inclusively, so a box from x 10 to 14 gives a size of 5.
        BlockPos captureSize = new BlockPos(
                clampedCapture.getXSpan(),
                clampedCapture.getYSpan(),
                clampedCapture.getZSpan()
        );
        // Entities are included, and Blocks.AIR is passed as the block to ignore.
        template.fillFromWorld(level, captureOrigin, captureSize, true, Blocks.AIR);
        template.setAuthor(player.getGameProfile().getName());
        // The template is serialised, its entity list is filtered and the filtered tag is loaded
        // back. This way the manager's save and the resources file both get the filtered data.
        CompoundTag templateTag = template.save(new CompoundTag());
        filterEntityList(templateTag);
        template.load(level.registryAccess().lookupOrThrow(Registries.BLOCK), templateTag);
        if (!structureManager.save(updatedDefinition.templateId())) {
            throw localizedError("commands.yetrealm.structure.save.error.world_template_write_failed");
        }
        // The same tag is also written compressed into the project resources, replacing any
        // earlier template file there.
        NbtIo.writeCompressed(templateTag, paths.templatePath());
        EditableStructurePlacementService.invalidateTemplateCache(updatedDefinition.structureId());
        if (expandBounds) {
            persistDefinition(updatedDefinition);
        }
        EditableStructureCatalog.overrideDefinition(updatedDefinition);

        if (expandBounds) {
            savedData.putBoundsOverride(updatedDefinition.structureId(), updatedBounds);
        }
        BoundingBox newEnvelope = updatedDefinition.resolveEditEnvelope(session.anchor());
        // The session keeps its anchor and takes the new bounds, an envelope recomputed from the
        // updated definition, and the "template" state.
        savedData.putSession(session.withState(updatedBounds, newEnvelope, "template"));
        EditableStructureOverlaySyncService.syncAll(level.getServer());
        return new SaveResult(updatedDefinition.structureId(), clampedCapture, updatedBounds, paths.templatePath(), expandBounds);
    }

    /**
     * Overwrites the definition JSON in UTF-8 with a trailing line separator. It is called after
     * an expanding save and by the marker selection service.
     */
    public static void persistDefinition(EditableStructureDefinition definition) throws IOException {
        ResolvedPaths paths = resolvePaths(definition);
        ensureWritable(paths);
        Files.writeString(paths.definitionPath(), EditableStructureCatalog.toJsonString(definition) + System.lineSeparator(), StandardCharsets.UTF_8);
    }

    private static Optional<BoundingBox> findTightCaptureBounds(ServerLevel level, EditableStructureSavedData.ActiveSession session) {
        // The scan covers only the envelope clamped to build height. A null envelope gives an
        // empty result, which the caller reports as empty bounds.
        BoundingBox envelope = EditableStructurePlacementService.clampToBuildHeight(level, session.editEnvelope());
        if (envelope == null) {
            return Optional.empty();
        }

        BoundingBox result = null;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Every block of the envelope is visited, so the cost grows with its volume. The first
        // non-air block seeds a one-block box and later ones grow it.
        for (int x = envelope.minX(); x <= envelope.maxX(); x++) {
            for (int z = envelope.minZ(); z <= envelope.maxZ(); z++) {
                for (int y = envelope.minY(); y <= envelope.maxY(); y++) {
                    cursor.set(x, y, z);
                    if (!level.getBlockState(cursor).isAir()) {
                        if (result == null) {
                            result = new BoundingBox(x, y, z, x, y, z);
                        } else {
                            result.encapsulate(cursor.immutable());
                        }
                    }
                }
            }
        }

        // Only entities accepted by isBuildingRelatedEntity widen the box.
        for (Entity entity : level.getEntities((Entity) null, EditableStructurePlacementService.toAabb(envelope), EditableStructurePlacementService::isBuildingRelatedEntity)) {
            // Entity extents become inclusive block ranges. An entity spanning x 3.2 to 4.6 covers
            // blocks 3..4, and one ending exactly at 5.0 still stops at block 4.
            BoundingBox entityBox = new BoundingBox(
                    Mth.floor(entity.getBoundingBox().minX),
                    Mth.floor(entity.getBoundingBox().minY),
                    Mth.floor(entity.getBoundingBox().minZ),
                    Mth.ceil(entity.getBoundingBox().maxX) - 1,
                    Mth.ceil(entity.getBoundingBox().maxY) - 1,
                    Mth.ceil(entity.getBoundingBox().maxZ) - 1
            );
            // If no block was found, the first entity box seeds the result.
            result = result == null ? entityBox : result.encapsulate(entityBox);
        }

        return Optional.ofNullable(result);
    }

    /**
     * The comparisons are inclusive, so a face lying on the envelope's own face counts as
     * touching.
     */
    private static boolean touchesEnvelopeBoundary(BoundingBox bounds, BoundingBox envelope) {
        return bounds.minX() <= envelope.minX()
                || bounds.minY() <= envelope.minY()
                || bounds.minZ() <= envelope.minZ()
                || bounds.maxX() >= envelope.maxX()
                || bounds.maxY() >= envelope.maxY()
                || bounds.maxZ() >= envelope.maxZ();
    }

    /**
     * 从 StructureTemplate 的 NBT 中移除不应持久化的实体。
     *
     * 策略：采用黑名单 —— 只排除明显的运行时实体（掉落物、弹射物等），
     * 保留其余实体。
     */
    private static void filterEntityList(CompoundTag templateTag) {
        // getList gives an empty list when "entities" is absent, and in that case an empty list is
        // written back.
        ListTag originalList = templateTag.getList("entities", Tag.TAG_COMPOUND);
        ListTag filteredList = new ListTag();
        for (Tag entry : originalList) {
            // Entries that are not compounds are dropped. Kept entries are added unchanged, and
            // only their inner "nbt" compound decides whether they stay.
            if (entry instanceof CompoundTag entityEntry) {
                CompoundTag entityNbt = entityEntry.getCompound("nbt");
                if (shouldKeepEntity(entityNbt)) {
                    filteredList.add(entityEntry);
                }
            }
        }
        templateTag.put("entities", filteredList);
    }

    /**
     * 判断实体是否应该被保存到模板中。
     *
     * 排除玩家、物品掉落、抛射物等临时运行时实体；
     * 保留其余实体。
     */
    private static boolean shouldKeepEntity(CompoundTag entityNbt) {
        if (!entityNbt.contains("id", Tag.TAG_STRING)) {
            // 没有id，无法识别，仅在有自定义名称时保留
            return entityNbt.contains("CustomName", Tag.TAG_STRING);
        }

        // The id is lowercased so that the string checks below ignore case.
        String entityId = entityNbt.getString("id").toLowerCase(Locale.ROOT);

        // 提前拒绝一些确定是玩家、掉落物等，而非建筑相关实体的实体
        if (entityId.equals("minecraft:player")
                || entityId.equals("minecraft:item")
                || entityId.equals("minecraft:experience_orb")
                || entityId.equals("minecraft:area_effect_cloud")
                || entityId.equals("minecraft:firework_rocket")
                || entityId.equals("minecraft:falling_block")
                || entityId.equals("minecraft:tnt")
                || entityId.equals("minecraft:fishing_bobber")
                || entityId.equals("minecraft:shulker_bullet")
                || entityId.equals("minecraft:wind_charge")
                || entityId.equals("minecraft:llama_spit")
                || entityId.equals("minecraft:experience_bottle")
                || entityId.equals("minecraft:wither_skull")) {
            return false;
        }

        // 对带有arrow、trident等关键词的id进行初步筛选
        if (entityId.contains("arrow")
                || entityId.contains("trident")
                || entityId.contains("fireball")
                || entityId.contains("charge")) {
            return false;
        }

        // 再用entityType识别一次防止遗漏
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(entityId));
        // The type is checked again after parsing because parse adds the vanilla namespace to a
        // bare id. For example, "item" fails every string check above, yet it parses to the item
        // type and is rejected here.
        if (entityType == EntityType.PLAYER
                || entityType == EntityType.ITEM
                || entityType == EntityType.EXPERIENCE_ORB) {
            return false;
        }

        // The base class's simple name is matched by substring, so any class name containing
        // "projectile", "arrow", "fireball", "orb" or "itementity" is rejected. Snowball, egg,
        // ender pearl and potion types are excluded directly.
        String className = entityType.getBaseClass().getSimpleName().toLowerCase(Locale.ROOT);
        if (className.contains("projectile")
                || className.contains("arrow")
                || className.contains("fireball")
                || className.contains("orb")
                || className.contains("itementity")
                || entityType == EntityType.SNOWBALL
                || entityType == EntityType.EGG
                || entityType == EntityType.ENDER_PEARL
                || entityType == EntityType.POTION) {
            return false;
        }

        return true;
    }

    /**
     * Both files sit under src/main/resources/data of the found project root. For example,
     * template id yetrealm:towers/keep maps to data/yetrealm/structure/towers/keep.nbt, while the
     * JSON path follows the structure id under editable_structure.
     */
    private static ResolvedPaths resolvePaths(EditableStructureDefinition definition) throws IOException {
        Path projectRoot = findProjectRoot()
                .orElseThrow(() -> localizedError("commands.yetrealm.structure.save.error.project_root_missing"));
        Path resourcesRoot = projectRoot.resolve("src").resolve("main").resolve("resources").resolve("data");
        Path templatePath = resourcesRoot
                .resolve(definition.templateId().getNamespace())
                .resolve("structure")
                .resolve(definition.templateId().getPath() + ".nbt");
        Path definitionPath = resourcesRoot
                .resolve(definition.structureId().getNamespace())
                .resolve("editable_structure")
                .resolve(definition.structureId().getPath() + ".json");
        return new ResolvedPaths(projectRoot, templatePath, definitionPath);
    }

    /**
     * Candidates are the working directory and its ancestors, then the game directory and its
     * ancestors, nearest first. The first one with build.gradle or pom.xml and src/main/resources is chosen.
     */
    private static Optional<Path> findProjectRoot() {
        List<Path> candidates = new ArrayList<>();
        Path cwd = Path.of("").toAbsolutePath().normalize();
        Path gameDir = FMLPaths.GAMEDIR.get().toAbsolutePath().normalize();
        collectAncestors(candidates, cwd);
        collectAncestors(candidates, gameDir);

        for (Path candidate : candidates) {
            if ((Files.isRegularFile(candidate.resolve("build.gradle")) || Files.isRegularFile(candidate.resolve("pom.xml")))
                    && Files.isDirectory(candidate.resolve("src").resolve("main").resolve("resources"))) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    /**
     * Adds start and each of its parents up to the root, skipping paths already present so that
     * earlier positions win. For example, cwd /p and game dir /p/run give /p, /, /p/run.
     */
    private static void collectAncestors(List<Path> sink, Path start) {
        Path current = start;
        while (current != null) {
            if (!sink.contains(current)) {
                sink.add(current);
            }
            current = current.getParent();
        }
    }

    /**
     * Missing files count as writable, and only files that already exist are checked.
     */
    private static void ensureWritable(ResolvedPaths paths) throws IOException {
        Files.createDirectories(paths.templatePath().getParent());
        Files.createDirectories(paths.definitionPath().getParent());
        if (Files.exists(paths.templatePath()) && !Files.isWritable(paths.templatePath())) {
            throw localizedError("commands.yetrealm.structure.save.error.template_not_writable", paths.templatePath());
        }
        if (Files.exists(paths.definitionPath()) && !Files.isWritable(paths.definitionPath())) {
            throw localizedError("commands.yetrealm.structure.save.error.definition_not_writable", paths.definitionPath());
        }
    }

    private static LocalizedSaveException localizedError(String translationKey, Object... args) {
        return new LocalizedSaveException(translationKey, args);
    }

    /**
     * Extends IOException so it passes through the same throws clauses. Its message is the raw
     * translation key, and toComponent builds the localized text from the stored args.
     */
    public static final class LocalizedSaveException extends IOException {
        private final String translationKey;
        private final Object[] args;

        private LocalizedSaveException(String translationKey, Object... args) {
            super(translationKey);
            this.translationKey = translationKey;
            this.args = args;
        }

        public Component toComponent() {
            return Component.translatable(translationKey, args);
        }
    }

    /**
     * captureBox is the clamped region actually filled, and expanded records whether the bounds
     * were recomputed from the world.
     */
    public record SaveResult(
            ResourceLocation structureId,
            BoundingBox captureBox,
            EditableStructureBounds bounds,
            Path templatePath,
            boolean expanded
    ) {
    }

    private record ResolvedPaths(Path projectRoot, Path templatePath, Path definitionPath) {
    }
}
