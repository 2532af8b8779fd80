// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound the client is about to play: its id and where it plays. */
public interface SoundInstance {
    ResourceLocation getLocation();
    double getX();
    double getY();
    double getZ();
    float getVolume();
    float getPitch();
}
