// Stand-in for Curios API 9 (top.theillusivec4.curios): plain working behaviour, only the members the mod calls.
package top.theillusivec4.curios.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.mojang.datafixers.util.Pair;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.DropRulesEvent;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * The curio inventory of one wearer. A slot type's size is its base size plus its slot modifiers.
 * An item fits a slot type if it is in the item tag curios:<type> (or curios:any) and its
 * ICurioItem.canEquip agrees.
 */
public final class CuriosInventory implements ICuriosItemHandler {
    /**
     * Slot types and their base sizes are fixed in this stub (two ring slots and one of every
     * other type for players, none for other wearers), whereas Curios reads slot types and which
     * entities get them from data files.
     */
    private static final String[] SLOT_TYPES = {"head", "necklace", "back", "body", "bracelet", "hands", "ring", "belt", "charm", "feet", "curio"};

    private final LivingEntity wearer;
    private final Map<String, StacksHandler> curios = new LinkedHashMap<>();
    /**
     * Attribute modifiers currently applied for each worn slot, so they can be taken off again.
     */
    private final Map<String, Multimap<Holder<Attribute>, AttributeModifier>> appliedModifiers = new LinkedHashMap<>();

    public CuriosInventory(LivingEntity wearer) {
        this.wearer = wearer;
        for (String type : SLOT_TYPES) {
            int baseSize = wearer instanceof Player ? ("ring".equals(type) ? 2 : 1) : 0;
            this.curios.put(type, new StacksHandler(type, baseSize));
        }
    }

    @Override
    public LivingEntity getWearer() {
        return this.wearer;
    }

    @Override
    public Map<String, ICurioStacksHandler> getCurios() {
        return java.util.Collections.unmodifiableMap(this.curios);
    }

