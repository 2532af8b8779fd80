/*
 * A configurable Curios bracer that adds Apothic Attributes archery modifiers and optional tooltip
 * lines, plus static helpers for ammo preservation. The instance side supplies its bonuses when
 * Curios asks for modifiers. The static side checks whether a player has the alloy bracer
 * equipped. If so, and the player is firing a bow or crossbow without infinite materials, it swaps
 * the ammo stack for a marked copy. That static path tests for the ALLOY_ARCHER_BRACER item
 * itself, so the preservesAmmo flag only controls the extra tooltip line.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class ArcherBracerItem extends Item implements ICurioItem {
    /**
     * Each id is parsed with ResourceLocation.parse at lookup time, and any id missing from the
     * attribute registry is skipped rather than failing.
     */
    private static final String ARROW_DAMAGE_ID = "apothic_attributes:arrow_damage";
    private static final String ARROW_VELOCITY_ID = "apothic_attributes:arrow_velocity";
    private static final String PROJECTILE_DAMAGE_ID = "apothic_attributes:projectile_damage";
    private static final String DRAW_SPEED_ID = "apothic_attributes:draw_speed";
    /**
     * A bonus of 0 adds no modifier at all, so one class can describe bracers that raise only some
     * of these stats.
     */
    private final double arrowDamageBonus;
    private final double arrowVelocityBonus;
    private final double projectileDamageBonus;
    private final double drawSpeedBonus;
    private final boolean preservesAmmo;
    private final String tooltipKey;
    private final String extraTooltipKey;
    private final ChatFormatting tooltipColor;

    public ArcherBracerItem(Properties properties, double arrowDamageBonus, double arrowVelocityBonus,
                            double projectileDamageBonus,
                            double drawSpeedBonus, boolean preservesAmmo, ChatFormatting tooltipColor,
                            String tooltipKey, String extraTooltipKey) {
        super(properties);
        this.arrowDamageBonus = arrowDamageBonus;
        this.arrowVelocityBonus = arrowVelocityBonus;
        this.projectileDamageBonus = projectileDamageBonus;
        this.drawSpeedBonus = drawSpeedBonus;
        this.preservesAmmo = preservesAmmo;
        this.tooltipColor = tooltipColor;
        this.tooltipKey = tooltipKey;
        this.extraTooltipKey = extraTooltipKey;
    }

    /**
     * Arrow damage and velocity are flat additions, while projectile damage and draw speed use
     * ADD_MULTIPLIED_BASE, so a value of 0.2 adds 20% of the attribute's base value.
     */
    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext, ResourceLocation linkId, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();

        addAttributeModifier(modifiers, ARROW_DAMAGE_ID, linkId, "arrow_damage", this.arrowDamageBonus,
                AttributeModifier.Operation.ADD_VALUE);
        addAttributeModifier(modifiers, ARROW_VELOCITY_ID, linkId, "arrow_velocity", this.arrowVelocityBonus,
                AttributeModifier.Operation.ADD_VALUE);
        addAttributeModifier(modifiers, PROJECTILE_DAMAGE_ID, linkId, "projectile_damage", this.projectileDamageBonus,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        addAttributeModifier(modifiers, DRAW_SPEED_ID, linkId, "draw_speed", this.drawSpeedBonus,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

        return modifiers;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents,
                                TooltipFlag tooltipFlag) {
        // Null or blank keys are left out, so a bracer can be built without a description line.
        if (this.tooltipKey != null && !this.tooltipKey.isBlank()) {
            tooltipComponents.add(Component.translatable(this.tooltipKey).withStyle(this.tooltipColor));
        }
        // The gold extra line appears only when the preservesAmmo flag is set and the key is
        // non-blank.
        if (this.preservesAmmo && this.extraTooltipKey != null && !this.extraTooltipKey.isBlank()) {
            tooltipComponents.add(Component.translatable(this.extraTooltipKey).withStyle(ChatFormatting.GOLD));
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    /**
     * Matches any non-empty stack of the alloy bracer in any Curios slot; an entity with no Curios
     * inventory yields false.
     */
    public static boolean hasActiveAlloyBracerEquipped(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .map(handler -> handler.isEquipped(
                        stack -> !stack.isEmpty() && stack.is(ModItems.ALLOY_ARCHER_BRACER.get())
                ))
                .orElse(false);
    }

    public static void preserveProjectileAmmoIfNeeded(LivingGetProjectileEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        // Players with infinite materials are left alone, and only bow or crossbow shots qualify,
        // so other projectile weapons keep normal ammo use.
        if (player.hasInfiniteMaterials()
                || !hasActiveAlloyBracerEquipped(player)
                || !isBowOrCrossbow(event.getProjectileWeaponItemStack())) {
            return;
        }

        ItemStack projectileStack = event.getProjectileItemStack();
        if (projectileStack.isEmpty()) {
            return;
        }

        // The weapon is handed a copy, so whatever it consumes comes out of the copy rather than
        // the inventory stack.
        event.setProjectileItemStack(copyPreservedProjectile(projectileStack));
    }

    /**
     * Applies the same three conditions as the event handler, for callers that already hold the
     * player and the weapon stack and need a yes or no.
     */
    public static boolean shouldPreserveProjectileAmmo(Player player, ItemStack weaponStack) {
        return !player.hasInfiniteMaterials()
                && hasActiveAlloyBracerEquipped(player)
                && isBowOrCrossbow(weaponStack);
    }

    public static ItemStack copyPreservedProjectile(ItemStack projectileStack) {
        ItemStack preservedStack = projectileStack.copy();
        // Only arrows get INTANGIBLE_PROJECTILE, the marker vanilla uses for Infinity, so the
        // fired arrow cannot be picked up and turned into extra ammo. Other projectiles, such as
        // fireworks, are copied unmarked.
        if (preservedStack.getItem() instanceof ArrowItem) {
            preservedStack.set(DataComponents.INTANGIBLE_PROJECTILE, Unit.INSTANCE);
        }
        return preservedStack;
    }

    private static boolean isBowOrCrossbow(ItemStack stack) {
        return !stack.isEmpty()
                && (stack.getItem() instanceof BowItem || stack.getItem() instanceof CrossbowItem);
    }

    private static void addAttributeModifier(
            Multimap<Holder<Attribute>, AttributeModifier> modifiers,
            String attributeId,
            ResourceLocation linkId,
            String suffix,
            double amount,
            AttributeModifier.Operation operation
    ) {
        if (amount == 0) {
            return;
        }

        Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(attributeId))
                .orElse(null);
        if (attribute == null) {
            return;
        }

        // Reuses the link's namespace and appends the suffix, so a link of yetrealm:bracer gives
        // yetrealm:bracer_draw_speed; a distinct suffix per stat keeps the four modifiers from
        // sharing an id.
        ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath(
                linkId.getNamespace(),
                linkId.getPath() + "_" + suffix
        );
        modifiers.put(attribute, new AttributeModifier(modifierId, amount, operation));
    }
}
