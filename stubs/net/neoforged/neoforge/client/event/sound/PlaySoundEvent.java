// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client): plain event object, only the members the mod calls.
package net.neoforged.neoforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.bus.api.Event;

/** Posted before the client sound engine plays a sound; setting null silences it. */
public class PlaySoundEvent extends Event {
    private final String name;
    private final SoundInstance source;
    private SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) {
        this.source = sound;
        this.sound = sound;
        this.name = sound == null || sound.getLocation() == null ? "" : sound.getLocation().getPath();
    }

    public String getName() { return name; }
    public SoundInstance getOriginalSound() { return source; }
    public SoundInstance getSound() { return sound; }
    public void setSound(SoundInstance newSound) { this.sound = newSound; }
}
