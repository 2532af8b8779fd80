package net.solvolin.yetrealm.item.custom;

import net.minecraft.world.item.Item;

/**
 * The Elite Jack o'Lantern. Nothing in the mod gives it behaviour of its own, so it is a plain
 * single-stack item.
 */
public class EliteJackOLanternItem extends Item {
    public EliteJackOLanternItem(Properties properties) {
        super(properties);
    }
}
