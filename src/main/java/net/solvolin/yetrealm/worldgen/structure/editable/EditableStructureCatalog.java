/*
 * Keeps the table of editable structure definitions: defaults are built in code, and on each data
 * reload they are overlaid with the JSON files found under the "editable_structure" resource
 * folder. NeoForge's reload event registers the single listener instance. Its apply method builds
 * a new map seeded from the defaults, adds each parsed file, and then swaps that map into the
 * shared volatile field in one assignment before clearing the placement service's template
 * availability cache. The static lookups read whichever map is current. toJson writes the same
 * keys parseDefinition reads, so its output can be loaded back when the file path matches its
 * structure_id.
 */
package net.solvolin.yetrealm.worldgen.structure.editable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.solvolin.yetrealm.Yetrealm;
import net.solvolin.yetrealm.worldgen.feature.AncientStructureCommandPlacer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.DyeColor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

@EventBusSubscriber(modid = "yetrealm")
public final class EditableStructureCatalog extends SimpleJsonResourceReloadListener {
  /**
   * Pretty printing and disabled HTML escaping shape the toJsonString output; the same instance is
   * also handed to the listener for reading files.
   */
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
  /**
   * Created before DEFAULT_DEFINITIONS in static initialization, which works because the
   * constructor only passes the Gson instance and folder name to the superclass.
   */
  public static final EditableStructureCatalog INSTANCE = new EditableStructureCatalog();

  /**
   * Must be declared before DEFINITIONS, which copies it during static initialization and would
   * otherwise read null.
   */
  private static final Map<ResourceLocation, EditableStructureDefinition> DEFAULT_DEFINITIONS = createDefaults();
  /**
   * Volatile so a reload's swap is seen by every thread; a ConcurrentHashMap so overrideDefinition
   * can write while other threads read.
   */
  private static volatile Map<ResourceLocation, EditableStructureDefinition> DEFINITIONS =
      new ConcurrentHashMap<>(DEFAULT_DEFINITIONS);

  private EditableStructureCatalog() {
    super(GSON, "editable_structure");
  }

  @Override
  protected void apply(
      Map<ResourceLocation, JsonElement> objects,
      ResourceManager resourceManager,
      ProfilerFiller profiler) {
    // Starting from the defaults means a data file replaces a default only for its own id, and
    // deleting a file restores the default on the next reload.
    Map<ResourceLocation, EditableStructureDefinition> definitions = new ConcurrentHashMap<>(DEFAULT_DEFINITIONS);
    for (Map.Entry<ResourceLocation, JsonElement> entry : objects.entrySet()) {
      // Each file is parsed on its own, so a malformed one, or one whose top level is not an
      // object, is logged and skipped while the rest still load.
      try {
        EditableStructureDefinition definition = parseDefinition(entry.getKey(), entry.getValue().getAsJsonObject());
        definitions.put(definition.structureId(), definition);
      } catch (Exception exception) {
        Yetrealm.LOGGER.error("Failed to load editable structure definition {}", entry.getKey(), exception);
      }
    }
    // Published only after the loop finishes, so readers never see a half-filled map.
    DEFINITIONS = definitions;
    // Cleared after the swap because template ids may have changed with the new definitions.
    EditableStructurePlacementService.clearTemplateAvailabilityCache();
  }

  @SubscribeEvent
  public static void onAddReloadListeners(AddReloadListenerEvent event) {
    event.addListener(INSTANCE);
  }

  /**
   * Returns an empty Optional for an unknown id, while require throws for one.
   */
  public static Optional<EditableStructureDefinition> get(ResourceLocation structureId) {
    return Optional.ofNullable(DEFINITIONS.get(structureId));
  }

  public static EditableStructureDefinition require(ResourceLocation structureId) {
    EditableStructureDefinition definition = DEFINITIONS.get(structureId);
    if (definition == null) {
      throw new IllegalArgumentException("Unknown editable structure: " + structureId);
    }
    return definition;
  }

  /**
   * Sorted by the full "namespace:path" text, so order is stable no matter which map order the
   * reload produced.
   */
  public static List<ResourceLocation> structureIds() {
    return DEFINITIONS.keySet().stream()
        .sorted(Comparator.comparing(ResourceLocation::toString))
        .toList();
  }

  /**
   * Keeps only the path part of each id, in the same sorted order, so ids that differ only by
   * namespace give duplicate strings.
   */
  public static List<String> structureIdStrings() {
    List<String> ids = new ArrayList<>();
    for (ResourceLocation structureId : structureIds()) {
      ids.add(structureId.getPath());
    }
    return ids;
  }

  /**
   * Writes into the live map, replacing any entry with the same id; the next reload rebuilds the
   * map from defaults and files, discarding the override.
   */
  public static void overrideDefinition(EditableStructureDefinition definition) {
    DEFINITIONS.put(definition.structureId(), definition);
  }

