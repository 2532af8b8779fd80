// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws held items; the stand-in records each item it is asked to draw. */
public class ItemInHandRenderer {
    /** One held item drawn. */
    public record Drawn(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand) {}

    public final List<Drawn> drawn = new ArrayList<>();

    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (!stack.isEmpty()) drawn.add(new Drawn(entity, stack, displayContext, leftHand));
    }
}
