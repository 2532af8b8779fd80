// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** An item kind: its default components (from Properties) and overridable use/tooltip/combat hooks. */
public class Item implements ItemLike {
    /** Block -> its BlockItem, filled when block items are made. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    public static final int DEFAULT_MAX_STACK_SIZE = 64, ABSOLUTE_MAX_STACK_SIZE = 99, MAX_BAR_WIDTH = 13;
    protected static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    protected static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");

    private final DataComponentMap components;
    private final Item craftingRemainingItem;
    private final boolean canRepair;
    private String descriptionId;

    public Item(Properties properties) {
        this.components = properties.buildComponents();
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.canRepair = properties.canRepair;
    }

    public DataComponentMap components() { return components; }
    public int getDefaultMaxStackSize() { return components.getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }
    @Override public Item asItem() { return this; }
    public Holder<Item> builtInRegistryHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(this); }
    public static int getId(Item item) { return item == null ? 0 : BuiltInRegistries.ITEM.keySet().stream().toList().indexOf(BuiltInRegistries.ITEM.getKey(item)); }
    public static Item byBlock(Block b) { return BY_BLOCK.getOrDefault(b, Items.AIR); }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    public Item getCraftingRemainingItem() { return craftingRemainingItem; }
    public boolean hasCraftingRemainingItem() { return craftingRemainingItem != null; }
    public boolean canRepair() { return canRepair; }

    public String getDescriptionId() {
        if (descriptionId == null) { ResourceLocation id = BuiltInRegistries.ITEM.getKey(this); descriptionId = id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.'); }
        return descriptionId;
    }
    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public Component getName(ItemStack stack) { return stack.getComponents().getOrDefault(DataComponents.ITEM_NAME, Component.translatable(getDescriptionId(stack))); }
    @Override public String toString() { ResourceLocation id = BuiltInRegistries.ITEM.getKey(this); return id == null ? "unregistered_item" : id.toString(); }

    // --- use
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.getFoodProperties(player);
        if (food != null) {
            if (player.canEat(food.canAlwaysEat())) { player.startUsingItem(hand); return InteractionResultHolder.consume(stack); }
            return InteractionResultHolder.fail(stack);
        }
        return InteractionResultHolder.pass(stack);
    }
    public InteractionResult useOn(UseOnContext ctx) { return InteractionResult.PASS; }
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties food = stack.getFoodProperties(entity);
        return food != null ? entity.eat(level, stack, food) : stack;
    }
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {}
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {}
    public void onStopUsing(ItemStack stack, LivingEntity entity, int count) {}
    public int getUseDuration(ItemStack stack, LivingEntity entity) { FoodProperties f = stack.getFoodProperties(entity); return f != null ? f.eatDurationTicks() : 0; }
    public UseAnim getUseAnimation(ItemStack stack) { return stack.getFoodProperties(null) != null ? UseAnim.EAT : UseAnim.NONE; }
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}
    public void onCraftedBy(ItemStack stack, Level level, Player player) {}
    public boolean useOnRelease(ItemStack stack) { return false; }

    // --- combat and mining
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {}
    public float getAttackDamageBonus(Entity target, float damage, DamageSource source) { return 0.0F; }
    /** A tool wears by its damage per block on a block that is not broken instantly (destroy speed 0). */
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        net.minecraft.world.item.component.Tool tool = stack.get(DataComponents.TOOL);
        if (tool == null) return false;
        if (!level.isClientSide && tool.damagePerBlock() > 0 && state.getDestroySpeed(level, pos) != 0.0F) stack.hurtAndBreak(tool.damagePerBlock(), miner, EquipmentSlot.MAINHAND);
        return true;
    }
    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) { return true; }
    public float getDestroySpeed(ItemStack stack, BlockState state) { net.minecraft.world.item.component.Tool t = stack.get(DataComponents.TOOL); return t != null ? t.getMiningSpeed(state) : 1.0F; }
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { net.minecraft.world.item.component.Tool t = stack.get(DataComponents.TOOL); return t != null && t.isCorrectForDrops(state); }
    public ItemAttributeModifiers getDefaultAttributeModifiers() { return ItemAttributeModifiers.EMPTY; }
    /** NeoForge: the attribute modifiers a stack gives by default. */
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        // As in vanilla: the stack's own modifiers, or the item's defaults (ArmorItem's) when it has none.
        ItemAttributeModifiers own = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        return own.modifiers().isEmpty() ? getDefaultAttributeModifiers() : own;
    }

    // --- looks and enchanting
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) { return Optional.empty(); }
    public boolean isFoil(ItemStack stack) { return stack.isEnchanted(); }
    public boolean isEnchantable(ItemStack stack) { return stack.getMaxStackSize() == 1 && stack.has(DataComponents.MAX_DAMAGE); }
    public int getEnchantmentValue() { return 0; }
    public boolean isValidRepairItem(ItemStack toRepair, ItemStack repair) { return false; }
    public boolean isBarVisible(ItemStack stack) { return stack.isDamaged(); }
    public int getBarWidth(ItemStack stack) { return Mth.clamp(Math.round(MAX_BAR_WIDTH - (float) stack.getDamageValue() * MAX_BAR_WIDTH / stack.getMaxDamage()), 0, MAX_BAR_WIDTH); }
    public int getBarColor(ItemStack stack) { float f = Math.max(0.0F, ((float) stack.getMaxDamage() - stack.getDamageValue()) / stack.getMaxDamage()); return Mth.hsvToRgb(f / 3.0F, 1.0F, 1.0F); }
    public boolean canFitInsideContainerItems() { return true; }
    public void onDestroyed(net.minecraft.world.entity.item.ItemEntity entity) {}
    public void verifyComponentsAfterLoad(ItemStack stack) {}

    // --- NeoForge item extension hooks
    public EquipmentSlot getEquipmentSlot(ItemStack stack) { return null; }
    public boolean isDamageable(ItemStack stack) { return stack.has(DataComponents.MAX_DAMAGE) && !stack.has(DataComponents.UNBREAKABLE) && stack.has(DataComponents.DAMAGE); }
    public int getMaxDamage(ItemStack stack) { return stack.getOrDefault(DataComponents.MAX_DAMAGE, 0); }
    public int getDamage(ItemStack stack) { return Mth.clamp(stack.getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage(stack)); }
    public void setDamage(ItemStack stack, int damage) { stack.set(DataComponents.DAMAGE, Mth.clamp(damage, 0, getMaxDamage(stack))); }
    public int getMaxStackSize(ItemStack stack) { return stack.getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) { return true; }
    /**
     * Always true in this stub, where NeoForge checks the enchantment's primary and supported item
     * sets.
     */
    public boolean isPrimaryItemFor(ItemStack stack, Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment) { return true; }
    /**
     * Always true here; NeoForge asks the enchantment whether it supports the stack.
     */
    public boolean supportsEnchantment(ItemStack stack, Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment) { return true; }
    public int getEnchantmentLevel(ItemStack stack, Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment) { return stack.getTagEnchantments().getLevel(enchantment); }
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity, InteractionHand hand) { return false; }
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) { return false; }
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) { return !ItemStack.matches(oldStack, newStack); }
    public FoodProperties getFoodProperties(ItemStack stack, LivingEntity entity) { return stack.get(DataComponents.FOOD); }

    public boolean isRepairable(ItemStack stack) { return canRepair && isDamageable(stack); }

    /** What a tooltip is shown in: the registries and the tick rate. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
            @Override public HolderLookup.Provider registries() { return null; }
            @Override public float tickRate() { return 20.0F; }
        };
        HolderLookup.Provider registries();
        float tickRate();
        /**
         * The tick rate is always 20 in this stub; vanilla reads the level's current tick rate.
         */
        static TooltipContext of(Level level) { return level == null ? EMPTY : of(level.registryAccess()); }
        static TooltipContext of(HolderLookup.Provider registries) {
            return new TooltipContext() {
                @Override public HolderLookup.Provider registries() { return registries; }
                @Override public float tickRate() { return 20.0F; }
            };
        }
    }

    /** Build-time settings of an item: they become its default data components. */
    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder();
        Item craftingRemainingItem;
        boolean canRepair = true;

        /**
         * Only these two components are set at the start; vanilla also starts from common ones
         * such as rarity, empty enchantments and repair cost 0.
         */
        public Properties() { components.set(DataComponents.MAX_STACK_SIZE, DEFAULT_MAX_STACK_SIZE); components.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY); }
        public Properties food(FoodProperties food) { return component(DataComponents.FOOD, food); }
        public Properties stacksTo(int n) { return component(DataComponents.MAX_STACK_SIZE, n); }
        public Properties durability(int max) { component(DataComponents.MAX_DAMAGE, max); component(DataComponents.MAX_STACK_SIZE, 1); return component(DataComponents.DAMAGE, 0); }
        public Properties craftRemainder(Item item) { craftingRemainingItem = item; return this; }
        public Properties rarity(Rarity r) { return component(DataComponents.RARITY, r); }
        public Properties fireResistant() { return component(DataComponents.FIRE_RESISTANT, net.minecraft.util.Unit.INSTANCE); }
        public Properties setNoRepair() { canRepair = false; return this; }
        public Properties attributes(ItemAttributeModifiers m) { return component(DataComponents.ATTRIBUTE_MODIFIERS, m); }
        /**
         * Ignores the song; vanilla sets the jukebox-playable component.
         */
        public Properties jukeboxPlaying(Object song) { return this; }
        /**
         * Ignores the flags; vanilla records them as the item's required features.
         */
        public Properties requiredFeatures(Object... flags) { return this; }
        public <T> Properties component(DataComponentType<T> type, T value) { components.set(type, value); return this; }
        /**
         * Lacks vanilla's check that throws when an item has durability and a max stack size above
         * 1.
         */
        DataComponentMap buildComponents() { return components.build(); }
    }
}
