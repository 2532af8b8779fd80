/*
 * Sorts items into a creative category and a coarse subcategory for the cosmic cube screen, and
 * supplies a label for each category. classify first looks the item up in a lazily built index of
 * the game's category-type creative tabs. If that lookup gives nothing, it falls back to checks on
 * the namespace, item class, food component and id substrings. The index and its discovered labels
 * are static volatile maps, replaced as a whole by a synchronized rebuild whenever the total
 * display-item count of category tabs changes. creativeLabel prefers fixed translation keys, then
 * labels taken from the tabs, then a readable name built from the id.
 */
package net.solvolin.yetrealm.storage.cosmic;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.block.Block;

public final class CosmicCubeCategoryIndex {
	public static final String ALL = "all";
	public static final String OTHER = "other";

	/**
	 * Ordering of creative categories. It includes the ids the fallback branches return ("tools",
	 * "food", "yetrealm") and ends with OTHER.
	 */
	public static final List<String> CREATIVE_ORDER = List.of(
			"building_blocks",
			"colored_blocks",
			"natural_blocks",
			"functional_blocks",
			"redstone_blocks",
			"tools_and_utilities",
			"combat",
			"food_and_drinks",
			"ingredients",
			"spawn_eggs",
			"yetrealm_blocks_tab",
			"yetrealm_equipment_tab",
			"yetrealm_accessories_tab",
			"yetrealm_spawn_eggs_tab",
			"yetrealm_tab",
			"tools",
			"food",
			"yetrealm",
			OTHER);

	public static final List<String> SUBCATEGORY_ORDER = List.of(
			ALL,
			"blocks",
			"equipment",
			"consumables",
			"materials",
			"spawn_eggs",
			OTHER);

	/**
	 * Ids with fixed translation keys. creativeLabel returns these before any discovered label,
	 * and labelFromCreativeTab uses them only for minecraft-namespace tabs.
	 */
	private static final Map<String, LabelInfo> FALLBACK_CREATIVE_LABELS = Map.ofEntries(
			creativeLabelEntry("building_blocks"),
			creativeLabelEntry("colored_blocks"),
			creativeLabelEntry("natural_blocks"),
			creativeLabelEntry("functional_blocks"),
			creativeLabelEntry("redstone_blocks"),
			creativeLabelEntry("tools_and_utilities"),
			creativeLabelEntry("tools"),
			creativeLabelEntry("combat"),
			creativeLabelEntry("food_and_drinks"),
			creativeLabelEntry("food"),
			creativeLabelEntry("ingredients"),
			creativeLabelEntry("spawn_eggs"),
			creativeLabelEntry("yetrealm"),
			creativeLabelEntry(OTHER));

	/**
	 * -1 never equals a real count, so it forces the first rebuild once the tabs report any items.
	 */
	private static volatile int indexedCreativeItemCount = -1;
	/**
	 * Both maps are immutable and are swapped in together by rebuildCreativeTabIndex.
	 */
	private static volatile Map<ResourceLocation, CreativeTabInfo> creativeTabItemIndex = Map.of();
	private static volatile Map<String, LabelInfo> discoveredCreativeLabels = Map.of();

	private CosmicCubeCategoryIndex() {
	}

	public static Classification classify(ItemStack stack, ResourceLocation itemId) {
		String modId = itemId.getNamespace();
		String creativeCategory = creativeCategory(stack, itemId);
		String subCategory = subCategory(stack, itemId);
		return new Classification(modId, creativeCategory, subCategory);
	}

	/**
	 * The order of checks decides the result. Example: an unindexed yetrealm spawn egg returns
	 * "yetrealm" because the namespace is checked first, and armor returns "combat" before the
	 * tool check is reached.
	 */
	private static String creativeCategory(ItemStack stack, ResourceLocation itemId) {
		CreativeTabInfo creativeTab = actualCreativeTab(itemId);
		if (creativeTab != null) {
			return creativeTab.id();
		}
		if ("yetrealm".equals(itemId.getNamespace())) {
			return "yetrealm";
		}

		Item item = stack.getItem();
		if (item instanceof SpawnEggItem) {
			return "spawn_eggs";
		}
		// Reads the food component from the stack, so a stack given that component counts as food.
		if (stack.get(DataComponents.FOOD) != null) {
			return "food";
		}
		if (isCombat(stack)) {
			return "combat";
		}
		if (isTool(stack)) {
			return "tools";
		}
		if (item instanceof BlockItem blockItem) {
			return blockCategory(blockItem.getBlock());
		}
		if (looksLikeMaterial(itemId)) {
			return "ingredients";
		}
		return OTHER;
	}

	public static String creativeLabelKey(String id) {
		return "screen.yetrealm.cosmic_cube.category.creative." + id;
	}

