/*
 * Shared upper bounds for sizes read from packet buffers, plus a check that rejects a decoded size
 * outside the range 0 to max.
 */
package net.solvolin.yetrealm.network.packet;

import io.netty.handler.codec.DecoderException;

public final class PacketCodecLimits {
    public static final int SHORT_TEXT = 128;
    public static final int MEDIUM_TEXT = 1024;
    /**
     * 256 * 1024 = 262144, in whatever unit the caller measures.
     */
    public static final int SKILL_JSON = 256 * 1024;
    public static final int MAX_FOOD_RETURN_ENTRIES = 1024;
    public static final int MAX_SKILL_NODES = 4096;
    public static final int MAX_STRUCTURE_OVERLAYS = 1024;
    public static final int MAX_OVERLAY_REGIONS = 8192;
    public static final int MAX_COSMIC_SPACES = 256;
    public static final int MAX_COSMIC_CATEGORIES = 512;
    public static final int MAX_COSMIC_ENTRIES = 1024;
    public static final int MAX_COSMIC_VARIANTS = 2048;

    private PacketCodecLimits() {
    }

    /**
     * Returns size unchanged when 0 <= size <= max. For example, size 5000 checked against
     * MAX_SKILL_NODES (4096) throws a DecoderException whose message names valueName, and any
     * negative size throws as well.
     */
    public static int readBoundedSize(int size, int max, String valueName) {
        if (size < 0 || size > max) {
            throw new DecoderException(valueName + " size " + size + " exceeds limit " + max);
        }
        return size;
    }
}
