// Stand-in for Minecraft 1.21.1 (net.minecraft.client.model): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** Vanilla model layer names the mod bakes. */
public final class ModelLayers {
    public static final ModelLayerLocation ZOMBIE = main("zombie");
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");
    public static final ModelLayerLocation ELYTRA = main("elytra");
    public static final ModelLayerLocation ZOMBIE_HORSE = main("zombie_horse");
    public static final ModelLayerLocation SKELETON_HORSE = main("skeleton_horse");
    public static final ModelLayerLocation TRIDENT = main("trident");
    public static final ModelLayerLocation SHIELD = main("shield");
    public static final ModelLayerLocation HORSE_ARMOR = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("horse"), "armor");

    private ModelLayers() {}

    private static ModelLayerLocation main(String name) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(name), "main");
    }
}
