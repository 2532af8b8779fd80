// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client): plain event object, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod-bus event: mods add their key mappings to the options' list. */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    /** Every key mapping registered so far, in order. */
    public static final List<KeyMapping> REGISTERED = Collections.synchronizedList(new ArrayList<>());

    public void register(KeyMapping key) {
        if (!REGISTERED.contains(key)) REGISTERED.add(key);
    }
}
