// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client): plain event object, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.IItemDecorator;

/** Mod-bus event: adds decorators drawn over item stacks in slots. */
public class RegisterItemDecorationsEvent extends Event implements IModBusEvent {
    /** Every decorator registered so far, by item. */
    public static final Map<Item, List<IItemDecorator>> DECORATORS = new ConcurrentHashMap<>();

    public void register(ItemLike itemLike, IItemDecorator decorator) {
        DECORATORS.computeIfAbsent(itemLike.asItem(), i -> new ArrayList<>()).add(decorator);
    }
}
