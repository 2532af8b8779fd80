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

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }

    /** Posts CalculatePlayerTurnEvent, then turns the player by the gathered movement (sensitivity 0.15 degrees a unit). */
    public void turnPlayer(double movementTime) {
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
