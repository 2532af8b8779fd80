// Stand-in for GeckoLib 4.5 (software.bernie.geckolib): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.event.GeoRenderEvent;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.Color;

/**
 * Draws a GeckoLib entity: posts GeoRenderEvent.Entity.Pre, bakes the model's geo file, plays the
 * controllers' animations onto its bones, poses them and draws their boxes (each tracked bone's
 * world position is filled in), runs the layers, posts Post.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected final GeoModel<T> model;
    protected T animatable;
    protected float scaleWidth = 1.0F;
    protected float scaleHeight = 1.0F;

    public GeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
        super(renderManager);
        this.model = model;
    }

    /** Uses the default file layout geo/<id>.geo.json, textures/entity/<id>.png, animations/<id>.animation.json. */
    public GeoEntityRenderer(EntityRendererProvider.Context renderManager, EntityType<? extends T> entityType) {
        this(renderManager, new DefaultedModel<>(BuiltInRegistries.ENTITY_TYPE.getKey(entityType)));
    }

    @Override
    public GeoModel<T> getGeoModel() { return model; }

    @Override
    public T getAnimatable() { return animatable; }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() { return renderLayers; }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    public GeoEntityRenderer<T> withScale(float scale) { return withScale(scale, scale); }

    public GeoEntityRenderer<T> withScale(float scaleWidth, float scaleHeight) {
        this.scaleWidth = scaleWidth;
        this.scaleHeight = scaleHeight;
        return this;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) { return model.getTextureResource(animatable); }

    public RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.entityCutoutNoCull(texture);
    }

    public Color getRenderColor(T animatable, float partialTick, int packedLight) { return Color.WHITE; }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        this.animatable = entity;
        if (NeoForge.EVENT_BUS.post(new GeoRenderEvent.Entity.Pre(this, poseStack, bufferSource, partialTick, packedLight)).isCanceled()) return;
        BakedGeoModel bakedModel = model.getBakedModel(model.getModelResource(entity));
        RenderType renderType = getRenderType(entity, getTextureLocation(entity), bufferSource, partialTick);
        VertexConsumer buffer = renderType == null ? null : bufferSource.getBuffer(renderType);
        int colour = getRenderColor(entity, partialTick, packedLight).argbInt();
        // The red hurt overlay depends only on hurtTime in this stub. GeckoLib also applies it
        // while deathTime is above zero.
        int overlay = entity instanceof LivingEntity living && living.hurtTime > 0 ? OverlayTexture.pack(0, 3) : OverlayTexture.NO_OVERLAY;
        poseStack.pushPose();
        actuallyRender(poseStack, entity, bakedModel, renderType, bufferSource, buffer, false, partialTick, packedLight, overlay, colour);
        // Layers only get render here. GeckoLib also calls each layer's preRender before it draws
        // the model.
        for (GeoRenderLayer<T> layer : renderLayers) {
            layer.render(poseStack, entity, bakedModel, renderType, bufferSource, buffer, partialTick, packedLight, overlay);
        }
        poseStack.popPose();
        NeoForge.EVENT_BUS.post(new GeoRenderEvent.Entity.Post(this, poseStack, bufferSource, partialTick, packedLight));
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();
        float bodyYaw = animatable instanceof LivingEntity living ? Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot) : Mth.rotLerp(partialTick, animatable.yRotO, animatable.getYRot());
        float ageInTicks = animatable.tickCount + partialTick;
        applyRotations(animatable, poseStack, ageInTicks, bodyYaw, partialTick, 1.0F);
        poseStack.scale(scaleWidth, scaleHeight, scaleWidth);
        if (!isReRender) {
            // Limb swing, limb swing amount and the moving flag are fixed at 0, 0 and false here,
            // and sitting is always false. GeckoLib takes these from the entity's walk animation
            // and riding state.
            AnimationState<T> state = new AnimationState<>(animatable, 0.0F, 0.0F, partialTick, false);
            float headYaw = animatable instanceof LivingEntity living ? Mth.rotLerp(partialTick, living.yHeadRotO, living.yHeadRot) - bodyYaw : 0.0F;
            boolean child = animatable instanceof LivingEntity living && living.isBaby();
            state.setData(software.bernie.geckolib.constant.DataTickets.ENTITY_MODEL_DATA,
                    new software.bernie.geckolib.model.data.EntityModelData(false, child, headYaw, Mth.lerp(partialTick, animatable.xRotO, animatable.getXRot())));
            this.model.handleAnimations(animatable, animatable.getId(), state);
        }
        if (buffer != null) {
            for (GeoBone bone : model.topLevelBones()) renderRecursively(poseStack, bone, buffer, packedLight, packedOverlay, colour);
        }
        poseStack.popPose();
    }

    /** Places the bone (offset, then turned about its pivot), records its pivot's world position if tracked, and draws its boxes. */
    protected void renderRecursively(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight, int packedOverlay, int colour) {
        if (bone.isHidden()) return;
        poseStack.pushPose();
        // This stub never applies bone scale, unlike GeckoLib, which scales each bone as it poses
        // it.
        poseStack.translate(bone.getPosX() / 16.0F, bone.getPosY() / 16.0F, bone.getPosZ() / 16.0F);
        poseStack.translate(bone.getPivotX() / 16.0F, bone.getPivotY() / 16.0F, bone.getPivotZ() / 16.0F);
        poseStack.mulPose(Axis.ZP.rotation(bone.getRotZ()));
        poseStack.mulPose(Axis.YP.rotation(bone.getRotY()));
        poseStack.mulPose(Axis.XP.rotation(bone.getRotX()));
        Matrix4f pose = poseStack.last().pose();
        if (bone.isTrackingMatrices()) {
            Vector3f world = pose.transformPosition(0.0F, 0.0F, 0.0F, new Vector3f());
            Entity entity = animatable;
            bone.setWorldPosition(world.x() + (entity == null ? 0 : entity.getX()), world.y() + (entity == null ? 0 : entity.getY()), world.z() + (entity == null ? 0 : entity.getZ()));
        }
        poseStack.translate(-bone.getPivotX() / 16.0F, -bone.getPivotY() / 16.0F, -bone.getPivotZ() / 16.0F);
        for (net.minecraft.client.model.geom.ModelPart.Cube cube : bone.getCubes()) cube.compile(poseStack.last(), buffer, packedLight, packedOverlay, colour);
        for (GeoBone child : bone.getChildBones()) renderRecursively(poseStack, child, buffer, packedLight, packedOverlay, colour);
        poseStack.popPose();
    }

    /**
     * This stub applies only body yaw and the death fall. GeckoLib also applies the shaking,
     * sleeping and spin-attack rotations.
     */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - rotationYaw));
        if (animatable instanceof LivingEntity living && living.deathTime > 0) {
            float fall = Math.min(1.0F, Mth.sqrt((living.deathTime + partialTick - 1.0F) / 20.0F * 1.6F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(fall * 90.0F));
        }
    }

    /** The model GeckoLib derives from an entity id. */
    private static final class DefaultedModel<T extends GeoAnimatable> extends GeoModel<T> {
        private final ResourceLocation id;

        DefaultedModel(ResourceLocation id) { this.id = id; }

        /**
         * The model and animation paths here leave out the entity folder that GeckoLib's defaulted
         * entity model puts after geo/ and animations/.
         */
        @Override
        public ResourceLocation getModelResource(T animatable) { return id.withPrefix("geo/").withSuffix(".geo.json"); }

        @Override
        public ResourceLocation getTextureResource(T animatable) { return id.withPrefix("textures/entity/").withSuffix(".png"); }

        @Override
        public ResourceLocation getAnimationResource(T animatable) { return id.withPrefix("animations/").withSuffix(".animation.json"); }
    }
}
