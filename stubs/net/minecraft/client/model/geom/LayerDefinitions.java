// Stand-in for Minecraft 1.21.1 (net.minecraft.client.model): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import net.minecraft.client.model.ElytraModel;
import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** The layer definitions the model set bakes: the vanilla ones the mod bakes plus every mod registration. */
public final class LayerDefinitions {
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> REGISTERED = new ConcurrentHashMap<>();

    private LayerDefinitions() {}

    /** Adds a (mod) layer definition; the mod-bus RegisterLayerDefinitions event calls this. */
    public static void register(ModelLayerLocation location, Supplier<LayerDefinition> supplier) {
        REGISTERED.put(location, supplier);
    }

    public static boolean isRegistered(ModelLayerLocation location) {
        return REGISTERED.containsKey(location) || vanilla().containsKey(location);
    }

    /**
     * Only these nine vanilla layers exist, unlike the game, which defines every vanilla layer.
     * EntityModelSet.bakeLayer throws for any other vanilla location.
     */
    private static Map<ModelLayerLocation, Supplier<LayerDefinition>> vanilla() {
        Map<ModelLayerLocation, Supplier<LayerDefinition>> map = new HashMap<>();
        map.put(ModelLayers.ZOMBIE, () -> LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64));
        map.put(ModelLayers.PLAYER, () -> LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64));
        map.put(ModelLayers.PLAYER_SLIM, () -> LayerDefinition.create(net.minecraft.client.model.PlayerModel.createMesh(CubeDeformation.NONE, true), 64, 64));
        map.put(ModelLayers.ELYTRA, ElytraModel::createLayer);
        map.put(ModelLayers.TRIDENT, net.minecraft.client.model.TridentModel::createLayer);
        map.put(ModelLayers.SHIELD, net.minecraft.client.model.ShieldModel::createLayer);
        map.put(ModelLayers.HORSE_ARMOR, () -> LayerDefinition.create(HorseModel.createBodyMesh(new CubeDeformation(0.1F)), 64, 64));
        map.put(ModelLayers.ZOMBIE_HORSE, () -> LayerDefinition.create(HorseModel.createBodyMesh(CubeDeformation.NONE), 64, 64));
        map.put(ModelLayers.SKELETON_HORSE, () -> LayerDefinition.create(HorseModel.createBodyMesh(CubeDeformation.NONE), 64, 64));
        return map;
    }

    /** Bakes every known layer. */
    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();
        vanilla().forEach((k, v) -> roots.put(k, v.get()));
        REGISTERED.forEach((k, v) -> roots.put(k, v.get()));
        return roots;
    }
}
