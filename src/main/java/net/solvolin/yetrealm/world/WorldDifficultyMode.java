/*
 * Defines the world difficulty presets, each carrying its stat numbers for players and mobs plus
 * the text and colour that show it in menus and the world list. Display helpers build translatable
 * components from the id, getSliderLabel combines the coloured icon with the name, and fromId maps
 * stored strings back to a constant, falling back to VANILLA.
 */
package net.solvolin.yetrealm.world;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

public enum WorldDifficultyMode {
	/**
	 * Arguments follow constructor order: id, difficulty factor, hunger multiplier, luck, mob
	 * armor bonus, prot shred bonus, armor shred bonus, badge key, and badge colour as 0xRRGGBB.
	 */
	EASY("easy", 1.0D, 1.0D, 1.0D, 0.0D, 0.0D, 0.0D,
			"badge.yetrealm.world_mode.easy", 0x55FF88),
	VANILLA("vanilla", 1.0D, 1.0D, 0.0D, 0.0D, 0.0D, 0.0D,
			"badge.yetrealm.world_mode.vanilla", 0xFFFF55),
	CHALLENGE("challenge", 1.5D, 1.5D, 0.5D, 6.0D, 0.10D, 0.15D,
			"badge.yetrealm.world_mode.challenge", 0xFFAA33),
	CURSED("cursed", 2.0D, 2.0D, 1.0D, 12.0D, 0.20D, 0.30D,
			"badge.yetrealm.world_mode.cursed", 0xFF5555),
	HARDCORE_CURSED("hardcore_cursed", 2.0D, 2.0D, 1.0D, 12.0D, 0.20D, 0.30D,
			"badge.yetrealm.world_mode.hardcore_cursed", 0xAA0000),
	CUSTOM("custom", 1.0D, 1.0D, 0.0D, 0.0D, 0.0D, 0.0D,
			"badge.yetrealm.world_mode.custom", 0x55FFFF);

	private final String id;
	private final double difficultyFactor;
	private final double playerHungerMultiplier;
	private final double playerLuck;
	private final double mobArmorBonus;
	private final double mobProtShredBonus;
	private final double mobArmorShredBonus;
	@Nullable
	private final String badgeTranslationKey;
	private final int badgeColor;

	WorldDifficultyMode(String id,
			double difficultyFactor,
			double playerHungerMultiplier,
			double playerLuck,
			double mobArmorBonus,
			double mobProtShredBonus,
			double mobArmorShredBonus,
			@Nullable String badgeTranslationKey,
			int badgeColor) {
		this.id = id;
		this.difficultyFactor = difficultyFactor;
		this.playerHungerMultiplier = playerHungerMultiplier;
		this.playerLuck = playerLuck;
		this.mobArmorBonus = mobArmorBonus;
		this.mobProtShredBonus = mobProtShredBonus;
		this.mobArmorShredBonus = mobArmorShredBonus;
		this.badgeTranslationKey = badgeTranslationKey;
		this.badgeColor = badgeColor;
	}

	public String getId() {
		return this.id;
	}

	/**
	 * True for every mode except CUSTOM.
	 */
	public boolean enforcesPlayerPreset() {
		return this != CUSTOM;
	}

	/**
	 * True only for CHALLENGE, CURSED and HARDCORE_CURSED, the constants with a non-zero mob
	 * bonus; EASY, VANILLA and CUSTOM have all three at zero.
	 */
	public boolean enforcesMobPreset() {
		return this.mobArmorBonus > 0.0D || this.mobProtShredBonus > 0.0D || this.mobArmorShredBonus > 0.0D;
	}

	public double getDifficultyFactor() {
		return this.difficultyFactor;
	}

	public double getPlayerHungerMultiplier() {
		return this.playerHungerMultiplier;
	}

	public double getPlayerLuck() {
		return this.playerLuck;
	}

	public double getMobArmorBonus() {
		return this.mobArmorBonus;
	}

	public double getMobProtShredBonus() {
		return this.mobProtShredBonus;
	}

	public double getMobArmorShredBonus() {
		return this.mobArmorShredBonus;
	}

	public Component getDisplayName() {
		return Component.translatable("difficulty.yetrealm.world_mode." + this.id);
	}

	public Component getButtonIcon() {
		MutableComponent base = Component.translatable("button.yetrealm.world_mode." + this.id).copy();
		// The switch expression must name every constant, so adding a mode without a colour case
		// here fails to compile.
		return switch (this) {
			case EASY -> base.withStyle(ChatFormatting.GREEN);
			case VANILLA -> base.withStyle(ChatFormatting.YELLOW);
			case CHALLENGE -> base.withStyle(ChatFormatting.GOLD);
			case CURSED -> base.withStyle(ChatFormatting.RED);
			case HARDCORE_CURSED -> base.withStyle(ChatFormatting.DARK_RED);
			case CUSTOM -> base.withStyle(ChatFormatting.AQUA);
		};
	}

	/**
	 * Result reads as the coloured icon text, one space, then the plain display name.
	 */
	public Component getSliderLabel() {
		return Component.empty()
				.append(this.getButtonIcon())
				.append(Component.literal(" "))
				.append(this.getDisplayName());
	}

	public Component getTooltip() {
		return Component.translatable("tooltip.yetrealm.world_mode." + this.id);
	}

	/**
	 * Returns null only when the badge key is null, which none of the declared constants pass.
	 */
	@Nullable
	public Component getWorldListBadge() {
		return this.badgeTranslationKey == null ? null : Component.translatable(this.badgeTranslationKey);
	}

	public int getWorldListBadgeColor() {
		return this.badgeColor;
	}

	/**
	 * Matches ids ignoring case, so "Cursed" yields CURSED; null or an unknown id yields VANILLA
	 * instead of throwing, so stored data always maps to some mode.
	 */
	public static WorldDifficultyMode fromId(@Nullable String id) {
		if (id != null) {
			for (WorldDifficultyMode mode : values()) {
				if (mode.id.equalsIgnoreCase(id)) {
					return mode;
				}
			}
		}
		return VANILLA;
	}
}
