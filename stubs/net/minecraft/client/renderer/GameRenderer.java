// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer;

import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");
    private final Minecraft minecraft;
    /** The item whose totem-style activation animation is showing, and its remaining ticks. */
    @Nullable public ItemStack itemActivationItem;
    public int itemActivationTicks;

    private final LightTexture lightTexture;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.lightTexture = new LightTexture(this, minecraft);
    }

    public LightTexture lightTexture() { return lightTexture; }

    public static ShaderInstance getPositionColorShader() { return POSITION_COLOR; }
    public static ShaderInstance getPositionTexShader() { return POSITION_TEX; }
    public static ShaderInstance getPositionTexColorShader() { return POSITION_TEX_COLOR; }

    public void displayItemActivation(ItemStack stack) {
        this.itemActivationItem = stack;
        this.itemActivationTicks = 40;
    }

    /** The client tick's part: the lightmap's flicker, the level renderer's rain tick (with a level), the item activation. */
    public void tick() {
        lightTexture.tick();
        if (minecraft.level != null) minecraft.levelRenderer.tickRain(mainCamera);
        if (itemActivationTicks > 0 && --itemActivationTicks == 0) itemActivationItem = null;
    }

    private static final net.minecraft.resources.ResourceLocation UNDERWATER_LOCATION = net.minecraft.resources.ResourceLocation.withDefaultNamespace("textures/misc/underwater.png");
    private static final net.minecraft.resources.ResourceLocation FIRE_LOCATION = net.minecraft.resources.ResourceLocation.withDefaultNamespace("textures/block/fire_1.png");
    private final net.minecraft.client.Camera mainCamera = new net.minecraft.client.Camera();

    public net.minecraft.client.Camera getMainCamera() { return mainCamera; }

    /**
     * One frame. First the mouse movement gathered since the last frame turns the player. With a level, the lightmap is
     * made anew when a tick has passed, the camera goes to the player's eyes (detached outside first person) and finds the fluid
     * it is in; the fog colour and distances are set; the level is drawn; in first person the overlays of what the
     * eyes are in follow, then the HUD. The open screen is drawn last, followed by ScreenEvent.Render.Post.
     */
    public void render(float partialTick) {
        minecraft.mouseHandler.turnPlayer(partialTick);
        net.minecraft.client.gui.GuiGraphics guiGraphics = new net.minecraft.client.gui.GuiGraphics(minecraft);
        net.minecraft.client.player.LocalPlayer player = minecraft.player;
        net.minecraft.client.multiplayer.ClientLevel level = minecraft.level;
        if (level != null && player != null) {
            lightTexture.updateLightTexture(partialTick);
            mainCamera.setup(player);
            mainCamera.setDetached(!minecraft.options.getCameraType().isFirstPerson());
            net.minecraft.world.level.material.FluidState fluid = level.getFluidState(net.minecraft.core.BlockPos.containing(mainCamera.getPosition()));
            mainCamera.setFluidInCamera(fluid.is(net.minecraft.tags.FluidTags.WATER) ? net.minecraft.world.level.material.FogType.WATER
                    : fluid.is(net.minecraft.tags.FluidTags.LAVA) ? net.minecraft.world.level.material.FogType.LAVA : net.minecraft.world.level.material.FogType.NONE);
            FogRenderer.setupColor(mainCamera, partialTick, level, minecraft.options.getEffectiveRenderDistance(), 0.0F);
            FogRenderer.setupFog(mainCamera, minecraft.options.getEffectiveRenderDistance() * 16.0F, partialTick);
            minecraft.levelRenderer.renderLevel(mainCamera, partialTick);
            if (!mainCamera.isDetached()) renderScreenEffects(player, level);
            if (!minecraft.options.hideGui) minecraft.gui.render(guiGraphics, partialTick);
        }
        net.minecraft.client.gui.screens.Screen screen = minecraft.screen;
        if (screen != null) {
            com.mojang.blaze3d.platform.Window window = minecraft.getWindow();
            int mouseX = (int) (minecraft.mouseHandler.xpos() * window.getGuiScaledWidth() / window.getScreenWidth());
            int mouseY = (int) (minecraft.mouseHandler.ypos() * window.getGuiScaledHeight() / window.getScreenHeight());
            screen.render(guiGraphics, mouseX, mouseY, partialTick);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ScreenEvent.Render.Post(screen, guiGraphics, mouseX, mouseY, partialTick));
        }
    }

    /** The water overlay while the eyes are in water, the fire overlay while burning; a cancelled RenderBlockScreenEffectEvent hides one. */
    private void renderScreenEffects(net.minecraft.client.player.LocalPlayer player, net.minecraft.client.multiplayer.ClientLevel level) {
        if (player.isSpectator()) return;
        net.minecraft.core.BlockPos eyes = net.minecraft.core.BlockPos.containing(player.getEyePosition());
        if (level.getFluidState(eyes).is(net.minecraft.tags.FluidTags.WATER)) {
            renderScreenEffect(player, net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent.OverlayType.WATER, level.getBlockState(eyes), eyes, UNDERWATER_LOCATION);
        }
        if (player.isOnFire()) {
            renderScreenEffect(player, net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent.OverlayType.FIRE, net.minecraft.world.level.block.Blocks.FIRE.defaultBlockState(), player.blockPosition(), FIRE_LOCATION);
        }
    }

    private void renderScreenEffect(net.minecraft.client.player.LocalPlayer player, net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent.OverlayType type,
            net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.BlockPos pos, net.minecraft.resources.ResourceLocation texture) {
        com.mojang.blaze3d.vertex.PoseStack poseStack = new com.mojang.blaze3d.vertex.PoseStack();
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent(player, poseStack, type, state, pos)).isCanceled()) return;
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        com.mojang.blaze3d.vertex.VertexConsumer quad = buffers.getBuffer(RenderType.entityTranslucent(texture));
        for (float[] corner : new float[][] {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}}) quad.addVertex(poseStack.last(), corner[0], corner[1], -0.5F).setColor(1.0F, 1.0F, 1.0F, 0.5F);
        buffers.endBatch();
    }
}
