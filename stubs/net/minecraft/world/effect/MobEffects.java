// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/** Vanilla effects under their vanilla ids; the ones with simple rules (poison, regeneration, wither, hunger, absorption, attribute ones) really act. */
public final class MobEffects {
    private MobEffects() {}

    private static Holder<MobEffect> register(String id, MobEffect e) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(id), e);
    }
    private static MobEffect plain(MobEffectCategory c, int color) { return new MobEffect(c, color); }
    private static ResourceLocation id(String s) { return ResourceLocation.withDefaultNamespace("effect." + s); }

    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", plain(MobEffectCategory.BENEFICIAL, 0x33EBFF)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("speed"), 0.2, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", plain(MobEffectCategory.HARMFUL, 0x8BAFE0)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("slowness"), -0.15, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> DIG_SPEED = register("haste", plain(MobEffectCategory.BENEFICIAL, 0xD9C043)
            .addAttributeModifier(Attributes.ATTACK_SPEED, id("haste"), 0.1, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> DIG_SLOWDOWN = register("mining_fatigue", plain(MobEffectCategory.HARMFUL, 0x4A4217)
            .addAttributeModifier(Attributes.ATTACK_SPEED, id("mining_fatigue"), -0.1, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength", plain(MobEffectCategory.BENEFICIAL, 0xFFC700)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("strength"), 3.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> HEAL = register("instant_health", new Instant(MobEffectCategory.BENEFICIAL, 0xF82423, true));
    public static final Holder<MobEffect> HARM = register("instant_damage", new Instant(MobEffectCategory.HARMFUL, 0xA9656A, false));
    public static final Holder<MobEffect> JUMP = register("jump_boost", plain(MobEffectCategory.BENEFICIAL, 0xFDFF84)
            .addAttributeModifier(Attributes.SAFE_FALL_DISTANCE, id("jump_boost"), 1.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> CONFUSION = register("nausea", plain(MobEffectCategory.HARMFUL, 0x551D4A));
    public static final Holder<MobEffect> REGENERATION = register("regeneration", new Ticking(MobEffectCategory.BENEFICIAL, 0xCD5CAB, 50) {
        @Override public boolean applyEffectTick(LivingEntity e, int amp) { if (e.getHealth() < e.getMaxHealth()) e.heal(1.0F); return true; }
    });
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", plain(MobEffectCategory.BENEFICIAL, 0x9146F0));
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", plain(MobEffectCategory.BENEFICIAL, 0xFF9900));
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", plain(MobEffectCategory.BENEFICIAL, 0x98DAC0));
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", plain(MobEffectCategory.BENEFICIAL, 0xF6F6F6));
    public static final Holder<MobEffect> BLINDNESS = register("blindness", plain(MobEffectCategory.HARMFUL, 0x1F1F23));
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", plain(MobEffectCategory.BENEFICIAL, 0xC2FF66));
    public static final Holder<MobEffect> HUNGER = register("hunger", new MobEffect(MobEffectCategory.HARMFUL, 0x587653) {
        @Override public boolean shouldApplyEffectTickThisTick(int d, int a) { return true; }
        @Override public boolean applyEffectTick(LivingEntity e, int amp) { if (e instanceof Player p) p.causeFoodExhaustion(0.005F * (amp + 1)); return true; }
    });
    public static final Holder<MobEffect> WEAKNESS = register("weakness", plain(MobEffectCategory.HARMFUL, 0x484D48)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("weakness"), -4.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> POISON = register("poison", new Ticking(MobEffectCategory.HARMFUL, 0x87A363, 25) {
        @Override public boolean applyEffectTick(LivingEntity e, int amp) { if (e.getHealth() > 1.0F) e.hurt(e.damageSources().magic(), 1.0F); return true; }
    });
    public static final Holder<MobEffect> WITHER = register("wither", new Ticking(MobEffectCategory.HARMFUL, 0x736156, 40) {
        @Override public boolean applyEffectTick(LivingEntity e, int amp) { e.hurt(e.damageSources().wither(), 1.0F); return true; }
    });
    public static final Holder<MobEffect> HEALTH_BOOST = register("health_boost", plain(MobEffectCategory.BENEFICIAL, 0xF87D23)
            .addAttributeModifier(Attributes.MAX_HEALTH, id("health_boost"), 4.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> ABSORPTION = register("absorption", new MobEffect(MobEffectCategory.BENEFICIAL, 0x2552A5) {
        @Override public void onEffectStarted(LivingEntity e, int amp) { e.setAbsorptionAmount(Math.max(e.getAbsorptionAmount(), 4 * (1 + amp))); }
        @Override public boolean shouldApplyEffectTickThisTick(int d, int a) { return true; }
        // Ends the effect once absorption is used up; the game also keeps it going on the client,
        // whatever the amount.
        @Override public boolean applyEffectTick(LivingEntity e, int amp) { return e.getAbsorptionAmount() > 0.0F; }
    }.addAttributeModifier(Attributes.MAX_ABSORPTION, id("absorption"), 4.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> SATURATION = register("saturation", new Instant(MobEffectCategory.BENEFICIAL, 0xF82423, true) {
        @Override public boolean applyEffectTick(LivingEntity e, int amp) { if (e instanceof Player p) p.getFoodData().eat(amp + 1, 1.0F); return true; }
    });
    public static final Holder<MobEffect> GLOWING = register("glowing", plain(MobEffectCategory.NEUTRAL, 0x94A061));
    public static final Holder<MobEffect> LEVITATION = register("levitation", plain(MobEffectCategory.HARMFUL, 0xCEFFFF));
    public static final Holder<MobEffect> LUCK = register("luck", plain(MobEffectCategory.BENEFICIAL, 0x59C106)
            .addAttributeModifier(Attributes.LUCK, id("luck"), 1.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> UNLUCK = register("unluck", plain(MobEffectCategory.HARMFUL, 0xC0A44D)
            .addAttributeModifier(Attributes.LUCK, id("unluck"), -1.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", plain(MobEffectCategory.BENEFICIAL, 0xF3CFB9));
    public static final Holder<MobEffect> CONDUIT_POWER = register("conduit_power", plain(MobEffectCategory.BENEFICIAL, 0x1DC2D1));
    public static final Holder<MobEffect> DOLPHINS_GRACE = register("dolphins_grace", plain(MobEffectCategory.BENEFICIAL, 0x88A3BE));
    /**
     * A plain effect here; in the game a player holding bad omen who enters a village has it
     * turned into raid omen.
     */
    public static final Holder<MobEffect> BAD_OMEN = register("bad_omen", plain(MobEffectCategory.NEUTRAL, 0x0B6138));
    public static final Holder<MobEffect> HERO_OF_THE_VILLAGE = register("hero_of_the_village", plain(MobEffectCategory.BENEFICIAL, 0x44FF44));
    public static final Holder<MobEffect> DARKNESS = register("darkness", plain(MobEffectCategory.HARMFUL, 0x292721));

    /** Applies every (interval >> amplifier) ticks. */
    private static class Ticking extends MobEffect {
        private final int interval;
        Ticking(MobEffectCategory c, int color, int interval) { super(c, color); this.interval = interval; }
        @Override public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { int i = interval >> amplifier; return i <= 0 || duration % i == 0; }
    }

    private static class Instant extends MobEffect {
        private final boolean heal;
        Instant(MobEffectCategory c, int color, boolean heal) { super(c, color); this.heal = heal; }
        @Override public boolean isInstantenous() { return true; }
        @Override public boolean shouldApplyEffectTickThisTick(int d, int a) { return d >= 1; }
        @Override public boolean applyEffectTick(LivingEntity e, int amp) {
            // Heals or hurts by the flag alone; the game inverts this for undead targets, so
            // instant health harms them and instant damage heals them.
            if (heal) e.heal(Math.max(4 << amp, 0)); else e.hurt(e.damageSources().magic(), 6 << amp);
            return true;
        }
    }
}
