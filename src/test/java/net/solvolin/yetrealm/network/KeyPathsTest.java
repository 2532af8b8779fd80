package net.solvolin.yetrealm.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Map;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.client.gui.SkillTreeScreen;
import net.solvolin.yetrealm.skill.SkillNode;
import net.solvolin.yetrealm.skill.SkillTreeRegistry;
import org.junit.jupiter.api.Test;

/** Jobs the client starts from its keys and mouse, carried out by the server's packet handlers. */
class KeyPathsTest {
    /** Holds (action 1) or lets go of (action 0) a key, as the window reports it. */
    private static void key(ClientServerPair pair, int key, int action) {
        pair.minecraft.keyboardHandler.keyPress(pair.minecraft.getWindow().getWindow(), key, 0, action, 0);
    }

    /** A click on a tree position in the skill tree's default view (zoom 0.6, scrolled 2 left). */
    private static void click(SkillTreeScreen screen, int treeX, int treeY, int button) {
        screen.mouseClicked(screen.width / 2 + 0.6 * (treeX - 2), screen.height / 2 + 0.6 * treeY, button);
    }

    private static void click(SkillTreeScreen screen, String node, int button) {
        SkillNode n = SkillTreeRegistry.NODES.get(node);
        click(screen, n.x, n.y, button);
    }

    @Test
    void skillTreeCtrlClicksBuyAncestorsAndRefundDescendantsAndCreativeCtrlClicksOnThePaperMaxOrReset() {
        ClientServerPair pair = ClientServerPair.join();
        pair.serverPlayer.giveExperiencePoints(5000);
        pair.serverPlayer.getInventory().add(new ItemStack(Items.WHEAT, 64));
        pair.serverPlayer.getInventory().add(new ItemStack(Items.DIAMOND, 64));
        pair.pressKey(InputConstants.KEY_T);
        SkillTreeScreen screen = assertInstanceOf(SkillTreeScreen.class, pair.minecraft.screen);

        // Ctrl + left on insight buys it with all its ancestors: 5 x 100 and 250 points, 24 wheat, 6 diamonds.
        key(pair, InputConstants.KEY_LCONTROL, 1);
        click(screen, "insight", 0);
        assertEquals(Map.of("vitality", 5, "appetite", 3, "swiftness", 3, "insight", 1), pair.serverPlayer.getData(ModAttachments.SKILL_LEVELS));
        assertEquals(4250, pair.serverPlayer.totalExperience);
        key(pair, InputConstants.KEY_LCONTROL, 0);

        // A plain right click takes one level off and refunds half its points.
        click(screen, "insight", 1);
        assertEquals(null, pair.clientPlayer.getData(ModAttachments.SKILL_LEVELS).get("insight"));
        assertEquals(4375, pair.serverPlayer.totalExperience);

        // Ctrl + right on vitality takes it and every descendant down to 0, refunding half of each level's price.
        key(pair, InputConstants.KEY_LCONTROL, 1);
        click(screen, "vitality", 1);
        assertTrue(pair.serverPlayer.getData(ModAttachments.SKILL_LEVELS).isEmpty());
        assertEquals(4625, pair.serverPlayer.totalExperience);
        assertEquals(61, pair.serverPlayer.getInventory().countItem(Items.DIAMOND));

        // In creative, Ctrl + left on the paper at the centre maxes the whole tree, Ctrl + right resets it.
        pair.serverPlayer.setGameMode(GameType.CREATIVE);
        click(screen, 0, 0, 0);
        assertEquals(15, pair.clientPlayer.getData(ModAttachments.SKILL_LEVELS).values().stream().mapToInt(Integer::intValue).sum());
        click(screen, 0, 0, 1);
        assertTrue(pair.clientPlayer.getData(ModAttachments.SKILL_LEVELS).isEmpty());
        key(pair, InputConstants.KEY_LCONTROL, 0);
    }
}