    @Override
    public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
        return Optional.ofNullable(this.curios.get(identifier));
    }

    @Override
    public int getSlots() {
        int total = 0;
        for (StacksHandler handler : this.curios.values()) {
            total += handler.getSlots();
        }
        return total;
    }

    @Override
    public void setEquippedCurio(String identifier, int index, ItemStack stack) {
        StacksHandler handler = this.curios.get(identifier);
        if (handler != null && index >= 0 && index < handler.getSlots()) {
            handler.stacks.setStackInSlot(index, stack);
        }
    }

    @Override
    public Optional<SlotResult> findFirstCurio(Item item) {
        return this.findFirstCurio(stack -> stack.is(item));
    }

    @Override
    public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
        List<SlotResult> results = this.findCurios(filter);
        return results.isEmpty() ? Optional.empty() : Optional.of(results.get(0));
    }

    @Override
    public List<SlotResult> findCurios(Item... items) {
        return this.findCurios(stack -> {
            for (Item item : items) {
                if (stack.is(item)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Override
    public List<SlotResult> findCurios(Predicate<ItemStack> filter) {
        List<SlotResult> results = new ArrayList<>();
        for (StacksHandler handler : this.curios.values()) {
            for (int index = 0; index < handler.getSlots(); index++) {
                ItemStack stack = handler.stacks.getStackInSlot(index);
                if (!stack.isEmpty() && filter.test(stack)) {
                    // Every result's slot context has visible set to true in this stub; Curios
                    // sets that flag from the slot's render toggle.
                    results.add(new SlotResult(new SlotContext(handler.identifier, this.wearer, index, false, true), stack));
                }
            }
        }
        return results;
    }

    @Override
    public boolean isEquipped(Item item) {
        return this.findFirstCurio(item).isPresent();
    }

    @Override
    public boolean isEquipped(Predicate<ItemStack> filter) {
        return this.findFirstCurio(filter).isPresent();
    }

    @Override
    public Multimap<String, AttributeModifier> getModifiers() {
        Multimap<String, AttributeModifier> all = ArrayListMultimap.create();
        for (StacksHandler handler : this.curios.values()) {
            all.putAll(handler.identifier, handler.modifiers.values());
        }
        return all;
    }

    @Override
    public void addPermanentSlotModifier(String identifier, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        this.handlerFor(identifier).addModifier(new AttributeModifier(id, amount, operation));
    }

    @Override
    public void addTransientSlotModifier(String identifier, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        // This stub keeps transient and permanent slot modifiers alike and saves neither, whereas
        // Curios saves only the permanent ones with the wearer.
        this.addPermanentSlotModifier(identifier, id, amount, operation);
    }

    @Override
    public void addPermanentSlotModifiers(Multimap<String, AttributeModifier> modifiers) {
        modifiers.forEach((identifier, modifier) -> this.handlerFor(identifier).addModifier(modifier));
    }

    @Override
    public void addTransientSlotModifiers(Multimap<String, AttributeModifier> modifiers) {
        this.addPermanentSlotModifiers(modifiers);
    }

    @Override
    public void removeSlotModifier(String identifier, ResourceLocation id) {
        StacksHandler handler = this.curios.get(identifier);
        if (handler != null) {
            handler.modifiers.remove(id);
            handler.resize();
        }
    }

    private StacksHandler handlerFor(String identifier) {
        return this.curios.computeIfAbsent(identifier, type -> new StacksHandler(type, 0));
    }

    @Override
    public void tick() {
        if (this.wearer.level() == null) {
            return;
        }
        boolean clientSide = this.wearer.level().isClientSide();
        for (StacksHandler handler : this.curios.values()) {
            for (int index = 0; index < handler.getSlots(); index++) {
                SlotContext context = new SlotContext(handler.identifier, this.wearer, index, false, true);
                ItemStack stack = handler.stacks.getStackInSlot(index);
                ItemStack previous = handler.stacks.getPreviousStackInSlot(index);
                if (!ItemStack.matches(stack, previous)) {
                    if (!previous.isEmpty() && previous.getItem() instanceof ICurioItem oldCurio) {
                        oldCurio.onUnequip(context, stack, previous);
                    }
                    if (!stack.isEmpty() && stack.getItem() instanceof ICurioItem newCurio) {
                        newCurio.onEquip(context, previous, stack);
                    }
                    if (!clientSide) {
                        // Every modifier is added straight to the wearer's attributes, and one for
                        // an attribute the wearer lacks is skipped; Curios instead turns modifiers
                        // on its own slot attributes into changes of slot size.
                        this.updateModifiers(context, stack);
                    }
                    handler.stacks.setPreviousStackInSlot(index, stack.copy());
                }
                if (!stack.isEmpty() && stack.getItem() instanceof ICurioItem curio) {
                    curio.curioTick(context, stack);
                }
            }
        }
    }

    /**
     * On death each worn curio follows the first DropRulesEvent override that matches it, else its item's own rule:
     * kept, destroyed, or (the default) dropped with the wearer's other drops.
     */
    public void dropCurios(DamageSource source, boolean recentlyHit, Collection<ItemEntity> drops) {
        // Only the normal row is dropped here and the default rule always drops the stack; Curios
        // also drops cosmetic stacks and destroys, rather than drops, stacks with the vanishing
        // curse.
        DropRulesEvent rules = NeoForge.EVENT_BUS.post(new DropRulesEvent(this.wearer, this, source, recentlyHit));
        for (StacksHandler handler : this.curios.values()) {
            for (int index = 0; index < handler.getSlots(); index++) {
                ItemStack stack = handler.stacks.getStackInSlot(index);
                if (stack.isEmpty()) {
                    continue;
                }
                SlotContext context = new SlotContext(handler.identifier, this.wearer, index, false, true);
                ICurio.DropRule rule = stack.getItem() instanceof ICurioItem curio ? curio.getDropRule(context, source, recentlyHit, stack) : ICurio.DropRule.DEFAULT;
                for (Pair<Predicate<ItemStack>, ICurio.DropRule> override : rules.getOverrides()) {
                    if (override.getFirst().test(stack)) {
                        rule = override.getSecond();
                        break;
                    }
                }
                if (rule == ICurio.DropRule.ALWAYS_KEEP) {
                    continue;
                }
                handler.stacks.setStackInSlot(index, ItemStack.EMPTY);
                if (rule != ICurio.DropRule.DESTROY) {
                    ItemEntity drop = new ItemEntity(this.wearer.level(), this.wearer.getX(), this.wearer.getY(), this.wearer.getZ(), stack);
                    drop.setDefaultPickUpDelay();
                    drops.add(drop);
                }
            }
        }
    }

    private void updateModifiers(SlotContext context, ItemStack stack) {
        String key = context.identifier() + "/" + context.index();
        Multimap<Holder<Attribute>, AttributeModifier> old = this.appliedModifiers.remove(key);
        if (old != null) {
            old.forEach((attribute, modifier) -> {
                AttributeInstance instance = this.wearer.getAttribute(attribute);
                if (instance != null) {
                    instance.removeModifier(modifier.id());
                }
            });
        }
        if (stack.isEmpty() || !(stack.getItem() instanceof ICurioItem curio)) {
            return;
        }
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = curio.getAttributeModifiers(context, CuriosApi.getSlotId(context), stack);
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = this.wearer.getAttribute(attribute);
            if (instance != null && instance.getModifier(modifier.id()) == null) {
                instance.addTransientModifier(modifier);
            }
        });
        this.appliedModifiers.put(key, modifiers);
    }

    boolean isItemValid(String identifier, int index, ItemStack stack) {
        if (stack.isEmpty()) {
            return true;
        }
        boolean tagged = stack.is(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(CuriosApi.MODID, identifier)))
                || stack.is(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(CuriosApi.MODID, "any")));
        if (!tagged) {
            return false;
        }
        return !(stack.getItem() instanceof ICurioItem curio)
                || curio.canEquip(new SlotContext(identifier, this.wearer, index, false, true), stack);
    }

    private final class StacksHandler implements ICurioStacksHandler {
        private final String identifier;
        private final int baseSize;
        private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
        private final DynamicStacks stacks;
        private final DynamicStacks cosmeticStacks;

        private StacksHandler(String identifier, int baseSize) {
            this.identifier = identifier;
            this.baseSize = baseSize;
            this.stacks = new DynamicStacks(identifier, baseSize);
            this.cosmeticStacks = new DynamicStacks(identifier, baseSize);
        }

        private void addModifier(AttributeModifier modifier) {
            this.modifiers.put(modifier.id(), modifier);
            this.resize();
        }

        /**
         * Applies the size modifiers in vanilla order: flat, then multiplied base, then
         * multiplied total. Stacks in slots that vanish are dropped from the list.
         */
        private void resize() {
            double base = this.baseSize;
            double value = base;
            for (AttributeModifier modifier : this.modifiers.values()) {
                if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
                    value += modifier.amount();
                }
            }
            double afterAdd = value;
            for (AttributeModifier modifier : this.modifiers.values()) {
                if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                    value += afterAdd * modifier.amount();
                }
            }
            for (AttributeModifier modifier : this.modifiers.values()) {
                if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                    value *= 1.0D + modifier.amount();
                }
            }
            int size = Math.max(0, (int) Math.floor(value));
            // Stacks in slots that vanish are simply lost in this stub, whereas Curios gives them
            // back to the wearer or drops them.
            this.stacks.resize(size);
            this.cosmeticStacks.resize(size);
        }

        @Override
        public String getIdentifier() {
            return this.identifier;
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return this.stacks;
        }

        @Override
        public IDynamicStackHandler getCosmeticStacks() {
            return this.cosmeticStacks;
        }

        @Override
        public int getSlots() {
            return this.stacks.getSlots();
        }

        @Override
        public Collection<AttributeModifier> getModifiers() {
            return java.util.Collections.unmodifiableCollection(this.modifiers.values());
        }
    }

    private final class DynamicStacks implements IDynamicStackHandler {
        private final String identifier;
        private final List<ItemStack> stacks = new ArrayList<>();
        private final List<ItemStack> previous = new ArrayList<>();

        private DynamicStacks(String identifier, int size) {
            this.identifier = identifier;
            this.resize(size);
        }

        private void resize(int size) {
            while (this.stacks.size() < size) {
                this.stacks.add(ItemStack.EMPTY);
                this.previous.add(ItemStack.EMPTY);
            }
            while (this.stacks.size() > size) {
                this.stacks.remove(this.stacks.size() - 1);
                this.previous.remove(this.previous.size() - 1);
            }
        }

        @Override
        public int getSlots() {
            return this.stacks.size();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return slot >= 0 && slot < this.stacks.size() ? this.stacks.get(slot) : ItemStack.EMPTY;
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            if (slot >= 0 && slot < this.stacks.size()) {
                this.stacks.set(slot, stack == null ? ItemStack.EMPTY : stack);
            }
        }

        @Override
        public ItemStack getPreviousStackInSlot(int slot) {
            return slot >= 0 && slot < this.previous.size() ? this.previous.get(slot) : ItemStack.EMPTY;
        }

        @Override
        public void setPreviousStackInSlot(int slot, ItemStack stack) {
            if (slot >= 0 && slot < this.previous.size()) {
                this.previous.set(slot, stack);
            }
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return CuriosInventory.this.isItemValid(this.identifier, slot, stack);
        }
    }
}
