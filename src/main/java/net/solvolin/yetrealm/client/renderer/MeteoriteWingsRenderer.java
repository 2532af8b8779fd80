/*
 * Renders wing curios by reusing the vanilla elytra model. Each frame it copies the wearer's model
 * properties onto the elytra model, runs its animation setup, and draws it. The texture is either
 * a single fixed one or one picked from a frame list by render age. The public constructors give a
 * static texture, while starflow builds a 24-frame animated variant that shares the same drawing
 * path.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ElytraModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/**
 * 陨石之翼渲染器。
 * 用作饰品渲染的基础，流虹之翼通过提供动画帧纹理复用这套渲染逻辑。
 */
public class MeteoriteWingsRenderer implements ICurioRenderer {
    /** 流虹之翼的动画帧数量。 */
    private static final int STARFLOW_FRAME_COUNT = 24;

    /** 流虹之翼每一帧切换时经过的 tick 数，数值越大动画越慢。 */
    private static final float STARFLOW_FRAME_TIME = 3.0F;

    /**
     * Default texture for the no-argument constructor.
     */
    private static final ResourceLocation METEORITE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/meteorite_wings.png");

    /** 静态纹理，或动画渲染器回退时使用的默认纹理。 */
    private final ResourceLocation texture;

    /** 可选的动画帧列表。 */
    private final ResourceLocation[] animationFrames;

    /** 每一帧动画切换所需的 tick 时长。 */
    private final float animationFrameTime;

    /** 普通鞘翅模型实例，用于渲染双翼模型。 */
    private final ElytraModel<LivingEntity> elytraModel;

    public MeteoriteWingsRenderer() {
        this(METEORITE_TEXTURE);
    }

    public MeteoriteWingsRenderer(ResourceLocation texture) {
        // Static variant: with no frame list, getTexture falls back to the single texture.
        this(texture, null, 1.0F);
    }

    private MeteoriteWingsRenderer(ResourceLocation texture, ResourceLocation[] animationFrames, float animationFrameTime) {
        this.texture = texture;
        this.animationFrames = animationFrames;
        // A frame time below one tick is raised to one, so the division in getTexture never uses
        // zero or a tiny divisor.
        this.animationFrameTime = Math.max(1.0F, animationFrameTime);
        // Baked once per renderer instance from the client's model set, so construction needs the
        // client's entity models to be loaded.
        this.elytraModel = new ElytraModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.ELYTRA));
    }

    /**
     * 流虹之翼渲染器。
     * 会从 textures/entity/starflow_wings/frame_0.png 开始连续读取 24 帧动画纹理。
     */
    public static MeteoriteWingsRenderer starflow() {
        ResourceLocation[] frames = createAnimationFrames("starflow_wings", STARFLOW_FRAME_COUNT);
        // The first frame doubles as the fallback texture.
        return new MeteoriteWingsRenderer(frames[0], frames, STARFLOW_FRAME_TIME);
    }

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(
            ItemStack stack,
            SlotContext slotContext,
            PoseStack poseStack,
            RenderLayerParent<T, M> renderLayerParent,
            MultiBufferSource buffer,
            int light,
            float limbSwing,
            float limbSwingAmount,
            float partialTicks,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {
        // Hidden curio slots draw nothing.
        if (!slotContext.visible()) return;

        LivingEntity entity = slotContext.entity();
        poseStack.pushPose();
        // Shifts the wings slightly along z. The matching popPose at the end keeps this offset
        // from leaking into later rendering.
        poseStack.translate(0.0F, 0.0F, 0.125F);

        // Copying the parent model's properties first means setupAnim starts from the wearer's
        // current model state.
        copyProperties(renderLayerParent.getModel(), this.elytraModel);
        this.elytraModel.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        // Armor cutout without culling, wrapped in the enchantment glint buffer when the stack has
        // foil.
        VertexConsumer consumer = ItemRenderer.getArmorFoilBuffer(
                buffer,
                RenderType.armorCutoutNoCull(getTexture(ageInTicks)),
                stack.hasFoil()
        );
        elytraModel.renderToBuffer(poseStack, consumer, light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }

    /**
     * 根据当前渲染 tick 选择要使用的纹理帧。
     */
    private ResourceLocation getTexture(float ageInTicks) {
        // A null or empty frame list uses the static texture.
        if (this.animationFrames == null || this.animationFrames.length == 0) return this.texture;
        // Age is cut into frame-length steps and wrapped by the frame count. At age 100 with a
        // frame time of 3 the step is 33, and 33 mod 24 picks frame 9, so one starflow cycle lasts
        // 72 ticks.
        int frame = (int) (ageInTicks / this.animationFrameTime) % this.animationFrames.length;
        return this.animationFrames[frame];
    }

    private static ResourceLocation[] createAnimationFrames(String textureDirectory, int frameCount) {
        // Frames are numbered 0 to frameCount - 1 inside the given directory under
        // textures/entity.
        ResourceLocation[] frames = new ResourceLocation[frameCount];
        for (int i = 0; i < frameCount; i++) {
            frames[i] = ResourceLocation.fromNamespaceAndPath(
                    "yetrealm",
                    "textures/entity/" + textureDirectory + "/frame_" + i + ".png"
            );
        }
        return frames;
    }

    /**
     * The parent model's type argument is unknown here, so both models are cast to a LivingEntity
     * model in order to call copyPropertiesTo.
     */
    @SuppressWarnings("unchecked")
    private static void copyProperties(EntityModel<?> source, EntityModel<?> target) {
        ((EntityModel<LivingEntity>) source).copyPropertiesTo((EntityModel<LivingEntity>) target);
    }
}
