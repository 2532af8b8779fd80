/*
 * Enumerates the optional hardcore rules a world can switch on, each pairing a constant with a
 * lowercase string id that also builds its translation key.
 */
package net.solvolin.yetrealm.world;

public enum WorldDifficultyHardcoreOption {
	BED_SET_SPAWN_ONLY("bed_set_spawn_only"),
	BED_EXPLOSION_PLAYERS_ONLY("bed_explosion_players_only"),
	RESPAWN_CHANGE_COOLDOWN("respawn_change_cooldown"),
	FOOD_DIMINISHING_RETURNS("food_diminishing_returns"),
	TIER_THREE_ELITES_FROM_START("tier_three_elites_from_start"),
	PLAYER_PRIORITY_AGGRO("player_priority_aggro"),
	ENDERMEN_IGNORE_ENDERMITES("endermen_ignore_endermites"),
	CREEPER_EXPLOSIONS_PLAYERS_ONLY("creeper_explosions_players_only"),
	MOB_FALL_AND_WALL_IMMUNITY("mob_fall_and_wall_immunity"),
	NOVICE_LIBRARIAN_NO_ENCHANTED_BOOKS("novice_librarian_no_enchanted_books"),
	IRON_GOLEM_IRON_REDUCTION("iron_golem_iron_reduction");

	private final String id;

	WorldDifficultyHardcoreOption(String id) {
		this.id = id;
	}

	public String id() {
		return id;
	}

	/**
	 * Appends the id to a fixed prefix, e.g. BED_SET_SPAWN_ONLY gives
	 * screen.yetrealm.world_mode.hardcore.option.bed_set_spawn_only.
	 */
	public String translationKey() {
		return "screen.yetrealm.world_mode.hardcore.option." + this.id;
	}
}
