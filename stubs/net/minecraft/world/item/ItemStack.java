// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentHolder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** An item, a count and data components (the item's defaults patched per stack). */
public final class ItemStack implements DataComponentHolder {
    public static final ItemStack EMPTY = new ItemStack((Void) null);
    /** {"id": "<item>", "count": n} (count defaults to 1). */
    public static final com.mojang.serialization.Codec<ItemStack> CODEC = com.mojang.serialization.Codec.lazyInitialized(() ->
            com.mojang.serialization.codecs.RecordCodecBuilder.create(instance -> instance.group(
                    BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
                    com.mojang.serialization.Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount)
            ).apply(instance, (item, count) -> new ItemStack(item, count))));
    /** Over the network a stack travels as its NBT form; an empty stack as an empty compound. */
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = net.minecraft.network.codec.StreamCodec.of(
            (buf, stack) -> buf.writeNbt((CompoundTag) stack.saveOptional(buf.registryAccess())),
            buf -> parseOptional(buf.registryAccess(), buf.readNbt()));

    private final Item item;
    private int count;
    private final PatchedDataComponentMap components;
    private int popTime;

    private ItemStack(Void empty) { this.item = null; this.components = new PatchedDataComponentMap(DataComponentMap.EMPTY); }
    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(Holder<Item> item) { this(item.value(), 1); }
    public ItemStack(Holder<Item> item, int count) { this(item.value(), count); }
    public ItemStack(ItemLike item, int count) { this(item.asItem(), count, new PatchedDataComponentMap(item.asItem().components())); }
    private ItemStack(Item item, int count, PatchedDataComponentMap components) { this.item = item; this.count = count; this.components = components; }

    // --- basics
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public Holder<Item> getItemHolder() { return getItem().builtInRegistryHolder(); }
    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public int getCount() { return isEmpty() ? 0 : count; }
    /**
     * Ignored on EMPTY in this stub; vanilla sets the count on any stack.
     */
    public void setCount(int c) { if (this != EMPTY) count = c; }
    public void limitSize(int max) { if (!isEmpty() && count > max) setCount(max); }
    public void grow(int n) { setCount(getCount() + n); }
    public void shrink(int n) { grow(-n); }
    public void consume(int n, LivingEntity entity) { if (entity == null || !(entity instanceof Player p && p.hasInfiniteMaterials())) shrink(n); }
    public ItemStack split(int n) { int k = Math.min(n, getCount()); ItemStack r = copyWithCount(k); shrink(k); return r; }
    /**
     * The copy starts with pop time 0; vanilla carries the pop time over.
     */
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy()); }
    public ItemStack copyWithCount(int c) { if (isEmpty()) return EMPTY; ItemStack s = copy(); s.setCount(c); return s; }
    public ItemStack copyAndClear() { if (isEmpty()) return EMPTY; ItemStack s = copy(); setCount(0); return s; }
    /**
     * Copies the whole component map, the old item's defaults included, where vanilla moves only
     * the patch onto the new item's defaults.
     */
    public ItemStack transmuteCopy(ItemLike to, int count) { return isEmpty() ? EMPTY : new ItemStack(to.asItem(), count, components.copy()); }
    public int getPopTime() { return popTime; }
    public void setPopTime(int t) { popTime = t; }

    // --- kind checks
    public boolean is(Item i) { return getItem() == i; }
    public boolean is(TagKey<Item> tag) { return getItem().builtInRegistryHolder().is(tag); }
    public boolean is(Holder<Item> h) { return getItem() == h.value(); }
    public boolean is(Predicate<Holder<Item>> p) { return p.test(getItemHolder()); }
    public boolean is(net.minecraft.core.HolderSet<Item> set) { return set.contains(getItemHolder()); }
    public java.util.stream.Stream<TagKey<Item>> getTags() { return getItemHolder().tags(); }
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return a.is(b.getItem()) && (a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components)); }
    public static boolean matches(ItemStack a, ItemStack b) { return a == b || (a.getCount() == b.getCount() && isSameItemSameComponents(a, b)); }
    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) { return isSameItemSameComponents(a, b); }

    // --- components
    @Override public DataComponentMap getComponents() { return isEmpty() ? DataComponentMap.EMPTY : components; }
    public DataComponentMap getPrototype() { return isEmpty() ? DataComponentMap.EMPTY : item.components(); }
    /**
     * Does nothing on an empty stack, where vanilla still writes into the stack's map.
     */
    public <T> T set(DataComponentType<? super T> type, T value) { return isEmpty() ? null : components.set(type, value); }
    public <T> T remove(DataComponentType<? extends T> type) { return isEmpty() ? null : components.remove(type); }
    public <T> T update(DataComponentType<T> type, T def, UnaryOperator<T> op) { T v = getOrDefault(type, def); return set(type, op.apply(v)); }
    public <T, U> T update(DataComponentType<T> type, T def, U arg, java.util.function.BiFunction<T, U, T> op) { return set(type, op.apply(getOrDefault(type, def), arg)); }
    public void applyComponents(DataComponentMap map) { for (DataComponentType<?> t : map.keySet()) copyOne(map, t); }
    @SuppressWarnings("unchecked") private <T> void copyOne(DataComponentMap map, DataComponentType<T> t) { set(t, (T) map.get(t)); }
    public void copyFrom(DataComponentType<?> type, DataComponentHolder from) { copyOne(from.getComponents(), type); }

    // --- stacking and damage
    public int getMaxStackSize() { return isEmpty() ? 0 : item.getMaxStackSize(this); }
    public boolean isStackable() { return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged()); }
    public boolean isDamageableItem() { return !isEmpty() && item.isDamageable(this); }
    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }
    public int getDamageValue() { return isEmpty() ? 0 : item.getDamage(this); }
    public void setDamageValue(int d) { if (!isEmpty()) item.setDamage(this, d); }
    public int getMaxDamage() { return isEmpty() ? 0 : item.getMaxDamage(this); }
    /** Takes durability (creative players excepted); the stack breaks (shrinks by one) when worn out. */
    public void hurtAndBreak(int amount, ServerLevel level, LivingEntity entity, Consumer<Item> onBreak) {
        if (!isDamageableItem() || amount <= 0 || (entity instanceof Player p && p.hasInfiniteMaterials())) return;
        // Enchantments such as Unbreaking do not change the amount here, and no advancement
        // trigger fires, unlike vanilla.
        int d = getDamageValue() + amount;
        setDamageValue(d);
        if (d >= getMaxDamage()) { Item i = getItem(); shrink(1); onBreak.accept(i); }
    }
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // On break this calls onEquipItem; vanilla calls onEquippedItemBroken, which plays the
        // break sound and particles.
        if (entity.level() instanceof ServerLevel sl) hurtAndBreak(amount, sl, entity, i -> entity.onEquipItem(slot, this, EMPTY));
    }
    public boolean isBarVisible() { return !isEmpty() && item.isBarVisible(this); }
    public int getBarWidth() { return item.getBarWidth(this); }
    public int getBarColor() { return item.getBarColor(this); }

    // --- names and looks
    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }
    public Component getDisplayName() {
        // A custom name is not italic and no hover event is attached, both of which vanilla adds.
        MutableComponent m = Component.empty().append("[").append(getHoverName()).append("]");
        return isEmpty() ? m : m.withStyle(getRarity().color());
    }
    public String getDescriptionId() { return getItem().getDescriptionId(this); }
    /**
     * Enchanting does not raise the rarity here; vanilla lifts common and uncommon to rare, and
     * rare to epic.
     */
    public Rarity getRarity() { return getOrDefault(DataComponents.RARITY, Rarity.COMMON); }
    public boolean hasFoil() { Boolean o = get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE); return o != null ? o : !isEmpty() && item.isFoil(this); }
    public List<Component> getTooltipLines(Item.TooltipContext ctx, Player player, TooltipFlag flag) {
        // Only the name, the item's own lines and attribute lines are added; vanilla also adds
        // lines such as enchantments, lore, durability and the item id when advanced tooltips are
        // on.
        List<Component> out = new ArrayList<>();
        out.add(getHoverName().copy().withStyle(getRarity().color()));
        if (!isEmpty()) item.appendHoverText(this, ctx, out, flag);
        if (!isEmpty()) addAttributeTooltips(out::add);
        // NeoForge: listeners may add or remove lines (ItemTooltipEvent).
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(this, player, out, flag, ctx));
        return out;
    }
    /**
     * Unless the modifiers hide their lines, each slot group with modifiers gets a blank line, its "When in ..." header
     * and a line per modifier (blue "+amount", red "-amount"; multipliers as percent). NeoForge then posts
     * AddAttributeTooltipsEvent, so handlers add lines after them, hidden or not.
     */
    private static final java.text.DecimalFormat MODIFIER_AMOUNT = new java.text.DecimalFormat("#.##", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.ROOT));
    private void addAttributeTooltips(Consumer<Component> tooltip) {
        ItemAttributeModifiers modifiers = getAttributeModifiers();
        if (modifiers.showInTooltip()) {
            for (net.minecraft.world.entity.EquipmentSlotGroup group : net.minecraft.world.entity.EquipmentSlotGroup.values()) {
                List<Component> lines = new ArrayList<>();
                modifiers.forEach(group, (attribute, modifier) -> {
                    // Every amount is shown as plus or take; vanilla adds the player's base attack
                    // damage and speed to the base modifiers and shows those as dark green totals.
                    double amount = modifier.operation() == AttributeModifier.Operation.ADD_VALUE ? modifier.amount() : modifier.amount() * 100.0;
                    String sign = amount < 0 ? "take" : "plus";
                    lines.add(Component.translatable("attribute.modifier." + sign + "." + modifier.operation().id(),
                            MODIFIER_AMOUNT.format(Math.abs(amount)), Component.translatable(attribute.value().getDescriptionId()))
                            .withStyle(amount < 0 ? ChatFormatting.RED : ChatFormatting.BLUE));
                });
                if (lines.isEmpty()) continue;
                tooltip.accept(Component.empty());
                tooltip.accept(Component.translatable("item.modifiers." + group.getSerializedName()).withStyle(ChatFormatting.GRAY));
                lines.forEach(tooltip);
            }
        }
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.AddAttributeTooltipsEvent(this, tooltip));
    }
    public Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> getTooltipImage() { return isEmpty() ? Optional.empty() : item.getTooltipImage(this); }

    // --- enchantments
    public ItemEnchantments getEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }
    public ItemEnchantments getTagEnchantments() { return getEnchantments(); }
    public boolean isEnchanted() { return !getEnchantments().isEmpty(); }
    public boolean isEnchantable() { return !isEmpty() && item.isEnchantable(this) && !isEnchanted(); }
    public void enchant(Holder<Enchantment> e, int level) {
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(getEnchantments()); m.upgrade(e, level); set(DataComponents.ENCHANTMENTS, m.toImmutable());
    }
    /** NeoForge: the level of an enchantment on this stack. */
    public int getEnchantmentLevel(Holder<Enchantment> e) { return isEmpty() ? 0 : item.getEnchantmentLevel(this, e); }

    // --- behaviour passed to the item
    public FoodProperties getFoodProperties(LivingEntity entity) { return isEmpty() ? null : item.getFoodProperties(this, entity); }
    public int getUseDuration(LivingEntity entity) { return isEmpty() ? 0 : item.getUseDuration(this, entity); }
    public UseAnim getUseAnimation() { return isEmpty() ? UseAnim.NONE : item.getUseAnimation(this); }
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }
    public InteractionResult useOn(UseOnContext ctx) { return getItem().useOn(ctx); }
    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) { return getItem().interactLivingEntity(this, player, target, hand); }
    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(copyForUse(), level, entity); }
    private ItemStack copyForUse() { return this; }
    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) { getItem().releaseUsing(this, level, entity, timeLeft); }
    public void onUseTick(Level level, LivingEntity entity, int remaining) { getItem().onUseTick(level, entity, this, remaining); }
    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) { if (popTime > 0) popTime--; if (!isEmpty()) item.inventoryTick(this, level, entity, slot, selected); }
    /**
     * No item-used statistic is awarded, unlike vanilla on a successful hit.
     */
    public boolean hurtEnemy(LivingEntity target, Player attacker) { return getItem().hurtEnemy(this, target, attacker); }
    public void postHurtEnemy(LivingEntity target, Player attacker) { getItem().postHurtEnemy(this, target, attacker); }
    /**
     * No item-used statistic is awarded here, unlike vanilla when mining succeeds.
     */
    public void mineBlock(Level level, BlockState state, net.minecraft.core.BlockPos pos, Player player) { getItem().mineBlock(this, level, state, pos, player); }
    public float getDestroySpeed(BlockState state) { return isEmpty() ? 1.0F : item.getDestroySpeed(this, state); }
    public boolean isCorrectToolForDrops(BlockState state) { return !isEmpty() && item.isCorrectToolForDrops(this, state); }
    public EquipmentSlot getEquipmentSlot() { return isEmpty() ? null : item.getEquipmentSlot(this); }
    /**
     * The amount is ignored and no crafted statistic is awarded, unlike vanilla.
     */
    public void onCraftedBy(Level level, Player player, int amount) { getItem().onCraftedBy(this, level, player); }

    // --- attribute modifiers
    /** NeoForge: the stack's attribute modifiers (its component, else the item's defaults). */
    /** NeoForge: the stack's modifiers, after ItemAttributeModifierEvent handlers have added or replaced entries. */
    public ItemAttributeModifiers getAttributeModifiers() {
        if (isEmpty()) return ItemAttributeModifiers.EMPTY;
        ItemAttributeModifiers defaults = item.getDefaultAttributeModifiers(this);
        List<net.neoforged.neoforge.event.ItemAttributeModifierEvent.Entry> entries = new java.util.ArrayList<>();
        for (ItemAttributeModifiers.Entry e : defaults.modifiers()) entries.add(new net.neoforged.neoforge.event.ItemAttributeModifierEvent.Entry(e.attribute(), e.modifier(), e.slot()));
        net.neoforged.neoforge.event.ItemAttributeModifierEvent event = new net.neoforged.neoforge.event.ItemAttributeModifierEvent(this, entries);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event);
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        for (net.neoforged.neoforge.event.ItemAttributeModifierEvent.Entry e : event.getModifiers()) builder.add(e.attribute(), e.modifier(), e.slot());
        return builder.build().withTooltip(defaults.showInTooltip());
    }
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) { getAttributeModifiers().forEach(slot, action); }

    // --- NBT: id, count and the simple components (damage, custom data and name, repair cost)
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        return save(registries, new CompoundTag());
    }
    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        CompoundTag t = (CompoundTag) prefix;
        t.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        t.putInt("count", count);
        CompoundTag c = new CompoundTag();
        Integer dmg = components.get(DataComponents.DAMAGE);
        if (dmg != null && dmg != 0) c.putInt("minecraft:damage", dmg);
        CustomData cd = components.get(DataComponents.CUSTOM_DATA);
        if (cd != null && !cd.isEmpty()) c.put("minecraft:custom_data", cd.copyTag());
        Component name = components.get(DataComponents.CUSTOM_NAME);
        if (name != null) c.putString("minecraft:custom_name", Component.Serializer.toJson(name, registries));
        Integer rc = components.get(DataComponents.REPAIR_COST);
        if (rc != null && rc != 0) c.putInt("minecraft:repair_cost", rc);
        if (!c.isEmpty()) t.put("components", c);
        return t;
    }
    public Tag saveOptional(HolderLookup.Provider registries) { return isEmpty() ? new CompoundTag() : save(registries, new CompoundTag()); }
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag t) || !t.contains("id", 8)) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(t.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return Optional.empty();
        ItemStack s = new ItemStack(BuiltInRegistries.ITEM.get(id), t.contains("count", 99) ? t.getInt("count") : 1);
        if (t.contains("components", 10)) {
            CompoundTag c = t.getCompound("components");
            if (c.contains("minecraft:damage", 99)) s.set(DataComponents.DAMAGE, c.getInt("minecraft:damage"));
            if (c.contains("minecraft:custom_data", 10)) s.set(DataComponents.CUSTOM_DATA, CustomData.of(c.getCompound("minecraft:custom_data")));
            if (c.contains("minecraft:custom_name", 8)) s.set(DataComponents.CUSTOM_NAME, Component.Serializer.fromJson(c.getString("minecraft:custom_name"), registries));
            if (c.contains("minecraft:repair_cost", 99)) s.set(DataComponents.REPAIR_COST, c.getInt("minecraft:repair_cost"));
        }
        return Optional.of(s);
    }
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) { return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY); }

    @Override public String toString() { return getCount() + " " + getItem(); }
    /** NeoForge: how well this stack takes enchantments (0 = not enchantable). */
    public int getEnchantmentValue() { return isEmpty() ? 0 : item.getEnchantmentValue(); }
}
