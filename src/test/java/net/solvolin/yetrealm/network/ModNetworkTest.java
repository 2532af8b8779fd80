/*
 * Tests the mod's network payloads. One test reads the NeoForge network registry and counts the
 * mod's one-way entries by direction. Two tests send a payload across a joined client/server pair
 * and read the attachment it set on the player at the far end. The last feeds an oversized list to
 * the mining filter codec and expects decoding to fail.
 */
package net.solvolin.yetrealm.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.network.packet.PacketSyncMiningTntFilter;
import net.solvolin.yetrealm.network.packet.PacketSyncSkillData;
import net.solvolin.yetrealm.network.packet.PacketSyncSpeedSuppression;
import org.junit.jupiter.api.Test;

/** ModNetwork's payloads as the start registers them, sent over the in-process connection. */
class ModNetworkTest {
    @Test
    void everyPayloadIsRegisteredForTheSideItIsFor() {
        // The pair is joined before the registry is read, so the counts are taken on a connected
        // pair.
        ClientServerPair.join();
        // Only entries in the "yetrealm" namespace that go one way are counted; an entry marked
        // for both directions falls in neither total.
        long toClient = NetworkRegistry.entries().values().stream()
                .filter(e -> e.type().id().getNamespace().equals("yetrealm") && e.toClient() && !e.toServer()).count();
        long toServer = NetworkRegistry.entries().values().stream()
                .filter(e -> e.type().id().getNamespace().equals("yetrealm") && e.toServer() && !e.toClient()).count();
        assertEquals(11, toClient);
        assertEquals(14, toServer);
        // Despite its name, the speed suppression "sync" travels to the server.
        assertTrue(NetworkRegistry.entries().get(PacketSyncSpeedSuppression.TYPE.id()).toServer());
    }

    @Test
    void skillLevelsSentToThePlayerLandOnTheClientPlayer() {
        ClientServerPair pair = ClientServerPair.join();
        // The skill map holds one entry, "vitality" at level 3, so the client player's
        // SKILL_LEVELS attachment must return 3 for that key.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(pair.serverPlayer, new PacketSyncSkillData(Map.of("vitality", 3)));
        assertEquals(3, pair.clientPlayer.getData(ModAttachments.SKILL_LEVELS).get("vitality"));
    }

    @Test
    void speedSuppressionFromTheClientIsStoredOnTheServerPlayer() {
        ClientServerPair pair = ClientServerPair.join();
        // Sent without naming a player; the pair's server player is expected to receive it and
        // store 375 as SPEED_SUPPRESSION_TENTHS.
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(new PacketSyncSpeedSuppression(375));
        assertEquals(375, pair.serverPlayer.getData(ModAttachments.SPEED_SUPPRESSION_TENTHS));
    }

    @Test
    void miningFilterSyncRejectsMoreThan512Entries() {
        // The bytes are written by hand rather than by encoding a packet, so the list can be made
        // one longer than the 512 entries the test name allows.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.create());
        buf.writeVarInt(1);
        // After a leading 1 comes a list count of 513, then 513 copies of minecraft:stone, which
        // is one entry over the 512 limit.
        buf.writeVarInt(513);
        for (int i = 0; i < 513; i++) buf.writeResourceLocation(ResourceLocation.withDefaultNamespace("stone"));
        assertThrows(DecoderException.class, () -> PacketSyncMiningTntFilter.STREAM_CODEC.decode(buf));
    }
}
