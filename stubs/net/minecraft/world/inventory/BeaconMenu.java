// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/**
 * The beacon screen's logic: levels and the two chosen effects live in the beacon's ContainerData
 * (0 levels, 1 primary, 2 secondary; effects as registry id + 1, 0 for none).
 */
public class BeaconMenu extends AbstractContainerMenu {
    private final ContainerData beaconData;
    private final ContainerLevelAccess access;

    public BeaconMenu(int containerId, Inventory inventory, ContainerData beaconData, ContainerLevelAccess access) {
        super(MenuType.BEACON, containerId);
        this.beaconData = beaconData;
        this.access = access;
    }

    public static int encodeEffect(@Nullable Holder<MobEffect> effect) {
        return effect == null ? 0 : BuiltInRegistries.MOB_EFFECT.getId(effect.value()) + 1;
    }

    @Nullable
    public static Holder<MobEffect> decodeEffect(int id) {
        if (id == 0) return null;
        MobEffect effect = BuiltInRegistries.MOB_EFFECT.byId(id - 1);
        return effect == null ? null : BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect);
    }

    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(Blocks.BEACON)
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }
}
