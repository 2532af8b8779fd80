// Stand-in for Minecraft 1.21.1 (net.minecraft.client.model): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

/** Collects the boxes of one part. */
public class CubeListBuilder {
    private final List<CubeDefinition> cubes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;
    private boolean mirror;

    public static CubeListBuilder create() { return new CubeListBuilder(); }

    public CubeListBuilder texOffs(int x, int y) { this.xTexOffs = x; this.yTexOffs = y; return this; }
    public CubeListBuilder mirror() { return mirror(true); }
    public CubeListBuilder mirror(boolean mirror) { this.mirror = mirror; return this; }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        cubes.add(new CubeDefinition(x, y, z, w, h, d, grow, xTexOffs, yTexOffs, mirror));
        return this;
    }

    /**
     * Both scale arguments are ignored here, unlike the game, which stores them as the box's
     * texture scale.
     */
    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation grow, float uScale, float vScale) {
        return addBox(x, y, z, w, h, d, grow);
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) { return addBox(x, y, z, w, h, d, CubeDeformation.NONE); }
    /**
     * The mirror flag is kept for every later box, unlike the game, where it applies only to this
     * box.
     */
    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, boolean mirror) { mirror(mirror); return addBox(x, y, z, w, h, d); }
    public CubeListBuilder addBox(String name, float x, float y, float z, int w, int h, int d, CubeDeformation grow, int u, int v) {
        texOffs(u, v);
        return addBox(x, y, z, w, h, d, grow);
    }

    public List<CubeDefinition> getCubes() { return List.copyOf(cubes); }
}
