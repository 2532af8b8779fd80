// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Plays nothing.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client's sound player: each sound first goes through NeoForge's PlaySoundEvent (which may swap or silence it). */
public class SoundManager {
    /** The sounds that started playing, in order. */
    public final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        SoundInstance heard = NeoForge.EVENT_BUS.post(new PlaySoundEvent(sound)).getSound();
        if (heard != null) playing.add(heard);
    }
}
