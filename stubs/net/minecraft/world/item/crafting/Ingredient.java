// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Matches stacks by item or by item tag.
 */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);

    private final List<Item> items;
    private final TagKey<Item> tag;

    private Ingredient(List<Item> items, TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList(), null);
    }

    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(Arrays.stream(stacks).filter(stack -> !stack.isEmpty()).map(ItemStack::getItem).toList(), null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    @Override
    public boolean test(ItemStack stack) {
        // Empty stacks never match, even for EMPTY; in Minecraft an empty ingredient matches
        // exactly the empty stack.
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        if (this.tag != null) {
            return stack.is(this.tag);
        }
        return this.items.contains(stack.getItem());
    }

    public boolean isEmpty() {
        return this.tag == null && this.items.isEmpty();
    }

    public ItemStack[] getItems() {
        // A tag ingredient gives an empty array here; Minecraft lists the tag's items.
        return this.items.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }
}
