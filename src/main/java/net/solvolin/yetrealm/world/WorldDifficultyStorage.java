/*
 * Persists each world's difficulty settings as compressed NBT under data/yetrealm_world_mode.dat,
 * keeps one settings object per running server in WorldDifficultyRuntime, and pushes those
 * settings onto players and mobs as attribute and Curios slot modifiers. Reads go through
 * getServerWorldSettings, which loads the file lazily on first use and then serves the cached
 * entry until clearServerWorldSettings removes it. Every applied modifier uses a fixed yetrealm
 * id, and each sync removes the old modifier under that id before adding a new one, so repeated
 * calls replace rather than stack.
 */
package net.solvolin.yetrealm.world;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import net.solvolin.yetrealm.Yetrealm;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class WorldDifficultyStorage {
	private static final String DATA_DIR = "data";
	private static final String FILE_NAME = "yetrealm_world_mode.dat";
	/**
	 * 2 × 1024 × 1024 = 2,097,152 bytes, the read limit handed to the NBT accounter.
	 */
	private static final long WORLD_MODE_NBT_QUOTA_BYTES = 2L * 1024L * 1024L;
	private static final ResourceLocation WORLD_MODE_MOB_MAX_HEALTH_ID =
			ResourceLocation.fromNamespaceAndPath("yetrealm", "world_mode_mob_max_health");
	private static final ResourceLocation WORLD_MODE_MOB_ATTACK_DAMAGE_ID =
			ResourceLocation.fromNamespaceAndPath("yetrealm", "world_mode_mob_attack_damage");
	private static final ResourceLocation WORLD_MODE_MOB_ARMOR_ID =
			ResourceLocation.fromNamespaceAndPath("yetrealm", "world_mode_mob_armor");
	private static final ResourceLocation WORLD_MODE_MOB_PROT_SHRED_ID =
			ResourceLocation.fromNamespaceAndPath("yetrealm", "world_mode_mob_prot_shred");
	private static final ResourceLocation WORLD_MODE_MOB_ARMOR_SHRED_ID =
			ResourceLocation.fromNamespaceAndPath("yetrealm", "world_mode_mob_armor_shred");
	private static final ResourceLocation WORLD_MODE_PLAYER_HUNGER_ID =
			ResourceLocation.fromNamespaceAndPath("yetrealm", "world_mode_player_hunger_consumption");
	private static final ResourceLocation WORLD_MODE_PLAYER_LUCK_ID =
			ResourceLocation.fromNamespaceAndPath("yetrealm", "world_mode_player_luck");
	private static final Map<YetrealmCurioSlot, ResourceLocation> WORLD_MODE_CURIO_SLOT_IDS =
			createCurioSlotModifierIds();

	private WorldDifficultyStorage() {
	}

	public static Path getWorldModeFile(Path worldRoot) {
		return worldRoot.resolve(DATA_DIR).resolve(FILE_NAME);
	}

	/**
	 * A missing file, a null tag or any IO or runtime failure while reading all give VANILLA
	 * defaults, so callers never see an exception from here.
	 */
	public static WorldDifficultySettings readWorldSettings(Path worldRoot) {
		Path file = getWorldModeFile(worldRoot.normalize());
		if (!Files.isRegularFile(file)) {
			return WorldDifficultySettings.defaultsFor(WorldDifficultyMode.VANILLA);
		}

		try {
			CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.create(WORLD_MODE_NBT_QUOTA_BYTES));
			return tag == null
					? WorldDifficultySettings.defaultsFor(WorldDifficultyMode.VANILLA)
					: WorldDifficultySettings.fromTag(tag);
		} catch (IOException | RuntimeException exception) {
			Yetrealm.LOGGER.warn("\u7487\u8bf2\u5f47\u6d93\u682b\u666b\u59af\u2033\u7d21\u95b0\u5d87\u7586\u6fb6\u8fab\u89e6: {}", file, exception);
			return WorldDifficultySettings.defaultsFor(WorldDifficultyMode.VANILLA);
		}
	}

	public static WorldDifficultyMode readWorldMode(Path worldRoot) {
		return readWorldSettings(worldRoot).getMode();
	}

	/**
	 * A VANILLA settings object is not written: the file is deleted, and a later read of the
	 * absent file returns VANILLA defaults.
	 */
	public static void writeWorldSettings(Path worldRoot, WorldDifficultySettings settings) {
		Path file = getWorldModeFile(worldRoot.normalize());

		try {
			if (settings.getMode() == WorldDifficultyMode.VANILLA) {
				Files.deleteIfExists(file);
				return;
			}

			// Creates the data folder first, since writing into a missing directory would fail.
			Files.createDirectories(file.getParent());
			NbtIo.writeCompressed(settings.toTag(), file);
		} catch (IOException exception) {
			Yetrealm.LOGGER.warn("\u9350\u6b0f\u53c6\u6d93\u682b\u666b\u59af\u2033\u7d21\u95b0\u5d87\u7586\u6fb6\u8fab\u89e6: {}", file, exception);
		}
	}

	public static void writeWorldMode(Path worldRoot, WorldDifficultyMode mode) {
		writeWorldSettings(worldRoot, WorldDifficultySettings.defaultsFor(mode));
	}

	/**
	 * Stores settings.copy() rather than the caller's instance, replacing any entry for this
	 * server.
	 */
	public static void cacheServerWorldSettings(MinecraftServer server, WorldDifficultySettings settings) {
		WorldDifficultyRuntime.SERVER_WORLD_SETTINGS.put(server, settings.copy());
	}

	public static void cacheServerWorldMode(MinecraftServer server, WorldDifficultyMode mode) {
		cacheServerWorldSettings(server, WorldDifficultySettings.defaultsFor(mode));
	}

	public static void clearServerWorldSettings(MinecraftServer server) {
		WorldDifficultyRuntime.SERVER_WORLD_SETTINGS.remove(server);
	}

	public static void clearServerWorldMode(MinecraftServer server) {
		clearServerWorldSettings(server);
	}

	/**
	 * On first access for a server the file is read from its world root and cached; later calls
	 * return that same cached object until it is cleared.
	 */
	public static WorldDifficultySettings getServerWorldSettings(MinecraftServer server) {
		return WorldDifficultyRuntime.SERVER_WORLD_SETTINGS.computeIfAbsent(
				server,
				key -> readWorldSettings(key.getWorldPath(LevelResource.ROOT).normalize()).copy()
		);
	}

	public static WorldDifficultyMode getServerWorldMode(MinecraftServer server) {
		return getServerWorldSettings(server).getMode();
	}

	/**
	 * Entities with no server, such as on the client, get false here and in the two checks below.
	 */
	public static boolean isSkillTreeEnabled(net.minecraft.world.entity.Entity entity) {
		return entity.getServer() != null && getServerWorldSettings(entity.getServer()).isSkillTreeEnabled();
	}

	public static boolean hasHardcoreOptions(net.minecraft.world.entity.Entity entity) {
		return entity.getServer() != null && getServerWorldSettings(entity.getServer()).hasHardcoreOptions();
	}

	public static boolean isHardcoreOptionEnabled(net.minecraft.world.entity.Entity entity, WorldDifficultyHardcoreOption option) {
		return entity.getServer() != null && getServerWorldSettings(entity.getServer()).isHardcoreOptionEnabled(option);
	}

	/**
	 * Without a server the VANILLA defaults supply the tick count; the food-loss and iron-drop
	 * helpers below fall back to fixed 0.10 values instead.
	 */
	public static int getHardcoreRespawnCooldownTicks(net.minecraft.world.entity.Entity entity) {
		return entity.getServer() == null
				? WorldDifficultySettings.defaultsFor(WorldDifficultyMode.VANILLA).getEffectiveHardcoreRespawnCooldownTicks()
				: getServerWorldSettings(entity.getServer()).getEffectiveHardcoreRespawnCooldownTicks();
	}

	public static int getHardcoreFoodCooldownTicks(net.minecraft.world.entity.Entity entity) {
		return entity.getServer() == null
				? WorldDifficultySettings.defaultsFor(WorldDifficultyMode.VANILLA).getEffectiveHardcoreFoodCooldownTicks()
				: getServerWorldSettings(entity.getServer()).getEffectiveHardcoreFoodCooldownTicks();
	}

	public static float getHardcoreFoodLossPerUse(net.minecraft.world.entity.Entity entity) {
		return entity.getServer() == null
				? 0.10F
				: getServerWorldSettings(entity.getServer()).getEffectiveHardcoreFoodLossPerUse();
	}

	public static double getHardcoreIronGolemIronDropChance(net.minecraft.world.entity.Entity entity) {
		return entity.getServer() == null
				? 0.10D
				: getServerWorldSettings(entity.getServer()).getEffectiveHardcoreIronGolemIronDropChance();
	}

	public static void applyWorldModePlayerDefaults(Player player) {
		// Only runs on the logical server, where the cached settings are looked up.
		if (player.level().isClientSide() || player.getServer() == null) {
			return;
		}

		WorldDifficultySettings settings = getServerWorldSettings(player.getServer());
		// The hunger attribute takes the multiplier minus one as an added value, e.g. 1.5 becomes
		// +0.5 and 1.0 becomes 0, which leaves the modifier removed.
		syncPermanentModifier(
				player.getAttribute(ModAttributes.HUNGER_CONSUMPTION_MULTIPLIER),
				WORLD_MODE_PLAYER_HUNGER_ID,
				settings.getEffectivePlayerHungerMultiplier() - 1.0D
		);
		// Luck is added as a flat value, so a luck of 0 leaves no modifier.
		syncPermanentModifier(
				player.getAttribute(Attributes.LUCK),
				WORLD_MODE_PLAYER_LUCK_ID,
				settings.getEffectivePlayerLuck()
		);
		applyWorldModeCurioSlotDefaults(player, settings);
	}

	public static void applyWorldModeMobDefaults(Mob mob, boolean loadedFromDisk) {
		if (mob.level().isClientSide() || mob.getServer() == null) {
			return;
		}

		WorldDifficultySettings settings = getServerWorldSettings(mob.getServer());
		syncMobDifficultyScaling(mob, settings.getEffectiveDifficultyFactor(), loadedFromDisk);
		syncPermanentModifier(mob.getAttribute(Attributes.ARMOR), WORLD_MODE_MOB_ARMOR_ID, settings.getEffectiveMobArmorBonus());
		syncOptionalPermanentModifier(mob, "apothic_attributes:prot_shred", WORLD_MODE_MOB_PROT_SHRED_ID, settings.getEffectiveMobProtShredBonus());
		syncOptionalPermanentModifier(mob, "apothic_attributes:armor_shred", WORLD_MODE_MOB_ARMOR_SHRED_ID, settings.getEffectiveMobArmorShredBonus());
	}

	/**
	 * Scales max health and attack damage by the difficulty factor while keeping the mob's health
	 * proportion. The ratio is taken before the modifiers change, with max health floored at 1 to
	 * avoid dividing by zero. Example: 10 of 20 health (ratio 0.5) with factor 2.0 gives max 40
	 * and health 20; a mob loaded from disk instead keeps its saved health, only clamped to the
	 * new max.
	 */
	private static void syncMobDifficultyScaling(Mob mob, double difficultyFactor, boolean loadedFromDisk) {
		double previousMaxHealth = Math.max(1.0D, mob.getMaxHealth());
		double previousHealth = Math.max(0.0D, mob.getHealth());
		double previousHealthRatio = Math.max(0.0D, Math.min(1.0D, previousHealth / previousMaxHealth));
		// Used with ADD_MULTIPLIED_TOTAL, so factor 2.0 adds +1.0 and doubles the total, while 1.0
		// gives 0 and only removes the modifier.
		double multiplierAmount = difficultyFactor - 1.0D;

		AttributeInstance maxHealth = mob.getAttribute(Attributes.MAX_HEALTH);
		syncPermanentModifier(
				maxHealth,
				WORLD_MODE_MOB_MAX_HEALTH_ID,
				multiplierAmount,
				AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
		);
		syncPermanentModifier(
				mob.getAttribute(Attributes.ATTACK_DAMAGE),
				WORLD_MODE_MOB_ATTACK_DAMAGE_ID,
				multiplierAmount,
				AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
		);

		// Mobs without a max health attribute skip the health fix-up.
		if (maxHealth == null) {
			return;
		}

		float maxHealthValue = mob.getMaxHealth();
		if (loadedFromDisk) {
			mob.setHealth(Math.min(mob.getHealth(), maxHealthValue));
		} else {
			mob.setHealth((float) Math.max(0.0D, Math.min(maxHealthValue, maxHealthValue * previousHealthRatio)));
		}
	}

	private static void syncPermanentModifier(AttributeInstance attributeInstance, ResourceLocation modifierId, double amount) {
		syncPermanentModifier(attributeInstance, modifierId, amount, AttributeModifier.Operation.ADD_VALUE);
	}

	/**
	 * A null instance means the entity lacks the attribute, so nothing happens. Removing by id
	 * first keeps one modifier per id across repeated calls, and amounts within 0.0001 of zero are
	 * left removed rather than added.
	 */
	private static void syncPermanentModifier(AttributeInstance attributeInstance,
			ResourceLocation modifierId,
			double amount,
			AttributeModifier.Operation operation) {
		if (attributeInstance == null) {
			return;
		}
		if (attributeInstance.hasModifier(modifierId)) {
			attributeInstance.removeModifier(modifierId);
		}
		if (Math.abs(amount) > 0.0001D) {
			attributeInstance.addPermanentModifier(new AttributeModifier(modifierId, amount, operation));
		}
	}

	/**
	 * Looks the attribute up in the registry by its string id; when no such attribute is
	 * registered the modifier is skipped instead of failing.
	 */
	private static void syncOptionalPermanentModifier(Mob mob, String attributeId, ResourceLocation modifierId, double amount) {
		Holder<Attribute> holder = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(attributeId)).orElse(null);
		if (holder == null) {
			return;
		}
		syncPermanentModifier(mob.getAttribute(holder), modifierId, amount);
	}

	/**
	 * Runs only if the player has a Curios inventory, syncing every slot type to its configured
	 * count.
	 */
	private static void applyWorldModeCurioSlotDefaults(Player player, WorldDifficultySettings settings) {
		CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
			for (YetrealmCurioSlot slot : YetrealmCurioSlot.values()) {
				syncCurioSlotModifier(handler, slot, settings.getEffectiveCurioSlotCount(slot));
			}
		});
	}

	/**
	 * Leaves the slot untouched when nothing is there and nothing is wanted, or when the existing
	 * modifier already adds exactly this amount, so unchanged settings cause no remove-and-add.
	 * Otherwise the old one is removed and a new one is added only for positive counts, so zero or
	 * negative just removes it.
	 */
	private static void syncCurioSlotModifier(ICuriosItemHandler handler, YetrealmCurioSlot slot, int amount) {
		ResourceLocation modifierId = WORLD_MODE_CURIO_SLOT_IDS.get(slot);
		AttributeModifier currentModifier = findCurioSlotModifier(handler.getModifiers().get(slot.id()), modifierId);
		if (amount <= 0 && currentModifier == null) {
			return;
		}
		if (amount > 0
				&& currentModifier != null
				&& currentModifier.operation() == AttributeModifier.Operation.ADD_VALUE
				&& Math.abs(currentModifier.amount() - amount) < 0.0001D) {
			return;
		}
		if (currentModifier != null) {
			handler.removeSlotModifier(slot.id(), modifierId);
		}
		if (amount > 0) {
			handler.addPermanentSlotModifier(slot.id(), modifierId, amount, AttributeModifier.Operation.ADD_VALUE);
		}
	}

	/**
	 * Returns the modifier with the given id, or null if none matches.
	 */
	private static AttributeModifier findCurioSlotModifier(Collection<AttributeModifier> modifiers, ResourceLocation modifierId) {
		for (AttributeModifier modifier : modifiers) {
			if (modifier.id().equals(modifierId)) {
				return modifier;
			}
		}
		return null;
	}

	/**
	 * Builds one modifier id per slot, e.g. RING gets yetrealm:world_mode_curio_slot_ring, and
	 * returns an unmodifiable copy.
	 */
	private static Map<YetrealmCurioSlot, ResourceLocation> createCurioSlotModifierIds() {
		EnumMap<YetrealmCurioSlot, ResourceLocation> ids = new EnumMap<>(YetrealmCurioSlot.class);
		for (YetrealmCurioSlot slot : YetrealmCurioSlot.values()) {
			ids.put(slot, ResourceLocation.fromNamespaceAndPath("yetrealm", "world_mode_curio_slot_" + slot.id()));
		}
		return Map.copyOf(ids);
	}
}
