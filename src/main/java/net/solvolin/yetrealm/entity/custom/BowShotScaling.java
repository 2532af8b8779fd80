/*
 * Scales bow-shot values linearly by shot power clamped to 0..1.
 */
package net.solvolin.yetrealm.entity.custom;

final class BowShotScaling {
    private BowShotScaling() {
    }

    static float clampShotPower(float shotPower) {
        return Math.max(0.0F, Math.min(1.0F, shotPower));
    }

    static int scaleDuration(int fullDuration, float shotPower) {
        if (fullDuration <= 0) {
            return 0;
        }
        // Floors the result but keeps at least 1 tick: 160 at power 0.5 gives 80, and at 0.004
        // gives floor(0.64) = 0, raised to 1.
        return Math.max(1, (int) Math.floor(fullDuration * clampShotPower(shotPower)));
    }

    static float scaleValue(float fullValue, float shotPower) {
        return fullValue * clampShotPower(shotPower);
    }

    static double scaleValue(double fullValue, float shotPower) {
        return fullValue * clampShotPower(shotPower);
    }
}
