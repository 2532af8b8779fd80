/*
 * Sends the remaining and total ticks of the resurrection amulet cooldown to the client. handle
 * turns the relative remaining time into an absolute game-time end, stores it in the player's
 * RESURRECTION_AMULET_COOLDOWN_END attachment, then passes the raw tick counts to
 * ResurrectionAmulet.syncClientCooldownProgress.
 */
package net.solvolin.yetrealm.network.packet;

import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.item.custom.ResurrectionAmulet;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketSyncResurrectionAmuletCooldown(int remainingTicks, int totalTicks) implements CustomPacketPayload {
    public static final Type<PacketSyncResurrectionAmuletCooldown> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("yetrealm", "sync_resurrection_amulet_cooldown")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSyncResurrectionAmuletCooldown> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PacketSyncResurrectionAmuletCooldown::remainingTicks,
            ByteBufCodecs.VAR_INT, PacketSyncResurrectionAmuletCooldown::totalTicks,
            PacketSyncResurrectionAmuletCooldown::new
        ).cast();

    public PacketSyncResurrectionAmuletCooldown {
        // Clamps values: remaining -20 becomes 0 and totalTicks 0 becomes 1, so the total is never
        // zero; decoded packets go through the same clamps.
        remainingTicks = Math.max(0, remainingTicks);
        totalTicks = Math.max(1, totalTicks);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketSyncResurrectionAmuletCooldown payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            // The end is taken from the receiving level's game time, so at game time 1000 with 200
            // remaining the end is 1200; zero remaining stores 0L instead.
            long cooldownEnd = payload.remainingTicks() > 0
                ? player.level().getGameTime() + payload.remainingTicks()
                : 0L;

            player.setData(ModAttachments.RESURRECTION_AMULET_COOLDOWN_END, cooldownEnd);
            ResurrectionAmulet.syncClientCooldownProgress(player, payload.remainingTicks(), payload.totalTicks());
        });
    }
}
