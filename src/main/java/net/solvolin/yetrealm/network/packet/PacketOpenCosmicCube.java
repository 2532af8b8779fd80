/*
 * Asks the server to open a cosmic cube from what the player carries, optionally falling back to
 * the backpack. The handler tries openFromCarried first. It opens the backpack menu instead only
 * when that call returns false, the flag is set and the backpack check passes.
 */
package net.solvolin.yetrealm.network.packet;

import io.netty.buffer.ByteBuf;

import net.solvolin.yetrealm.item.custom.CosmicCubeItem;
import net.solvolin.yetrealm.item.custom.SimpleBackpackItem;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketOpenCosmicCube(boolean fallbackToBackpack) implements CustomPacketPayload {
    public static final Type<PacketOpenCosmicCube> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("yetrealm", "open_cosmic_cube"));
    /**
     * The only data on the wire is one boolean, the fallback flag.
     */
    public static final StreamCodec<ByteBuf, PacketOpenCosmicCube> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeBoolean(pkt.fallbackToBackpack()),
            buf -> new PacketOpenCosmicCube(buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PacketOpenCosmicCube pkt, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp)) return;
            // openFromCarried is always called first because it is left-most in the && chain. With
            // the fallback flag false, a failed cube open simply ends the request.
            if (!CosmicCubeItem.openFromCarried(sp)
                    && pkt.fallbackToBackpack()
                    && SimpleBackpackItem.canOpenBackpack(sp)) {
                SimpleBackpackItem.openBackpackMenu(sp);
            }
        });
    }
}
