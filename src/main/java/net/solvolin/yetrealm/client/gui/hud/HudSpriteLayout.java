/*
 * Static helpers that compute where to draw a sprite that is scaled along Y. The sprite can be
 * pinned to its top edge, pinned to its bottom edge, or centered inside a container.
 */
package net.solvolin.yetrealm.client.gui.hud;

final class HudSpriteLayout {
    enum VerticalAnchor {
        TOP,
        BOTTOM
    }

    private HudSpriteLayout() {
    }

    static float resolveScaledSpriteY(int y, int height, float verticalScale, VerticalAnchor anchor) {
        return resolveScaledSpriteY(y, height, verticalScale, anchor, 0.0F);
    }

    static float resolveScaledSpriteY(int y, int height, float verticalScale, VerticalAnchor anchor, float offsetY) {
        return switch (anchor) {
            case TOP -> y + offsetY;
            // Keeps the bottom edge fixed: y 100, height 10 and scale 0.5 give 100 + 10 - 5 = 105,
            // so the half-height sprite still ends at 110.
            case BOTTOM -> y + height - (height * verticalScale) + offsetY;
        };
    }

    static float resolveCenteredScaledSpriteY(int containerY, int containerHeight, int spriteHeight, float verticalScale) {
        // Centers the scaled height in the container: containerY 0, height 10 and a 6-pixel sprite
        // at scale 1 give (10 - 6) / 2 = 2.
        return containerY + (containerHeight - (spriteHeight * verticalScale)) / 2.0F;
    }
}