	/**
	 * A fixed fallback label wins even when a tab with the same id was discovered with a different
	 * name.
	 */
	public static LabelInfo creativeLabel(String id) {
		LabelInfo fallback = FALLBACK_CREATIVE_LABELS.get(id);
		if (fallback != null) {
			return fallback;
		}
		LabelInfo discovered = discoveredCreativeLabels.get(id);
		if (discovered != null) {
			return discovered;
		}
		// Example: "yetrealm_blocks_tab" has "_tab" removed, is split into "yetrealm" and
		// "blocks", and becomes "Yetrealm Blocks".
		return new LabelInfo(readableCategoryName(id), false);
	}

	public static String subLabelKey(String id) {
		return "screen.yetrealm.cosmic_cube.category.sub." + id;
	}

	/**
	 * Unlike creativeCategory, no tab lookup is done. The BlockItem check comes before equipment,
	 * and armor counts as equipment.
	 */
	private static String subCategory(ItemStack stack, ResourceLocation itemId) {
		Item item = stack.getItem();
		if (item instanceof SpawnEggItem) {
			return "spawn_eggs";
		}
		if (item instanceof BlockItem) {
			return "blocks";
		}
		if (isCombat(stack) || isTool(stack) || item instanceof ArmorItem) {
			return "equipment";
		}
		if (stack.get(DataComponents.FOOD) != null) {
			return "consumables";
		}
		if (looksLikeMaterial(itemId)) {
			return "materials";
		}
		return OTHER;
	}

	private static boolean isCombat(ItemStack stack) {
		Item item = stack.getItem();
		return item instanceof SwordItem
				|| item instanceof BowItem
				|| item instanceof CrossbowItem
				|| item instanceof TridentItem
				|| item instanceof ShieldItem
				|| item instanceof ArmorItem;
	}

	private static boolean isTool(ItemStack stack) {
		Item item = stack.getItem();
		return item instanceof DiggerItem
				|| item instanceof FishingRodItem
				|| item instanceof ShearsItem;
	}

	/**
	 * Substring groups are tested in order, and the first match wins. Example: "redstone_ore"
	 * matches "redstone" before "ore", and "cobblestone_stairs" matches "stone", so it becomes
	 * natural_blocks.
	 */
	private static String blockCategory(Block block) {
		ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
		String path = id.getPath().toLowerCase(Locale.ROOT);

		if (containsAny(path, "redstone", "repeater", "comparator", "piston", "observer", "dispenser", "dropper",
				"hopper", "lever", "button", "pressure_plate", "rail", "target", "daylight_detector")) {
			return "redstone_blocks";
		}
		if (containsAny(path, "crafting_table", "furnace", "smoker", "blast_furnace", "chest", "barrel", "shulker",
				"anvil", "grindstone", "smithing", "stonecutter", "loom", "cartography", "fletching", "lectern",
				"bookshelf", "beacon", "enchanting", "brewing", "cauldron", "bed", "banner", "sign", "torch",
				"lantern", "campfire", "candle", "scaffolding", "ladder", "door", "trapdoor")) {
			return "functional_blocks";
		}
		if (containsAny(path, "dirt", "grass", "podzol", "mycelium", "stone", "deepslate", "ore", "sand", "gravel",
				"clay", "mud", "moss", "log", "wood", "stem", "hyphae", "leaves", "sapling", "flower", "mushroom",
				"coral", "kelp", "seagrass", "vine", "roots", "nylium", "netherrack", "end_stone", "ice", "snow")) {
			return "natural_blocks";
		}
		return "building_blocks";
	}

	private static boolean looksLikeMaterial(ResourceLocation itemId) {
		String path = itemId.getPath().toLowerCase(Locale.ROOT);
		// Plain substring matching. For example "diamond_sword" would match "diamond", but both
		// callers classify swords as combat or equipment before reaching this check.
		return containsAny(path, "ingot", "nugget", "gem", "dust", "shard", "fragment", "crystal", "essence",
				"raw_", "plate", "rod", "stick", "string", "leather", "feather", "bone", "coal", "diamond",
				"emerald", "lapis", "quartz", "amethyst");
	}

	@Nullable
	private static CreativeTabInfo actualCreativeTab(ResourceLocation itemId) {
		int currentItemCount = currentCreativeItemCount();
		// A zero count means the tab contents are not populated yet, so the fallback checks are
		// used without building an index.
		if (currentItemCount <= 0) {
			return null;
		}
		// The total item count of all category tabs serves as a cheap change marker for the index
		if (currentItemCount != indexedCreativeItemCount) {
			rebuildCreativeTabIndex(currentItemCount);
		}
		// Null when no indexed tab lists this item.
		return creativeTabItemIndex.get(itemId);
	}

