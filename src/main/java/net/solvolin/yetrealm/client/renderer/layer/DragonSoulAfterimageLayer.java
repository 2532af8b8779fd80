/*
 * Draws two translucent, pulsing shells around a player while DragonSoulClientVisuals reports the
 * effect active, by re-rendering the parent model and the renderer's other layers into private
 * buffers. render computes a per-player pulse phase and calls renderPulseShell twice, inner shell
 * first and then outer. Each call scales the pose about a point at 55% of the player's height and
 * routes all geometry through a SampledMultiBufferSource. That source rewrites every requested
 * render type to an entityNoOutline type on the same texture, which it finds by reflection, and
 * tints each vertex with the shell colour before flush draws the buffers. A thread-local flag
 * makes any render of this layer return at once while sampling is running on that thread.
 */
package net.solvolin.yetrealm.client.renderer.layer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.solvolin.yetrealm.client.DragonSoulClientVisuals;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DragonSoulAfterimageLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    /**
     * Length of one pulse in ticks: render divides tick time by it, so cycle wraps from just under
     * 1 back to 0 once every period.
     */
    private static final float PULSE_PERIOD = 9.52381F;
    /**
     * Extra scale at full expansion: the inner shell grows from 1.015 to 1.155 and the outer
     * shell, using OUTER_PULSE_SCALE, from 1.04 to 1.29.
     */
    private static final float INNER_PULSE_SCALE = 0.14F;
    private static final float OUTER_PULSE_SCALE = 0.25F;
    /**
     * ARGB tints; the top byte is the starting alpha that scaleAlpha reduces each frame and that
     * SampledVertexConsumer multiplies into every vertex.
     */
    private static final int INNER_PULSE_COLOR = 0x70FFF2D4;
    private static final int OUTER_PULSE_COLOR = 0x5CBEE9FF;

    /**
     * True only while renderPulseShell is replaying layers into a sampled buffer; being per
     * thread, a shell on one thread never suppresses rendering on another.
     */
    private static final ThreadLocal<Boolean> SAMPLING_ENTITY_LAYERS = ThreadLocal.withInitial(() -> false);
    /**
     * Reflected handles are resolved once when the class loads, and each is null if its lookup
     * failed; the code then falls back to sampling no extra layers, or to discarding geometry
     * whose texture cannot be read.
     */
    private static final Field LIVING_RENDERER_LAYERS = findLivingRendererLayersField();
    private static final Field RENDER_TYPE_STATE = findRenderTypeStateField();
    private static final Field COMPOSITE_STATE_TEXTURE = findCompositeStateTextureField();
    private static final Method CUTOUT_TEXTURE = findCutoutTextureMethod();

    /**
     * Kept so getSampledLayers can reach the renderer's full layer list by reflection.
     */
    private final RenderLayerParent<T, M> renderer;

    public DragonSoulAfterimageLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
        this.renderer = renderer;
    }

    @Override
    public void render(
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        T entity,
        float limbSwing,
        float limbSwingAmount,
        float partialTick,
        float ageInTicks,
        float netHeadYaw,
        float headPitch
    ) {
        // Returns while any shell on this thread is being sampled, so a sampled layer that leads
        // back into this layer cannot start a nested shell.
        if (SAMPLING_ENTITY_LAYERS.get() != null && SAMPLING_ENTITY_LAYERS.get()) {
            return;
        }

        if (!(entity instanceof Player player) || !DragonSoulClientVisuals.isDragonSoulActive(player)) {
            return;
        }

        float time = player.tickCount + partialTick;
        float pivotY = player.getBbHeight() * 0.55F;
        // Phase in [0,1); the id term offsets each player, e.g. id 10 adds 1.73, whose fractional
        // part 0.73 shifts that player's pulse by almost three quarters of a cycle.
        float cycle = Mth.frac((time / PULSE_PERIOD) + player.getId() * 0.173F);
        // Eased expansion: cycle 0.25 gives 0.15625 and cycle 0.5 gives 0.5.
        float expansion = smoothStep(cycle);
        float alphaFactor = smoothAlpha(cycle);

        // Inner shell: at expansion 0.5 it is scaled 1.085 horizontally and 1.085 + 0.045 = 1.13
        // vertically.
        renderPulseShell(
            poseStack,
            entity,
            limbSwing,
            limbSwingAmount,
            partialTick,
            ageInTicks,
            netHeadYaw,
            headPitch,
            pivotY,
            1.015F + INNER_PULSE_SCALE * expansion,
            0.026F + 0.038F * expansion,
            scaleAlpha(INNER_PULSE_COLOR, alphaFactor)
        );
        // The outer shell is drawn after the inner one, is wider and more stretched, and has its
        // alpha scaled by a further 0.92.
        renderPulseShell(
            poseStack,
            entity,
            limbSwing,
            limbSwingAmount,
            partialTick,
            ageInTicks,
            netHeadYaw,
            headPitch,
            pivotY,
            1.04F + OUTER_PULSE_SCALE * expansion,
            0.044F + 0.056F * expansion,
            scaleAlpha(OUTER_PULSE_COLOR, alphaFactor * 0.92F)
        );
    }

    /**
     * Draws one shell by scaling the pose about pivotY, then rendering the parent model and every
     * eligible layer into a fresh SampledMultiBufferSource, which is drawn or discarded at the
     * end.
     */
    private void renderPulseShell(
        PoseStack poseStack,
        T entity,
        float limbSwing,
        float limbSwingAmount,
        float partialTick,
        float ageInTicks,
        float netHeadYaw,
        float headPitch,
        float pivotY,
        float scale,
        float verticalStretch,
        int color
    ) {
        // Skips shells whose alpha is 3 or less; near the ends of a cycle alphaFactor is so small
        // that, e.g., 112 * 0.02 rounds to 2.
        if ((color >>> 24) <= 3) {
            return;
        }

        // Translating up, scaling and translating back scales about the point pivotY above the
        // entity origin rather than about its feet, so the shell grows outward from the body's
        // middle in both directions.
        poseStack.pushPose();
        poseStack.translate(0.0F, pivotY, 0.0F);
        poseStack.scale(scale, scale + verticalStretch, scale);
        poseStack.translate(0.0F, -pivotY, 0.0F);

        // A fresh source per shell means each shell's buffers carry only its own colour, and flush
        // or close below frees them.
        SampledMultiBufferSource sampledBuffer = new SampledMultiBufferSource(color);
        // Must be set before the layers run, so that any DragonSoulAfterimageLayer reached during
        // sampling returns early.
        SAMPLING_ENTITY_LAYERS.set(true);
        boolean rendered = false;
        try {
            // The base model goes to the entity's own texture at full-bright light with a white
            // colour, so the only tint is the one SampledVertexConsumer applies.
            VertexConsumer consumer = sampledBuffer.getTexturedBuffer(getTextureLocation(entity));
            getParentModel().renderToBuffer(poseStack, consumer, 0xF000F0, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);

            // Other layers get the sampled source instead of the real one, so whatever render
            // types they ask for are redirected into this shell's tinted buffers.
            for (RenderLayer<T, M> layer : getSampledLayers()) {
                if (shouldSampleLayer(layer)) {
                    layer.render(
                        poseStack,
                        sampledBuffer,
                        0xF000F0,
                        entity,
                        limbSwing,
                        limbSwingAmount,
                        partialTick,
                        ageInTicks,
                        netHeadYaw,
                        headPitch
                    );
                }
            }

            rendered = true;
        } finally {
            SAMPLING_ENTITY_LAYERS.set(false);
            if (rendered) {
                sampledBuffer.flush();
            } else {
                sampledBuffer.close();
            }
        }
        poseStack.popPose();
    }

    /**
     * Leaves out this layer and the three overlay layer types of this package, so shells copy only
     * the model and the remaining layers.
     */
    private boolean shouldSampleLayer(RenderLayer<T, M> layer) {
        return layer != this
            && !(layer instanceof DragonSoulAfterimageLayer)
            && !(layer instanceof EliteEnergySwirlLayer)
            && !(layer instanceof GlitchedCodeLayer);
    }

    /**
     * Reads the renderer's layer list by reflection and returns an empty list if the renderer is
     * not a LivingEntityRenderer, the field was not found or access fails; in that case only the
     * base model is sampled.
     */
    private List<RenderLayer<T, M>> getSampledLayers() {
        if (!(renderer instanceof LivingEntityRenderer<?, ?> livingRenderer) || LIVING_RENDERER_LAYERS == null) {
            return List.of();
        }

        try {
            @SuppressWarnings("unchecked")
            List<RenderLayer<T, M>> layers = (List<RenderLayer<T, M>>) LIVING_RENDERER_LAYERS.get(livingRenderer);
            return layers;
        } catch (IllegalAccessException exception) {
            return List.of();
        }
    }

    /**
     * Multiplies only the alpha byte and keeps RGB, e.g. 0x70 (112) with factor 0.5 gives 56
     * (0x38); the clamp keeps factors above 1 from spilling past one byte.
     */
    private static int scaleAlpha(int color, float alphaFactor) {
        int alpha = color >>> 24;
        int scaledAlpha = Mth.clamp(Math.round(alpha * alphaFactor), 0, 255);
        return (scaledAlpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Cubic ease 3v² − 2v³: 0 at 0 and 1 at 1, with zero slope at both ends.
     */
    private static float smoothStep(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * A linear ramp capped at 1 times (1 − cycle) squared rises up to cycle 0.22, where it peaks
     * at about 0.61; it is about 0.40 at 0.11 and falls to 0 at 1.
     */
    private static float smoothAlpha(float cycle) {
        float fadeIn = Mth.clamp(cycle / 0.22F, 0.0F, 1.0F);
        float fadeOut = 1.0F - cycle;
        return fadeIn * fadeOut * fadeOut;
    }

    /**
     * Looks up the layer list field declared on LivingEntityRenderer under that name; null if
     * there is none.
     */
    private static Field findLivingRendererLayersField() {
        return findAccessibleField(LivingEntityRenderer.class, "layers");
    }

    /**
     * Finds RenderType's nested class by simple name and opens its state field; null if no nested
     * class matches.
     */
    private static Field findRenderTypeStateField() {
        for (Class<?> nestedClass : RenderType.class.getDeclaredClasses()) {
            if ("CompositeRenderType".equals(nestedClass.getSimpleName())) {
                return findAccessibleField(nestedClass, "state");
            }
        }
        return null;
    }

    /**
     * Same search, for the nested state class's texture shard field.
     */
    private static Field findCompositeStateTextureField() {
        for (Class<?> nestedClass : RenderType.class.getDeclaredClasses()) {
            if ("CompositeState".equals(nestedClass.getSimpleName())) {
                return findAccessibleField(nestedClass, "textureState");
            }
        }
        return null;
    }

    /**
     * getDeclaredField only sees fields declared on owner itself, not inherited ones; a failed
     * lookup yields null.
     */
    private static Field findAccessibleField(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException exception) {
            return null;
        }
    }

    /**
     * Opens the texture shard's cutoutTexture method, which resolveTexture invokes to read the
     * texture a render type binds.
     */
    private static Method findCutoutTextureMethod() {
        try {
            Class<?> textureStateType = Class.forName("net.minecraft.client.renderer.RenderStateShard$EmptyTextureStateShard");
            Method method = textureStateType.getDeclaredMethod("cutoutTexture");
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException exception) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Optional<ResourceLocation> resolveTexture(RenderType renderType) {
        if (RENDER_TYPE_STATE == null || COMPOSITE_STATE_TEXTURE == null || CUTOUT_TEXTURE == null) {
            return Optional.empty();
        }
        try {
            Object state = RENDER_TYPE_STATE.get(renderType);
            Object textureState = COMPOSITE_STATE_TEXTURE.get(state);
            return (Optional<ResourceLocation>) CUTOUT_TEXTURE.invoke(textureState);
        } catch (ReflectiveOperationException exception) {
            return Optional.empty();
        }
    }

    /**
     * Stands in for the real buffer source during one shell: every request lands in a private
     * BufferBuilder keyed by render type, and nothing is drawn until flush.
     */
    private static final class SampledMultiBufferSource implements MultiBufferSource, AutoCloseable {
        private final int color;
        /**
         * Insertion-ordered, so flush draws buffers in the order in which layers first asked for
         * them.
         */
        private final Map<RenderType, IsolatedBuffer> buffers = new LinkedHashMap<>();

        private SampledMultiBufferSource(int color) {
            this.color = color;
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return resolveTexture(renderType)
                .map(this::getTexturedBuffer)
                .orElse(EmptyVertexConsumer.INSTANCE);
        }

        private VertexConsumer getTexturedBuffer(ResourceLocation texture) {
            // Whatever the layer asked for, its geometry is redrawn with entityNoOutline on the
            // same texture, and requests that map to an equal render type share one buffer.
            RenderType renderType = RenderType.entityNoOutline(texture);
            IsolatedBuffer isolatedBuffer = buffers.computeIfAbsent(renderType, IsolatedBuffer::new);
            // Each call returns a new wrapper, but all of them apply this shell's single colour.
            return new SampledVertexConsumer(isolatedBuffer.builder, color);
        }

        private void flush() {
            try {
                for (Map.Entry<RenderType, IsolatedBuffer> entry : buffers.entrySet()) {
                    RenderType renderType = entry.getKey();
                    IsolatedBuffer buffer = entry.getValue();
                    // A null result means nothing was written to that builder, and that buffer is
                    // skipped.
                    MeshData meshData = buffer.builder.build();
                    if (meshData != null) {
                        // Render types that sort on upload get their quads ordered with the
                        // current vertex sorting before drawing, so translucent faces blend in
                        // depth order.
                        if (renderType.sortOnUpload()) {
                            meshData.sortQuads(buffer.byteBuffer, RenderSystem.getVertexSorting());
                        }
                        renderType.draw(meshData);
                    }
                }
            } finally {
                // The byte buffers are released even if a draw throws.
                close();
            }
        }

        @Override
        public void close() {
            // Frees every byte buffer and empties the map, so a later close or flush finds nothing
            // to do.
            for (IsolatedBuffer buffer : buffers.values()) {
                buffer.byteBuffer.close();
            }
            buffers.clear();
        }

        private static final class IsolatedBuffer {
            private final ByteBufferBuilder byteBuffer;
            private final BufferBuilder builder;

            /**
             * Sized from the render type's own buffer size, mode and vertex format, so each key's
             * builder matches the draw call made for it.
             */
            private IsolatedBuffer(RenderType renderType) {
                this.byteBuffer = new ByteBufferBuilder(renderType.bufferSize());
                this.builder = new BufferBuilder(byteBuffer, renderType.mode(), renderType.format());
            }
        }
    }

    /**
     * Forwards vertex data unchanged except colour, which is multiplied channel by channel by the
     * shell tint.
     */
    private static final class SampledVertexConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        private final int color;

        private SampledVertexConsumer(VertexConsumer delegate, int color) {
            this.delegate = delegate;
            this.color = color;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            delegate.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // Each channel is scaled by tint/255 with integer division, e.g. green 200 with tint
            // green 0xF2 (242) gives 200*242/255 = 189, and alpha 255 with tint alpha 56 gives 56.
            int tintAlpha = color >>> 24;
            int tintRed = (color >> 16) & 0xFF;
            int tintGreen = (color >> 8) & 0xFF;
            int tintBlue = color & 0xFF;

            delegate.setColor(
                (red * tintRed) / 255,
                (green * tintGreen) / 255,
                (blue * tintBlue) / 255,
                (alpha * tintAlpha) / 255
            );
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            delegate.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            delegate.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            delegate.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            delegate.setNormal(x, y, z);
            return this;
        }
    }

    /**
     * Shared no-op consumer returned for render types whose texture could not be resolved; every
     * write is dropped.
     */
    private static final class EmptyVertexConsumer implements VertexConsumer {
        private static final EmptyVertexConsumer INSTANCE = new EmptyVertexConsumer();

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
