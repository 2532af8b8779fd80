/*
 * Keeps the persistent state for the mining TNT feature. It holds a default set of block ids whose
 * drops are destroyed, per-player replacements for that set, and which player placed TNT at each
 * dimension and position. get always resolves to the overworld's data storage, so every dimension
 * shares one instance. That instance is either built fresh by the constructor or rebuilt from NBT
 * by load, and save writes it back. A player with no override reads the default set, and their
 * first effective addBlock or removeBlock copies the defaults into a private set that later edits
 * change. Each call that changes state marks the data dirty so the storage rewrites it.
 */
package net.solvolin.yetrealm.storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

public class MiningTntFilterSavedData extends SavedData {
	private static final String DATA_NAME = "yetrealm_mining_tnt_drop_filter";
	private static final String BLOCKS_KEY = "blocks";
	private static final String DEFAULT_BLOCKS_KEY = "default_blocks";
	private static final String PLAYER_FILTERS_KEY = "player_filters";
	private static final String PLAYER_ID_KEY = "player_id";
	private static final String PLACED_TNT_OWNERS_KEY = "placed_tnt_owners";
	private static final String DIMENSION_KEY = "dimension";
	private static final String POSITION_KEY = "position";
	private static final String OWNER_ID_KEY = "owner_id";

	/**
	 * Shared fallback set for players without an override. Insertion order is kept, and entries()
	 * exposes that order.
	 */
	private final Set<ResourceLocation> defaultBlocks = new LinkedHashSet<>();
	/**
	 * Once a player has an entry here, it fully replaces the defaults for them, even if the set
	 * later becomes empty.
	 */
	private final Map<UUID, Set<ResourceLocation>> filteredBlocksByPlayer = new LinkedHashMap<>();
	/**
	 * Owner of each placed TNT, keyed by dimension id and packed block position.
	 */
	private final Map<PlacedTntKey, UUID> placedTntOwners = new LinkedHashMap<>();

	/**
	 * Fresh data is seeded with stone and deepslate as the defaults.
	 */
	public MiningTntFilterSavedData() {
		addVanillaDefaults(defaultBlocks);
	}

	public static MiningTntFilterSavedData get(ServerLevel level) {
		// Uses the overworld so all dimensions read and write one shared instance, falling back to
		// the given level if the overworld is not loaded.
		ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
		if (overworld == null) {
			overworld = level;
		}

		// Loads the data saved under DATA_NAME through load, or constructs fresh data with the
		// seeded defaults if none exists.
		return overworld.getDataStorage().computeIfAbsent(
				new Factory<>(MiningTntFilterSavedData::new, MiningTntFilterSavedData::load),
				DATA_NAME);
	}

	public static MiningTntFilterSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		MiningTntFilterSavedData data = new MiningTntFilterSavedData();
		// The constructor already seeded the vanilla defaults, so they are cleared here to let a
		// saved default list replace them instead of merging with them.
		data.defaultBlocks.clear();
		data.filteredBlocksByPlayer.clear();
		data.placedTntOwners.clear();

		// Older saves stored the default list under the plain "blocks" key
		if (tag.contains(DEFAULT_BLOCKS_KEY, Tag.TAG_LIST)) {
			data.defaultBlocks.addAll(readBlockSet(tag, DEFAULT_BLOCKS_KEY));
		} else if (tag.contains(BLOCKS_KEY, Tag.TAG_LIST)) {
			data.defaultBlocks.addAll(readBlockSet(tag, BLOCKS_KEY));
		}

		// Reseeds when no valid id survived, for example a missing key or every saved id now
		// unregistered, so the defaults are never empty after loading.
		if (data.defaultBlocks.isEmpty()) {
			addVanillaDefaults(data.defaultBlocks);
		}

		ListTag playerList = tag.getList(PLAYER_FILTERS_KEY, Tag.TAG_COMPOUND);
		for (Tag value : playerList) {
			// Non-compound entries and entries without a player UUID are skipped. A valid entry
			// with a missing blocks list becomes an empty override, so nothing is filtered for
			// that player.
			if (!(value instanceof CompoundTag playerTag) || !playerTag.hasUUID(PLAYER_ID_KEY)) {
				continue;
			}

			Set<ResourceLocation> blocks = readBlockSet(playerTag, BLOCKS_KEY);
			data.filteredBlocksByPlayer.put(playerTag.getUUID(PLAYER_ID_KEY), blocks);
		}

