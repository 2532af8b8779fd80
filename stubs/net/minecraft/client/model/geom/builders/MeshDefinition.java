// Stand-in for Minecraft 1.21.1 (net.minecraft.client.model): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.PartPose;

/** The root part of a model mesh. */
public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(java.util.List.of(), PartPose.ZERO);

    public PartDefinition getRoot() { return root; }
}
