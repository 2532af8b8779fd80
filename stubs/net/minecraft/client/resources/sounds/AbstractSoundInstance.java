// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** A sound with a fixed id, source, volume, pitch and position. */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected double x;
    protected double y;
    protected double z;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source) {
        this.location = sound.getLocation();
        this.source = source;
    }

    @Override public ResourceLocation getLocation() { return location; }
    public SoundSource getSource() { return source; }
    @Override public double getX() { return x; }
    @Override public double getY() { return y; }
    @Override public double getZ() { return z; }
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
}
