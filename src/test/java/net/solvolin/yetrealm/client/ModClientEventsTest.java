package net.solvolin.yetrealm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.shaders.FogShape;
import java.util.UUID;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.neoforged.fml.loading.StandInStart;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.solvolin.yetrealm.ClientConfig;
import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.network.ClientServerPair;
import net.solvolin.yetrealm.world.WorldDifficultyRuntime;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import top.theillusivec4.curios.api.CuriosApi;

/** The client-only game-bus handlers: confused input, elite box clicks, diving goggles fog and the create-world mode slider. */
class ModClientEventsTest {
    private LocalPlayer player;

    @BeforeEach
    void joinClient() {
        StandInStart.boot(true);
        ClientLevel level = new ClientLevel(Level.OVERWORLD, RegistryAccess.create());
        player = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "tester"));
        Minecraft.getInstance().level = level;
        Minecraft.getInstance().player = player;
        Minecraft.getInstance().setScreen(null);
    }

    @Test
    void confusionReversesMovementAndSwapsJumpWithSneak() {
        Input input = new Input();
        input.forwardImpulse = 1.0F;
        input.leftImpulse = 0.5F;
        input.jumping = true;
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(player, input));
        assertEquals(1.0F, input.forwardImpulse);

        player.addEffect(new MobEffectInstance(ModEffects.CONFUSION, 200));
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(player, input));
        assertEquals(-1.0F, input.forwardImpulse);
        assertEquals(-0.5F, input.leftImpulse);
        assertFalse(input.jumping);
        assertTrue(input.shiftKeyDown);
    }

    @Test
    void rightClickingAnEliteBoxOpensOneOnTheServer() {
        ClientServerPair pair = ClientServerPair.join();
        pair.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ELITE_BOX_1.get(), 3));
        pair.clientPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ELITE_BOX_1.get(), 3));
        assertEquals(InteractionResult.SUCCESS, pair.minecraft.gameMode.useItem(pair.clientPlayer, InteractionHand.MAIN_HAND));
        assertEquals(2, pair.serverPlayer.getMainHandItem().getCount());
    }

    @Test
    void divingGogglesClearUnderwaterFog() {
        Camera camera = new Camera();
        camera.setup(player);
        ViewportEvent.RenderFog bare = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(FogType.WATER, camera, 0.0F, 0.0F, 24.0F, FogShape.SPHERE));
        assertEquals(24.0F, bare.getFarPlaneDistance());

        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("head", 0, new ItemStack(ModItems.ABYSS_DIVING_GOGGLES.get()));
        ViewportEvent.RenderFog clear = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(FogType.WATER, camera, 0.0F, 0.0F, 24.0F, FogShape.SPHERE));
        assertEquals(Minecraft.getInstance().options.getEffectiveRenderDistance() * 16.0F, clear.getFarPlaneDistance());
        assertEquals(FogShape.CYLINDER, clear.getFogShape());
        assertTrue(clear.isCanceled());
    }

    @Test
    void createWorldScreenGetsTheModeSliderAndEnterQueuesTheChosenMode() {
        Minecraft minecraft = Minecraft.getInstance();
        CreateWorldScreen screen = new CreateWorldScreen(null);
        minecraft.setScreen(screen);
        assertTrue(screen.children().stream().anyMatch(AbstractSliderButton.class::isInstance));

        String folder = screen.getUiState().getTargetFolder();
        WorldDifficultyRuntime.PENDING_WORLD_CREATIONS.remove(folder);
        NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, GLFW.GLFW_KEY_ENTER, 0, 0));
        WorldDifficultyRuntime.PendingCreation pending = WorldDifficultyRuntime.PENDING_WORLD_CREATIONS.remove(folder);
        assertNotNull(pending);
        assertEquals(ClientConfig.getLastWorldCreationMode(), pending.settings().getMode());
    }
}
