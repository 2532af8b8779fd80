// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/**
 * The client's own player. Its input is read from the keys each tick; closing a menu also closes
 * the server's side of it (the stand-in connection is in-process).
 */
public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new KeyboardInput(net.minecraft.client.Minecraft.getInstance().options);

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override public boolean isLocalPlayer() { return true; }

    /**
     * Reads the movement keys, lets MovementInputUpdateEvent handlers change the input, then moves by it: the sprint key
     * with forward input starts a sprint, which lasts until the forward input stops.
     */
    @Override
    public void aiStep() {
        input.tick(isShiftKeyDown(), 0.3F);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.MovementInputUpdateEvent(this, input));
        boolean forward = input.forwardImpulse > 0.0F;
        if (forward && !isSprinting() && net.minecraft.client.Minecraft.getInstance().options.keySprint.isDown()) setSprinting(true);
        else if (!forward && isSprinting()) setSprinting(false);
        xxa = input.leftImpulse;
        zza = input.forwardImpulse;
        setJumping(input.jumping);
        setShiftKeyDown(input.shiftKeyDown);
        super.aiStep();
    }

    /** The ridden mount that takes the jump key, if any. */
    @javax.annotation.Nullable
    public net.minecraft.world.entity.PlayerRideableJumping jumpableVehicle() {
        return getVehicle() instanceof net.minecraft.world.entity.PlayerRideableJumping mount && mount.canJump() ? mount : null;
    }

    /** Closes the menu here and, over the in-process connection, the server menu it came from. */
    @Override
    public void closeContainer() {
        net.minecraft.world.inventory.AbstractContainerMenu menu = this.containerMenu;
        if (menu != null) {
            Player serverPlayer = menu.serverPlayer();
            if (serverPlayer != null && serverPlayer.containerMenu == menu.serverMenu()) serverPlayer.doCloseContainer();
        }
        doCloseContainer();
    }
}
