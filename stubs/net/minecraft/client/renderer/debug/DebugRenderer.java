// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer.debug;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.AABB;

public class DebugRenderer {
    /** Six faces of the box, four vertices each, into the debug filled box buffer. */
    public static void renderFilledBox(PoseStack poseStack, MultiBufferSource bufferSource, AABB box, float red, float green, float blue, float alpha) {
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.debugFilledBox());
        for (int i = 0; i < 24; i++) {
            double x = (i & 1) == 0 ? box.minX : box.maxX;
            double y = (i & 2) == 0 ? box.minY : box.maxY;
            double z = (i & 4) == 0 ? box.minZ : box.maxZ;
            consumer.addVertex(poseStack.last().pose(), (float) x, (float) y, (float) z).setColor(red, green, blue, alpha);
        }
    }
}
