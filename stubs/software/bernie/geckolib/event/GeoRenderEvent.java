// Stand-in for GeckoLib 4.5 (software.bernie.geckolib): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package software.bernie.geckolib.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Posted on the game bus around GeckoLib renders. */
public abstract class GeoRenderEvent extends Event {
    /** Around a GeckoLib entity render. */
    public abstract static class Entity extends GeoRenderEvent {
        private final GeoEntityRenderer<?> renderer;
        private final PoseStack poseStack;
        private final MultiBufferSource bufferSource;
        private final float partialTick;
        private final int packedLight;

        protected Entity(GeoEntityRenderer<?> renderer, PoseStack poseStack, MultiBufferSource bufferSource, float partialTick, int packedLight) {
            this.renderer = renderer;
            this.poseStack = poseStack;
            this.bufferSource = bufferSource;
            this.partialTick = partialTick;
            this.packedLight = packedLight;
        }

        public GeoEntityRenderer<?> getRenderer() { return renderer; }
        public net.minecraft.world.entity.Entity getEntity() { return renderer.getAnimatable(); }
        public PoseStack getPoseStack() { return poseStack; }
        public MultiBufferSource getBufferSource() { return bufferSource; }
        public float getPartialTick() { return partialTick; }
        public int getPackedLight() { return packedLight; }

        /** Before the render; cancelling skips it. */
        public static class Pre extends Entity implements ICancellableEvent {
            public Pre(GeoEntityRenderer<?> renderer, PoseStack poseStack, MultiBufferSource bufferSource, float partialTick, int packedLight) {
                super(renderer, poseStack, bufferSource, partialTick, packedLight);
            }
        }

        /** After the render. */
        public static class Post extends Entity {
            public Post(GeoEntityRenderer<?> renderer, PoseStack poseStack, MultiBufferSource bufferSource, float partialTick, int packedLight) {
                super(renderer, poseStack, bufferSource, partialTick, packedLight);
            }
        }
    }
}
