/*
 * Immutable description of one editable structure: its ids, bounds as offsets around an anchor, an
 * edit margin, a Y-resolver key, a fallback id, a natural-template policy, a fixed-core flag and
 * its region markers. The compact constructor normalizes missing values, and the with-methods
 * return copies that pass through it again.
 */
package net.solvolin.yetrealm.worldgen.structure.editable;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public record EditableStructureDefinition(
    ResourceLocation structureId,
    ResourceLocation templateId,
    EditableStructureBounds bounds,
    BlockPos editMargin,
    String anchorYResolver,
    String fallbackId,
    String naturalTemplatePolicy,
    boolean fixedCore,
    List<EditableStructureRegionMarker> regionMarkers) {

  public EditableStructureDefinition {
    // Null or blank falls back to the structure path, e.g. yetrealm:sky_island gives "sky_island".
    fallbackId = fallbackId == null || fallbackId.isBlank() ? structureId.getPath() : fallbackId;
    naturalTemplatePolicy = naturalTemplatePolicy == null || naturalTemplatePolicy.isBlank()
        ? "template_if_present"
        : naturalTemplatePolicy;
    // Markers are sorted by COLOR_ORDER into an unmodifiable list, so every instance, including
    // those from withRegionMarkers, keeps that order.
    regionMarkers = regionMarkers == null
        ? List.of()
        : regionMarkers.stream().sorted(EditableStructureRegionMarker.COLOR_ORDER).toList();
  }

  /**
   * Shorter form that fixes the policy to "template_if_present" and fixedCore to false.
   */
  public EditableStructureDefinition(
      ResourceLocation structureId,
      ResourceLocation templateId,
      EditableStructureBounds bounds,
      BlockPos editMargin,
      String anchorYResolver,
      String legacyFallback,
      List<EditableStructureRegionMarker> regionMarkers) {
    this(structureId, templateId, bounds, editMargin, anchorYResolver, legacyFallback, "template_if_present", false, regionMarkers);
  }

  public String legacyFallback() {
    return fallbackId;
  }

  /**
   * Any other policy string, including an unrecognized one, allows natural templates.
   */
  public boolean allowsNaturalTemplates() {
    return !"command_only".equals(naturalTemplatePolicy) && !"never".equals(naturalTemplatePolicy);
  }

  public BoundingBox resolveBounds(BlockPos anchor) {
    return bounds.resolve(anchor);
  }

  /**
   * Applies editMargin to the bounds through expand, then resolves the result at the anchor.
   */
  public BoundingBox resolveEditEnvelope(BlockPos anchor) {
    return bounds.expand(editMargin).resolve(anchor);
  }

  public EditableStructureDefinition withBounds(EditableStructureBounds updatedBounds) {
    return new EditableStructureDefinition(
        structureId,
        templateId,
        updatedBounds,
        editMargin,
        anchorYResolver,
        fallbackId,
        naturalTemplatePolicy,
        fixedCore,
        regionMarkers);
  }

  public EditableStructureDefinition withRegionMarkers(List<EditableStructureRegionMarker> updatedRegionMarkers) {
    return new EditableStructureDefinition(
        structureId,
        templateId,
        bounds,
        editMargin,
        anchorYResolver,
        fallbackId,
        naturalTemplatePolicy,
        fixedCore,
        updatedRegionMarkers);
  }
}
