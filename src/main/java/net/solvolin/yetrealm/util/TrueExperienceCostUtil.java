/*
 * Charges anvil and enchanting-table costs as raw experience points rather than whole levels.
 * Points per level come from a piecewise table. When the player holds too few points, the code
 * falls back to the usual level-based charge, and players with instabuild abilities pay nothing.
 */
package net.solvolin.yetrealm.util;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class TrueExperienceCostUtil {

    private TrueExperienceCostUtil() {
    }

    public static void chargeAnvilLevelDelta(Player player, int levelDelta) {
        if (player.getAbilities().instabuild) {
            return;
        }

        // A non-negative delta grants levels, and zero changes nothing.
        if (levelDelta >= 0) {
            player.giveExperienceLevels(levelDelta);
            return;
        }

        int levelCost = -levelDelta;
        // A cost of 3 levels becomes 7 + 9 + 11 = 27 points.
        int rawCost = totalExperienceForLevel(levelCost);
        if (!trySpendExperience(player, rawCost)) {
            // With too few points, the negative delta removes whole levels instead.
            player.giveExperienceLevels(levelDelta);
        }
    }

    public static void completeEnchantment(
            Player player,
            ItemStack enchantedItem,
            int displayedLevel,
            int spentLevels
    ) {
        if (!player.getAbilities().instabuild) {
            int rawCost = enchantingTableCost(displayedLevel, spentLevels);
            if (!trySpendExperience(player, rawCost)) {
                // With too few points, the spent levels are removed the usual way. Otherwise the
                // call below passes 0, so no levels are taken on top of the points.
                player.onEnchantmentPerformed(enchantedItem, spentLevels);
                return;
            }
        }

        player.onEnchantmentPerformed(enchantedItem, 0);
    }

    public static int enchantingTableCost(int displayedLevel, int spentLevels) {
        int safeLevel = Math.max(0, displayedLevel);
        int safeSpentLevels = Math.max(0, spentLevels);
        int cost = 0;

        for (int level = safeLevel; level > safeLevel - safeSpentLevels && level > 0; level--) {
            cost += experienceToReachLevel(level);
        }

        return Math.max(0, cost - 1);
    }

    public static int totalExperienceForLevel(int targetLevel) {
        int total = 0;
        for (int level = 1; level <= Math.max(0, targetLevel); level++) {
            total += experienceToReachLevel(level);
        }
        return total;
    }

    public static boolean trySpendExperience(Player player, int rawCost) {
        if (rawCost <= 0) {
            return true;
        }
        if (currentExperience(player) < rawCost) {
            return false;
        }

        player.giveExperiencePoints(-rawCost);
        if (currentExperience(player) <= 0) {
            // When the total reaches zero, the progress fraction is cleared so currentExperience
            // reads 0.
            player.experienceProgress = 0.0F;
        }
        return true;
    }

    public static boolean hasExperience(Player player, int rawCost) {
        return rawCost <= 0 || currentExperience(player) >= rawCost;
    }

    public static int currentExperience(Player player) {
        // Points inside the current level come from the progress fraction times the level's span,
        // truncated toward zero.
        return totalExperienceForLevel(player.experienceLevel)
                + (int) (player.experienceProgress * player.getXpNeededForNextLevel());
    }

    // Points needed to advance from level - 1 to the given level.
    private static int experienceToReachLevel(int level) {
        // Level 16 needs 37 points, level 30 needs 107 and level 31 needs 112.
        if (level <= 0) {
            return 0;
        }
        if (level <= 15) {
            return 7 + (level - 1) * 2;
        }
        if (level <= 30) {
            return 37 + (level - 16) * 5;
        }
        return 112 + (level - 31) * 9;
    }
}
