// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A named picture in an atlas; the stand-in keeps only its name and atlas. */
public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final Contents contents;

    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name) {
        this.atlasLocation = atlasLocation;
        this.contents = new Contents(name);
    }

    public ResourceLocation atlasLocation() { return atlasLocation; }
    public Contents contents() { return contents; }
    public float getU0() { return 0.0F; }
    public float getU1() { return 1.0F; }
    public float getV0() { return 0.0F; }
    public float getV1() { return 1.0F; }

    public record Contents(ResourceLocation name) {}
}
