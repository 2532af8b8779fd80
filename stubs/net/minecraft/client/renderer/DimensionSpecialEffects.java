// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer;

import javax.annotation.Nullable;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.extensions.IDimensionSpecialEffectsExtension;

/** A dimension's sky settings; NeoForge's extension adds the custom sky, cloud and weather hooks. */
public abstract class DimensionSpecialEffects implements IDimensionSpecialEffectsExtension {
    /** The overworld's effects (minecraft:overworld), also those of any effects id nothing was registered for. */
    public static final DimensionSpecialEffects OVERWORLD = new OverworldEffects();

    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    /**
     * The effects of a dimension type, as a client level takes them: those registered (RegisterDimensionSpecialEffectsEvent)
     * under its effects id, else the overworld's.
     */
    public static DimensionSpecialEffects forType(DimensionType type) {
        return RegisterDimensionSpecialEffectsEvent.EFFECTS.getOrDefault(type.effectsLocation(), OVERWORLD);
    }

    public abstract Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness);

    public abstract boolean isFoggyAt(int x, int z);

    @Nullable public float[] getSunriseColor(float timeOfDay, float partialTicks) { return null; }

    public float getCloudHeight() { return cloudLevel; }
    public boolean hasGround() { return hasGround; }
    public SkyType skyType() { return skyType; }
    public boolean forceBrightLightmap() { return forceBrightLightmap; }
    public boolean constantAmbientLight() { return constantAmbientLight; }

    public enum SkyType { NONE, NORMAL, END }

    /** Clouds at 192, the normal sky; the fog darkens as the sun sets. */
    public static class OverworldEffects extends DimensionSpecialEffects {
        public OverworldEffects() { super(192.0F, true, SkyType.NORMAL, false, false); }

        @Override
        public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness) {
            return fogColor.scale(0.1D + 0.9D * brightness);
        }

        @Override
        public boolean isFoggyAt(int x, int z) { return false; }
    }
}
