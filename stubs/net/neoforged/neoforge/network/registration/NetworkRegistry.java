// Stand-in for NeoForge 21.1's payload registry (net.neoforged.neoforge.network): delivers payloads in-process.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The stand-in connection: a payload sent to one side is encoded, decoded and handed to the handler registered
 * for that side, with that side's player. The client's own player comes from {@link #clientPlayer}; a payload sent
 * to the server is handled for {@link #serverPlayer} (the server player of the local client).
 */
public final class NetworkRegistry {
    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                       IPayloadHandler<T> handler, boolean toClient, boolean toServer) {}

    /** A payload that was delivered: to the client (true) or the server, for which player. */
    public record Delivery(CustomPacketPayload payload, boolean toClient, Player target) {}

    private static final Map<ResourceLocation, Entry<?>> ENTRIES = new LinkedHashMap<>();
    public static final List<Delivery> delivered = new ArrayList<>();
    public static final List<Component> disconnected = new ArrayList<>();
    public static Supplier<Player> clientPlayer = () -> null;
    public static Supplier<Player> serverPlayer = () -> null;
    public static RegistryAccess registryAccess = RegistryAccess.BUILT_IN;

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                         IPayloadHandler<T> handler, boolean toClient, boolean toServer) {
        if (ENTRIES.containsKey(type.id())) throw new IllegalStateException("Duplicate payload type " + type.id());
        ENTRIES.put(type.id(), new Entry<>(type, codec, handler, toClient, toServer));
    }

    public static Map<ResourceLocation, Entry<?>> entries() { return ENTRIES; }

    /** Sends a payload to the client (toClient) or to the server; target is the receiving side's player when known. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void send(T payload, boolean toClient, Player target) {
        Entry<T> entry = (Entry<T>) ENTRIES.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        if (toClient ? !entry.toClient() : !entry.toServer()) throw new IllegalStateException("Payload " + payload.type().id() + " cannot be sent " + (toClient ? "to the client" : "to the server"));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess);
        entry.codec().encode(buf, payload);
        T decoded = entry.codec().decode(buf);
        if (buf.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        Player receiver = toClient ? (clientPlayer.get() != null ? clientPlayer.get() : target) : (target != null ? target : serverPlayer.get());
        delivered.add(new Delivery(decoded, toClient, receiver));
        entry.handler().handle(decoded, new IPayloadContext() {
            @Override public Player player() { return receiver; }
            @Override public boolean isClientbound() { return toClient; }
        });
    }
}
