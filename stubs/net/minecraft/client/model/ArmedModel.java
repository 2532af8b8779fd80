// Stand-in for Minecraft 1.21.1 (net.minecraft.client.model): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.HumanoidArm;

/** A model with hands that items are drawn in. */
public interface ArmedModel {
    void translateToHand(HumanoidArm side, PoseStack poseStack);
}
