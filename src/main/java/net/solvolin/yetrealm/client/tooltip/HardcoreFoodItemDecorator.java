/*
 * Draws an overlay on food item icons whose diminishing-return state is active for the local
 * player. It reads the stack's multiplier and remaining time from HardcoreFoodDiminishingReturns,
 * then maps the lost fraction onto one of five 16-pixel frames in a horizontal strip texture. The
 * chosen frame is blitted at the slot offset. render returns false on every path.
 */
package net.solvolin.yetrealm.client.tooltip;

import com.mojang.blaze3d.systems.RenderSystem;

import net.solvolin.yetrealm.food.HardcoreFoodDiminishingReturns;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.IItemDecorator;

public enum HardcoreFoodItemDecorator implements IItemDecorator {
    INSTANCE;

    private static final ResourceLocation OVERLAY_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/gui/food_diminishing_return_overlay.png");
    private static final int FRAME_SIZE = 16;
    private static final int FRAME_COUNT = 5;
    /**
     * The strip is 80 by 16 pixels, with frames laid side by side.
     */
    private static final int TEXTURE_WIDTH = FRAME_SIZE * FRAME_COUNT;
    private static final int TEXTURE_HEIGHT = FRAME_SIZE;

    @Override
    public boolean render(GuiGraphics guiGraphics, Font font, ItemStack stack, int xOffset, int yOffset) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || stack.isEmpty() || stack.getFoodProperties(player) == null) {
            return false;
        }

        HardcoreFoodDiminishingReturns.FoodReturnState returnState =
                HardcoreFoodDiminishingReturns.getReturnState(player, stack);
        float returnLoss = 1.0F - returnState.multiplier();
        // A loss of at most 0.001, or a timer that has expired, draws nothing.
        if (returnLoss <= 0.001F || returnState.remainingTicks(player.level().getGameTime()) <= 0L) {
            return false;
        }

        // A multiplier of 0.55 gives a loss of 0.45, ceil(2.25) = 3, so frame 2 at u = 32. Any
        // loss above the threshold gets at least frame 0, and a full loss gets frame 4.
        int frame = Mth.clamp(Mth.ceil(returnLoss * FRAME_COUNT), 1, FRAME_COUNT) - 1;

        // Blending lets the overlay's transparency show the item beneath, and depth testing is
        // disabled so it is not hidden behind the item model. Both settings are restored after the
        // blit.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        guiGraphics.blit(
                OVERLAY_TEXTURE,
                xOffset,
                yOffset,
                frame * FRAME_SIZE,
                0.0F,
                FRAME_SIZE,
                FRAME_SIZE,
                TEXTURE_WIDTH,
                TEXTURE_HEIGHT
        );
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        return false;
    }
}
