/*
 * Deferred registration of the mod's three menu types in the "yetrealm" namespace. Each is made
 * with IMenuTypeExtension.create, so its client-side factory receives the FriendlyByteBuf of extra
 * data sent when the server opens the menu, and each menu's constructor reads that buffer itself.
 */
package net.solvolin.yetrealm.gui;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenuTypes {
    // 1. 创建注册器
    // 注意：MenuType 的 Registry 是 Registries.MENU
    public static final DeferredRegister<MenuType<?>> MENUS = 
            DeferredRegister.create(Registries.MENU, "yetrealm");
    // 2. 注册普通背包的 MenuType
    // 使用 IMenuTypeExtension.create 来创建，因为需要发送附加数据
    public static final DeferredHolder<MenuType<?>, MenuType<SimpleBackpackMenu>> SIMPLE_BACKPACK_MENU =
            MENUS.register("simple_backpack_menu", () ->
                    IMenuTypeExtension.create((windowId, inv, data) -> new SimpleBackpackMenu(windowId, inv, data))
            );
    // 3. 注册宇宙塞的 MenuType
    public static final DeferredHolder<MenuType<?>, MenuType<CosmicCubeMenu>> COSMIC_CUBE_MENU =
            MENUS.register("cosmic_cube_menu", () ->
                    IMenuTypeExtension.create((windowId, inv, data) -> new CosmicCubeMenu(windowId, inv, data))
            );
    // 4. 注册采矿 TNT 筛选菜单
    public static final DeferredHolder<MenuType<?>, MenuType<MiningTntFilterMenu>> MINING_TNT_FILTER_MENU =
            MENUS.register("mining_tnt_filter_menu", () ->
                    IMenuTypeExtension.create((windowId, inv, data) -> new MiningTntFilterMenu(windowId, inv, data))
            );
    // 5. 提供一个方法让主类调用
    public static void register(IEventBus eventBus) {
        // This ties the register to the mod event bus so the entries are created when registries
        // load; calling get() on a holder before then fails.
        MENUS.register(eventBus);
    }
}
