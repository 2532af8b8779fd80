/*
 * Builds a Curios accessory whose stat bonuses come from constructor arguments: flat armor, luck
 * and armor toughness, plus up to three extra attributes named by registry id strings. Each public
 * constructor exposes a different set of options and passes them to one private constructor, which
 * fills every unused slot with a null id, a zero amount and ADD_VALUE. When Curios asks for
 * modifiers, the item first checks the uniqueness rule through UniqueCurioUtil, and checks the
 * mutual-exclusion rule only if a mutex tag was set; canEquip applies the matching equip checks.
 * The tooltip shows the configured translation keys, followed by the uniqueness and mutex notes.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Each instance keeps only its fixed configuration. Modifier ids are built on every call from the
 * Curios link id, so one instance gives distinct ids in each slot it occupies.
 */
public class AttributeCurioAccessoryItem extends Item implements ICurioItem {
    private final double armor;
    private final double luck;
    private final double armorToughness;
    /**
     * A registry id string such as namespace:path. A null or blank id disables this slot, and so
     * does a zero amount.
     */
    @Nullable
    private final String extraAttributeId;
    private final double extraAttributeAmount;
    private final AttributeModifier.Operation extraOperation;
    @Nullable
    private final String secondExtraAttributeId;
    private final double secondExtraAttributeAmount;
    private final AttributeModifier.Operation secondExtraOperation;
    @Nullable
    private final String thirdExtraAttributeId;
    private final double thirdExtraAttributeAmount;
    private final AttributeModifier.Operation thirdExtraOperation;
    /**
     * Style applied to every tooltip line made from tooltipKeys.
     */
    private final ChatFormatting tooltipColor;
    /**
     * Shown in this order. Null or blank entries are skipped when the tooltip is built.
     */
    private final String[] tooltipKeys;
    private final boolean uniqueFoil;
    /**
     * When null, getAttributeModifiers and canEquip skip the mutual-exclusion check and no mutex
     * tooltip is added.
     */
    @Nullable
    private final TagKey<Item> mutexTag;
    /**
     * Shown only when mutexTag is set, this key is non-blank and the stack itself carries
     * mutexTag.
     */
    private final String mutexTooltipKey;

    /**
     * Armor, luck, toughness and one extra attribute. The foil flag is false, there is no mutex
     * tag, and the second and third extras are empty.
     */
    public AttributeCurioAccessoryItem(Properties properties, double armor, double luck, double armorToughness, @Nullable String extraAttributeId, double extraAttributeAmount, AttributeModifier.Operation extraOperation, ChatFormatting tooltipColor, String ... tooltipKeys) {
        this(properties, armor, luck, armorToughness, extraAttributeId, extraAttributeAmount, extraOperation, tooltipColor, false, null, null, null, 0.0, AttributeModifier.Operation.ADD_VALUE, null, 0.0, AttributeModifier.Operation.ADD_VALUE, tooltipKeys);
    }

    /**
     * Same as the simplest form, with the foil flag exposed.
     */
    public AttributeCurioAccessoryItem(Properties properties, double armor, double luck, double armorToughness, @Nullable String extraAttributeId, double extraAttributeAmount, AttributeModifier.Operation extraOperation, ChatFormatting tooltipColor, boolean uniqueFoil, String ... tooltipKeys) {
        this(properties, armor, luck, armorToughness, extraAttributeId, extraAttributeAmount, extraOperation, tooltipColor, uniqueFoil, null, null, null, 0.0, AttributeModifier.Operation.ADD_VALUE, null, 0.0, AttributeModifier.Operation.ADD_VALUE, tooltipKeys);
    }

    /**
     * Adds a second extra attribute. The third slot stays empty and no mutex tag is set.
     */
    public AttributeCurioAccessoryItem(Properties properties, double armor, double luck, double armorToughness, @Nullable String extraAttributeId, double extraAttributeAmount, AttributeModifier.Operation extraOperation, ChatFormatting tooltipColor, @Nullable String secondExtraAttributeId, double secondExtraAttributeAmount, AttributeModifier.Operation secondExtraOperation, String ... tooltipKeys) {
        this(properties, armor, luck, armorToughness, extraAttributeId, extraAttributeAmount, extraOperation, tooltipColor, false, null, null, secondExtraAttributeId, secondExtraAttributeAmount, secondExtraOperation, null, 0.0, AttributeModifier.Operation.ADD_VALUE, tooltipKeys);
    }

