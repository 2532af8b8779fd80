// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.model.geom;

/** The baked entity model layers. */
public class EntityModelSet {
    private java.util.Map<ModelLayerLocation, net.minecraft.client.model.geom.builders.LayerDefinition> roots = java.util.Map.of();

    public EntityModelSet() { reload(); }

    /** Re-reads the layer definitions (as a resource reload does). */
    public void reload() { this.roots = LayerDefinitions.createRoots(); }

    /** Bakes a fresh ModelPart tree for the layer. */
    public ModelPart bakeLayer(ModelLayerLocation location) {
        net.minecraft.client.model.geom.builders.LayerDefinition definition = roots.get(location);
        if (definition == null) {
            reload();
            definition = roots.get(location);
        }
        if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
        return definition.bakeRoot();
    }
}
