// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    private ParticleTypes() {}
    private static SimpleParticleType simple(String id, boolean override) { return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(id), new SimpleParticleType(override)); }
    /**
     * These types carry no codec or stream codec, unlike Minecraft's ParticleType, which gives
     * both for encoding its options.
     */
    private static <T extends ParticleOptions> ParticleType<T> typed(String id) { return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(id), new ParticleType<T>(false) {}); }

    public static final ParticleType<DustParticleOptions> DUST = typed("dust");
    public static final ParticleType<ColorParticleOption> ENTITY_EFFECT = typed("entity_effect");
    public static final ParticleType<BlockParticleOption> BLOCK = typed("block");
    public static final ParticleType<BlockParticleOption> FALLING_DUST = typed("falling_dust");
    public static final ParticleType<ItemParticleOption> ITEM = typed("item");
    public static final SimpleParticleType CLOUD = simple("cloud", false);
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark", false);
    public static final SimpleParticleType END_ROD = simple("end_rod", false);
    public static final SimpleParticleType EXPLOSION = simple("explosion", false);
    public static final SimpleParticleType EXPLOSION_EMITTER = simple("explosion_emitter", true);
    public static final SimpleParticleType FALLING_WATER = simple("falling_water", false);
    public static final SimpleParticleType FLAME = simple("flame", false);
    public static final SimpleParticleType GLOW = simple("glow", false);
    public static final SimpleParticleType LAVA = simple("lava", false);
    public static final SimpleParticleType PORTAL = simple("portal", false);
    public static final SimpleParticleType REVERSE_PORTAL = simple("reverse_portal", false);
    public static final SimpleParticleType SMALL_FLAME = simple("small_flame", false);
    public static final SimpleParticleType SMOKE = simple("smoke", false);
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke", false);
    public static final SimpleParticleType SNOWFLAKE = simple("snowflake", false);
    public static final SimpleParticleType SPLASH = simple("splash", false);
    public static final SimpleParticleType SQUID_INK = simple("squid_ink", false);
    public static final SimpleParticleType GLOW_SQUID_INK = simple("glow_squid_ink", false);
    public static final SimpleParticleType SWEEP_ATTACK = simple("sweep_attack", false);
    public static final SimpleParticleType WHITE_ASH = simple("white_ash", false);
    public static final SimpleParticleType SOUL_FIRE_FLAME = simple("soul_fire_flame", false);
    public static final SimpleParticleType SOUL = simple("soul", false);
    public static final SimpleParticleType ASH = simple("ash", false);
    public static final SimpleParticleType ENCHANT = simple("enchant", false);
    public static final SimpleParticleType WITCH = simple("witch", false);
    public static final SimpleParticleType CRIT = simple("crit", false);
    public static final SimpleParticleType ENCHANTED_HIT = simple("enchanted_hit", false);
    public static final SimpleParticleType HEART = simple("heart", false);
    public static final SimpleParticleType ANGRY_VILLAGER = simple("angry_villager", false);
    public static final SimpleParticleType HAPPY_VILLAGER = simple("happy_villager", false);
    public static final SimpleParticleType POOF = simple("poof", false);
    public static final SimpleParticleType BUBBLE = simple("bubble", false);
    public static final SimpleParticleType BUBBLE_POP = simple("bubble_pop", false);
    public static final SimpleParticleType DAMAGE_INDICATOR = simple("damage_indicator", false);
    public static final SimpleParticleType DRAGON_BREATH = simple("dragon_breath", false);
    public static final SimpleParticleType DRIPPING_WATER = simple("dripping_water", false);
    public static final SimpleParticleType FIREWORK = simple("firework", false);
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = simple("campfire_cosy_smoke", false);
    public static final SimpleParticleType TOTEM_OF_UNDYING = simple("totem_of_undying", false);
    public static final SimpleParticleType SONIC_BOOM = simple("sonic_boom", false);
    public static final SimpleParticleType SCULK_SOUL = simple("sculk_soul", false);
    public static final SimpleParticleType ITEM_SNOWBALL = simple("item_snowball", false);
}