  public static JsonObject toJson(EditableStructureDefinition definition) {
    JsonObject root = new JsonObject();
    root.addProperty("structure_id", definition.structureId().toString());
    root.addProperty("template_id", definition.templateId().toString());
    root.add("bounds", boundsToJson(definition.bounds()));
    root.add("edit_margin", vecToJson(definition.editMargin()));
    root.addProperty("anchor_y_resolver", definition.anchorYResolver());
    root.addProperty("fallback_id", definition.fallbackId());
    root.addProperty("natural_template_policy", definition.naturalTemplatePolicy());
    // Written only when true, since parseDefinition reads a missing fixed_core as false.
    if (definition.fixedCore()) {
      root.addProperty("fixed_core", true);
    }
    // An empty marker list is left out entirely, matching parseRegionMarkers returning an empty
    // list when the key is absent.
    if (!definition.regionMarkers().isEmpty()) {
      JsonArray markerArray = new JsonArray();
      for (EditableStructureRegionMarker marker : definition.regionMarkers()) {
        JsonObject markerObject = new JsonObject();
        markerObject.addProperty("color", marker.colorName());
        markerObject.add("min", vecToJson(marker.bounds().minOffset()));
        markerObject.add("max", vecToJson(marker.bounds().maxOffset()));
        markerArray.add(markerObject);
      }
      root.add("region_markers", markerArray);
    }
    return root;
  }

  public static String toJsonString(EditableStructureDefinition definition) {
    return GSON.toJson(toJson(definition));
  }

  /**
   * A file at data/yetrealm/editable_structure/cave_supply_station.json has the id
   * yetrealm:cave_supply_station, and its structure_id must be exactly that or the file is
   * rejected.
   */
  private static EditableStructureDefinition parseDefinition(ResourceLocation fileId, JsonObject root) {
    ResourceLocation structureId = ResourceLocation.parse(GsonHelper.getAsString(root, "structure_id"));
    if (!structureId.equals(fileId)) {
      throw new IllegalArgumentException("Structure id " + structureId + " does not match file id " + fileId);
    }
    ResourceLocation templateId = ResourceLocation.parse(GsonHelper.getAsString(root, "template_id"));
    EditableStructureBounds bounds = parseBounds(GsonHelper.getAsJsonObject(root, "bounds"));
    BlockPos editMargin = parseVec(GsonHelper.getAsJsonObject(root, "edit_margin"));
    String anchorYResolver = GsonHelper.getAsString(root, "anchor_y_resolver");
    // Prefers fallback_id, then the older legacy_fallback key, then the structure path, e.g.
    // "cave_supply_station".
    String fallbackId = root.has("fallback_id")
        ? GsonHelper.getAsString(root, "fallback_id")
        : GsonHelper.getAsString(root, "legacy_fallback", structureId.getPath());
    String naturalTemplatePolicy = GsonHelper.getAsString(root, "natural_template_policy", "template_if_present");
    boolean fixedCore = GsonHelper.getAsBoolean(root, "fixed_core", false);
    List<EditableStructureRegionMarker> regionMarkers = parseRegionMarkers(root);
    return new EditableStructureDefinition(
        structureId,
        templateId,
        bounds,
        editMargin,
        anchorYResolver,
        fallbackId,
        naturalTemplatePolicy,
        fixedCore,
        regionMarkers);
  }

  private static EditableStructureBounds parseBounds(JsonObject root) {
    return new EditableStructureBounds(
        parseVec(GsonHelper.getAsJsonObject(root, "min")),
        parseVec(GsonHelper.getAsJsonObject(root, "max")));
  }

  /**
   * Any marker with a missing field or an unknown color throws, which makes apply skip the whole
   * file.
   */
  private static List<EditableStructureRegionMarker> parseRegionMarkers(JsonObject root) {
    if (!root.has("region_markers")) {
      return List.of();
    }
    List<EditableStructureRegionMarker> markers = new ArrayList<>();
    JsonArray markerArray = GsonHelper.getAsJsonArray(root, "region_markers");
    for (JsonElement element : markerArray) {
      JsonObject markerObject = element.getAsJsonObject();
      String colorName = GsonHelper.getAsString(markerObject, "color");
      // Passing null as the fallback makes an unknown name detectable here instead of silently
      // becoming a default color.
      DyeColor color = DyeColor.byName(colorName, null);
      if (color == null) {
        throw new IllegalArgumentException("Unknown dye color: " + colorName);
      }
      markers.add(EditableStructureRegionMarker.of(
          color,
          parseVec(GsonHelper.getAsJsonObject(markerObject, "min")),
          parseVec(GsonHelper.getAsJsonObject(markerObject, "max"))));
    }
    return markers;
  }

