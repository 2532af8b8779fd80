/*
 * Beneficial effect that raises a fixed list of vanilla and mod attributes by a total multiplier
 * of 5% per level. When the game applies it, addAttributeModifiers resolves each listed ID in the
 * attribute registry and puts one modifier, under a single shared ID, on each of those attributes
 * the entity has. removeAttributeModifiers deletes that ID from the same attributes. IDs missing
 * from the registry and attributes the entity lacks are skipped without error.
 */
package net.solvolin.yetrealm.effect;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class WellFedEffect extends MobEffect {
    private static final double ATTRIBUTE_MULTIPLIER_PER_LEVEL = 0.05D;
    /**
     * One ID is shared by all boosted attributes; because it is unique within each attribute
     * instance, removal and replacement can find the modifier by it.
     */
    private static final ResourceLocation ATTRIBUTE_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "well_fed_attribute_multiplier");
    /**
     * Set.of rejects duplicates, so listing an ID twice fails when the class loads.
     */
    private static final Set<ResourceLocation> BOOSTED_ATTRIBUTE_IDS = Set.of(
            minecraft("generic.armor"),
            minecraft("generic.armor_toughness"),
            minecraft("generic.attack_damage"),
            minecraft("generic.attack_knockback"),
            minecraft("generic.attack_speed"),
            minecraft("player.block_break_speed"),
            minecraft("player.block_interaction_range"),
            minecraft("generic.explosion_knockback_resistance"),
            minecraft("player.entity_interaction_range"),
            minecraft("generic.flying_speed"),
            minecraft("generic.follow_range"),
            minecraft("generic.jump_strength"),
            minecraft("generic.knockback_resistance"),
            minecraft("generic.luck"),
            minecraft("generic.max_absorption"),
            minecraft("generic.max_health"),
            minecraft("player.mining_efficiency"),
            minecraft("generic.movement_efficiency"),
            minecraft("generic.movement_speed"),
            minecraft("generic.oxygen_bonus"),
            minecraft("generic.safe_fall_distance"),
            minecraft("player.sneaking_speed"),
            minecraft("generic.step_height"),
            minecraft("player.submerged_mining_speed"),
            minecraft("player.sweeping_damage_ratio"),
            minecraft("generic.water_movement_efficiency"),
            yetrealm("elytra_speed_bonus"),
            yetrealm("pickup_range_bonus"),
            yetrealm("hit_rate"),
            yetrealm("eating_speed"),
            yetrealm("jump_count"),
            yetrealm("damage_immunity"),
            yetrealm("natural_health_regeneration")
    );

    public WellFedEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xf1d45a);
    }

    @Override
    public void removeAttributeModifiers(AttributeMap attributeMap) {
        for (ResourceLocation attributeId : BOOSTED_ATTRIBUTE_IDS) {
            BuiltInRegistries.ATTRIBUTE.getHolder(attributeId).ifPresent(attribute -> removeModifier(attributeMap, attribute));
        }
    }

    @Override
    public void addAttributeModifiers(AttributeMap attributeMap, int amplifier) {
        double multiplierAmount = getMultiplierAmount(amplifier);
        for (ResourceLocation attributeId : BOOSTED_ATTRIBUTE_IDS) {
            BuiltInRegistries.ATTRIBUTE.getHolder(attributeId).ifPresent(attribute -> addOrUpdateModifier(attributeMap, attribute, multiplierAmount));
        }
    }

    private static void addOrUpdateModifier(AttributeMap attributeMap, Holder<Attribute> attribute, double multiplierAmount) {
        AttributeInstance attributeInstance = attributeMap.getInstance(attribute);
        if (attributeInstance == null) {
            return;
        }

        // Removing first lets a new level replace the old modifier, since adding a modifier whose
        // ID is already present on the instance is rejected.
        attributeInstance.removeModifier(ATTRIBUTE_MODIFIER_ID);
        // ADD_MULTIPLIED_TOTAL multiplies the final value by one plus the amount, so an amount of
        // 0.10 turns 20 max health into 22.
        attributeInstance.addPermanentModifier(new AttributeModifier(
                ATTRIBUTE_MODIFIER_ID,
                multiplierAmount,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        ));
    }

    private static void removeModifier(AttributeMap attributeMap, Holder<Attribute> attribute) {
        AttributeInstance attributeInstance = attributeMap.getInstance(attribute);
        if (attributeInstance != null) {
            attributeInstance.removeModifier(ATTRIBUTE_MODIFIER_ID);
        }
    }

    private static double getMultiplierAmount(int amplifier) {
        // Amplifier 0 gives 0.05 and amplifier 2 gives 0.15; negative amplifiers count as 0.
        return ATTRIBUTE_MULTIPLIER_PER_LEVEL * (Math.max(0, amplifier) + 1);
    }

    private static ResourceLocation minecraft(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    private static ResourceLocation yetrealm(String path) {
        return ResourceLocation.fromNamespaceAndPath("yetrealm", path);
    }
}
