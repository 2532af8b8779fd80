// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * The recipes a server knows. The stand-in starts with the vanilla furnace recipes of the ores, raw metals,
 * cobblestone and sand it has; more are added with addRecipe.
 */
public class RecipeManager {
    /**
     * Only these ten smelting recipes exist; Minecraft loads every data-pack recipe of every type,
     * so other inputs and recipe types find nothing here.
     */
    private final List<RecipeHolder<?>> recipes = new ArrayList<>(List.of(
            smelting("stone", Items.COBBLESTONE, Items.STONE),
            smelting("glass", Items.SAND, Items.GLASS),
            smelting("iron_ingot_from_smelting_raw_iron", Items.RAW_IRON, Items.IRON_INGOT),
            smelting("iron_ingot_from_smelting_iron_ore", Items.IRON_ORE, Items.IRON_INGOT),
            smelting("gold_ingot_from_smelting_raw_gold", Items.RAW_GOLD, Items.GOLD_INGOT),
            smelting("gold_ingot_from_smelting_gold_ore", Items.GOLD_ORE, Items.GOLD_INGOT),
            smelting("copper_ingot_from_smelting_raw_copper", Items.RAW_COPPER, Items.COPPER_INGOT),
            smelting("copper_ingot_from_smelting_copper_ore", Items.COPPER_ORE, Items.COPPER_INGOT),
            smelting("diamond_from_smelting_diamond_ore", Items.DIAMOND_ORE, Items.DIAMOND),
            smelting("emerald_from_smelting_emerald_ore", Items.EMERALD_ORE, Items.EMERALD)));

    private static RecipeHolder<?> smelting(String id, Item input, Item result) {
        return new RecipeHolder<>(ResourceLocation.withDefaultNamespace(id), new SmeltingRecipe(Ingredient.of(input), new ItemStack(result)));
    }

    public void addRecipe(RecipeHolder<?> recipe) {
        this.recipes.add(recipe);
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : this.recipes) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }

    public List<RecipeHolder<?>> getRecipes() {
        return List.copyOf(this.recipes);
    }
}
