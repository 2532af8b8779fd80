// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.network.IContainerFactory;

/** A kind of menu: builds the client's copy of a menu the server opened. */
public class MenuType<T extends AbstractContainerMenu> implements IMenuTypeExtension<T> {
    private final MenuSupplier<T> constructor;

    public static final MenuType<BeaconMenu> BEACON = net.minecraft.core.Registry.register(
            net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraft.core.registries.Registries.MENU),
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("beacon"),
            new MenuType<>((id, inventory) -> new BeaconMenu(id, inventory, new ContainerData() {
                private final int[] data = new int[3];
                @Override public int get(int index) { return data[index]; }
                @Override public void set(int index, int value) { data[index] = value; }
                @Override public int getCount() { return 3; }
            }, ContainerLevelAccess.NULL)));

    public MenuType(MenuSupplier<T> constructor) { this.constructor = constructor; }

    public T create(int containerId, Inventory playerInventory) { return constructor.create(containerId, playerInventory); }

    /** NeoForge: a factory that reads extra data gets the buffer the server wrote. */
    @Override
    public T create(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        if (constructor instanceof IContainerFactory<T> factory) return factory.create(containerId, playerInventory, extraData);
        return create(containerId, playerInventory);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory playerInventory);
    }
}
