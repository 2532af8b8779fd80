/*
 * Makes an item that opens as a read-only written book of translated guide text. Each use rebuilds
 * the book from PAGE_KEY_GROUPS and stores it on the held stack. On the server it then syncs the
 * inventory and sends the packet that opens the book screen for that hand. createBookContent turns
 * each key group into one page through createPage.
 */
package net.solvolin.yetrealm.item.custom;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundOpenBookPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;

public class MechanicsGuideItem extends Item {

    /**
     * Each inner list is one book page, and each key in it is one line, kept in order. Four groups
     * give four pages.
     */
    private static final List<List<String>> PAGE_KEY_GROUPS = List.of(
            List.of(
                    "tooltip.yetrealm.mechanics_guide.1",
                    "tooltip.yetrealm.mechanics_guide.2",
                    "tooltip.yetrealm.mechanics_guide.3",
                    "tooltip.yetrealm.mechanics_guide.4"
            ),
            List.of(
                    "tooltip.yetrealm.mechanics_guide.5",
                    "tooltip.yetrealm.mechanics_guide.5.detail",
                    "tooltip.yetrealm.mechanics_guide.6",
                    "tooltip.yetrealm.mechanics_guide.7",
                    "tooltip.yetrealm.mechanics_guide.7.detail"
            ),
            List.of(
                    "tooltip.yetrealm.mechanics_guide.8",
                    "tooltip.yetrealm.mechanics_guide.8.detail",
                    "tooltip.yetrealm.mechanics_guide.9",
                    "tooltip.yetrealm.mechanics_guide.9.detail"
            ),
            List.of(
                    "tooltip.yetrealm.mechanics_guide.10",
                    "tooltip.yetrealm.mechanics_guide.10.detail",
                    "tooltip.yetrealm.mechanics_guide.11"
            )
    );

    public MechanicsGuideItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The content is written on every use and on both sides, so a stack always shows the
        // current key lists rather than whatever it stored before.
        stack.set(DataComponents.WRITTEN_BOOK_CONTENT, createBookContent());

        if (player instanceof ServerPlayer serverPlayer) {
            // broadcastChanges runs before the open-book packet is sent, so the client receives
            // the updated stack with its pages first.
            serverPlayer.containerMenu.broadcastChanges();
            serverPlayer.connection.send(new ClientboundOpenBookPacket(hand));
        }

        // The item-used statistic is awarded on both client and server sides.
        player.awardStat(Stats.ITEM_USED.get(this));
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    private static WrittenBookContent createBookContent() {
        List<Filterable<Component>> pages = PAGE_KEY_GROUPS.stream()
                .map(keys -> Filterable.passThrough(createPage(keys)))
                .toList();

        // The title and author are fixed literals, not translation keys. Generation 0 marks the
        // book as an original.
        return new WrittenBookContent(
                Filterable.passThrough("Mechanics Guide"),
                "Yetrealm",
                0,
                pages,
                true
        );
    }

    private static Component createPage(List<String> keys) {
        // Starts empty so the loop alone decides what the page contains. An empty key list gives
        // an empty page.
        MutableComponent page = Component.empty();

        for (int i = 0; i < keys.size(); i++) {
            // A newline goes between keys but not before the first one. For example, three keys
            // give key1, newline, key2, newline, key3.
            if (i > 0) {
                page.append(Component.literal("\n"));
            }

            page.append(Component.translatable(keys.get(i)));
        }

        return page;
    }
}
