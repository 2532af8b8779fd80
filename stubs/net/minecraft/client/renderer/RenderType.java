// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** A named way of drawing; the same name and texture give the same instance. */
public class RenderType {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();
    private final String name;

    protected RenderType(String name) { this.name = name; }

    /** Every stand-in render type is a composite one whose texture state holds the texture named after the first ':'. */
    protected static RenderType named(String name) { return CACHE.computeIfAbsent(name, CompositeRenderType::new); }
    /** The batches drawn through draw(MeshData), in order. */
    public static final java.util.List<DrawnMesh> DRAWN = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
    public record DrawnMesh(RenderType renderType, int vertexCount) {}
    public boolean sortOnUpload() { return name.contains("translucent"); }
    /**
     * Minecraft sets up this type's draw state and uploads and draws the mesh; here only the
     * vertex count is added to DRAWN before the mesh is closed.
     */
    public void draw(com.mojang.blaze3d.vertex.MeshData mesh) { DRAWN.add(new DrawnMesh(this, mesh.vertexCount())); mesh.close(); }

    private static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        private CompositeRenderType(String name) {
            super(name);
            int colon = name.indexOf(':');
            ResourceLocation texture = colon < 0 ? null : ResourceLocation.tryParse(name.substring(colon + 1));
            this.state = new CompositeState(texture == null ? new RenderStateShard.EmptyTextureStateShard() : new RenderStateShard.TextureStateShard(texture));
        }
    }

    public static final class CompositeState {
        private final RenderStateShard.EmptyTextureStateShard textureState;

        CompositeState(RenderStateShard.EmptyTextureStateShard textureState) { this.textureState = textureState; }
    }

    public String name() { return name; }
    @Override public String toString() { return name; }

    public static RenderType lines() { return named("lines"); }
    public static RenderType lineStrip() { return named("line_strip"); }
    public static RenderType debugFilledBox() { return named("debug_filled_box"); }
    public static RenderType solid() { return named("solid"); }
    public static RenderType cutout() { return named("cutout"); }
    public static RenderType cutoutMipped() { return named("cutout_mipped"); }
    public static RenderType translucent() { return named("translucent"); }
    public static RenderType entityCutout(ResourceLocation texture) { return named("entity_cutout:" + texture); }
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return named("entity_cutout_no_cull:" + texture); }
    public static RenderType entitySolid(ResourceLocation texture) { return named("entity_solid:" + texture); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return named("entity_translucent:" + texture); }
    public static RenderType entityTranslucentEmissive(ResourceLocation texture) { return named("entity_translucent_emissive:" + texture); }
    public static RenderType eyes(ResourceLocation texture) { return named("eyes:" + texture); }
    /**
     * The u and v offsets are ignored here, so every offset gives the same instance; in Minecraft
     * they shift the swirl's texture.
     */
    public static RenderType energySwirl(ResourceLocation texture, float u, float v) { return named("energy_swirl:" + texture); }
    public static RenderType armorCutoutNoCull(ResourceLocation texture) { return named("armor_cutout_no_cull:" + texture); }
    public static RenderType lightning() { return named("lightning"); }
    public static RenderType text(ResourceLocation texture) { return named("text:" + texture); }
    public static RenderType textSeeThrough(ResourceLocation texture) { return named("text_see_through:" + texture); }
    public static RenderType beaconBeam(ResourceLocation texture, boolean translucent) { return named("beacon_beam:" + texture + ":" + translucent); }
    public static RenderType entityNoOutline(ResourceLocation texture) { return named("entity_no_outline:" + texture); }
    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) { return named("item_entity_translucent_cull:" + texture); }
    public static RenderType outline(ResourceLocation texture) { return named("outline:" + texture); }
    public static RenderType armorEntityGlint() { return named("armor_entity_glint"); }
    public static RenderType glint() { return named("glint"); }
    public static RenderType entityGlint() { return named("entity_glint"); }
    public static RenderType glintTranslucent() { return named("glint_translucent"); }
    public static RenderType entityGlintDirect() { return named("entity_glint_direct"); }
    /** Buffer size, vertex mode and format every render type shares in the stand-in. */
    public int bufferSize() { return 1536; }
    /**
     * Every type here reports QUADS and the entity vertex format, while in Minecraft the line and
     * debug box types use other modes and the block layers use the block format.
     */
    public com.mojang.blaze3d.vertex.VertexFormat.Mode mode() { return com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS; }
    public com.mojang.blaze3d.vertex.VertexFormat format() { return com.mojang.blaze3d.vertex.DefaultVertexFormat.NEW_ENTITY; }
}
