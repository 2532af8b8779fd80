/*
 * Implements a Curios amulet that adds luck while its unique effect is active and shows in its
 * tooltip how much of its cooldown remains on the client. The remaining time comes first from an
 * end-time attachment on the player. Otherwise it comes from the vanilla item cooldown map,
 * reached through reflected fields and a reflected inner-class constructor that are resolved once
 * when the class loads. syncClientCooldownProgress writes into that same map so the cooldown
 * overlay shows the true fraction elapsed. It falls back to a plain addCooldown whenever the
 * reflected members or the map are unavailable or a reflective call fails.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Map;

import net.solvolin.yetrealm.attachment.ModAttachments;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class ResurrectionAmulet extends Item implements ICurioItem {
    public static final int COOLDOWN_TICKS = 72000;
    private static final net.minecraft.resources.ResourceLocation RESURRECTION_AMULET_ID = net.minecraft.resources.ResourceLocation
            .fromNamespaceAndPath("yetrealm", "resurrection_amulet");
    /**
     * Each reflected member tries the listed names in order and is left null when none match. The
     * methods below check for null before using any of them.
     */
    private static final java.lang.reflect.Field COOLDOWNS_FIELD = findField(net.minecraft.world.item.ItemCooldowns.class,
            "cooldowns", "a");
    private static final java.lang.reflect.Field TICK_COUNT_FIELD = findField(net.minecraft.world.item.ItemCooldowns.class,
            "tickCount", "b");
    private static final java.lang.reflect.Field END_TIME_FIELD = findCooldownInstanceField("endTime", "b");
    private static final java.lang.reflect.Constructor<?> COOLDOWN_INSTANCE_CONSTRUCTOR = findCooldownInstanceConstructor();

    public ResurrectionAmulet(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext,
            ResourceLocation linkId,
            ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }

        // A single modifier keyed directly by the link id, adding two flat points of luck.
        modifiers.put(Attributes.LUCK, new AttributeModifier(linkId, 2.0D, AttributeModifier.Operation.ADD_VALUE));
        return modifiers;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return super.isFoil(stack);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack);
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            java.util.List<Component> tooltipComponents,
            TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("item.yetrealm.resurrection_amulet.tooltip").withStyle(ChatFormatting.GOLD));
        tooltipComponents.add(Component.translatable("item.yetrealm.resurrection_amulet.cooldown_tooltip").withStyle(ChatFormatting.RED));
        long remainingTicks = getClientCooldownRemainingTicks();
        if (remainingTicks > 0L) {
            // Clamped to Integer.MAX_VALUE before the int cast, so a very large remaining value
            // cannot wrap to a negative time.
            tooltipComponents.add(Component.translatable(
                    "item.yetrealm.resurrection_amulet.cooldown_remaining",
                    formatCooldown((int) Math.min(Integer.MAX_VALUE, remainingTicks))).withStyle(ChatFormatting.YELLOW));
        }
        UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    // Prefers the attachment's end time, then falls back to the vanilla cooldown map read by reflection.
    private static long getClientCooldownRemainingTicks() {
        net.minecraft.world.entity.player.Player player = getClientPlayer();
        if (player == null) {
            return 0L;
        }

        // The attachment holds an absolute game time: an end of 1000 at game time 400 leaves 600
        // ticks. A zero or negative result falls through to the cooldown map.
        long attachmentRemaining = player.getData(ModAttachments.RESURRECTION_AMULET_COOLDOWN_END) - player.level().getGameTime();
        if (attachmentRemaining > 0L) {
            return attachmentRemaining;
        }

        try {
            // Without all three reflected fields the map entry cannot be read, so the tooltip
            // simply shows no remaining time.
            if (COOLDOWNS_FIELD == null || TICK_COUNT_FIELD == null || END_TIME_FIELD == null) {
                return 0L;
            }

            Object cooldownsObj = COOLDOWNS_FIELD.get(player.getCooldowns());
            if (!(cooldownsObj instanceof Map<?, ?> cooldowns)) {
                return 0L;
            }

            Object cooldownInstance = null;
            Object holderKey = thisItemHolder();
            // The map may key cooldowns by the item's holder or by the item itself, so each key is
            // checked both ways and the first match wins.
            for (Map.Entry<?, ?> entry : cooldowns.entrySet()) {
                Object key = entry.getKey();
                if ((holderKey != null && holderKey.equals(key)) || isMatchingCooldownKey(key)) {
                    cooldownInstance = entry.getValue();
                    break;
                }
            }

            if (cooldownInstance == null) {
                return 0L;
            }

            int tickCount = (int) TICK_COUNT_FIELD.get(player.getCooldowns());
            int endTime = (int) END_TIME_FIELD.get(cooldownInstance);
            // Both values count in the cooldown map's own tick counter, not game time. An end time
            // already passed yields zero.
            return Math.max(0, endTime - tickCount);
        } catch (ReflectiveOperationException ignored) {
            return 0L;
        }
    }

    // Rebuilds the cooldown entry so the overlay shows the correct progress, not just the remaining time.
    public static void syncClientCooldownProgress(net.minecraft.world.entity.player.Player player, int remainingTicks, int totalTicks) {
        if (player == null) {
            return;
        }

        net.minecraft.world.item.Item resurrectionAmulet = getResurrectionAmuletItem();
        // A zero or negative remaining time clears the cooldown rather than creating one.
        if (remainingTicks <= 0) {
            player.getCooldowns().removeCooldown(resurrectionAmulet);
            return;
        }

        // Total is at least 1, and remaining is kept between 1 and total. For example, remaining
        // 600 with total 0 becomes total 1 and remaining 1.
        int clampedTotal = Math.max(1, totalTicks);
        int clampedRemaining = Math.min(Math.max(1, remainingTicks), clampedTotal);
        try {
            if (COOLDOWNS_FIELD == null || TICK_COUNT_FIELD == null || COOLDOWN_INSTANCE_CONSTRUCTOR == null) {
                // Fallback: a fresh cooldown of the remaining ticks only. Its overlay starts full
                // because its length equals the remaining time.
                player.getCooldowns().addCooldown(resurrectionAmulet, clampedRemaining);
                return;
            }

            Object cooldownsObj = COOLDOWNS_FIELD.get(player.getCooldowns());
            if (!(cooldownsObj instanceof Map<?, ?> cooldowns)) {
                player.getCooldowns().addCooldown(resurrectionAmulet, clampedRemaining);
                return;
            }

            int tickCount = (int) TICK_COUNT_FIELD.get(player.getCooldowns());
            // Backdates the start by the elapsed ticks so the entry spans the full total. With
            // tickCount 5000, total 72000 and remaining 600, elapsed is 71400, so the instance
            // gets 5000 - 71400 and 5600 as its two ints.
            int elapsed = clampedTotal - clampedRemaining;
            Object cooldownInstance = COOLDOWN_INSTANCE_CONSTRUCTOR.newInstance(
                    tickCount - elapsed,
                    tickCount + clampedRemaining);
            // Replaces any existing entry for the amulet, using the Item object itself as the key.
            putCooldown(cooldowns, resurrectionAmulet, cooldownInstance);
        } catch (ReflectiveOperationException ignored) {
            player.getCooldowns().addCooldown(resurrectionAmulet, clampedRemaining);
        }
    }

    // The client class is looked up reflectively; returns null where it is unavailable.
    private static net.minecraft.world.entity.player.Player getClientPlayer() {
        try {
            // Loading the client class by name keeps this class usable where that class is absent.
            // A null player field also yields null through the instanceof check.
            Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            Object minecraft = minecraftClass.getMethod("getInstance").invoke(null);
            Object player = minecraftClass.getField("player").get(minecraft);
            return player instanceof net.minecraft.world.entity.player.Player clientPlayer ? clientPlayer : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static boolean isMatchingCooldownKey(Object key) {
        if (key == null) {
            return false;
        }
        // Compares by identity against the registry entry for the amulet id, unwrapping a holder
        // first. Null keys never match.
        if (key instanceof Holder<?> holder) {
            return holder.value() == BuiltInRegistries.ITEM.get(RESURRECTION_AMULET_ID);
        }
        return key == BuiltInRegistries.ITEM.get(RESURRECTION_AMULET_ID);
    }

    private static Object thisItemHolder() {
        // Wraps the registered amulet as a holder so it can be compared with the map keys by
        // equals.
        return BuiltInRegistries.ITEM.wrapAsHolder(getResurrectionAmuletItem());
    }

    private static net.minecraft.world.item.Item getResurrectionAmuletItem() {
        return BuiltInRegistries.ITEM.get(RESURRECTION_AMULET_ID);
    }

    @SuppressWarnings("unchecked")
    private static void putCooldown(Map<?, ?> cooldowns, net.minecraft.world.item.Item item, Object cooldownInstance) {
        ((Map<Object, Object>) cooldowns).put(item, cooldownInstance);
    }

    private static java.lang.reflect.Field findField(Class<?> owner, String... names) {
        for (String name : names) {
            try {
                // Only fields declared on owner itself are searched. The first name found is made
                // accessible and returned, and null means none of the names existed.
                java.lang.reflect.Field field = owner.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return null;
    }

    private static java.lang.reflect.Field findCooldownInstanceField(String... names) {
        // First pass: the first inner class of ItemCooldowns that declares any of the names wins.
        for (Class<?> innerClass : net.minecraft.world.item.ItemCooldowns.class.getDeclaredClasses()) {
            java.lang.reflect.Field field = findField(innerClass, names);
            if (field != null) {
                return field;
            }
        }

        // Fallback: take the second int field of an inner class.
        for (Class<?> innerClass : net.minecraft.world.item.ItemCooldowns.class.getDeclaredClasses()) {
            int intFieldIndex = 0;
            for (java.lang.reflect.Field field : innerClass.getDeclaredFields()) {
                // Because of the short-circuit, intFieldIndex only advances for int fields. This
                // returns the second int field, in the order getDeclaredFields reports them, from
                // the first inner class that has two.
                if (field.getType() == int.class && intFieldIndex++ == 1) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static java.lang.reflect.Constructor<?> findCooldownInstanceConstructor() {
        for (Class<?> innerClass : net.minecraft.world.item.ItemCooldowns.class.getDeclaredClasses()) {
            try {
                // Picks the first inner class with a two-int constructor.
                // syncClientCooldownProgress passes it the backdated start tick and the end tick.
                java.lang.reflect.Constructor<?> constructor = innerClass.getDeclaredConstructor(int.class, int.class);
                constructor.setAccessible(true);
                return constructor;
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return null;
    }

    private static String formatCooldown(int remainingTicks) {
        // Rounds up to whole seconds, so 21 ticks become 2 seconds and 72000 ticks print as
        // 01:00:00. Hours are not capped, so 25 hours print as 25:00:00.
        int totalSeconds = Math.max(0, (remainingTicks + 19) / 20);
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
}
