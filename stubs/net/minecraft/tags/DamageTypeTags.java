// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** Vanilla DAMAGE_TYPE tags the mod names; their vanilla members are bound here (data files on the class path add more). */
public final class DamageTypeTags {
    private DamageTypeTags() {}
    public static TagKey<DamageType> create(ResourceLocation id) { return TagKey.create(Registries.DAMAGE_TYPE, id); }
    /**
     * Vanilla reads these members from the data-pack tag files, where bypasses_shield is defined
     * as the bypasses_armor tag plus the two falling-block types; this stub binds each list
     * separately while the class loads, so a change to one list does not carry over to the other.
     */
    private static TagKey<DamageType> bind(String id, String... members) {
        TagKey<DamageType> tag = create(ResourceLocation.withDefaultNamespace(id));
        for (String m : members) TagKey.bind(tag, ResourceLocation.withDefaultNamespace(m));
        return tag;
    }
    public static final TagKey<DamageType> IS_FIRE = bind("is_fire", "in_fire", "campfire", "on_fire", "lava", "hot_floor", "unattributed_fireball", "fireball");
    public static final TagKey<DamageType> IS_PROJECTILE = bind("is_projectile", "arrow", "trident", "mob_projectile", "unattributed_fireball", "fireball", "wither_skull", "thrown", "wind_charge");
    public static final TagKey<DamageType> IS_FALL = bind("is_fall", "fall", "stalagmite");
    public static final TagKey<DamageType> IS_EXPLOSION = bind("is_explosion", "fireworks", "explosion", "player_explosion", "bad_respawn_point");
    public static final TagKey<DamageType> IS_DROWNING = bind("is_drowning", "drown");
    public static final TagKey<DamageType> IS_FREEZING = bind("is_freezing", "freeze");
    public static final TagKey<DamageType> IS_LIGHTNING = bind("is_lightning", "lightning_bolt");
    public static final TagKey<DamageType> BYPASSES_ARMOR = bind("bypasses_armor", "on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "wither", "dragon_breath",
            "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic", "out_of_world", "generic_kill", "sonic_boom", "outside_border");
    public static final TagKey<DamageType> BYPASSES_SHIELD = bind("bypasses_shield", "on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "wither", "dragon_breath",
            "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic", "out_of_world", "generic_kill", "sonic_boom", "outside_border", "falling_anvil", "falling_stalactite");
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = bind("bypasses_invulnerability", "out_of_world", "generic_kill");
    public static final TagKey<DamageType> BYPASSES_COOLDOWN = bind("bypasses_cooldown");
    public static final TagKey<DamageType> BYPASSES_EFFECTS = bind("bypasses_effects", "starve");
    public static final TagKey<DamageType> BYPASSES_RESISTANCE = bind("bypasses_resistance", "out_of_world", "generic_kill");
    public static final TagKey<DamageType> BYPASSES_ENCHANTMENTS = bind("bypasses_enchantments", "sonic_boom");
    public static final TagKey<DamageType> WITCH_RESISTANT_TO = bind("witch_resistant_to", "magic", "indirect_magic", "sonic_boom", "thorns");
    public static final TagKey<DamageType> NO_KNOCKBACK = bind("no_knockback", "explosion", "player_explosion", "bad_respawn_point", "in_fire", "lightning_bolt", "on_fire", "lava", "hot_floor",
            "in_wall", "cramming", "drown", "starve", "cactus", "fall", "fly_into_wall", "out_of_world", "generic", "magic", "wither", "dragon_breath", "dry_out", "sweet_berry_bush", "freeze", "stalagmite", "outside_border", "generic_kill");
}
