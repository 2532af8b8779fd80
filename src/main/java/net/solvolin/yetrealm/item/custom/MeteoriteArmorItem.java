package net.solvolin.yetrealm.item.custom;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;

/**
 * Meteorite armor piece. Its per-piece stats and the attacker ignition are in ModGameEvents, and
 * its smoke particles in ModPlayerEvents; both match the pieces by their ModItems entries.
 */
public class MeteoriteArmorItem extends ArmorItem {
    public MeteoriteArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Properties properties) {
        super(material, type, properties);
    }
}
