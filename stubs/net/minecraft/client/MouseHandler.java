// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls.
package net.minecraft.client;

/** Mouse movement gathered since the last turn; turnPlayer hands it to the player's rotation and clears it. */
public class MouseHandler {
    private final Minecraft minecraft;
    private double accumulatedDX;
    private double accumulatedDY;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The window reports the cursor at a new position (window pixels). */
    public void onMove(double x, double y) {
        this.accumulatedDX += x - xpos;
        this.accumulatedDY += y - ypos;
        this.xpos = x;
        this.ypos = y;
    }

    /**
     * The window reports a button press (action 1) or release (0). The window keeps the button state; an open screen gets
     * the click at the gui-scaled cursor after ScreenEvent.MouseButtonPressed.Pre (a cancelled Pre keeps it from the
     * screen) and posts MouseButtonReleased.Post after the release; with no screen the button drives its key mappings.
     */
    public void onPress(long window, int button, int action, int modifiers) {
        boolean pressed = action == 1;
        minecraft.getWindow().setMouseButtonDown(button, pressed);
        net.minecraft.client.gui.screens.Screen screen = minecraft.screen;
        if (screen == null) {
            com.mojang.blaze3d.platform.InputConstants.Key key = com.mojang.blaze3d.platform.InputConstants.Type.MOUSE.getOrCreate(button);
            KeyMapping.set(key, pressed);
            if (pressed) KeyMapping.click(key);
            return;
        }
        double x = guiX();
        double y = guiY();
        var bus = net.neoforged.neoforge.common.NeoForge.EVENT_BUS;
        if (pressed) {
            if (!bus.post(new net.neoforged.neoforge.client.event.ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button)).isCanceled()) screen.mouseClicked(x, y, button);
        } else {
            boolean handled = screen.mouseReleased(x, y, button);
            bus.post(new net.neoforged.neoforge.client.event.ScreenEvent.MouseButtonReleased.Post(screen, x, y, button, handled));
        }
    }

    /** The window reports a wheel turn; an open screen gets it at the gui-scaled cursor (wheel up is a positive yOffset). */
    public void onScroll(long window, double xOffset, double yOffset) {
        net.minecraft.client.gui.screens.Screen screen = minecraft.screen;
        if (screen != null) screen.mouseScrolled(guiX(), guiY(), xOffset, yOffset);
    }

    /** The cursor in gui-scaled screen units. */
    private double guiX() { return xpos * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth(); }
    private double guiY() { return ypos * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight(); }

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }

    /**
     * Posts CalculatePlayerTurnEvent, then turns the player by the gathered movement (sensitivity 0.15 degrees a unit).
     * While a screen is open the cursor is free: the movement is dropped and nothing turns.
     */
    public void turnPlayer(double movementTime) {
        if (minecraft.screen != null) {
            accumulatedDX = 0.0;
            accumulatedDY = 0.0;
            return;
        }
        var event = new net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent(0.5, false);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event);
        double dx = accumulatedDX;
        double dy = accumulatedDY;
        accumulatedDX = 0.0;
        accumulatedDY = 0.0;
        if (minecraft.player != null) {
            minecraft.player.setYRot(minecraft.player.getYRot() + (float) dx * 0.15F);
            minecraft.player.setXRot(net.minecraft.util.Mth.clamp(minecraft.player.getXRot() + (float) dy * 0.15F, -90.0F, 90.0F));
        }
    }

    public double getAccumulatedDX() { return accumulatedDX; }
    public double getAccumulatedDY() { return accumulatedDY; }
}
