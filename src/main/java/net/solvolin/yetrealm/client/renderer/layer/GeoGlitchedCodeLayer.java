/*
 * Draws a glitch effect on GeckoLib entities that EliteMobManager reports as glitched coding mobs.
 * It re-renders the baked model three times as translucent, slightly enlarged shells that swap
 * between vanilla textures. It then draws a ring of six billboarded error strings around the mob.
 * render feeds one shared time value, tickCount plus partialTick, to both helpers, so the shells
 * and the text animate in step. Each helper wraps its transforms in pushPose/popPose, so the
 * caller's pose stack comes back unchanged.
 */
package net.solvolin.yetrealm.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.elite.EliteMobManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Glitched CODING! 专用 GeckoLib 渲染层。
 * <p>
 * Bedrock 模型会被 reRender 成若干透明层，并在周围绘制环形故障文字。
 */
public class GeoGlitchedCodeLayer<T extends LivingEntity & GeoAnimatable> extends GeoRenderLayer<T> {

    /**
     * Indexed with floorMod by the array length, so any non-empty length works; an empty array
     * would make floorMod throw ArithmeticException.
     */
    private static final ResourceLocation[] GLITCH_TEXTURES = {
        ResourceLocation.withDefaultNamespace("textures/entity/zombie/zombie.png"),
        ResourceLocation.withDefaultNamespace("textures/entity/villager/villager.png"),
        ResourceLocation.withDefaultNamespace("textures/block/command_block_side.png")
    };

    /**
     * Eight entries stepped by 3 per ring slot; since 3 and 8 share no factor, the six slots
     * always get six different strings.
     */
    private static final String[] GLITCH_STRINGS = {
        "ERROR 404", "NULL_POINTER", "STACK_OVERFLOW", "OUT_OF_BOUNDS",
        "NaN", "MISSING_TEXTURE", "ACCESS_VIOLATION", "UNDEFINED"
    };

    public GeoGlitchedCodeLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, @Nullable RenderType renderType,
                       MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        // Invisible mobs are skipped too, so the effect cannot give away an invisible glitched
        // mob.
        if (!EliteMobManager.isGlitchedCodingEntity(animatable) || animatable.isInvisible()) {
            return;
        }

        // Ticks plus the fractional partial tick, so motion stays smooth between game ticks.
        float time = animatable.tickCount + partialTick;
        // textureOffset 0..2 picks the texture phase and raises speed and scale per shell; lateral
        // offsets of opposite sign make the shells drift apart. Colors are ARGB tints, with alpha
        // 0x66 (about 40%) for the first two shells and 0x4C (about 30%) for the third.
        renderAfterimage(poseStack, bufferSource, animatable, bakedModel, partialTick, time, 0, 0.050F, 0x66FF547A);
        renderAfterimage(poseStack, bufferSource, animatable, bakedModel, partialTick, time, 1, -0.040F, 0x6647D7FF);
        renderAfterimage(poseStack, bufferSource, animatable, bakedModel, partialTick, time, 2, 0.020F, 0x4CFFFFFF);
        renderCodeRing(poseStack, bufferSource, animatable, time);
    }

    private void renderAfterimage(PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
                                  BakedGeoModel bakedModel, float partialTick, float time, int textureOffset,
                                  float lateralOffset, int color) {
        // lateralOffset is the amplitude, and the frequency rises with textureOffset; the entity
        // id shifts the phase so neighbouring mobs do not move in sync.
        float drift = Mth.sin(time * (0.12F + textureOffset * 0.02F) + animatable.getId() * 0.7F) * lateralOffset;
        float bob = Mth.cos(time * (0.18F + textureOffset * 0.03F) + animatable.getId()) * 0.04F;
        // Gives 1.01, 1.03 and 1.05, so each shell sits just outside the base model and the shells
        // do not overlap. The y axis gets an extra 0.01 per offset, giving 1.01, 1.04 and 1.07.
        float scale = 1.010F + textureOffset * 0.020F;
        // Example: tickCount 10, id 3, offset 1 gives 10/4=2, then 2+3+1=6, and 6 mod 3 = 0, which
        // is the zombie texture. The texture changes every 4 ticks.
        ResourceLocation texture = GLITCH_TEXTURES[
            Math.floorMod(animatable.tickCount / 4 + animatable.getId() + textureOffset, GLITCH_TEXTURES.length)
        ];

        poseStack.pushPose();
        // z moves opposite to x at 0.55 of its size, so the drift runs on a diagonal.
        poseStack.translate(drift, bob, -drift * 0.55F);
        poseStack.scale(scale, scale + 0.010F * textureOffset, scale);
        RenderType layerType = RenderType.entityTranslucent(texture);
        // 0x00F000F0 is full block and sky light, so the shells draw full-bright whatever
        // packedLight says.
        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, layerType,
            bufferSource.getBuffer(layerType), partialTick, 0x00F000F0, OverlayTexture.NO_OVERLAY, color);
        poseStack.popPose();
    }

    private void renderCodeRing(PoseStack poseStack, MultiBufferSource bufferSource, T animatable, float time) {
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        // The minimum width and height keep the ring readable on small mobs. Example: width 0.6 is
        // raised to 0.7, so radius = 0.7*0.78+0.35 = 0.896 blocks.
        float width = Math.max(0.7F, animatable.getBbWidth());
        float height = Math.max(1.0F, animatable.getBbHeight());
        float radius = width * 0.78F + 0.35F;

        for (int i = 0; i < 6; i++) {
            String text = GLITCH_STRINGS[Math.floorMod(animatable.getId() + i * 3, GLITCH_STRINGS.length)];
            // Even slots turn one way and odd slots the other, at 0.065 rad per tick; the 2π·i/6
            // term spaces the six slots 60° apart.
            float angle = time * 0.065F * (i % 2 == 0 ? 1.0F : -1.0F) + (Mth.TWO_PI * i / 6.0F);
            // i%3 puts the slots at 25%, 35% or 45% of the height, with a ±0.06 wobble on top.
            float y = height * (0.25F + 0.10F * (i % 3)) + Mth.sin(time * 0.09F + i) * 0.06F;
            int color = i % 2 == 0 ? 0xE255F0FF : 0xE2FF4A71;

            poseStack.pushPose();
            poseStack.translate(Mth.sin(angle) * radius, y, Mth.cos(angle) * radius);
            // Turning by the camera orientation keeps each label facing the viewer.
            poseStack.mulPose(minecraft.getEntityRenderDispatcher().cameraOrientation());
            float scale = 0.024F + (i % 2) * 0.003F;
            // Negative x and y scale flips font space so the glyphs read upright and unmirrored;
            // odd slots draw slightly larger, at 0.027 against 0.024.
            poseStack.scale(-scale, -scale, scale);
            Matrix4f matrix = poseStack.last().pose();
            // Shifting left by half the text width centers the label on its ring point.
            float x = -font.width(text) / 2.0F;
            // SEE_THROUGH lets the text show through blocks; the background color is 0, and the
            // light is full-bright.
            font.drawInBatch(text, x, 0.0F, color, false, matrix, bufferSource,
                Font.DisplayMode.SEE_THROUGH, 0, 0x00F000F0);
            poseStack.popPose();
        }
    }
}
