// Stand-in for Minecraft 1.21.1 (net.minecraft.client.model): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

/** A model with a head part. */
public interface HeadedModel {
    ModelPart getHead();
}
