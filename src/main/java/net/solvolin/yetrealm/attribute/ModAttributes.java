/*
 * Registers the mod's custom entity attributes, each a syncable RangedAttribute built from a
 * translation key, a default value, a minimum and a maximum. After all modifiers are applied, the
 * attribute system clamps an entity's final value into that minimum-to-maximum range. The bounds
 * chosen here are therefore hard limits on what other code reads. The holders resolve only once
 * register(bus) has attached the deferred register to the mod event bus.
 */
package net.solvolin.yetrealm.attribute;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 本模组注册的自定义属性。
 * - is_frozen: 实体的冰冻状态（0 或 1）
 * - freeze_immunity_ticks: 冰冻免疫窗口（游戏刻）
 * - elytra_speed_bonus: 滑翔时的速度加成
 * - pickup_range_bonus: 额外的物品拾取范围
 * - hit_rate: 命中率加成
 * - hunger_consumption_multiplier: 饥饿消耗倍率
 * - eating_speed: 进食速度倍率
 * - max_hunger: 最大饥饿值
 * - jump_count: 跳跃次数
 * - damage_immunity: 伤害免疫量
 * - fire_damage_divisor: 受到的火焰伤害除以这个值
 * - natural_health_regeneration: 自然生命再生力度
 * - spawn_multiplier: 生成倍率
 *
 * 全部设为可同步，通过属性系统同步到客户端。
 */
public class ModAttributes {
    /**
     * Attribute register in the "yetrealm" namespace; each DeferredHolder below is bound to its
     * entry only after registration runs.
     */
    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(Registries.ATTRIBUTE, "yetrealm");

    /**
     * Default 0 within the range 0 to 1, so modifiers that would push the total to 2 are clamped
     * to 1. Every translation key here follows the pattern attribute.name.generic.yetrealm.<id>.
     */
    public static final DeferredHolder<Attribute, Attribute> IS_FROZEN =
        ATTRIBUTES.register("is_frozen", () -> new RangedAttribute("attribute.name.generic.yetrealm.is_frozen", 0.0, 0.0, 1.0).setSyncable(true));

    // 冰冻免疫窗口（游戏刻）。
    public static final DeferredHolder<Attribute, Attribute> FREEZE_IMMUNITY_TICKS =
        ATTRIBUTES.register("freeze_immunity_ticks", () -> new RangedAttribute("attribute.name.generic.yetrealm.freeze_immunity_ticks", 0.0, 0.0, 72000.0).setSyncable(true));

    // 滑翔速度加成。
    public static final DeferredHolder<Attribute, Attribute> ELYTRA_SPEED_BONUS =
        ATTRIBUTES.register("elytra_speed_bonus", () -> new RangedAttribute("attribute.name.generic.yetrealm.elytra_speed_bonus", 0.0, 0.0, 10.0).setSyncable(true));

    // 额外拾取范围（格）。
    public static final DeferredHolder<Attribute, Attribute> PICKUP_RANGE_BONUS =
        ATTRIBUTES.register("pickup_range_bonus", () -> new RangedAttribute("attribute.name.generic.yetrealm.pickup_range_bonus", 0.0, 0.0, 64.0).setSyncable(true));

    // 命中率，可为负。
    public static final DeferredHolder<Attribute, Attribute> HIT_RATE =
        ATTRIBUTES.register("hit_rate", () -> new RangedAttribute("attribute.name.generic.yetrealm.hit_rate", 0.0, -10.0, 10.0).setSyncable(true));

    // 饥饿消耗倍率：基础为 1.0，最低 0（不消耗饥饿）。
    public static final DeferredHolder<Attribute, Attribute> HUNGER_CONSUMPTION_MULTIPLIER =
        ATTRIBUTES.register("hunger_consumption_multiplier", () -> new RangedAttribute("attribute.name.generic.yetrealm.hunger_consumption_multiplier", 1.0, 0.0, 64.0).setSyncable(true));

    // 进食速度倍率：基础为 1.0，最低 0.05，不能为零或负。
    public static final DeferredHolder<Attribute, Attribute> EATING_SPEED =
        ATTRIBUTES.register("eating_speed", () -> new RangedAttribute("attribute.name.generic.yetrealm.eating_speed", 1.0, 0.05, 64.0).setSyncable(true));

    // 最大饥饿值：基础值 20。
    public static final DeferredHolder<Attribute, Attribute> MAX_HUNGER =
            ATTRIBUTES.register("max_hunger", () -> new RangedAttribute("attribute.name.generic.yetrealm.max_hunger", 20.0, 20.0, 200.0).setSyncable(true));

    // 跳跃次数：1 = 正常跳跃。
    public static final DeferredHolder<Attribute, Attribute> JUMP_COUNT =
            ATTRIBUTES.register("jump_count", () -> new RangedAttribute("attribute.name.generic.yetrealm.jump_count", 1.0, 1.0, 64.0).setSyncable(true));

    // 伤害免疫量。
    public static final DeferredHolder<Attribute, Attribute> DAMAGE_IMMUNITY =
            ATTRIBUTES.register("damage_immunity", () -> new RangedAttribute("attribute.name.generic.yetrealm.damage_immunity", 0.0, 0.0, 1024.0).setSyncable(true));

    // 火焰伤害除数，最低 1。
    public static final DeferredHolder<Attribute, Attribute> FIRE_DAMAGE_DIVISOR =
            ATTRIBUTES.register("fire_damage_divisor", () -> new RangedAttribute("attribute.name.generic.yetrealm.fire_damage_divisor", 1.0, 1.0, 1024.0).setSyncable(true));

    // 自然生命再生力度。
    public static final DeferredHolder<Attribute, Attribute> NATURAL_HEALTH_REGENERATION =
            ATTRIBUTES.register("natural_health_regeneration", () -> new RangedAttribute("attribute.name.generic.yetrealm.natural_health_regeneration", 0.0, 0.0, 1024.0).setSyncable(true));
    /**
     * Default 1 with a floor of 0.05, so modifiers can shrink it but never to zero or below. For
     * example, an additive -2 on the base of 1 gives -1, which is clamped up to 0.05.
     */
    public static final DeferredHolder<Attribute, Attribute> SPAWN_MULTIPLIER =
            ATTRIBUTES.register("spawn_multiplier", () -> new RangedAttribute("attribute.name.generic.yetrealm.spawn_multiplier", 1.0, 0.05, 1024.0).setSyncable(true));

    /** 将所有自定义属性注册到事件总线上。 */
    public static void register(IEventBus bus) {
        // Must be given the mod event bus; without it no attribute above is registered and every
        // holder stays unbound.
        ATTRIBUTES.register(bus);
    }
}