  /**
   * All three of x, y and z are required integers.
   */
  private static BlockPos parseVec(JsonObject root) {
    return new BlockPos(
        GsonHelper.getAsInt(root, "x"),
        GsonHelper.getAsInt(root, "y"),
        GsonHelper.getAsInt(root, "z"));
  }

  private static JsonObject boundsToJson(EditableStructureBounds bounds) {
    JsonObject root = new JsonObject();
    root.add("min", vecToJson(bounds.minOffset()));
    root.add("max", vecToJson(bounds.maxOffset()));
    return root;
  }

  private static JsonObject vecToJson(BlockPos pos) {
    JsonObject root = new JsonObject();
    root.addProperty("x", pos.getX());
    root.addProperty("y", pos.getY());
    root.addProperty("z", pos.getZ());
    return root;
  }

  /**
   * Insertion order is kept, and a later put with the same id replaces an earlier one, so a
   * command id equal to one of the three ids above would win.
   */
  private static Map<ResourceLocation, EditableStructureDefinition> createDefaults() {
    Map<ResourceLocation, EditableStructureDefinition> defaults = new LinkedHashMap<>();
    put(defaults, new EditableStructureDefinition(
        EditableStructureIds.CAVE_SUPPLY_STATION,
        ResourceLocation.fromNamespaceAndPath("yetrealm", "editable/cave_supply_station"),
        new EditableStructureBounds(new BlockPos(-12, -14, -12), new BlockPos(12, 12, 12)),
        new BlockPos(8, 8, 8),
        "cave_supply_station",
        "cave_supply_station",
        "template_if_present",
        false,
        List.of()));
    put(defaults, new EditableStructureDefinition(
        EditableStructureIds.ANCIENT_STONE_HOUSE_RUINS,
        ResourceLocation.fromNamespaceAndPath("yetrealm", "editable/ancient_stone_house_ruins"),
        new EditableStructureBounds(new BlockPos(-40, -8, -34), new BlockPos(40, 28, 34)),
        new BlockPos(14, 10, 14),
        "ancient_stone_house_ruins_surface_median",
        "ancient_stone_house_ruins",
        "template_if_present",
        false,
        List.of()));
    // Of the defaults built here, only the portal is marked fixedCore.
    put(defaults, new EditableStructureDefinition(
        EditableStructureIds.ANCIENT_GENERATED_PORTAL,
        ResourceLocation.fromNamespaceAndPath("yetrealm", "editable/ancient_generated_portal"),
        new EditableStructureBounds(new BlockPos(-9, -5, -6), new BlockPos(9, 13, 6)),
        new BlockPos(5, 5, 5),
        "ancient_generated_portal",
        "ancient_generated_portal",
        "template_if_present",
        true,
        List.of()));
    // Adds one definition for each id the command placer reports.
    for (String id : AncientStructureCommandPlacer.ids()) {
      put(defaults, createCommandDefinition(id));
    }
    return defaults;
  }

  private static void put(
      Map<ResourceLocation, EditableStructureDefinition> defaults,
      EditableStructureDefinition definition) {
    defaults.put(definition.structureId(), definition);
  }

  /**
   * Horizontal extent comes from the placer's radius, and height comes from the id family. For
   * example, an "abyss_" id with radius 30 gives bounds (-30,-24,-30) to (30,48,30) and a margin
   * of (10,16,10), because 30/3 is 10. A radius of 12 gives 12/3 = 4, which is raised to the
   * minimum of 8.
   */
  private static EditableStructureDefinition createCommandDefinition(String id) {
    int radius = AncientStructureCommandPlacer.commandRadius(id);
    int minY = -10;
    int maxY = 36;
    int marginY = 12;
    // Exact ids are checked before prefixes; "ancient_ruin_" ids only raise maxY to 40, keeping
    // minY -10 and marginY 12.
    if (id.equals("sky_giant_nest")) {
      minY = -64;
      maxY = 96;
      marginY = 32;
    } else if (id.equals("sky_island")) {
      minY = -40;
      maxY = 56;
      marginY = 24;
    } else if (id.startsWith("abyss_")) {
      minY = -24;
      maxY = 48;
      marginY = 16;
    } else if (id.startsWith("ancient_ruin_")) {
      maxY = 40;
    }
    return new EditableStructureDefinition(
        ResourceLocation.fromNamespaceAndPath("yetrealm", id),
        ResourceLocation.fromNamespaceAndPath("yetrealm", "editable/" + id),
        new EditableStructureBounds(new BlockPos(-radius, minY, -radius), new BlockPos(radius, maxY, radius)),
        new BlockPos(Math.max(8, radius / 3), marginY, Math.max(8, radius / 3)),
        "ancient_command",
        id,
        "template_if_present",
        false,
        List.of());
  }
}