    /**
     * Three extra attribute slots, with no mutex configuration.
     */
    public AttributeCurioAccessoryItem(Properties properties, double armor, double luck, double armorToughness, @Nullable String extraAttributeId, double extraAttributeAmount, AttributeModifier.Operation extraOperation, ChatFormatting tooltipColor, @Nullable String secondExtraAttributeId, double secondExtraAttributeAmount, AttributeModifier.Operation secondExtraOperation, @Nullable String thirdExtraAttributeId, double thirdExtraAttributeAmount, AttributeModifier.Operation thirdExtraOperation, String ... tooltipKeys) {
        this(properties, armor, luck, armorToughness, extraAttributeId, extraAttributeAmount, extraOperation, tooltipColor, false, null, null, secondExtraAttributeId, secondExtraAttributeAmount, secondExtraOperation, thirdExtraAttributeId, thirdExtraAttributeAmount, thirdExtraOperation, tooltipKeys);
    }

    /**
     * Exposes the mutex tag and its tooltip key alongside a single extra attribute.
     */
    public AttributeCurioAccessoryItem(Properties properties, double armor, double luck, double armorToughness, @Nullable String extraAttributeId, double extraAttributeAmount, AttributeModifier.Operation extraOperation, ChatFormatting tooltipColor, boolean uniqueFoil, @Nullable TagKey<Item> mutexTag, @Nullable String mutexTooltipKey, String ... tooltipKeys) {
        this(properties, armor, luck, armorToughness, extraAttributeId, extraAttributeAmount, extraOperation, tooltipColor, uniqueFoil, mutexTag, mutexTooltipKey, null, 0.0, AttributeModifier.Operation.ADD_VALUE, null, 0.0, AttributeModifier.Operation.ADD_VALUE, tooltipKeys);
    }

    /**
     * Its parameter order differs from the public overloads: uniqueFoil and the mutex arguments
     * come before the second and third extra attribute groups, so delegating calls must keep that
     * order.
     */
    private AttributeCurioAccessoryItem(Properties properties, double armor, double luck, double armorToughness, @Nullable String extraAttributeId, double extraAttributeAmount, AttributeModifier.Operation extraOperation, ChatFormatting tooltipColor, boolean uniqueFoil, @Nullable TagKey<Item> mutexTag, @Nullable String mutexTooltipKey, @Nullable String secondExtraAttributeId, double secondExtraAttributeAmount, AttributeModifier.Operation secondExtraOperation, @Nullable String thirdExtraAttributeId, double thirdExtraAttributeAmount, AttributeModifier.Operation thirdExtraOperation, String ... tooltipKeys) {
        super(properties);
        this.armor = armor;
        this.luck = luck;
        this.armorToughness = armorToughness;
        this.extraAttributeId = extraAttributeId;
        this.extraAttributeAmount = extraAttributeAmount;
        this.extraOperation = extraOperation;
        this.secondExtraAttributeId = secondExtraAttributeId;
        this.secondExtraAttributeAmount = secondExtraAttributeAmount;
        this.secondExtraOperation = secondExtraOperation;
        this.thirdExtraAttributeId = thirdExtraAttributeId;
        this.thirdExtraAttributeAmount = thirdExtraAttributeAmount;
        this.thirdExtraOperation = thirdExtraOperation;
        this.tooltipColor = tooltipColor;
        this.tooltipKeys = tooltipKeys;
        this.uniqueFoil = uniqueFoil;
        this.mutexTag = mutexTag;
        this.mutexTooltipKey = mutexTooltipKey;
    }

    /**
     * An empty result means this slot context gets no modifiers. Both gates are checked before any
     * stat is added.
     */
    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation linkId, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();

