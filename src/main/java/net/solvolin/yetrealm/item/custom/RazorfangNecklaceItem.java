/*
 * Necklace accessory that adds three Apothic Attributes bonuses while its unique effect is active,
 * and supplies a static retaliation handler for incoming-damage events. On a server-side hit from
 * a living attacker, the handler counts the wearer's equipped necklaces and enforces a per-wearer
 * cooldown stored in persistent entity data. It then deals magic damage, scaled by that count, to
 * each non-friendly living entity near the wearer plus the attacker. Friendliness is decided by
 * team alliance, ownership chains and the responsible players given by PlayerRosterUtil.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.List;

import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.util.PlayerRosterUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class RazorfangNecklaceItem extends Item implements ICurioItem {
    /**
     * Stores the absolute game time at which the cooldown ends rather than a countdown, so no
     * per-tick update is needed. A missing key reads as 0, which means ready.
     */
    private static final String RETALIATION_COOLDOWN_END_TAG = "Yetrealm_RazorfangNecklaceRetaliationCooldownEnd";

    /**
     * The wearer's bounding box is grown by this many blocks on every side to form the search
     * area.
     */
    private static final double RETALIATION_RADIUS = 2.0;
    private static final float RETALIATION_DAMAGE = 5.0f;
    // 反伤冷却时间：20 tick = 1秒。
    private static final int RETALIATION_COOLDOWN_TICKS = 20;

    public RazorfangNecklaceItem(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation linkId, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }

        // The third argument is the attribute path under apothic_attributes. All amounts are flat
        // additions, and any attribute that is not registered is silently skipped.
        addApothicModifier(modifiers, linkId, "armor_shred", 0.10D);
        addApothicModifier(modifiers, linkId, "armor_pierce", 10.0D);
        addApothicModifier(modifiers, linkId, "crit_chance", 0.10D);

        return modifiers;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("item.yetrealm.razorfang_necklace.tooltip").withStyle(ChatFormatting.AQUA));
        // The unique line is shown only for stacks carrying the unique tag.
        if (stack.is(UniqueCurioUtil.UNIQUE_CURIO_TAG)) {
            UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    /**
     * 锋牙项链反击。
     * 在佩戴者受到伤害时触发；多条项链并存时，伤害按数量递增。
     */
    public static void tryRetaliate(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Runs only on the logical server, so damage and cooldown writes never happen on the
        // client.
        if (victim.level().isClientSide()) {
            return;
        }

        DamageSource source = event.getSource();

        // 荆棘伤害不触发反击。
        if (source.is(DamageTypes.THORNS)) {
            return;
        }

        LivingEntity attacker = getDamageAttacker(source);
        // Self-inflicted damage, or damage from a dead or removed attacker, returns here before
        // any cooldown is used up.
        if (attacker == null || attacker == victim || !attacker.isAlive() || attacker.isRemoved()) {
            return;
        }

        int necklaceCount = countEquippedNecklaces(victim);
        // countEquippedNecklaces returns 0 when the entity has no Curios inventory.
        if (necklaceCount <= 0) {
            return;
        }

        long gameTime = victim.level().getGameTime();
        CompoundTag persistentData = victim.getPersistentData();
        // For example, a retaliation at game time 100 stores 120, so hits at ticks 100–119 are
        // ignored and a hit at 120 can retaliate again.
        if (persistentData.getLong(RETALIATION_COOLDOWN_END_TAG) > gameTime) {
            return;
        }

        // The cooldown is written before any damage is dealt. Retaliation that comes back at the
        // wearer, for instance from a target wearing its own necklace, then finds the cooldown
        // already active.
        persistentData.putLong(RETALIATION_COOLDOWN_END_TAG, gameTime + RETALIATION_COOLDOWN_TICKS);

        DamageSource retaliationDamageSource = victim.damageSources().magic();
        // Damage scales linearly: two necklaces deal 5 × 2 = 10 to each target.
        float retaliationDamage = RETALIATION_DAMAGE * necklaceCount;

        // Each target is hurt once, using the wearer's magic damage source.
        for (LivingEntity target : getRetaliationTargets(victim, attacker)) {
            target.hurt(retaliationDamageSource, retaliationDamage);
        }
    }

    /**
     * Collects valid living entities inside the inflated box, then appends the attacker if it is
     * valid but outside the box, so a ranged attacker is still hit. The contains check stops the
     * attacker from being hit twice.
     */
    private static List<LivingEntity> getRetaliationTargets(LivingEntity victim, LivingEntity attacker) {
        AABB retaliationArea = victim.getBoundingBox().inflate(RETALIATION_RADIUS);
        List<LivingEntity> targets = new ArrayList<>(victim.level().getEntitiesOfClass(
                LivingEntity.class,
                retaliationArea,
                target -> isValidRetaliationTarget(victim, target)
        ));

        if (isValidRetaliationTarget(victim, attacker) && !targets.contains(attacker)) {
            targets.add(attacker);
        }

        return targets;
    }

    /**
     * Excludes the wearer itself, dead or removed entities, and friendly ones.
     */
    private static boolean isValidRetaliationTarget(LivingEntity victim, LivingEntity target) {
        return target != victim
                && target.isAlive()
                && !target.isRemoved()
                && !isFriendlyRetaliationTarget(victim, target);
    }

    /**
     * A target is friendly when it is directly allied with the wearer, or owned through a chain by
     * such an ally. It is also friendly when its responsible player matches, or is allied in
     * either direction with, the wearer's responsible player. If the wearer has no responsible
     * player, the target's player is checked against the wearer directly.
     */
    private static boolean isFriendlyRetaliationTarget(LivingEntity victim, LivingEntity target) {
        if (isDirectAlly(victim, target) || isOwnedByDirectAlly(victim, target, 0)) {
            return true;
        }

        Player targetResponsiblePlayer = PlayerRosterUtil.getResponsiblePlayer(target);
        if (targetResponsiblePlayer == null) {
            return false;
        }

        Player victimResponsiblePlayer = PlayerRosterUtil.getResponsiblePlayer(victim);
        if (victimResponsiblePlayer != null) {
            return targetResponsiblePlayer == victimResponsiblePlayer
                    || targetResponsiblePlayer.isAlliedTo(victimResponsiblePlayer)
                    || victimResponsiblePlayer.isAlliedTo(targetResponsiblePlayer);
        }

        return isDirectAlly(victim, targetResponsiblePlayer);
    }

    /**
     * Walks up getOwner links, testing each owner for alliance with the wearer. A self-owner ends
     * the walk, and so does passing depth 8, which allows at most nine owner levels and stops
     * cyclic chains.
     */
    private static boolean isOwnedByDirectAlly(LivingEntity victim, Entity entity, int depth) {
        if (depth > 8 || !(entity instanceof OwnableEntity ownable)) {
            return false;
        }

        Entity owner = ownable.getOwner();
        if (owner == null || owner == entity) {
            return false;
        }

        return isDirectAlly(victim, owner) || isOwnedByDirectAlly(victim, owner, depth + 1);
    }

    private static boolean isDirectAlly(Entity first, Entity second) {
        // Counts identity as alliance and checks isAlliedTo in both directions.
        return first == second || first.isAlliedTo(second) || second.isAlliedTo(first);
    }

    private static void addApothicModifier(Multimap<Holder<Attribute>, AttributeModifier> modifiers,
                                           ResourceLocation linkId,
                                           String attributePath,
                                           double amount) {
        // The attribute is looked up by id at runtime, so an unregistered one is skipped instead
        // of failing.
        ResourceLocation attributeLocation = ResourceLocation.fromNamespaceAndPath("apothic_attributes", attributePath);
        Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE.getHolder(attributeLocation).orElse(null);
        if (attribute == null) {
            return;
        }

        // The modifier id takes the yetrealm namespace, with the link path and the attribute path
        // joined by an underscore.
        ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath(
                "yetrealm",
                linkId.getPath() + "_" + attributePath
        );
        modifiers.put(attribute, new AttributeModifier(modifierId, amount, AttributeModifier.Operation.ADD_VALUE));
    }

    private static int countEquippedNecklaces(LivingEntity entity) {
        // Counts every slot holding this necklace, not only the first one found.
        return CuriosApi.getCuriosInventory(entity)
                .map(handler -> handler.findCurios(ModItems.RAZORFANG_NECKLACE.get()).size())
                .orElse(0);
    }

    private static LivingEntity getDamageAttacker(DamageSource source) {
        // Resolution order: the causing entity if it is living, then the living owner of a
        // projectile that hit directly, then the direct entity if it is living. Anything else
        // yields null, and then there is no retaliation.
        if (source.getEntity() instanceof LivingEntity livingEntity) {
            return livingEntity;
        }
        if (source.getDirectEntity() instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity ownerEntity) {
            return ownerEntity;
        }
        if (source.getDirectEntity() instanceof LivingEntity livingEntity) {
            return livingEntity;
        }
        return null;
    }
}
