// Stand-in for NeoForge 21.1 (net.neoforged.neoforge): plain event object, only the members the mod calls.
package net.neoforged.neoforge.common.damagesource;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.damagesource.DamageSource;

/** Carries one hit through the damage steps: original and current amount, and what each reduction took. */
public class DamageContainer {
    /** The steps that take damage away. */
    public enum Reduction { INVULNERABILITY, MOB_EFFECTS, ARMOR, ENCHANTMENTS, ABSORPTION }

    private final DamageSource source;
    private final float originalDamage;
    private float newDamage;
    private float blockedDamage;
    private int invulnerabilityTicks = 20;
    private final Map<Reduction, Float> reductions = new EnumMap<>(Reduction.class);

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.originalDamage = originalDamage;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() { return source; }
    public float getOriginalDamage() { return originalDamage; }
    public float getNewDamage() { return newDamage; }
    public void setNewDamage(float damage) { this.newDamage = damage; }
    public float getBlockedDamage() { return blockedDamage; }
    public void setBlockedDamage(float blocked) { this.blockedDamage = blocked; }
    public int getPostAttackInvulnerabilityTicks() { return invulnerabilityTicks; }
    public void setPostAttackInvulnerabilityTicks(int ticks) { this.invulnerabilityTicks = ticks; }
    public float getReduction(Reduction type) { return reductions.getOrDefault(type, 0.0F); }
    /** Records a reduction step and takes its amount off the current damage. */
    public void setReduction(Reduction type, float amount) {
        reductions.put(type, amount);
        newDamage = Math.max(0.0F, newDamage - amount);
    }
}
