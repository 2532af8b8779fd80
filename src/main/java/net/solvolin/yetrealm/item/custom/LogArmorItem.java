package net.solvolin.yetrealm.item.custom;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;

/**
 * Log armor piece. The daylight self-repair runs in ModPlayerEvents, which finds the pieces by
 * this class.
 */
public class LogArmorItem extends ArmorItem {
    public LogArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Properties properties) {
        super(material, type, properties);
    }
}
