/*
 * Shared rules for Curios accessories tagged as unique (one copy of an item at a time) or as
 * members of a mutually exclusive group (one item of the group at a time). Each rule has an
 * equip-time check for canEquip and an effect-time check for building modifiers. The effect-time
 * check lets only the first matching slot Curios reports take effect. Every check passes when the
 * stack is empty, lacks the tag, or the entity has no Curios inventory.
 */
package net.solvolin.yetrealm.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;

public final class UniqueCurioUtil {
    public static final TagKey<Item> UNIQUE_CURIO_TAG =
        ItemTags.create(ResourceLocation.fromNamespaceAndPath("yetrealm", "unique"));
    public static final TagKey<Item> CUSTOM_BOOTS_MUTEX_TAG =
        ItemTags.create(ResourceLocation.fromNamespaceAndPath("yetrealm", "mutually_exclusive_boots"));
    public static final TagKey<Item> JUMP_BOOTS_MUTEX_TAG =
        ItemTags.create(ResourceLocation.fromNamespaceAndPath("yetrealm", "mutually_exclusive_jump_boots"));
    public static final TagKey<Item> MAGNET_RING_MUTEX_TAG =
        ItemTags.create(ResourceLocation.fromNamespaceAndPath("yetrealm", "mutually_exclusive_magnet_rings"));
    public static final TagKey<Item> WAR_RING_MUTEX_TAG =
        ItemTags.create(ResourceLocation.fromNamespaceAndPath("yetrealm", "mutually_exclusive_war_rings"));
    public static final TagKey<Item> MINING_RING_MUTEX_TAG =
        ItemTags.create(ResourceLocation.fromNamespaceAndPath("yetrealm", "mutually_exclusive_mining_rings"));
    public static final TagKey<Item> WINGS_MUTEX_TAG =
        ItemTags.create(ResourceLocation.fromNamespaceAndPath("yetrealm", "mutually_exclusive_wings"));
    /**
     * Curios uses this tag for head-slot items; hasHeadCurio tests equipped stacks for it.
     */
    public static final TagKey<Item> HEAD_CURIO_TAG =
        ItemTags.create(ResourceLocation.fromNamespaceAndPath("curios", "head"));
    public static final ChatFormatting CURIO_NOTE_COLOR =
        ChatFormatting.GRAY;

    private UniqueCurioUtil() {
    }

    public static boolean canEquipUnique(LivingEntity entity, ItemStack stack) {
        if (stack.isEmpty() || !stack.is(UNIQUE_CURIO_TAG)) {
            return true;
        }
        // Refuses when any slot already holds the same item carrying the unique tag.
        return CuriosApi.getCuriosInventory(entity)
            .map(handler -> !handler.isEquipped(equipped -> equipped.is(stack.getItem()) && equipped.is(UNIQUE_CURIO_TAG)))
            .orElse(true);
    }

    public static boolean isUniqueEffectActive(SlotContext slotContext, ItemStack stack) {
        if (stack.isEmpty() || !stack.is(UNIQUE_CURIO_TAG)) {
            return true;
        }
        LivingEntity entity = slotContext.entity();
        // Active only if the first copy Curios finds sits in this exact slot, matched by slot
        // identifier and index. For example, with copies in ring 0 and ring 1, only the copy found
        // first keeps its effect.
        return CuriosApi.getCuriosInventory(entity)
            .flatMap(handler -> handler.findFirstCurio(equipped -> equipped.is(stack.getItem()) && equipped.is(UNIQUE_CURIO_TAG)))
            .map(result -> result.slotContext().identifier().equals(slotContext.identifier())
                && result.slotContext().index() == slotContext.index())
            .orElse(true);
    }

    public static boolean canEquipMutuallyExclusive(LivingEntity entity, ItemStack stack, TagKey<Item> tag) {
        if (stack.isEmpty() || !stack.is(tag)) {
            return true;
        }
        // Refuses when a different item from the same tag is equipped; another copy of the same
        // item passes here and is left to the unique check.
        return CuriosApi.getCuriosInventory(entity)
            .map(handler -> !handler.isEquipped(equipped -> !equipped.isEmpty() && equipped.is(tag) && !equipped.is(stack.getItem())))
            .orElse(true);
    }

    public static boolean isMutualExclusiveEffectActive(SlotContext slotContext, ItemStack stack, TagKey<Item> tag) {
        if (stack.isEmpty() || !stack.is(tag)) {
            return true;
        }
        LivingEntity entity = slotContext.entity();
        // Unlike the equip check, any item of the group counts here, including this one: whichever
        // group member Curios finds first keeps its effect, and the rest give nothing.
        return CuriosApi.getCuriosInventory(entity)
            .flatMap(handler -> handler.findFirstCurio(equipped -> !equipped.isEmpty() && equipped.is(tag)))
            .map(result -> result.slotContext().identifier().equals(slotContext.identifier())
                && result.slotContext().index() == slotContext.index())
            .orElse(true);
    }

    public static boolean hasEquippedCurio(LivingEntity entity, Item item) {
        return CuriosApi.getCuriosInventory(entity)
            .map(handler -> handler.isEquipped(equipped -> equipped.is(item)))
            .orElse(false);
    }

    public static boolean hasHeadCurio(LivingEntity entity, Item item) {
        // Checks the equipped item's tag, not the slot it sits in, so a matching item tagged for
        // the head passes from any slot.
        return CuriosApi.getCuriosInventory(entity)
            .map(handler -> handler.findFirstCurio(equipped -> equipped.is(item) && equipped.is(HEAD_CURIO_TAG)).isPresent())
            .orElse(false);
    }

    /**
     * Both note helpers use CURIO_NOTE_COLOR, so unique and mutex notes look alike.
     */
    public static void appendUniqueTooltip(List<Component> tooltipComponents) {
        tooltipComponents.add(Component.translatable("tooltip.yetrealm.unique_curio").withStyle(CURIO_NOTE_COLOR));
    }

    public static void appendMutexTooltip(List<Component> tooltipComponents, String translationKey) {
        tooltipComponents.add(Component.translatable(translationKey).withStyle(CURIO_NOTE_COLOR));
    }
}
