package net.solvolin.yetrealm.item.custom;

import java.util.List;

import net.solvolin.yetrealm.gui.MiningTntFilterMenu;
import net.solvolin.yetrealm.storage.MiningTntFilterSavedData;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Block item of the Mining TNT. Used on a block it places the TNT; used in the air it opens the
 * player's drop filter, the list of blocks whose drops a Mining TNT blast destroys.
 */
public class MiningTntItem extends BlockItem {
    public MiningTntItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        if (player instanceof ServerPlayer serverPlayer) {
            openFilterMenu(serverPlayer);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /**
     * The entries are read once and sent in the open buffer; the menu keeps them in step with the
     * saved data afterwards.
     */
    public static void openFilterMenu(ServerPlayer player) {
        List<ResourceLocation> entries = MiningTntFilterSavedData.get(player.serverLevel()).entries(player.getUUID());
        player.openMenu(new SimpleMenuProvider(
                        (id, inventory, p) -> new MiningTntFilterMenu(id, inventory, entries),
                        Component.translatable("screen.yetrealm.mining_tnt_filter.title")),
                buffer -> MiningTntFilterMenu.writeEntries(buffer, entries));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("item.yetrealm.mining_tnt.tooltip").withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
