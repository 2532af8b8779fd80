/*
 * Optional timing and logging for world-generation steps, switched on by JVM system properties
 * that are read once when the class loads. Callers get a Scope from start or startStructure just
 * before a generation step and call finish with the number of changed blocks afterwards. finish
 * logs a warning only if the step took at least the configured threshold. When diagnostics are
 * off, both factories return a shared inert scope, so the timed path costs only a flag check. The
 * two ocean-floor methods log at info level, but only when the separate ocean-floor flag is also
 * set.
 */
package net.solvolin.yetrealm.worldgen;

import net.solvolin.yetrealm.Yetrealm;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;

public final class AncientWorldgenDiagnostics {
    /**
     * Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
     * case. The value is fixed at class load, so it has to be set on the JVM command line and not
     * changed at runtime.
     */
    private static final boolean ENABLED = Boolean.getBoolean("yetrealm.worldgen.diagnostics");
    private static final boolean OCEAN_FLOOR_VERBOSE = Boolean.getBoolean("yetrealm.worldgen.diagnostics.oceanFloor");
    /**
     * Long.getLong falls back to 25 when the property is absent or not a valid long. A negative
     * value is clamped to zero on the next line, which makes every active scope log. The default
     * of 25 ms becomes 25,000,000 ns.
     */
    private static final long SLOW_THRESHOLD_MS = Long.getLong("yetrealm.worldgen.diagnostics.thresholdMs", 25L);
    private static final long SLOW_THRESHOLD_NANOS = Math.max(0L, SLOW_THRESHOLD_MS) * 1_000_000L;

    private AncientWorldgenDiagnostics() {
    }

    public static Scope start(WorldGenLevel level, int originX, int originZ, Stage stage, String entryId) {
        if (!ENABLED) {
            return Scope.NOOP;
        }
        // An arithmetic shift by 4 floors block coordinates to chunk coordinates, so block 37 maps
        // to chunk 2 and block -1 to chunk -1.
        return new Scope(level, new ChunkPos(originX >> 4, originZ >> 4), stage, entryId);
    }

    public static Scope startStructure(WorldGenLevel level, ChunkPos chunkPos, String entryId) {
        if (!ENABLED) {
            return Scope.NOOP;
        }
        return new Scope(level, chunkPos, Stage.STRUCTURE, entryId);
    }

    public static void recordOceanFloorGuardSkip(
        WorldGenLevel level,
        int originX,
        int originZ,
        int x,
        int z,
        int surfaceY,
        int neighbourLand
    ) {
        // Both flags must be on; the ocean-floor flag alone logs nothing.
        if (!ENABLED || !OCEAN_FLOOR_VERBOSE) {
            return;
        }
        Yetrealm.LOGGER.info(
            "Ancient ocean floor guard skip: dimension={}, chunk=({}, {}), pos=({}, {}), surfaceTop={}, supportiveNeighbors={}",
            dimensionId(level),
            originX >> 4,
            originZ >> 4,
            x,
            z,
            surfaceY,
            neighbourLand
        );
    }

    public static void recordOceanFloorChunkSummary(
        WorldGenLevel level,
        int originX,
        int originZ,
        int candidateColumns,
        int protectedColumns,
        boolean skipped
    ) {
        if (!ENABLED || !OCEAN_FLOOR_VERBOSE) {
            return;
        }
        Yetrealm.LOGGER.info(
            "Ancient ocean floor summary: dimension={}, chunk=({}, {}), candidateOceanColumns={}, elevatedSuspectColumns={}, skipped={}",
            dimensionId(level),
            originX >> 4,
            originZ >> 4,
            candidateColumns,
            protectedColumns,
            skipped
        );
    }

    public enum Stage {
        LOCAL_MODIFICATIONS,
        VEGETAL_DECORATION,
        SURFACE_STRUCTURES,
        STRUCTURE
    }

    public static final class Scope {
        /**
         * A single shared instance with active false, returned whenever diagnostics are disabled,
         * so finish on it returns at once.
         */
        private static final Scope NOOP = new Scope();

        private final boolean active;
        private final WorldGenLevel level;
        private final ChunkPos chunkPos;
        private final Stage stage;
        private final String entryId;
        private final long startNanos;

        private Scope() {
            this.active = false;
            this.level = null;
            this.chunkPos = null;
            this.stage = null;
            this.entryId = "";
            this.startNanos = 0L;
        }

        private Scope(WorldGenLevel level, ChunkPos chunkPos, Stage stage, String entryId) {
            this.active = true;
            this.level = level;
            this.chunkPos = chunkPos;
            this.stage = stage;
            this.entryId = entryId;
            // Timing starts in the constructor, so the scope must be created immediately before
            // the measured work or the extra time is counted too.
            this.startNanos = System.nanoTime();
        }

        public void finish(int changedBlocks) {
            if (!active) {
                return;
            }
            long elapsedNanos = System.nanoTime() - startNanos;
            // For example, 31,500,000 ns passes the default threshold and is logged as
            // timeMs=31.5, while 24,000,000 ns returns silently.
            if (elapsedNanos < SLOW_THRESHOLD_NANOS) {
                return;
            }
            Yetrealm.LOGGER.warn(
                "Slow ancient worldgen: entry={}, stage={}, dimension={}, chunk=({}, {}), changed={}, timeMs={}",
                entryId,
                stage,
                dimensionId(level),
                chunkPos.x,
                chunkPos.z,
                changedBlocks,
                elapsedNanos / 1_000_000.0D
            );
        }
    }

    private static String dimensionId(WorldGenLevel level) {
        if (level == null) {
            return "unknown";
        }
        // Any RuntimeException thrown while resolving the dimension key becomes "unknown", so a
        // log call cannot abort generation.
        try {
            return level.getLevel().dimension().location().toString();
        } catch (RuntimeException ignored) {
            return "unknown";
        }
    }
}
