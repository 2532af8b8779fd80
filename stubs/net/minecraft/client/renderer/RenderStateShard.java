// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** One piece of draw state a render type is made of. */
public abstract class RenderStateShard {
    protected final String name;

    protected RenderStateShard(String name) { this.name = name; }

    @Override public String toString() { return name; }

    /** The texture state: none. */
    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard() { super("texture"); }
        protected Optional<ResourceLocation> cutoutTexture() { return Optional.empty(); }
    }

    /** The texture state: one texture. */
    public static class TextureStateShard extends EmptyTextureStateShard {
        private final Optional<ResourceLocation> texture;
        public TextureStateShard(ResourceLocation texture) { this.texture = Optional.of(texture); }
        @Override protected Optional<ResourceLocation> cutoutTexture() { return texture; }
    }
}
