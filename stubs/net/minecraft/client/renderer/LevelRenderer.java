// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    private final net.minecraft.client.Minecraft minecraft;
    private int ticks;
    /**
     * The game's own sky, clouds and weather as the stand-in does them (it draws nothing): each time one of them is done,
     * its name, in order: "sky" or "end_sky", "clouds", "snow_and_rain" (a frame's), "rain_tick" (a client tick's).
     * Parts the level's dimension effects took over are not done. A test clears it.
     */
    public final java.util.List<String> vanillaParts = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    public LevelRenderer(net.minecraft.client.Minecraft minecraft) { this.minecraft = minecraft; }

    public void tick() { ticks++; }

    /** The client tick's rain (splashes and sounds while it rains), unless the dimension's effects take it over. */
    public void tickRain(net.minecraft.client.Camera camera) {
        net.minecraft.client.multiplayer.ClientLevel level = minecraft.level;
        if (level.effects().tickRain(level, ticks, camera)) return;
        if (level.getRainLevel(1.0F) > 0.0F) vanillaParts.add("rain_tick");
    }

    /**
     * The sky, unless the dimension's effects draw it (renderSky answers true): the fog for the sky is set, then, with
     * no fog over all and the camera out of lava, the normal or the End sky by the effects' sky type (none for NONE).
     */
    public void renderSky(org.joml.Matrix4f modelViewMatrix, org.joml.Matrix4f projectionMatrix, float partialTick, net.minecraft.client.Camera camera, boolean isFoggy, Runnable skyFogSetup) {
        net.minecraft.client.multiplayer.ClientLevel level = minecraft.level;
        if (level.effects().renderSky(level, ticks, partialTick, modelViewMatrix, camera, projectionMatrix, isFoggy, skyFogSetup)) return;
        skyFogSetup.run();
        if (isFoggy || camera.getFluidInCamera() == net.minecraft.world.level.material.FogType.LAVA) return;
        DimensionSpecialEffects.SkyType skyType = level.effects().skyType();
        if (skyType == DimensionSpecialEffects.SkyType.NORMAL) vanillaParts.add("sky");
        else if (skyType == DimensionSpecialEffects.SkyType.END) vanillaParts.add("end_sky");
    }

    /** The clouds at the effects' cloud height (none where it is NaN), unless the dimension's effects draw them. */
    public void renderClouds(PoseStack poseStack, org.joml.Matrix4f modelViewMatrix, org.joml.Matrix4f projectionMatrix, float partialTick, double camX, double camY, double camZ) {
        net.minecraft.client.multiplayer.ClientLevel level = minecraft.level;
        if (level.effects().renderClouds(level, ticks, partialTick, poseStack, camX, camY, camZ, modelViewMatrix, projectionMatrix)) return;
        if (!Float.isNaN(level.effects().getCloudHeight())) vanillaParts.add("clouds");
    }

    /** Rain and snow while it rains, unless the dimension's effects draw them. */
    private void renderSnowAndRain(LightTexture lightTexture, float partialTick, double camX, double camY, double camZ) {
        net.minecraft.client.multiplayer.ClientLevel level = minecraft.level;
        if (level.effects().renderSnowAndRain(level, ticks, partialTick, lightTexture, camX, camY, camZ)) return;
        if (level.getRainLevel(partialTick) > 0.0F) vanillaParts.add("snow_and_rain");
    }

    /** The packed light at a position: its brightness as both block and sky light. */
    public static int getLightColor(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        int light = level.getMaxLocalRawBrightness(pos);
        return LightTexture.pack(light, light);
    }

    /**
     * Draws the client's level from the camera: NeoForge's RenderLevelStageEvent at each stage in order; first the sky
     * (renderSky, before AFTER_SKY); after the solid blocks the entities near enough to show (the camera's own entity
     * only when the camera is detached), then the block entities; all into the client's buffer source, its batches ended
     * as they are done; after the particles the clouds and the rain and snow.
     */
    public void renderLevel(net.minecraft.client.Camera camera, float partialTick) {
        net.minecraft.client.multiplayer.ClientLevel level = minecraft.level;
        PoseStack poseStack = new PoseStack();
        org.joml.Matrix4f projection = new org.joml.Matrix4f();
        net.minecraft.client.renderer.culling.Frustum frustum = new net.minecraft.client.renderer.culling.Frustum();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        net.minecraft.world.phys.Vec3 cam = camera.getPosition();
        java.util.function.Consumer<net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage> stage = s -> net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.client.event.RenderLevelStageEvent(s, this, poseStack, projection, ticks, partialTick, camera, frustum));
        float renderDistance = minecraft.options.getEffectiveRenderDistance() * 16.0F;
        boolean isFoggy = level.effects().isFoggyAt(net.minecraft.util.Mth.floor(cam.x), net.minecraft.util.Mth.floor(cam.z));
        renderSky(poseStack.last().pose(), projection, partialTick, camera, isFoggy, () -> FogRenderer.setupFog(camera, renderDistance, partialTick));
        stage.accept(net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_SKY);
        stage.accept(net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS);
        net.minecraft.client.renderer.entity.EntityRenderDispatcher entities = minecraft.getEntityRenderDispatcher();
        for (net.minecraft.world.entity.Entity entity : level.entitiesForRendering()) {
            if (entity == camera.getEntity() && !camera.isDetached()) continue;
            net.minecraft.client.renderer.entity.EntityRenderer<? super net.minecraft.world.entity.Entity> renderer = entities.getRenderer(entity);
            if (renderer == null || !renderer.shouldRender(entity, frustum, cam.x, cam.y, cam.z)) continue;
            entities.render(entity, entity.getX() - cam.x, entity.getY() - cam.y, entity.getZ() - cam.z, entity.getYRot(), partialTick, poseStack, buffers,
                    getLightColor(level, entity.blockPosition()));
        }
        buffers.endBatch();
        stage.accept(net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_ENTITIES);
        net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher blockEntities = minecraft.getBlockEntityRenderDispatcher();
        blockEntities.prepare(camera);
        for (net.minecraft.world.level.block.entity.BlockEntity blockEntity : level.blockEntitiesForRendering()) blockEntities.render(blockEntity, partialTick, poseStack, buffers);
        buffers.endBatch();
        stage.accept(net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS);
        stage.accept(net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_PARTICLES);
        renderClouds(poseStack, poseStack.last().pose(), projection, partialTick, cam.x, cam.y, cam.z);
        renderSnowAndRain(minecraft.gameRenderer.lightTexture(), partialTick, cam.x, cam.y, cam.z);
        stage.accept(net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_LEVEL);
        buffers.endBatch();
    }

    /** The twelve edges of the box as line pairs (24 vertices). */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
        double[][] c = new double[8][];
        for (int i = 0; i < 8; i++) c[i] = new double[]{(i & 1) == 0 ? box.minX : box.maxX, (i & 2) == 0 ? box.minY : box.maxY, (i & 4) == 0 ? box.minZ : box.maxZ};
        int[][] edges = {{0,1},{2,3},{4,5},{6,7},{0,2},{1,3},{4,6},{5,7},{0,4},{1,5},{2,6},{3,7}};
        for (int[] e : edges) for (int k : e) consumer.addVertex(poseStack.last().pose(), (float) c[k][0], (float) c[k][1], (float) c[k][2]).setColor(red, green, blue, alpha);
    }
}
