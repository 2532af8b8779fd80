/*
 * Lists the Curios slot types the world settings can extend, each with a string id and a default
 * number of added slots, with MIN_COUNT and MAX_COUNT declaring a 0 to 100 range.
 */
package net.solvolin.yetrealm.world;

import java.util.EnumMap;
import java.util.Map;

public enum YetrealmCurioSlot {
	CURIO("curio", 0),
	HEAD("head", 2),
	BACK("back", 2),
	BRACELET("bracelet", 2),
	BODY("body", 2),
	RING("ring", 10),
	NECKLACE("necklace", 2),
	CHARM("charm", 5),
	BELT("belt", 2),
	HANDS("hands", 2),
	FEET("feet", 2);

	public static final int MIN_COUNT = 0;
	public static final int MAX_COUNT = 100;

	private final String id;
	private final int defaultAddedSlots;

	YetrealmCurioSlot(String id, int defaultAddedSlots) {
		this.id = id;
		this.defaultAddedSlots = defaultAddedSlots;
	}

	public String id() {
		return this.id;
	}

	public int defaultAddedSlots() {
		return this.defaultAddedSlots;
	}

	public String translationKey() {
		return "curios.identifier." + this.id;
	}

	/**
	 * Builds a fresh EnumMap of the defaults on each call, e.g. RING maps to 10 and CURIO to 0, so
	 * callers may change it without touching the constants.
	 */
	public static Map<YetrealmCurioSlot, Integer> defaultCounts() {
		EnumMap<YetrealmCurioSlot, Integer> counts = new EnumMap<>(YetrealmCurioSlot.class);
		for (YetrealmCurioSlot slot : values()) {
			counts.put(slot, slot.defaultAddedSlots);
		}
		return counts;
	}
}
