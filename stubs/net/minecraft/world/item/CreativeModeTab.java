// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

/**
 * A creative inventory tab. Its items are produced by the display generator the first time they
 * are asked for; adding the same item twice to one tab throws, as in vanilla.
 */
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final Type type;
    private final List<ResourceKey<CreativeModeTab>> tabsBefore;
    private List<ItemStack> displayItems;

    CreativeModeTab(Builder builder) {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
        this.type = builder.type;
        this.tabsBefore = List.copyOf(builder.tabsBefore);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return this.displayName;
    }

    public ItemStack getIconItem() {
        // Calls the generator on every call in this stub, where vanilla keeps the first icon it
        // gets.
        return this.iconGenerator.get();
    }

    public Type getType() {
        return this.type;
    }

    public List<ResourceKey<CreativeModeTab>> getTabsBefore() {
        return this.tabsBefore;
    }

    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        this.displayItemsGenerator.accept(parameters, new Output() {
            @Override
            public void accept(ItemStack stack, TabVisibility visibility) {
                // Only an empty stack is refused here; vanilla refuses any stack whose count is
                // not exactly 1.
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Creative tab " + CreativeModeTab.this.displayName.getString() + " got an empty stack");
                }
                // The repeat check covers every visibility, while vanilla lets a SEARCH_TAB_ONLY
                // repeat through.
                for (ItemStack existing : items) {
                    if (ItemStack.isSameItemSameComponents(existing, stack)) {
                        throw new IllegalStateException("Accidentally adding the same item stack twice "
                                + stack + " to a creative tab " + CreativeModeTab.this.displayName.getString());
                    }
                }
                items.add(stack);
            }
        });
        this.displayItems = items;
    }

    public Collection<ItemStack> getDisplayItems() {
        if (this.displayItems == null) {
            // Builds on first use with permissions on; in vanilla the list stays empty until the
            // tabs are rebuilt.
            this.buildContents(new ItemDisplayParameters(true));
        }
        return Collections.unmodifiableList(this.displayItems);
    }

    public boolean contains(ItemStack stack) {
        for (ItemStack item : this.getDisplayItems()) {
            // Compares by item alone, unlike vanilla, which also compares components.
            if (ItemStack.isSameItem(item, stack)) {
                return true;
            }
        }
        return false;
    }

    public enum Type {
        CATEGORY,
        INVENTORY,
        HOTBAR,
        SEARCH
    }

    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS,
        PARENT_TAB_ONLY,
        SEARCH_TAB_ONLY
    }

    public record ItemDisplayParameters(boolean hasPermissions) {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) {
            this.accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void accept(ItemLike item) {
            this.accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void acceptAll(Collection<ItemStack> stacks) {
            stacks.forEach(this::accept);
        }
    }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {
        };
        private Type type = Type.CATEGORY;
        private final List<ResourceKey<CreativeModeTab>> tabsBefore = new ArrayList<>();

        public Builder title(Component displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder icon(Supplier<ItemStack> iconGenerator) {
            this.iconGenerator = iconGenerator;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        @SafeVarargs
        public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) {
            this.tabsBefore.addAll(List.of(tabs));
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }
}
