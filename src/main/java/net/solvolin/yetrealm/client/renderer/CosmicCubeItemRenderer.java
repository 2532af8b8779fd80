/*
 * Item renderer for the cosmic cube that reuses CosmicCubeRenderHelper. It places the cube
 * according to the display context, scales it to 0.78, and animates it from the client level's
 * tick count. When no level is loaded, it uses wall-clock time instead.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class CosmicCubeItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Used only in the GUI context, where it shifts the cube sideways by 0.12.
     */
    private static final float GUI_CENTER_OFFSET_X = 0.12F;

    public CosmicCubeItemRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityModelSet entityModelSet) {
        super(blockEntityRenderDispatcher, entityModelSet);
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        float time = currentFrameTick();
        poseStack.pushPose();
        // In third-person hands the origin moves to the middle of the unit item space. Every other
        // context gets a 0.14 lift, plus the GUI shift in x.
        if (isThirdPersonHand(displayContext)) {
            poseStack.translate(0.5F, 0.5F, 0.5F);
        } else {
            float xOffset = displayContext == ItemDisplayContext.GUI ? GUI_CENTER_OFFSET_X : 0.0F;
            poseStack.translate(xOffset, 0.14F, 0.0F);
        }
        // The scale comes after the translation, so the offsets above are in unscaled item-space
        // units.
        poseStack.scale(0.78F, 0.78F, 0.78F);
        CosmicCubeRenderHelper.renderCentered(poseStack, buffer, time, packedLight);
        poseStack.popPose();
    }

    private static boolean isThirdPersonHand(ItemDisplayContext displayContext) {
        return displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
    }

    private static float currentFrameTick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null) {
            // A tick is 50 ms. The wall-clock remainder supplies the fraction inside the current
            // tick; for example, 1234 ms gives 34/50 = 0.68. The tick count is wrapped at one day so
            // the float keeps that fraction.
            return Math.floorMod(minecraft.level.getGameTime(), 24000L) + (Util.getMillis() % 50L) / 50.0F;
        }
        // With no level loaded, for example on the title screen, wall-clock milliseconds are
        // converted to ticks so the animation keeps moving.
        return Util.getMillis() / 50.0F;
    }
}
