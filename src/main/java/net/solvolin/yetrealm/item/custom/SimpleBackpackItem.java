/*
 * Implements a single-stack backpack item whose contents live in a per-player storage attachment
 * rather than in the stack, and which is opened as a menu on the server. The number of visible
 * rows grows with the player's chest skill level. openBackpackMenu first moves anything stored
 * beyond those rows back to the player, so the menu only covers slots that are shown.
 * hasUsableBackpack accepts a backpack equipped in a Curios slot or carried in the main inventory,
 * and equipping is limited by the unique-curio helper.
 */
package net.solvolin.yetrealm.item.custom;

import java.util.List;
import java.util.Map;

import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.gui.SimpleBackpackMenu;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.world.WorldDifficultyStorage;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemStackHandler;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class SimpleBackpackItem extends Item implements ICurioItem {
    private static final String CHEST_SKILL_ID = "chest_node";
    private static final int BASE_ROWS = 3;
    private static final int MAX_ROWS = 6;
    private static final int SLOTS_PER_ROW = 9;

    public SimpleBackpackItem(Properties properties) {
        // Stack size is forced to 1 whatever the passed properties say.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        // Only the server opens the menu. Both sides return success so the use counts as handled.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            openBackpackMenu(serverPlayer);
        }
        return InteractionResultHolder.success(player.getItemInHand(usedHand));
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack);
    }

    public static boolean canOpenBackpack(ServerPlayer player) {
        return hasUsableBackpack(player);
    }

    public static boolean hasUsableBackpack(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .map(handler -> handler.isEquipped(SimpleBackpackItem::isSimpleBackpack))
                .orElse(false)
                || player.getInventory().contains(SimpleBackpackItem::isSimpleBackpack);
    }

    public static boolean isSimpleBackpack(ItemStack stack) {
        return stack.is(ModItems.SIMPLE_BACKPACK.get());
    }

    public static void openBackpackMenu(ServerPlayer player) {
        ItemStackHandler handler = player.getData(ModAttachments.BACKPACK_STORAGE);
        int rows = getUnlockedRows(player);
        // Runs before opening so items in slots the menu will not show are handed back instead of
        // sitting out of reach.
        moveHiddenItemsToPlayer(player, handler, rows);
        // The row count goes into the opening buffer so the client builds a menu with the same
        // number of rows.
        player.openMenu(
                new SimpleMenuProvider(
                        (id, inventory, menuPlayer) -> new SimpleBackpackMenu(id, inventory, handler, rows),
                        Component.translatable("item.yetrealm.simple_backpack")),
                buf -> buf.writeInt(rows));
    }

    public static int getUnlockedRows(ServerPlayer player) {
        Map<String, Integer> skillLevels = player.getData(ModAttachments.SKILL_LEVELS);
        // Chest skill levels count only while the skill tree is enabled. Level 2 gives 5 rows, and
        // level 5 or more is capped at 6. A disabled tree or a missing map gives the base 3.
        int chestSkillLevel = WorldDifficultyStorage.isSkillTreeEnabled(player) && skillLevels != null
                ? skillLevels.getOrDefault(CHEST_SKILL_ID, 0)
                : 0;
        return Mth.clamp(BASE_ROWS + chestSkillLevel, BASE_ROWS, MAX_ROWS);
    }

    public static int moveHiddenItemsToPlayer(ServerPlayer player) {
        return moveHiddenItemsToPlayer(player, player.getData(ModAttachments.BACKPACK_STORAGE), getUnlockedRows(player));
    }

    // Items in rows that are not unlocked are handed back to the player.
    private static int moveHiddenItemsToPlayer(ServerPlayer player, ItemStackHandler handler, int visibleRows) {
        // Hidden slots start right after the visible rows, so 4 rows make slot 36 the first hidden
        // one. A handler with no more slots than that has nothing hidden.
        int firstHiddenSlot = visibleRows * SLOTS_PER_ROW;
        if (handler == null || firstHiddenSlot >= handler.getSlots()) {
            return 0;
        }

        int movedStacks = 0;
        for (int slot = firstHiddenSlot; slot < handler.getSlots(); slot++) {
            ItemStack hiddenStack = handler.getStackInSlot(slot);
            if (hiddenStack.isEmpty()) {
                continue;
            }

            // The slot is cleared before a copy is handed over, so the stack never exists in both
            // places.
            handler.setStackInSlot(slot, ItemStack.EMPTY);
            giveOrDrop(player, hiddenStack.copy());
            movedStacks++;
        }

        if (movedStacks > 0) {
            // The count in the message is stacks moved, not individual items.
            player.sendSystemMessage(
                    Component.translatable("message.yetrealm.simple_backpack.hidden_items_moved", movedStacks));
        }
        return movedStacks;
    }

    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        ItemStack remaining = stack.copy();
        // addItem shrinks remaining by whatever fits in the inventory, so only the leftover is
        // dropped.
        player.addItem(remaining);
        if (!remaining.isEmpty()) {
            ItemEntity dropped = player.drop(remaining, false);
            if (dropped != null) {
                // The drop can be picked up at once and is targeted at this player, so only they
                // can collect it.
                dropped.setNoPickUpDelay();
                dropped.setTarget(player.getUUID());
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("item.yetrealm.simple_backpack.tooltip.personal_storage")
                .withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("item.yetrealm.simple_backpack.tooltip.not_multiple_backpacks")
                .withStyle(ChatFormatting.DARK_GRAY));
        UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
