/*
 * Defines reusable firework rockets that can be worn as curios and are never used up. While the
 * player is elytra-gliding, use spawns a boost rocket attached to them; used on a block, useOn
 * launches a decorative rocket just off the clicked face. Both paths spawn the rocket only on the
 * server, then start the item's cooldown and record a use stat. The public constructor builds the
 * standard rocket and the lava factory builds a variant with a shorter cooldown, a longer boost
 * flight and its own explosion. Each instance therefore stores its own rocket item, cooldown,
 * tooltip key and firework data.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;
import java.util.function.Supplier;

import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.FireworkRocketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class EnchantedFireworkRocketItem extends FireworkRocketItem implements ICurioItem {
    /**
     * At 20 ticks per second, 60 ticks is three seconds and the lava variant's 20 ticks is one
     * second.
     */
    public static final int COOLDOWN_TICKS = 60;
    public static final int LAVA_COOLDOWN_TICKS = 20;
    public static final double SPEED_BONUS = 1.0D;
    public static final double LAVA_SPEED_BONUS = 4.0D;

    /**
     * Flight duration 1 with no explosions, so the boost rocket only pushes the player.
     */
    private static final Fireworks BOOST_FIREWORKS = new Fireworks(1, List.of());
    /**
     * Flight duration 5 keeps the lava boost rocket alive several times longer than the standard
     * one, so it pushes the glider for longer.
     */
    private static final Fireworks LAVA_BOOST_FIREWORKS = new Fireworks(5, List.of());
    /**
     * The arguments are shape, colors, fade colors, trail and twinkle; both ground rockets turn
     * trail and twinkle on.
     */
    private static final Fireworks GROUND_FIREWORKS = new Fireworks(
            1,
            List.of(new FireworkExplosion(
                    FireworkExplosion.Shape.STAR,
                    IntList.of(0xFF7A18, 0xFFD166, 0xFFF7D6),
                    IntList.of(0x8A1F11, 0x2B1710),
                    true,
                    true
            ))
    );
    private static final Fireworks LAVA_GROUND_FIREWORKS = new Fireworks(
            1,
            List.of(new FireworkExplosion(
                    FireworkExplosion.Shape.LARGE_BALL,
                    IntList.of(0xFF3D00, 0xFF8C1A, 0xFFE066),
                    IntList.of(0x5A0B00, 0x1A0700),
                    true,
                    true
            ))
    );

    /**
     * The registered item is looked up only when a rocket stack is built, not while this item is
     * being constructed.
     */
    private final Supplier<? extends Item> itemSupplier;
    private final int cooldownTicks;
    private final String tooltipKey;
    private final Fireworks boostFireworks;
    private final Fireworks groundFireworks;

    /**
     * Builds the standard rocket; the lava variant comes from the lava factory below.
     */
    public EnchantedFireworkRocketItem(Properties properties) {
        this(
                properties,
                () -> ModItems.ENCHANTED_FIREWORK_ROCKET.get(),
                COOLDOWN_TICKS,
                "item.yetrealm.enchanted_firework_rocket.tooltip",
                BOOST_FIREWORKS,
                GROUND_FIREWORKS
        );
    }

    public static EnchantedFireworkRocketItem lava(Properties properties) {
        return new EnchantedFireworkRocketItem(
                properties,
                () -> ModItems.LAVA_FIREWORK_ROCKET.get(),
                LAVA_COOLDOWN_TICKS,
                "item.yetrealm.lava_firework_rocket.tooltip",
                LAVA_BOOST_FIREWORKS,
                LAVA_GROUND_FIREWORKS
        );
    }

    private EnchantedFireworkRocketItem(
            Properties properties,
            Supplier<? extends Item> itemSupplier,
            int cooldownTicks,
            String tooltipKey,
            Fireworks boostFireworks,
            Fireworks groundFireworks
    ) {
        super(properties);
        this.itemSupplier = itemSupplier;
        this.cooldownTicks = cooldownTicks;
        this.tooltipKey = tooltipKey;
        this.boostFireworks = boostFireworks;
        this.groundFireworks = groundFireworks;
    }

    public static ItemStack createRocketStack() {
        return createRocketStack(ModItems.ENCHANTED_FIREWORK_ROCKET.get(), BOOST_FIREWORKS);
    }

    public static ItemStack createLavaRocketStack() {
        return createRocketStack(ModItems.LAVA_FIREWORK_ROCKET.get(), LAVA_BOOST_FIREWORKS);
    }

    /**
     * Each spawned rocket entity reads its flight duration and explosions from the fireworks
     * component set on this stack.
     */
    private static ItemStack createRocketStack(Item item, Fireworks fireworks) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.FIREWORKS, fireworks);
        return stack;
    }

    private ItemStack createBoostRocketStack() {
        return createRocketStack(itemSupplier.get(), boostFireworks);
    }

    private ItemStack createGroundRocketStack() {
        return createRocketStack(itemSupplier.get(), groundFireworks);
    }

    /**
     * Returns false, so the rocket never shows the enchantment glint, whatever data the stack
     * holds.
     */
    @Override
    public boolean isFoil(ItemStack stack) {
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        // The cooldown is checked first, so a rocket on cooldown fails on both sides.
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }

        // When the player is not gliding, the use passes without spawning a rocket, starting a
        // cooldown or recording a stat.
        if (!player.isFallFlying()) {
            return InteractionResultHolder.pass(stack);
        }

        if (!level.isClientSide()) {
            // This constructor takes the player, which attaches the rocket to them and gives the
            // elytra boost. The held stack is never shrunk, so the item can be used again.
            level.addFreshEntity(new FireworkRocketEntity(level, createBoostRocketStack(), player));
            player.getCooldowns().addCooldown(this, cooldownTicks);
            player.awardStat(Stats.ITEM_USED.get(this));
        }

        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Without a player there is no cooldown to start, so the click passes.
        if (player == null) {
            return InteractionResult.PASS;
        }

        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResult.FAIL;
        }

        Level level = context.getLevel();
        if (!level.isClientSide()) {
            Vec3 clickPos = context.getClickLocation();
            Direction face = context.getClickedFace();
            // The spawn point is moved 0.15 blocks out along the clicked face's normal. Clicking a
            // top face at y 64.0 spawns the rocket at y 64.15.
            double x = clickPos.x + face.getStepX() * 0.15D;
            double y = clickPos.y + face.getStepY() * 0.15D;
            double z = clickPos.z + face.getStepZ() * 0.15D;
            level.addFreshEntity(new FireworkRocketEntity(level, x, y, z, createGroundRocketStack()));
            player.getCooldowns().addCooldown(this, cooldownTicks);
            player.awardStat(Stats.ITEM_USED.get(this));
        }

        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        // Returns an empty map, so wearing this in a curio slot grants no attributes.
        return HashMultimap.create();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The tooltip key comes from the constructor, so the standard and lava rockets show
        // different text.
        tooltipComponents.add(Component.translatable(tooltipKey).withStyle(ChatFormatting.LIGHT_PURPLE));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
