/*
 * Fixed ids in the yetrealm namespace for the named editable structures; the class has no
 * instances.
 */
package net.solvolin.yetrealm.worldgen.structure.editable;

import net.minecraft.resources.ResourceLocation;

public final class EditableStructureIds {
  /**
   * This id, ANCIENT_STONE_HOUSE_RUINS and ANCIENT_GENERATED_PORTAL key the catalog's built-in
   * defaults.
   */
  public static final ResourceLocation CAVE_SUPPLY_STATION =
      ResourceLocation.fromNamespaceAndPath("yetrealm", "cave_supply_station");
  public static final ResourceLocation ANCIENT_STONE_HOUSE_RUINS =
      ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_stone_house_ruins");
  public static final ResourceLocation ICE_SNOW_CASTLE =
      ResourceLocation.fromNamespaceAndPath("yetrealm", "ice_snow_castle");
  public static final ResourceLocation ANCIENT_GENERATED_PORTAL =
      ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_generated_portal");

  private EditableStructureIds() {}
}
