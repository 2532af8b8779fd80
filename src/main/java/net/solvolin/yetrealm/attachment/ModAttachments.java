/*
 * Declares the mod's persistent per-holder data as NeoForge attachment types: several int
 * counters, a boolean flag, a long value, a map from skill id to level, and a 54-slot item store.
 * Each type pairs a default-value supplier with either a codec or, for the item store, a
 * hand-written NBT serializer. The supplier gives the value a holder reports when nothing is
 * stored. All of them sit in one deferred register, so the Suppliers only resolve after
 * register(bus) has hooked that register to the mod event bus.
 */
package net.solvolin.yetrealm.attachment;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * 附着（数据）系统：给实体（尤其是玩家）挂上本模组自己的永久数据。
 * 附着数据由 NeoForge 自动序列化、持久化；这里的所有类型都用 copyOnDeath()，死亡后仍保留。
 */
public class ModAttachments {

    /**
     * Every Supplier below is a holder in this register under the "yetrealm" namespace, and none
     * of them is usable until the register has run on the event bus.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "yetrealm");

    /**
     * 最大生命值果实的计数。
     * copyOnDeath() 表示这个数量在玩家死后会继续保留。
     */
    public static final Supplier<AttachmentType<Integer>> MAX_HEALTH_FRUITS =
            ATTACHMENT_TYPES.register("max_health_fruits",
                    () -> AttachmentType.<Integer>builder(() -> 0)
                            .serialize(Codec.INT)
                            .copyOnDeath()
                            .build());

    /**
     * 已经吃下的腐肉数量。
     */
    public static final Supplier<AttachmentType<Integer>> DECAYED_FLESH_EATEN =
            ATTACHMENT_TYPES.register("decayed_flesh_eaten",
                    () -> AttachmentType.<Integer>builder(() -> 0)
                            .serialize(Codec.INT)
                            .copyOnDeath()
                            .build());

    /**
     * Int counter with default 0, written with Codec.INT like the other int entries. A holder that
     * never stored it reports the default.
     */
    public static final Supplier<AttachmentType<Integer>> LUCK_CLOVERS =
            ATTACHMENT_TYPES.register("luck_clovers",
                    () -> AttachmentType.<Integer>builder(() -> 0)
                            .serialize(Codec.INT)
                            .copyOnDeath()
                            .build());

    /**
     * Boolean flag stored with Codec.BOOL; a holder that never had it set reports false.
     */
    public static final Supplier<AttachmentType<Boolean>> EVIL_APPLE_UNLOCKED =
            ATTACHMENT_TYPES.register("evil_apple_unlocked",
                    () -> AttachmentType.<Boolean>builder(() -> false)
                            .serialize(Codec.BOOL)
                            .copyOnDeath()
                            .build());

    /**
     * Stored as a long through Codec.LONG, so values beyond the int range survive a save. The
     * default 0L is what a holder without stored data reports.
     */
    public static final Supplier<AttachmentType<Long>> RESURRECTION_AMULET_COOLDOWN_END =
            ATTACHMENT_TYPES.register("resurrection_amulet_cooldown_end",
                    () -> AttachmentType.<Long>builder(() -> 0L)
                            .serialize(Codec.LONG)
                            .copyOnDeath()
                            .build());

    /**
     * 技能 id（字符串）-> 等级 的映射。
     */
    public static final Supplier<AttachmentType<java.util.Map<String, Integer>>> SKILL_LEVELS =
            ATTACHMENT_TYPES.register("skill_levels",
                    () -> AttachmentType.<java.util.Map<String, Integer>>builder(() -> new java.util.HashMap<>())
                            .serialize(Codec.unboundedMap(Codec.STRING, Codec.INT))
                            .copyOnDeath()
                            .build());

    /**
     * 速度压制量，以“十分之一”为单位存成整数。
     */
    public static final Supplier<AttachmentType<Integer>> SPEED_SUPPRESSION_TENTHS =
            ATTACHMENT_TYPES.register("speed_suppression_tenths",
                    () -> AttachmentType.<Integer>builder(() -> 0)
                            .serialize(Codec.INT)
                            .copyOnDeath()
                            .build());

    /**
     * 背包 - 在玩家身上保存一个永久的 ItemStackHandler（默认 54 格）。
     * 序列化成 NBT 以便持久化。读取时若槽位少于 54，会扩充到 54 格。
     */
    public static final Supplier<AttachmentType<ItemStackHandler>> BACKPACK_STORAGE =
            ATTACHMENT_TYPES.register("backpack_storage",
                    () -> AttachmentType.<ItemStackHandler>builder(() -> new ItemStackHandler(54))
                            .serialize(new IAttachmentSerializer<CompoundTag, ItemStackHandler>() {
                                // Always starts from a fresh 54-slot handler and then lets
                                // deserializeNBT load the saved items. That call can resize the
                                // handler to the slot count recorded in the tag, which is why the
                                // size is checked afterward.
                                @Override
                                public ItemStackHandler read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
                                    ItemStackHandler handler = new ItemStackHandler(54);
                                    handler.deserializeNBT(provider, tag);
                                    // Only a smaller result is widened; a tag recording more than
                                    // 54 slots keeps its larger size. For a 27-slot save, slots
                                    // 0–26 are copied into a new 54-slot handler and slots 27–53
                                    // start empty.
                                    if (handler.getSlots() < 54) {
                                        ItemStackHandler expanded = new ItemStackHandler(54);
                                        for (int i = 0; i < handler.getSlots(); i++) {
                                            expanded.setStackInSlot(i, handler.getStackInSlot(i));
                                        }
                                        handler = expanded;
                                    }
                                    return handler;
                                }

                                // serializeNBT records the slot count together with the items,
                                // which is the count read later compares against 54.
                                @Override
                                public CompoundTag write(ItemStackHandler handler, HolderLookup.Provider provider) {
                                    return handler.serializeNBT(provider);
                                }
                            })
                            .copyOnDeath()
                            .build());

    /** 把这个附着类型注册到 NeoForge 事件总线上。 */
    public static void register(IEventBus bus) {
        // Hooks the deferred register to the given bus; without this call none of the attachment
        // types above is created.
        ATTACHMENT_TYPES.register(bus);
    }
}
