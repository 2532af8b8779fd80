// Stand-in for Apothic Attributes 2 (dev.shadowsoffire.apothic_attributes): plain working behaviour, only the members the mod calls.
package dev.shadowsoffire.apothic_attributes.util;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;

public final class AttributesUtil {
    private AttributesUtil() {
    }

    /**
     * Damage counts as physical unless it is magic, fire, explosion or bypasses armor.
     */
    public static boolean isPhysicalDamage(DamageSource source) {
        return !source.is(DamageTypeTags.BYPASSES_ARMOR)
                && !source.is(DamageTypeTags.IS_FIRE)
                && !source.is(DamageTypeTags.IS_EXPLOSION)
                && !source.is(DamageTypeTags.WITCH_RESISTANT_TO);
    }
}
