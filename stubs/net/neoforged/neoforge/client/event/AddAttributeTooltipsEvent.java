// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client): plain event object, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

/** Posted after an item's attribute tooltip lines were added; handlers may add more lines. */
public class AddAttributeTooltipsEvent extends Event {
    private final ItemStack stack;
    private final Consumer<Component> tooltip;

    public AddAttributeTooltipsEvent(ItemStack stack, Consumer<Component> tooltip) {
        this.stack = stack;
        this.tooltip = tooltip;
    }

    public ItemStack getStack() { return stack; }

    public void addTooltipLines(Component... components) {
        for (Component component : components) tooltip.accept(component);
    }
}
