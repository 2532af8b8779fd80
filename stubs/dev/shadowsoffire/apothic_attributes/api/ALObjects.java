// Stand-in for Apothic Attributes 2 (dev.shadowsoffire.apothic_attributes): plain working behaviour, only the members the mod calls.
package dev.shadowsoffire.apothic_attributes.api;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.neoforge.attachment.AttachmentType;

/**
 * The library's attributes, effects, damage types and attachments. Loading this class registers
 * the attributes and effects under apothic_attributes:<name>, as the library does at startup;
 * bootstrap() forces that.
 */
public final class ALObjects {
    public static final String MODID = "apothic_attributes";

    private ALObjects() {
    }

    public static void bootstrap() {
        // These nested bootstrap methods have empty bodies: calling them only loads their classes,
        // so the static fields register straight into the built-in registries. The library instead
        // registers its objects through deferred registration during mod loading.
        Attributes.bootstrap();
        MobEffects.bootstrap();
        // As the library does, every player carries its attributes (at their default values).
        net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder player =
                new net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder(
                        net.minecraft.world.entity.ai.attributes.DefaultAttributes.getSupplier(net.minecraft.world.entity.EntityType.PLAYER));
        for (Holder<Attribute> attribute : Attributes.ALL) {
            if (!player.hasAttribute(attribute)) {
                player.add(attribute);
            }
        }
        net.minecraft.world.entity.ai.attributes.DefaultAttributes.put(net.minecraft.world.entity.EntityType.PLAYER, player.build());
        // As the library does, each hit records the victim's health just before that hit reaches it.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.HIGHEST,
                net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre.class,
                event -> event.getEntity().setData(Attachments.PRE_DAMAGE_HEALTH, event.getEntity().getHealth()));
    }

    static ResourceLocation loc(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    public static final class Attributes {
        public static final Holder<Attribute> ARMOR_PIERCE = ranged("armor_pierce", 0.0, 0.0, 1000.0);
        public static final Holder<Attribute> ARMOR_SHRED = ranged("armor_shred", 0.0, 0.0, 2.0);
        public static final Holder<Attribute> ARROW_DAMAGE = ranged("arrow_damage", 1.0, 0.0, 10.0);
        public static final Holder<Attribute> ARROW_VELOCITY = ranged("arrow_velocity", 1.0, 0.0, 10.0);
        public static final Holder<Attribute> COLD_DAMAGE = ranged("cold_damage", 0.0, 0.0, 1000.0);
        public static final Holder<Attribute> CRIT_CHANCE = ranged("crit_chance", 0.05, 0.0, 10.0);
        public static final Holder<Attribute> CRIT_DAMAGE = ranged("crit_damage", 1.5, 1.0, 100.0);
        public static final Holder<Attribute> CURRENT_HP_DAMAGE = ranged("current_hp_damage", 0.0, 0.0, 1.0);
        public static final Holder<Attribute> DODGE_CHANCE = ranged("dodge_chance", 0.0, 0.0, 1.0);
        public static final Holder<Attribute> DRAW_SPEED = ranged("draw_speed", 1.0, 0.0, 4.0);
        public static final Holder<Attribute> ELYTRA_FLIGHT = ranged("elytra_flight", 0.0, 0.0, 1.0);
        public static final Holder<Attribute> EXPERIENCE_GAINED = ranged("experience_gained", 1.0, 0.0, 1000.0);
        public static final Holder<Attribute> FIRE_DAMAGE = ranged("fire_damage", 0.0, 0.0, 1000.0);
        public static final Holder<Attribute> HEALING_RECEIVED = ranged("healing_received", 1.0, 0.0, 1000.0);
        public static final Holder<Attribute> LIFE_STEAL = ranged("life_steal", 0.0, 0.0, 10.0);
        public static final Holder<Attribute> MINING_SPEED = ranged("mining_speed", 1.0, 0.0, 10.0);
        public static final Holder<Attribute> OVERHEAL = ranged("overheal", 0.0, 0.0, 10.0);
        public static final Holder<Attribute> PROJECTILE_DAMAGE = ranged("projectile_damage", 1.0, 0.0, 1000.0);
        public static final Holder<Attribute> PROT_PIERCE = ranged("prot_pierce", 0.0, 0.0, 34.0);
        public static final Holder<Attribute> PROT_SHRED = ranged("prot_shred", 0.0, 0.0, 1.0);
        static final java.util.List<Holder<Attribute>> ALL = java.util.List.of(ARMOR_PIERCE, ARMOR_SHRED, ARROW_DAMAGE, ARROW_VELOCITY,
                COLD_DAMAGE, CRIT_CHANCE, CRIT_DAMAGE, CURRENT_HP_DAMAGE, DODGE_CHANCE, DRAW_SPEED, ELYTRA_FLIGHT, EXPERIENCE_GAINED,
                FIRE_DAMAGE, HEALING_RECEIVED, LIFE_STEAL, MINING_SPEED, OVERHEAL, PROJECTILE_DAMAGE, PROT_PIERCE, PROT_SHRED);

        private Attributes() {
        }

        static void bootstrap() {
        }

        private static Holder<Attribute> ranged(String name, double defaultValue, double min, double max) {
            return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, loc(name),
                    new RangedAttribute("apothic_attributes:attribute.name." + name, defaultValue, min, max).setSyncable(true));
        }
    }

    public static final class MobEffects {
        public static final Holder<MobEffect> BLEEDING = effect("bleeding", MobEffectCategory.HARMFUL, 0x8B0000);
        public static final Holder<MobEffect> GRIEVOUS = effect("grievous", MobEffectCategory.HARMFUL, 0x4B0F0F);
        public static final Holder<MobEffect> SUNDERING = effect("sundering", MobEffectCategory.HARMFUL, 0x8D7656);
        public static final Holder<MobEffect> VITALITY = effect("vitality", MobEffectCategory.BENEFICIAL, 0xE02020);

        private MobEffects() {
        }

        static void bootstrap() {
        }

        private static Holder<MobEffect> effect(String name, MobEffectCategory category, int color) {
            // The anonymous subclass overrides nothing, so these effects have no tick behaviour.
            // The library's bleeding effect, by contrast, deals damage over time.
            return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, loc(name), new MobEffect(category, color) {
            });
        }
    }

    public static final class DamageTypes {
        public static final ResourceKey<DamageType> FIRE_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, loc("fire_damage"));
        public static final ResourceKey<DamageType> COLD_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, loc("cold_damage"));
        public static final ResourceKey<DamageType> CURRENT_HP_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, loc("current_hp_damage"));

        private DamageTypes() {
        }
    }

    public static final class Attachments {
        /**
         * Health of an entity just before the damage now being dealt; 0 when not tracked.
         */
        public static final Supplier<AttachmentType<Float>> PRE_DAMAGE_HEALTH = new Supplier<>() {
            private final AttachmentType<Float> type = AttachmentType.<Float>builder(() -> 0.0F).build();

            @Override
            public AttachmentType<Float> get() {
                return this.type;
            }
        };

        private Attachments() {
        }
    }
}
