/*
 * Sword built on a custom tier that borrows speed, damage bonus, block tag and repair ingredient
 * from netherite, while setting its own durability and enchantability. It reports three extra
 * Looting levels on top of any applied ones and puts a gold tooltip line before the inherited
 * text. Its static factory returns main-hand modifiers for damage, speed, reach, knockback, and
 * Apothic crit chance, crit damage and optional life steal.
 */
package net.solvolin.yetrealm.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;

public class ReaperScythe extends SwordItem {
    /**
     * Anonymous tier: 6093 uses and enchantment value 22 are set here, and the remaining values
     * delegate to Tiers.NETHERITE, so they follow that tier.
     */
    public static final Tier REAPER_TIER = new Tier() {
        public int getUses() { return 6093; }
        public float getSpeed() { return Tiers.NETHERITE.getSpeed(); }
        public float getAttackDamageBonus() { return Tiers.NETHERITE.getAttackDamageBonus(); }
        public TagKey<Block> getIncorrectBlocksForDrops() { return Tiers.NETHERITE.getIncorrectBlocksForDrops(); }
        public int getEnchantmentValue() { return 22; }
        public Ingredient getRepairIngredient() { return Tiers.NETHERITE.getRepairIngredient(); }
    };

    public ReaperScythe(Properties properties) {
        super(REAPER_TIER, properties);
    }

    @Override
    public int getEnchantmentLevel(ItemStack stack, Holder<Enchantment> enchantment) {
        // The super call gives the applied level, and Looting alone gets +3. So an unenchanted
        // scythe reports Looting 3 and Looting III reports 6, while all other enchantments pass
        // through unchanged.
        int level = super.getEnchantmentLevel(stack, enchantment);
        // 被动效果：抢夺等级+3
        if (enchantment.is(Enchantments.LOOTING)) {
            return level + 3;
        }
        return level;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The custom line is added before the inherited tooltip lines.
        tooltipComponents.add(Component.translatable("item.yetrealm.reaper_scythe.tooltip").withStyle(ChatFormatting.GOLD));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    /**
     * Every modifier applies only in the main hand. Damage and speed use the default-namespace ids
     * base_attack_damage and base_attack_speed, while the other modifiers use yetrealm ids. With a
     * base attack speed of 4.0, adding −2.5 gives 1.5 attacks per second.
     */
    public static ItemAttributeModifiers createAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();

        // 基础攻击力 23
        builder.add(Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 23, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);

        // 攻击速度 -2.5
        builder.add(Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.5, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);

        // 攻击范围 +2
        builder.add(Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "scythe_reach"), 2, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);

        // 击退 +1
        builder.add(Attributes.ATTACK_KNOCKBACK,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "scythe_knockback"), 1, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);

        // 暴击几率 +50%
        ResourceKey<Attribute> critChanceKey = ResourceKey.create(Registries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("apothic_attributes", "crit_chance"));
        // getHolderOrThrow throws if the crit attributes are not registered, so the crit chance
        // and crit damage entries are not optional the way life steal is.
        builder.add(BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(critChanceKey),
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "scythe_crit_chance"), 0.5, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);

        // 暴击伤害 +50%
        ResourceKey<Attribute> critDamageKey = ResourceKey.create(Registries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("apothic_attributes", "crit_damage"));
        builder.add(BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(critDamageKey),
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "scythe_crit_damage"), 0.5, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);

        // 生命吸取（如果Apothic Attributes有此属性）
        try {
            // The try block makes life steal optional: if its attribute is not registered, the
            // exception is swallowed and the builder keeps the six earlier modifiers.
            ResourceKey<Attribute> lifeStealKey = ResourceKey.create(Registries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("apothic_attributes", "life_steal"));
            builder.add(BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(lifeStealKey),
                    new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "scythe_life_steal"), 0.1, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND);
        } catch (Exception ignored) {}

        // The result holds seven entries when life steal is registered and six otherwise.
        return builder.build();
    }
}
