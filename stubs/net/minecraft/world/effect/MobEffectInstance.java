// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;
    private final Holder<MobEffect> effect;
    private int duration, amplifier;
    private boolean ambient, visible, showIcon;

    public MobEffectInstance(Holder<MobEffect> effect) { this(effect, 0, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }
    /** The duration passed through the function, unless the effect lasts forever (-1). */
    public int mapDuration(java.util.function.IntUnaryOperator mapper) { return duration == -1 ? duration : mapper.applyAsInt(duration); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) { this(effect, duration, amplifier, ambient, visible, visible); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = Math.max(0, Math.min(255, amplifier));
        this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
    }
    public MobEffectInstance(MobEffectInstance o) { this(o.effect, o.duration, o.amplifier, o.ambient, o.visible, o.showIcon); }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean isVisible() { return visible; }
    public boolean showIcon() { return showIcon; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }
    public boolean endsWithin(int ticks) { return !isInfiniteDuration() && duration <= ticks; }
    public boolean is(Holder<MobEffect> e) { return effect.value() == e.value(); }
    public String getDescriptionId() { return effect.value().getDescriptionId(); }

    /** Takes over a stronger or longer instance of the same effect; true if anything changed. */
    public boolean update(MobEffectInstance o) {
        // Drops the weaker or shorter instance, whereas Minecraft keeps it as a hidden effect that
        // resumes when this one runs out.
        boolean changed = false;
        if (o.amplifier > amplifier) { amplifier = o.amplifier; duration = o.duration; changed = true; }
        else if (o.amplifier == amplifier && isShorterDurationThan(o)) { duration = o.duration; changed = true; }
        // Copies any differing ambient flag, whereas Minecraft takes it only when it turns
        // ambience off or the duration or amplifier changed.
        if (o.ambient != ambient) { ambient = o.ambient; changed = true; }
        if (o.visible != visible) { visible = o.visible; changed = true; }
        if (o.showIcon != showIcon) { showIcon = o.showIcon; changed = true; }
        return changed;
    }
    private boolean isShorterDurationThan(MobEffectInstance o) { return !isInfiniteDuration() && (duration < o.duration || o.isInfiniteDuration()); }

    /** One tick: applies the effect when due, counts down; false once it has run out. */
    public boolean tick(LivingEntity entity, Runnable onUpdate) {
        if (duration == 0 && !isInfiniteDuration()) return false;
        // Passes the raw duration, -1 for an infinite effect, where Minecraft passes the entity's
        // tick count; onUpdate is never run here.
        if (effect.value().shouldApplyEffectTickThisTick(duration, amplifier) && !effect.value().applyEffectTick(entity, amplifier)) { duration = 0; return false; }
        if (!isInfiniteDuration()) duration--;
        return duration != 0;
    }
    public void onEffectStarted(LivingEntity entity) { effect.value().onEffectStarted(entity, amplifier); }
    public void onEffectAdded(LivingEntity entity) { effect.value().onEffectAdded(entity, amplifier); }
    public void onMobRemoved(LivingEntity entity, net.minecraft.world.entity.Entity.RemovalReason reason) { effect.value().onMobRemoved(entity, amplifier, reason); }
    public void onMobHurt(LivingEntity entity, net.minecraft.world.damagesource.DamageSource source, float amount) { effect.value().onMobHurt(entity, amplifier, source, amount); }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putString("id", effect.getRegisteredName());
        t.putByte("amplifier", (byte) amplifier); t.putInt("duration", duration);
        t.putBoolean("ambient", ambient); t.putBoolean("show_particles", visible); t.putBoolean("show_icon", showIcon);
        return t;
    }
    public static MobEffectInstance load(CompoundTag t) {
        ResourceLocation id = ResourceLocation.tryParse(t.getString("id"));
        if (id == null) return null;
        return BuiltInRegistries.MOB_EFFECT.getHolder(id).map(h -> new MobEffectInstance(h, t.getInt("duration"), t.getByte("amplifier"),
                t.getBoolean("ambient"), !t.contains("show_particles") || t.getBoolean("show_particles"), !t.contains("show_icon") || t.getBoolean("show_icon"))).orElse(null);
    }

    /** NeoForge: the cures that remove this effect. */
    private final java.util.Set<net.neoforged.neoforge.common.EffectCure> cures = new java.util.HashSet<>();
    public java.util.Set<net.neoforged.neoforge.common.EffectCure> getCures() { return cures; }
    /** The client-side blend (fade) state; the stand-in draws nothing, so there is none to copy. */
    public void copyBlendState(MobEffectInstance other) {}

    /**
     * Orders by duration alone, so an infinite instance sorts first; Minecraft also weighs
     * ambient, infinite duration and effect colour.
     */
    @Override public int compareTo(MobEffectInstance o) { return Integer.compare(duration, o.duration); }
    @Override public boolean equals(Object o) { return o instanceof MobEffectInstance m && m.effect.equals(effect) && m.duration == duration && m.amplifier == amplifier && m.ambient == ambient; }
    @Override public int hashCode() { return java.util.Objects.hash(effect, duration, amplifier, ambient); }
    @Override public String toString() { return getDescriptionId() + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: " + duration; }
}
