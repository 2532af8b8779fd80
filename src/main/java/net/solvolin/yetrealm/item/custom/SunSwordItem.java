/*
 * Sword on a custom tier that deals heavy melee damage, extends reach and, on a qualifying hit,
 * puts one stack of the flare effect on the target. createAttributes builds a main-hand modifier
 * set, adding crit damage only when that attribute is registered. On each hit, hurtEnemy asks
 * shouldApplyFlare whether the attacker's swing counts, then calls FlareEffectHelper before the
 * normal sword behavior.
 */
package net.solvolin.yetrealm.item.custom;

import java.util.List;

import net.solvolin.yetrealm.effect.FlareEffectHelper;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

public class SunSwordItem extends SwordItem {
    /**
     * 600 ticks is 30 seconds at the standard 20 ticks per second.
     */
    private static final int FLARE_DURATION_TICKS = 600;
    private static final float FULLY_CHARGED_ATTACK_THRESHOLD = 0.9F;

    /**
     * Durability 2680 and enchantability 22; mining speed and the blocks that give no drops are
     * borrowed from netherite.
     */
    public static final Tier SUN_TIER = new Tier() {
        @Override
        public int getUses() {
            return 2680;
        }

        @Override
        public float getSpeed() {
            return Tiers.NETHERITE.getSpeed();
        }

        @Override
        public float getAttackDamageBonus() {
            // createAttributes below does not read this tier, so this bonus is not part of those
            // modifiers.
            return 5.0F;
        }

        @Override
        public TagKey<Block> getIncorrectBlocksForDrops() {
            return Tiers.NETHERITE.getIncorrectBlocksForDrops();
        }

        @Override
        public int getEnchantmentValue() {
            return 22;
        }

        @Override
        public Ingredient getRepairIngredient() {
            return Ingredient.of(ModItems.NETHER_STAR_SHARD.get());
        }
    };

    public SunSwordItem(Properties properties) {
        super(SUN_TIER, properties);
    }

    public static ItemAttributeModifiers createAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        // The vanilla base ids let the tooltip show totals that include the player's base: 1 base
        // damage plus 35 reads as 36.
        builder.add(
            Attributes.ATTACK_DAMAGE,
            new AttributeModifier(
                ResourceLocation.withDefaultNamespace("base_attack_damage"),
                35.0,
                AttributeModifier.Operation.ADD_VALUE
            ),
            EquipmentSlotGroup.MAINHAND
        );
        // With the player's base attack speed of 4.0, this leaves 2.0, which is a full charge
        // every 10 ticks.
        builder.add(
            Attributes.ATTACK_SPEED,
            new AttributeModifier(
                ResourceLocation.withDefaultNamespace("base_attack_speed"),
                -2.0,
                AttributeModifier.Operation.ADD_VALUE
            ),
            EquipmentSlotGroup.MAINHAND
        );
        // Adds 1.5 blocks to melee reach; a base of 3.0 becomes 4.5.
        builder.add(
            Attributes.ENTITY_INTERACTION_RANGE,
            new AttributeModifier(
                ResourceLocation.fromNamespaceAndPath("yetrealm", "sun_sword_reach"),
                1.5,
                AttributeModifier.Operation.ADD_VALUE
            ),
            EquipmentSlotGroup.MAINHAND
        );
        // getHolderOrThrow throws when the crit damage attribute is not in the registry at call
        // time; the catch then keeps the other three modifiers unchanged.
        try {
            ResourceKey<Attribute> critDamageKey = ResourceKey.create(
                Registries.ATTRIBUTE,
                ResourceLocation.fromNamespaceAndPath("apothic_attributes", "crit_damage")
            );
            builder.add(
                BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(critDamageKey),
                new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("yetrealm", "sun_sword_crit_damage"),
                    1.0,
                    AttributeModifier.Operation.ADD_VALUE
                ),
                EquipmentSlotGroup.MAINHAND
            );
        } catch (Exception ignored) {
            // The crit damage attribute is only registered when Apothic Attributes is present.
        }
        return builder.build();
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Flare is applied before the parent's hurtEnemy runs, with one stack per qualifying hit.
        if (shouldApplyFlare(attacker)) {
            FlareEffectHelper.applyStacks(target, 1, FLARE_DURATION_TICKS);
        }
        return super.hurtEnemy(stack, target, attacker);
    }

    /**
     * A player's attack-strength scale, read at this point with a 0.5 partial tick, must exceed
     * 0.9; mobs and other non-player attackers qualify on every hit.
     */
    private static boolean shouldApplyFlare(LivingEntity attacker) {
        if (attacker instanceof Player player) {
            return player.getAttackStrengthScale(0.5F) > FULLY_CHARGED_ATTACK_THRESHOLD;
        }
        return true;
    }

    @Override
    public boolean isValidRepairItem(ItemStack toRepair, ItemStack repair) {
        // Shards are accepted directly, in addition to whatever the parent's check allows.
        return repair.is(ModItems.NETHER_STAR_SHARD.get()) || super.isValidRepairItem(toRepair, repair);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The gold description line comes first, then the parent's lines.
        tooltipComponents.add(Component.translatable("item.yetrealm.sun_sword.tooltip").withStyle(ChatFormatting.GOLD));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
