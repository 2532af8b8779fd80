// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.sounds;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Vanilla sound events the mod names, registered under their vanilla ids. */
public final class SoundEvents {
    private SoundEvents() {}
    private static final Map<String, SoundEvent> BY_NAME = new ConcurrentHashMap<>();

    /** The vanilla sound event with this id path, registered on first use. */
    public static SoundEvent named(String path) {
        // Vanilla has no such method: it registers each of its sound events once while the class
        // loads, whereas this stub registers an id only on its first call, reuses an event already
        // in the registry, and creates each new one with variable range.
        return BY_NAME.computeIfAbsent(path, p -> {
            ResourceLocation id = ResourceLocation.withDefaultNamespace(p);
            SoundEvent existing = BuiltInRegistries.SOUND_EVENT.get(id);
            return existing != null ? existing : Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
        });
    }
    private static Holder<SoundEvent> holder(String path) { return BuiltInRegistries.SOUND_EVENT.wrapAsHolder(named(path)); }

    public static final Holder<SoundEvent> ARMOR_EQUIP_GENERIC = holder("item.armor.equip_generic");
    public static final Holder<SoundEvent> ARMOR_EQUIP_LEATHER = holder("item.armor.equip_leather");
    public static final Holder<SoundEvent> ARMOR_EQUIP_CHAIN = holder("item.armor.equip_chain");
    public static final Holder<SoundEvent> ARMOR_EQUIP_IRON = holder("item.armor.equip_iron");
    public static final Holder<SoundEvent> ARMOR_EQUIP_GOLD = holder("item.armor.equip_gold");
    public static final Holder<SoundEvent> ARMOR_EQUIP_DIAMOND = holder("item.armor.equip_diamond");
    public static final Holder<SoundEvent> ARMOR_EQUIP_NETHERITE = holder("item.armor.equip_netherite");
    public static final Holder<SoundEvent> ARMOR_EQUIP_TURTLE = holder("item.armor.equip_turtle");
    public static final SoundEvent AMETHYST_BLOCK_BREAK = named("block.amethyst_block.break");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = named("block.amethyst_block.chime");
    public static final SoundEvent AMETHYST_BLOCK_HIT = named("block.amethyst_block.hit");
    public static final SoundEvent ARROW_SHOOT = named("entity.arrow.shoot");
    public static final SoundEvent ARROW_HIT = named("entity.arrow.hit");
    public static final SoundEvent ARROW_HIT_PLAYER = named("entity.arrow.hit_player");
    public static final SoundEvent BEACON_ACTIVATE = named("block.beacon.activate");
    public static final SoundEvent BEACON_DEACTIVATE = named("block.beacon.deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = named("block.beacon.power_select");
    public static final SoundEvent BLAZE_AMBIENT = named("entity.blaze.ambient");
    public static final SoundEvent BLAZE_DEATH = named("entity.blaze.death");
    public static final SoundEvent BLAZE_HURT = named("entity.blaze.hurt");
    public static final SoundEvent BLAZE_SHOOT = named("entity.blaze.shoot");
    public static final SoundEvent BUBBLE_COLUMN_UPWARDS_AMBIENT = named("block.bubble_column.upwards_ambient");
    public static final SoundEvent CHEST_OPEN = named("block.chest.open");
    public static final SoundEvent CHEST_CLOSE = named("block.chest.close");
    public static final SoundEvent CONDUIT_ACTIVATE = named("block.conduit.activate");
    public static final SoundEvent CONDUIT_AMBIENT_SHORT = named("block.conduit.ambient.short");
    public static final SoundEvent ELDER_GUARDIAN_AMBIENT = named("entity.elder_guardian.ambient");
    public static final SoundEvent ELDER_GUARDIAN_DEATH = named("entity.elder_guardian.death");
    public static final SoundEvent ELDER_GUARDIAN_HURT = named("entity.elder_guardian.hurt");
    public static final SoundEvent ENDERMAN_TELEPORT = named("entity.enderman.teleport");
    public static final SoundEvent ENDER_DRAGON_FLAP = named("entity.ender_dragon.flap");
    public static final SoundEvent END_PORTAL_SPAWN = named("block.end_portal.spawn");
    public static final SoundEvent EVOKER_CAST_SPELL = named("entity.evoker.cast_spell");
    public static final SoundEvent FIRECHARGE_USE = named("item.firecharge.use");
    public static final SoundEvent FIRE_EXTINGUISH = named("block.fire.extinguish");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = holder("entity.generic.explode");
    public static final SoundEvent GENERIC_SPLASH = named("entity.generic.splash");
    public static final SoundEvent GENERIC_EAT = named("entity.generic.eat");
    public static final SoundEvent GLASS_BREAK = named("block.glass.break");
    public static final SoundEvent GLOW_SQUID_SQUIRT = named("entity.glow_squid.squirt");
    public static final SoundEvent GOAT_AMBIENT = named("entity.goat.ambient");
    public static final SoundEvent GOAT_DEATH = named("entity.goat.death");
    public static final SoundEvent GOAT_HURT = named("entity.goat.hurt");
    public static final SoundEvent GOAT_STEP = named("entity.goat.step");
    public static final SoundEvent GUARDIAN_AMBIENT = named("entity.guardian.ambient");
    public static final SoundEvent GUARDIAN_DEATH = named("entity.guardian.death");
    public static final SoundEvent GUARDIAN_HURT = named("entity.guardian.hurt");
    public static final SoundEvent HORSE_ARMOR = named("entity.horse.armor");
    public static final SoundEvent HOSTILE_HURT = named("entity.hostile.hurt");
    public static final SoundEvent HOSTILE_DEATH = named("entity.hostile.death");
    public static final SoundEvent ILLUSIONER_CAST_SPELL = named("entity.illusioner.cast_spell");
    public static final SoundEvent ITEM_PICKUP = named("entity.item.pickup");
    public static final SoundEvent ITEM_BREAK = named("entity.item.break");
    public static final SoundEvent PHANTOM_AMBIENT = named("entity.phantom.ambient");
    public static final SoundEvent PHANTOM_DEATH = named("entity.phantom.death");
    public static final SoundEvent PHANTOM_HURT = named("entity.phantom.hurt");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = named("entity.player.attack.sweep");
    public static final SoundEvent PLAYER_HURT_FREEZE = named("entity.player.hurt_freeze");
    public static final SoundEvent PLAYER_LEVELUP = named("entity.player.levelup");
    public static final SoundEvent PLAYER_SPLASH_HIGH_SPEED = named("entity.player.splash.high_speed");
    public static final SoundEvent PORTAL_TRAVEL = named("block.portal.travel");
    public static final SoundEvent RAVAGER_AMBIENT = named("entity.ravager.ambient");
    public static final SoundEvent RAVAGER_DEATH = named("entity.ravager.death");
    public static final SoundEvent RAVAGER_HURT = named("entity.ravager.hurt");
    public static final SoundEvent RAVAGER_STEP = named("entity.ravager.step");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = named("block.respawn_anchor.charge");
    public static final SoundEvent SCULK_SHRIEKER_SHRIEK = named("block.sculk_shrieker.shriek");
    public static final SoundEvent SHIELD_BLOCK = named("item.shield.block");
    public static final SoundEvent SHULKER_AMBIENT = named("entity.shulker.ambient");
    public static final SoundEvent SHULKER_DEATH = named("entity.shulker.death");
    public static final SoundEvent SHULKER_HURT = named("entity.shulker.hurt");
    public static final SoundEvent SILVERFISH_AMBIENT = named("entity.silverfish.ambient");
    public static final SoundEvent SILVERFISH_DEATH = named("entity.silverfish.death");
    public static final SoundEvent SILVERFISH_HURT = named("entity.silverfish.hurt");
    public static final SoundEvent SLIME_DEATH = named("entity.slime.death");
    public static final SoundEvent SLIME_HURT = named("entity.slime.hurt");
    public static final SoundEvent SLIME_SQUISH = named("entity.slime.squish");
    public static final SoundEvent TNT_PRIMED = named("entity.tnt.primed");
    public static final SoundEvent TOTEM_USE = named("item.totem.use");
    public static final SoundEvent TRIDENT_HIT = named("item.trident.hit");
    public static final SoundEvent TRIDENT_HIT_GROUND = named("item.trident.hit_ground");
    public static final SoundEvent TRIDENT_RETURN = named("item.trident.return");
    public static final SoundEvent TRIDENT_THROW = named("item.trident.throw");
    public static final SoundEvent TRIDENT_THUNDER = named("item.trident.thunder");
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = holder("ui.button.click");
    public static final SoundEvent WARDEN_SONIC_BOOM = named("entity.warden.sonic_boom");
    public static final SoundEvent WARDEN_SONIC_CHARGE = named("entity.warden.sonic_charge");
    public static final SoundEvent WITHER_SPAWN = named("entity.wither.spawn");
    public static final SoundEvent ZOMBIE_AMBIENT = named("entity.zombie.ambient");
    public static final SoundEvent ZOMBIE_DEATH = named("entity.zombie.death");
    public static final SoundEvent ZOMBIE_HURT = named("entity.zombie.hurt");
}
