// Stand-in for Minecraft 1.21.1 (net.minecraft.client.model): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

/** One box of a part: origin, size, growth, texture offset and mirroring. */
public record CubeDefinition(float originX, float originY, float originZ, float dimX, float dimY, float dimZ,
                             CubeDeformation grow, int texU, int texV, boolean mirror) {
    public ModelPart.Cube bake() {
        return new ModelPart.Cube(texU, texV,
                originX - grow.growX, originY - grow.growY, originZ - grow.growZ,
                dimX + 2 * grow.growX, dimY + 2 * grow.growY, dimZ + 2 * grow.growZ, mirror);
    }
}
