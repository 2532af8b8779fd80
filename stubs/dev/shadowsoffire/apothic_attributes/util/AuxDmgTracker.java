// Stand-in for Apothic Attributes 2 (dev.shadowsoffire.apothic_attributes): plain working behaviour, only the members the mod calls.
package dev.shadowsoffire.apothic_attributes.util;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;

/**
 * Deals the extra elemental damage an attacker's attributes call for, after its main hit.
 */
public final class AuxDmgTracker {
    private AuxDmgTracker() {
    }

    public static void executeWith(LivingEntity target, Consumer<AuxDmgTracker> action) {
        action.accept(new AuxDmgTracker());
    }

    /**
     * Hurts the target by the attacker's value of the attribute, with a source of the given type,
     * then calls the callback with the damage asked and the health actually taken.
     */
    public void attackWith(LivingEntity attacker, LivingEntity target, ResourceKey<DamageType> type, Holder<Attribute> attribute,
            Callback callback) {
        if (attacker.getAttribute(attribute) == null) {
            return;
        }
        float damage = (float) attacker.getAttributeValue(attribute);
        if (damage <= 0.0F) {
            return;
        }
        // The level's damage sources resolve the library's damage type as they do the game's own.
        DamageSource source = target.damageSources().source(type, attacker);
        float before = target.getHealth();
        target.invulnerableTime = 0;
        target.hurt(source, damage);
        callback.apply(attacker, target, source, damage, before - target.getHealth());
    }

    @FunctionalInterface
    public interface Callback {
        void apply(LivingEntity attacker, LivingEntity target, DamageSource source, float damage, float damageDealt);
    }
}
