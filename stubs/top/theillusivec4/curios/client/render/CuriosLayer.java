// Stand-in for Curios API 9 (top.theillusivec4.curios): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package top.theillusivec4.curios.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/** The Curios render layer: draws each equipped curio that has a registered renderer. */
public class CuriosLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private final RenderLayerParent<T, M> renderLayerParent;

    public CuriosLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
        this.renderLayerParent = renderer;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int light, T entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        poseStack.pushPose();
        CuriosApi.getCuriosInventory(entity).ifPresent(handler -> handler.getCurios().forEach((id, stacksHandler) -> {
            IDynamicStackHandler stacks = stacksHandler.getStacks();
            IDynamicStackHandler cosmetics = stacksHandler.getCosmeticStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                boolean cosmetic = cosmetics != null && i < cosmetics.getSlots() && !cosmetics.getStackInSlot(i).isEmpty();
                ItemStack stack = cosmetic ? cosmetics.getStackInSlot(i) : stacks.getStackInSlot(i);
                if (stack.isEmpty()) continue;
                SlotContext slotContext = new SlotContext(id, entity, i, cosmetic, true);
                // The normal stack is always drawn and the context's visible flag is always true
                // in this stub, whereas Curios uses the normal stack only when the slot's render
                // toggle is on and passes that toggle as the flag.
                CuriosRendererRegistry.getRenderer(stack.getItem()).ifPresent(renderer -> renderer.render(stack, slotContext, poseStack,
                        renderLayerParent, buffer, light, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch));
            }
        }));
        poseStack.popPose();
    }
}
