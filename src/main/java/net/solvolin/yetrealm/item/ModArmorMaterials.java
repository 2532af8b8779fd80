package net.solvolin.yetrealm.item;

import java.util.EnumMap;
import java.util.List;
import java.util.function.Supplier;

import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Armor materials of the mod. Each entry is a holder on the armor material registry, passed to the
 * armor item constructors in ModItems. The materials register before the items, so an item supplier
 * can read the material's value. Durability is not here: ModItems sets it per piece, because
 * ArmorItem does not take it from the material.
 */
public final class ModArmorMaterials {
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "yetrealm");

    /**
     * Leather-like protection; the pieces repair themselves in daylight (ModPlayerEvents).
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> LOG = register("log",
            1, 2, 3, 1, 15, SoundEvents.ARMOR_EQUIP_LEATHER, 0.0F, 0.0F,
            () -> Ingredient.of(ItemTags.LOGS));

    /**
     * Chainmail-like protection; StoneArmorItem adds the speed penalty.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> STONE = register("stone",
            1, 4, 5, 2, 9, SoundEvents.ARMOR_EQUIP_CHAIN, 0.0F, 0.0F,
            () -> Ingredient.of(Items.COBBLESTONE));

    /**
     * One step above netherite, like the tool tiers in ModToolTiers.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> METEORITE = register("meteorite",
            4, 7, 9, 4, 25, SoundEvents.ARMOR_EQUIP_NETHERITE, 4.0F, 0.15F,
            () -> Ingredient.of(ModItems.METEORITE_INGOT.get()));

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ANCIENT_METAL = register("ancient_metal",
            5, 8, 10, 5, 28, SoundEvents.ARMOR_EQUIP_NETHERITE, 6.0F, 0.2F,
            () -> Ingredient.of(ModItems.ANCIENT_METAL.get()));

    /**
     * The toughness of the last two sets is replaced per piece in ModGameEvents.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> PRIMORDIAL_ALLOY = register("primordial_alloy",
            6, 9, 11, 6, 30, SoundEvents.ARMOR_EQUIP_NETHERITE, 8.0F, 0.25F,
            () -> Ingredient.of(ModItems.PRIMORDIAL_ALLOY.get()));

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> PLASMA = register("plasma",
            7, 10, 12, 7, 32, SoundEvents.ARMOR_EQUIP_NETHERITE, 10.0F, 0.3F,
            () -> Ingredient.of(ModItems.PLASMA_INGOT.get()));

    private ModArmorMaterials() {
    }

    /**
     * The layer texture is textures/models/armor/<name>_layer_1.png (and _layer_2 for leggings).
     * Plasma and primordial alloy armor draw their own animated frames instead.
     */
    private static DeferredHolder<ArmorMaterial, ArmorMaterial> register(String name, int boots, int leggings,
            int chestplate, int helmet, int enchantmentValue, Holder<SoundEvent> equipSound, float toughness,
            float knockbackResistance, Supplier<Ingredient> repairIngredient) {
        return ARMOR_MATERIALS.register(name, () -> {
            EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
            defense.put(ArmorItem.Type.BOOTS, boots);
            defense.put(ArmorItem.Type.LEGGINGS, leggings);
            defense.put(ArmorItem.Type.CHESTPLATE, chestplate);
            defense.put(ArmorItem.Type.HELMET, helmet);
            defense.put(ArmorItem.Type.BODY, chestplate);
            return new ArmorMaterial(defense, enchantmentValue, equipSound, repairIngredient,
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("yetrealm", name))),
                    toughness, knockbackResistance);
        });
    }

    public static void register(IEventBus eventBus) {
        ARMOR_MATERIALS.register(eventBus);
    }
}