		ListTag ownerList = tag.getList(PLACED_TNT_OWNERS_KEY, Tag.TAG_COMPOUND);
		for (Tag value : ownerList) {
			// Malformed owner entries are dropped silently rather than failing the whole load.
			if (!(value instanceof CompoundTag ownerTag)
					|| !ownerTag.hasUUID(OWNER_ID_KEY)
					|| !ownerTag.contains(DIMENSION_KEY, Tag.TAG_STRING)
					|| !ownerTag.contains(POSITION_KEY, Tag.TAG_LONG)) {
				continue;
			}

			// Entries with an unparseable dimension id are dropped.
			ResourceLocation dimensionId = ResourceLocation.tryParse(ownerTag.getString(DIMENSION_KEY));
			if (dimensionId == null) {
				continue;
			}

			data.placedTntOwners.put(new PlacedTntKey(dimensionId, ownerTag.getLong(POSITION_KEY)),
					ownerTag.getUUID(OWNER_ID_KEY));
		}

		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		// Always writes under the newer key, so after one save the legacy "blocks" key is no
		// longer produced.
		writeBlockSet(tag, DEFAULT_BLOCKS_KEY, defaultBlocks);

		ListTag playerList = new ListTag();
		for (Map.Entry<UUID, Set<ResourceLocation>> entry : filteredBlocksByPlayer.entrySet()) {
			CompoundTag playerTag = new CompoundTag();
			playerTag.putUUID(PLAYER_ID_KEY, entry.getKey());
			writeBlockSet(playerTag, BLOCKS_KEY, entry.getValue());
			playerList.add(playerTag);
		}
		tag.put(PLAYER_FILTERS_KEY, playerList);

		ListTag ownerList = new ListTag();
		for (Map.Entry<PlacedTntKey, UUID> entry : placedTntOwners.entrySet()) {
			CompoundTag ownerTag = new CompoundTag();
			ownerTag.putString(DIMENSION_KEY, entry.getKey().dimensionId().toString());
			ownerTag.putLong(POSITION_KEY, entry.getKey().position());
			ownerTag.putUUID(OWNER_ID_KEY, entry.getValue());
			ownerList.add(ownerTag);
		}
		tag.put(PLACED_TNT_OWNERS_KEY, ownerList);

