package net.solvolin.yetrealm.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.item.ItemStack;
import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Server-side changes that reach the client player through the mod's sync payloads, and client settings that reach the server. */
class ClientSyncTest {
    @Test
    void aPlayerSavedByTheResurrectionAmuletSeesItsAnimationAndCooldownOnTheClient() {
        ClientServerPair pair = ClientServerPair.join();
        CuriosApi.getCuriosInventory(pair.serverPlayer).orElseThrow().setEquippedCurio("necklace", 0, new ItemStack(ModItems.RESURRECTION_AMULET.get()));
        pair.serverPlayer.hurt(pair.serverPlayer.damageSources().generic(), 1000.0F);
        assertEquals(pair.serverPlayer.getMaxHealth(), pair.serverPlayer.getHealth());

        assertTrue(pair.minecraft.gameRenderer.itemActivationItem.is(ModItems.RESURRECTION_AMULET.get()));
        assertEquals(pair.clientLevel.getGameTime() + 72000L, pair.clientPlayer.getData(ModAttachments.RESURRECTION_AMULET_COOLDOWN_END));
        assertTrue(pair.clientPlayer.getCooldowns().isOnCooldown(ModItems.RESURRECTION_AMULET.get()));
    }
}
