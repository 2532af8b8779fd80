// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.loot.LootTableIdCondition;

/**
 * A condition on a loot roll, written in JSON as {"condition": "<type>", ...}. The stand-in knows
 * the condition types the mod's data uses.
 */
public interface LootItemCondition extends Predicate<LootContext> {
    Map<ResourceLocation, MapCodec<? extends LootItemCondition>> TYPES = new HashMap<>(Map.of(
            ResourceLocation.fromNamespaceAndPath("neoforge", "loot_table_id"), LootTableIdCondition.CODEC));

    Codec<LootItemCondition> DIRECT_CODEC = ResourceLocation.CODEC.dispatch(
            "condition", LootItemCondition::getType, TYPES::get);

    ResourceLocation getType();
}
