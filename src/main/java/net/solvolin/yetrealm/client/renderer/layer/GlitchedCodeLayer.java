/*
 * Overlays a glitch effect on vanilla EntityModel mobs that EliteMobManager flags as glitched
 * coding mobs. It redraws the parent model three times with translucent, swapped vanilla textures,
 * each shell offset and slightly enlarged. It then draws six camera-facing error strings circling
 * the mob. A single time value, ticks plus partialTick, drives both steps, so they stay in phase.
 * Every transform is bracketed by pushPose/popPose, so the parent renderer's matrices are left as
 * they were.
 */
package net.solvolin.yetrealm.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.elite.EliteMobManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;

/**
 * Glitched CODING! 特效渲染层 —— 在原模型上叠加错位贴图残影与环形故障代码文字。
 */
public class GlitchedCodeLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    /** 残影贴图 —— 每 4 tick 切换 */
    private static final ResourceLocation[] GLITCH_TEXTURES = {
        ResourceLocation.withDefaultNamespace("textures/entity/zombie/zombie.png"),
        ResourceLocation.withDefaultNamespace("textures/entity/villager/villager.png"),
        ResourceLocation.withDefaultNamespace("textures/block/command_block_side.png")
    };

    /** 故障代码字符串 —— 显示在生物周围的环形文字 */
    private static final String[] GLITCH_STRINGS = {
        "ERROR 404", "NULL_POINTER", "STACK_OVERFLOW", "OUT_OF_BOUNDS",
        "NaN", "MISSING_TEXTURE", "ACCESS_VIOLATION", "UNDEFINED"
    };

    public GlitchedCodeLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        // Non-glitched mobs return at once. Invisible ones do too, so no shell or text outlines a
        // hidden mob.
        if (!EliteMobManager.isGlitchedCodingEntity(entity) || entity.isInvisible()) {
            return;
        }

        float time = entity.tickCount + partialTick;
        // Three shells with textureOffset 0, 1 and 2; opposite-signed lateral offsets separate
        // them. The tints are ARGB with alpha 0x66 or 0x4C, so each shell stays faint.
        renderAfterimage(poseStack, bufferSource, entity, time, 0, 0.050F, 0x66FF547A);
        renderAfterimage(poseStack, bufferSource, entity, time, 1, -0.040F, 0x6647D7FF);
        renderAfterimage(poseStack, bufferSource, entity, time, 2, 0.020F, 0x4CFFFFFF);
        renderCodeRing(poseStack, bufferSource, entity, time);
    }

    private void renderAfterimage(PoseStack poseStack, MultiBufferSource bufferSource, T entity,
                                  float time, int textureOffset, float lateralOffset, int color) {
        // Reuses the parent model in its current pose rather than building a new one, so the
        // shells follow the mob's animation.
        M model = getParentModel();
        // The sine amplitude is lateralOffset, higher offsets oscillate faster, and the entity id
        // desyncs mobs.
        float drift = Mth.sin(time * (0.12F + textureOffset * 0.02F) + entity.getId() * 0.7F) * lateralOffset;
        float bob = Mth.cos(time * (0.18F + textureOffset * 0.03F) + entity.getId()) * 0.04F;
        // Scales of 1.01, 1.03 and 1.05 push each shell just outside the one below; height grows
        // by a further 0.01 per offset.
        float scale = 1.010F + textureOffset * 0.020F;
        // Changes every 4 ticks. Example: tickCount 9, id 7, offset 2 gives 2+7+2=11, and 11 mod 3
        // = 2, which is the command block texture.
        ResourceLocation texture = GLITCH_TEXTURES[
            Math.floorMod(entity.tickCount / 4 + entity.getId() + textureOffset, GLITCH_TEXTURES.length)
        ];

        poseStack.pushPose();
        poseStack.translate(drift, bob, -drift * 0.55F);
        poseStack.scale(scale, scale + 0.010F * textureOffset, scale);
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucent(texture));
        // Full-bright light (0x00F000F0) and no hurt overlay; color carries the shell's tint and
        // alpha.
        model.renderToBuffer(poseStack, consumer, 0x00F000F0, OverlayTexture.NO_OVERLAY, color);
        poseStack.popPose();
    }

    private void renderCodeRing(PoseStack poseStack, MultiBufferSource bufferSource, T entity, float time) {
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        // Floors of 0.7 wide and 1.0 tall keep the ring clear of tiny mobs; a width of 1.0 gives
        // radius 1.13.
        float width = Math.max(0.7F, entity.getBbWidth());
        float height = Math.max(1.0F, entity.getBbHeight());
        float radius = width * 0.78F + 0.35F;

        // Six labels, with alternating direction and color by parity of i.
        for (int i = 0; i < 6; i++) {
            String text = GLITCH_STRINGS[Math.floorMod(entity.getId() + i * 3, GLITCH_STRINGS.length)];
            float angle = time * 0.065F * (i % 2 == 0 ? 1.0F : -1.0F) + (Mth.TWO_PI * i / 6.0F);
            // Three height bands, 25%, 35% and 45% of the height, each bobbing by up to 0.06
            // blocks.
            float y = height * (0.25F + 0.10F * (i % 3)) + Mth.sin(time * 0.09F + i) * 0.06F;
            int color = i % 2 == 0 ? 0xE255F0FF : 0xE2FF4A71;

            poseStack.pushPose();
            poseStack.translate(Mth.sin(angle) * radius, y, Mth.cos(angle) * radius);
            // Billboards the label toward the camera before scaling.
            poseStack.mulPose(minecraft.getEntityRenderDispatcher().cameraOrientation());
            float scale = 0.024F + (i % 2) * 0.003F;
            // Flipping x and y converts the font's y-down pixel space into world space without
            // mirroring.
            poseStack.scale(-scale, -scale, scale);
            Matrix4f matrix = poseStack.last().pose();
            float x = -font.width(text) / 2.0F;
            // Drawn see-through with no background, at full brightness.
            font.drawInBatch(text, x, 0.0F, color, false, matrix, bufferSource,
                Font.DisplayMode.SEE_THROUGH, 0, 0x00F000F0);
            poseStack.popPose();
        }
    }
}
