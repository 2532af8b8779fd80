// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client): plain event object, only the members the mod calls.
package net.neoforged.neoforge.client.extensions.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod-bus event: binds items to their client extensions (custom item renderers ...). */
public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    /** Every item extension registered so far. */
    public static final Map<Item, IClientItemExtensions> ITEMS = new ConcurrentHashMap<>();

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) {
            if (ITEMS.putIfAbsent(item, extensions) != null && ITEMS.get(item) != extensions) {
                throw new IllegalStateException("Duplicate client item extensions for " + item);
            }
        }
    }
}
