/*
 * Defines each mod mining level as a pair of block tags derived from one name, and turns a level
 * into a Tier whose incorrect-for tag marks the blocks its tools cannot harvest.
 */
package net.solvolin.yetrealm.item;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.SimpleTier;

/**
 * Shared mod-specific mining levels and their matching tags.
 */
public final class ModMiningLevels {
    /**
     * For example, create("meteorite") yields the tags yetrealm:needs_meteorite_tool and
     * yetrealm:incorrect_for_meteorite_tool; the matching tag JSON files define their contents.
     */
    public static final MiningLevel METEORITE = MiningLevel.create("meteorite");
    public static final MiningLevel ANCIENT_ALLOY = MiningLevel.create("ancient_alloy");
    public static final MiningLevel PRIMORDIAL_ALLOY = MiningLevel.create("primordial_alloy");
    public static final MiningLevel PLASMA = MiningLevel.create("plasma");

    private ModMiningLevels() {
    }

    public record MiningLevel(TagKey<Block> needsToolTag, TagKey<Block> incorrectBlocksTag) {
        private static MiningLevel create(String name) {
            return new MiningLevel(
                    createTag("needs_" + name + "_tool"),
                    createTag("incorrect_for_" + name + "_tool"));
        }

        /**
         * Only incorrectBlocksTag reaches the SimpleTier, so needsToolTag has no effect on the
         * created tier and is used only by code that reads the tag itself.
         */
        public Tier createTier(int uses, float speed, float attackDamageBonus, int enchantmentValue,
                Supplier<Ingredient> repairIngredient) {
            return new SimpleTier(
                    incorrectBlocksTag,
                    uses,
                    speed,
                    attackDamageBonus,
                    enchantmentValue,
                    repairIngredient);
        }

        private static TagKey<Block> createTag(String path) {
            // Block tags are always placed in the "yetrealm" namespace, whatever the level name.
            return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("yetrealm", path));
        }
    }
}