		return tag;
	}

	public List<ResourceLocation> entries(UUID playerId) {
		// Returns an immutable copy so callers cannot alter the stored set. Its order follows
		// insertion order.
		return List.copyOf(blocksForExistingPlayerOrDefault(playerId));
	}

	/**
	 * A null player uses the defaults. The check compares the block's registry id against the
	 * effective set.
	 */
	public boolean shouldDestroyDrops(@Nullable UUID playerId, BlockState state) {
		return blocksForNullablePlayerOrDefault(playerId)
				.contains(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
	}

	/**
	 * Returns true only when the player's effective set changed. Example: for a player without an
	 * override, adding minecraft:stone returns false and creates nothing, while adding
	 * minecraft:dirt creates {stone, deepslate, dirt}.
	 */
	public boolean addBlock(UUID playerId, ResourceLocation blockId) {
		if (!isValidFilterBlock(blockId)) {
			return false;
		}

		Set<ResourceLocation> existing = filteredBlocksByPlayer.get(playerId);
		if (existing != null) {
			// Set.add returns false for a duplicate, which leaves the data unchanged and not
			// dirty.
			if (!existing.add(blockId)) {
				return false;
			}
			setDirty();
			return true;
		}

		if (defaultBlocks.contains(blockId)) {
			return false;
		}

		// First change for this player: start from a copy of the defaults
		Set<ResourceLocation> created = new LinkedHashSet<>(defaultBlocks);
		created.add(blockId);
		filteredBlocksByPlayer.put(playerId, created);
		setDirty();
		return true;
	}

	/**
	 * Mirrors addBlock but does no validity check, so an unknown id simply returns false unless it
	 * is present in the set.
	 */
	public boolean removeBlock(UUID playerId, ResourceLocation blockId) {
		Set<ResourceLocation> existing = filteredBlocksByPlayer.get(playerId);
		if (existing != null) {
			if (!existing.remove(blockId)) {
				return false;
			}
			setDirty();
			return true;
		}

		// A player without an override can only remove an id the defaults contain. Otherwise there
		// is nothing to change.
		if (!defaultBlocks.contains(blockId)) {
			return false;
		}

		// Example: removing deepslate here gives the player {stone} as their override, while the
		// defaults keep both blocks.
		Set<ResourceLocation> created = new LinkedHashSet<>(defaultBlocks);
		created.remove(blockId);
		filteredBlocksByPlayer.put(playerId, created);
		setDirty();
		return true;
	}

	public void setPlacedOwner(ResourceKey<Level> dimension, BlockPos pos, UUID ownerId) {
		// Replaces any owner previously recorded at the same dimension and position.
		placedTntOwners.put(PlacedTntKey.of(dimension, pos), ownerId);
		setDirty();
	}

	@Nullable
	public UUID removePlacedOwner(ResourceKey<Level> dimension, BlockPos pos) {
		// Returns null when no owner was recorded, and marks the data dirty only when an entry was
		// actually removed.
		UUID ownerId = placedTntOwners.remove(PlacedTntKey.of(dimension, pos));
		if (ownerId != null) {
			setDirty();
		}
		return ownerId;
	}

	public static Optional<ResourceLocation> blockIdFromStack(ItemStack stack) {
		// Only block items can yield an id. Other items, and blocks failing isValidFilterBlock,
		// give an empty result.
		if (stack.getItem() instanceof BlockItem blockItem) {
			ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(blockItem.getBlock());
			return isValidFilterBlock(blockId) ? Optional.of(blockId) : Optional.empty();
		}
		return Optional.empty();
	}

	public static boolean isValidFilterBlock(ResourceLocation blockId) {
		// A block is valid when its id is present in the block registry and the block has an item
		// form other than air.
		Optional<Block> block = BuiltInRegistries.BLOCK.getOptional(blockId);
		return block.isPresent() && block.get().asItem() != Items.AIR;
	}

	private Set<ResourceLocation> blocksForExistingPlayerOrDefault(UUID playerId) {
		return filteredBlocksByPlayer.getOrDefault(playerId, defaultBlocks);
	}

	private Set<ResourceLocation> blocksForNullablePlayerOrDefault(@Nullable UUID playerId) {
		return playerId == null ? defaultBlocks : blocksForExistingPlayerOrDefault(playerId);
	}

	private static Set<ResourceLocation> readBlockSet(CompoundTag tag, String key) {
		Set<ResourceLocation> blocks = new LinkedHashSet<>();
		// A missing list gives an empty set. Ids that fail to parse or validate are dropped, so
		// unregistered blocks vanish on the next load.
		if (!tag.contains(key, Tag.TAG_LIST)) {
			return blocks;
		}

		ListTag list = tag.getList(key, Tag.TAG_STRING);
		for (Tag value : list) {
			String rawId = value.getAsString();
			ResourceLocation blockId = ResourceLocation.tryParse(rawId);
			if (blockId != null && isValidFilterBlock(blockId)) {
				blocks.add(blockId);
			}
		}
		return blocks;
	}

	private static void writeBlockSet(CompoundTag tag, String key, Set<ResourceLocation> blocks) {
		ListTag list = new ListTag();
		for (ResourceLocation blockId : blocks) {
			list.add(StringTag.valueOf(blockId.toString()));
		}
		tag.put(key, list);
	}

	private static void addVanillaDefaults(Set<ResourceLocation> blocks) {
		blocks.add(BuiltInRegistries.BLOCK.getKey(Blocks.STONE));
		blocks.add(BuiltInRegistries.BLOCK.getKey(Blocks.DEEPSLATE));
	}

	/**
	 * Drops invalid ids and duplicates, then sorts by namespace and then path. Example:
	 * [minecraft:stone, a:b, minecraft:stone] becomes [a:b, minecraft:stone].
	 */
	public static List<ResourceLocation> sortedValidCopy(List<ResourceLocation> entries) {
		List<ResourceLocation> copy = new ArrayList<>();
		for (ResourceLocation entry : entries) {
			if (isValidFilterBlock(entry) && !copy.contains(entry)) {
				copy.add(entry);
			}
		}
		copy.sort(ResourceLocation::compareNamespaced);
		return copy;
	}

	/**
	 * Record equality on dimension id and packed position lets the key match across separate
	 * BlockPos instances.
	 */
	private record PlacedTntKey(ResourceLocation dimensionId, long position) {
		private static PlacedTntKey of(ResourceKey<Level> dimension, BlockPos pos) {
			return new PlacedTntKey(dimension.location(), pos.asLong());
		}
	}
}
