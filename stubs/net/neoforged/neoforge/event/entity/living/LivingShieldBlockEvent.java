// Stand-in for NeoForge 21.1 (net.neoforged.neoforge): plain event object, only the members the mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted when a raised shield would block damage; handlers may change how much is blocked. */
public class LivingShieldBlockEvent extends LivingEvent implements ICancellableEvent {
    private final DamageSource source;
    private final float originalBlockedDamage;
    private float blockedDamage;
    private boolean blocked;
    private boolean shieldTakesDamage = true;

    public LivingShieldBlockEvent(LivingEntity blocker, DamageSource source, float blockedDamage, boolean originalBlocked) {
        super(blocker);
        this.source = source;
        this.originalBlockedDamage = blockedDamage;
        this.blockedDamage = blockedDamage;
        this.blocked = originalBlocked;
    }

    public DamageSource getDamageSource() { return source; }
    public float getOriginalBlockedDamage() { return originalBlockedDamage; }
    public float getBlockedDamage() { return blockedDamage; }
    public void setBlockedDamage(float blockedDamage) { this.blockedDamage = blockedDamage; }
    public boolean getBlocked() { return blocked; }
    public void setBlocked(boolean blocked) { this.blocked = blocked; }
    public boolean shieldDamage() { return shieldTakesDamage; }
    public void setShieldTakesDamage(boolean value) { this.shieldTakesDamage = value; }
}