        // 检查唯一性效果是否激活
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }

        // 检查互斥性效果（如果配置了互斥标签）
        if (mutexTag != null && !UniqueCurioUtil.isMutualExclusiveEffectActive(slotContext, stack, mutexTag)) {
            return modifiers;
        }

        // 添加护甲属性
        if (armor != 0) {
            // Each id keeps the link id's namespace and appends a fixed suffix to its path, for
            // example ns:ring_0 becomes ns:ring_0_armor, so each attribute and each slot has a
            // distinct id. A zero stat is skipped so no modifier without effect is added.
            ResourceLocation armorId = ResourceLocation.fromNamespaceAndPath(linkId.getNamespace(), linkId.getPath() + "_armor");
            modifiers.put(Attributes.ARMOR, new AttributeModifier(armorId, armor, AttributeModifier.Operation.ADD_VALUE));
        }

        // 添加幸运属性
        if (luck != 0) {
            ResourceLocation luckId = ResourceLocation.fromNamespaceAndPath(linkId.getNamespace(), linkId.getPath() + "_luck");
            modifiers.put(Attributes.LUCK, new AttributeModifier(luckId, luck, AttributeModifier.Operation.ADD_VALUE));
        }

        // 添加护甲韧性属性
        if (armorToughness != 0) {
            ResourceLocation toughnessId = ResourceLocation.fromNamespaceAndPath(linkId.getNamespace(), linkId.getPath() + "_armor_toughness");
            modifiers.put(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(toughnessId, armorToughness, AttributeModifier.Operation.ADD_VALUE));
        }

        // The extra slots are added after the fixed stats. Each call adds nothing when its slot is
        // empty or its id does not resolve to a registered attribute.
        addExtraAttributeModifier(modifiers, linkId, extraAttributeId, extraAttributeAmount, extraOperation);
        addExtraAttributeModifier(modifiers, linkId, secondExtraAttributeId, secondExtraAttributeAmount, secondExtraOperation);
        addExtraAttributeModifier(modifiers, linkId, thirdExtraAttributeId, thirdExtraAttributeAmount, thirdExtraOperation);

        return modifiers;
    }

    /**
     * Looks up attributeId in the built-in attribute registry and adds one modifier with the given
     * amount and operation. A null or blank id, or a zero amount, returns before any parsing.
     */
    private static void addExtraAttributeModifier(Multimap<Holder<Attribute>, AttributeModifier> modifiers,
                                                   ResourceLocation linkId,
                                                   @Nullable String attributeId,
                                                   double amount,
                                                   AttributeModifier.Operation operation) {
        if (attributeId == null || attributeId.isBlank() || amount == 0) {
            return;
        }
        // ResourceLocation.parse throws on characters a resource location does not allow, and
        // reads an id with no colon in the minecraft namespace. An unknown but well-formed id
        // gives an empty Optional, which becomes null and is skipped.
        Holder<Attribute> attr = net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE
                .getHolder(ResourceLocation.parse(attributeId))
                .orElse(null);
        if (attr != null) {
            // The suffix is the id's path with dots changed to underscores. For example,
            // minecraft:generic.attack_speed gives generic_attack_speed, so the modifier id is the
            // link path plus _generic_attack_speed. With no colon, indexOf returns -1 and the
            // whole string is used.
            String attrSuffix = attributeId.substring(attributeId.indexOf(':') + 1).replace('.', '_');
            ResourceLocation attrId = ResourceLocation.fromNamespaceAndPath(linkId.getNamespace(), linkId.getPath() + "_" + attrSuffix);
            modifiers.put(attr, new AttributeModifier(attrId, amount, operation));
        }
    }

    /**
     * Both checks use the wearing entity. The mutex check runs only when a tag was configured, and
     * short-circuiting skips it once the uniqueness check has already refused.
     */
    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // 检查唯一性和互斥性
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack)
                && (mutexTag == null || UniqueCurioUtil.canEquipMutuallyExclusive(slotContext.entity(), stack, mutexTag));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return super.isFoil(stack);
    }

    /**
     * Lines are added in this order: the configured keys, then the uniqueness note if the stack
     * carries UNIQUE_CURIO_TAG, then the mutex note, then whatever the base item adds.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // 添加属性说明
        for (String tooltipKey : tooltipKeys) {
            if (tooltipKey != null && !tooltipKey.isBlank()) tooltipComponents.add(Component.translatable(tooltipKey).withStyle(tooltipColor));
        }

        // 添加唯一性说明
        if (stack.is(UniqueCurioUtil.UNIQUE_CURIO_TAG)) UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);

        // 添加互斥性说明（如果配置了互斥标签）
        if (mutexTag != null && mutexTooltipKey != null && !mutexTooltipKey.isBlank() && stack.is(mutexTag)) {
            UniqueCurioUtil.appendMutexTooltip(tooltipComponents, mutexTooltipKey);
        }

        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