	private static int currentCreativeItemCount() {
		int total = 0;
		for (CreativeModeTab tab : CreativeModeTabs.allTabs()) {
			// Counts only CATEGORY tabs, the same tabs the rebuild indexes, so the count tracks
			// the indexed content.
			if (tab.getType() == CreativeModeTab.Type.CATEGORY) {
				total += tab.getDisplayItems().size();
			}
		}
		return total;
	}

	private static synchronized void rebuildCreativeTabIndex(int currentItemCount) {
		// Checks again under the lock, because another thread may have finished a rebuild while
		// this one waited.
		if (currentItemCount == indexedCreativeItemCount) {
			return;
		}

		Map<ResourceLocation, CreativeTabInfo> itemIndex = new LinkedHashMap<>();
		Map<String, LabelInfo> labels = new LinkedHashMap<>();
		for (CreativeModeTab tab : CreativeModeTabs.allTabs()) {
			if (tab.getType() != CreativeModeTab.Type.CATEGORY || tab.getDisplayItems().isEmpty()) {
				continue;
			}

			ResourceLocation tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
			// Tabs without a registry id are skipped.
			if (tabId == null || shouldIgnoreCreativeTab(tabId)) {
				continue;
			}

			String categoryId = normalizeCreativeTabId(tabId);
			LabelInfo label = labelFromCreativeTab(tabId, categoryId, tab.getDisplayName());
			// Two tabs whose paths normalize to the same id keep the first tab's label.
			labels.putIfAbsent(categoryId, label);
			CreativeTabInfo tabInfo = new CreativeTabInfo(categoryId, label);

			for (ItemStack displayStack : tab.getDisplayItems()) {
				if (displayStack.isEmpty()) {
					continue;
				}
				// An item listed in several tabs is assigned to the first one in allTabs order.
				itemIndex.putIfAbsent(BuiltInRegistries.ITEM.getKey(displayStack.getItem()), tabInfo);
			}
		}

		// Builds into local maps and then publishes immutable copies. The count is written last,
		// so a reader that sees the new count also sees the new maps.
		creativeTabItemIndex = Map.copyOf(itemIndex);
		discoveredCreativeLabels = Map.copyOf(labels);
		indexedCreativeItemCount = currentItemCount;
	}

	private static boolean shouldIgnoreCreativeTab(ResourceLocation tabId) {
		// Only these vanilla utility tabs are excluded. Tabs from any other namespace are always
		// kept.
		if (!"minecraft".equals(tabId.getNamespace())) {
			return false;
		}
		return "hotbar".equals(tabId.getPath())
				|| "search".equals(tabId.getPath())
				|| "inventory".equals(tabId.getPath())
				|| "op_blocks".equals(tabId.getPath());
	}

	private static String normalizeCreativeTabId(ResourceLocation tabId) {
		// The namespace is dropped, so tabs from different mods with the same path share one
		// category id.
		return tabId.getPath().toLowerCase(Locale.ROOT);
	}

	private static LabelInfo labelFromCreativeTab(ResourceLocation tabId, String categoryId, Component displayName) {
		LabelInfo fallback = FALLBACK_CREATIVE_LABELS.get(categoryId);
		if (fallback != null && "minecraft".equals(tabId.getNamespace())) {
			return fallback;
		}
		// Uses the tab's translation key when its name is translatable, and otherwise the literal
		// display text.
		if (displayName.getContents() instanceof TranslatableContents contents) {
			return new LabelInfo(contents.getKey(), true);
		}
		return new LabelInfo(displayName.getString(), false);
	}

	private static boolean containsAny(String text, String... needles) {
		for (String needle : needles) {
			if (text.contains(needle)) {
				return true;
			}
		}
		return false;
	}

	private static Map.Entry<String, LabelInfo> creativeLabelEntry(String id) {
		return Map.entry(id, new LabelInfo(creativeLabelKey(id), true));
	}

	private static String readableCategoryName(String id) {
		int separator = id.indexOf(':');
		// Accepts ids with or without a namespace prefix and uses only the path part.
		String path = separator >= 0 ? id.substring(separator + 1) : id;
		String[] parts = path.replace("_tab", "").split("_");
		StringBuilder builder = new StringBuilder();
		for (String part : parts) {
			// Blank pieces produced by leading or doubled underscores are skipped.
			if (part.isBlank()) {
				continue;
			}
			if (!builder.isEmpty()) {
				builder.append(' ');
			}
			builder.append(part.substring(0, 1).toUpperCase(Locale.ROOT)).append(part.substring(1));
		}
		// Falls back to the raw id when nothing readable remains, for example "_tab".
		return builder.isEmpty() ? id : builder.toString();
	}

	/**
	 * When translatable is true, label is a translation key. When it is false, label is literal
	 * text.
	 */
	public record LabelInfo(String label, boolean translatable) {
	}

	private record CreativeTabInfo(String id, LabelInfo label) {
	}

	public record Classification(String modId, String creativeCategory, String subCategory) {
	}
}
