/*
 * Pushes the server's hunger values (food level, saturation, exhaustion and a maximum hunger) to
 * the client and stores them in the player's custom food data. The codec writes food level and max
 * hunger as varints and the two floats as fixed four-byte values, in record order.
 */
package net.solvolin.yetrealm.network.packet;

import net.solvolin.yetrealm.food.YetrealmFoodData;
import net.solvolin.yetrealm.food.YetrealmHungerHelper;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketSyncHungerData(int foodLevel, float saturationLevel, float exhaustionLevel, int maxHunger) implements CustomPacketPayload {
    public static final Type<PacketSyncHungerData> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("yetrealm", "sync_hunger_data"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSyncHungerData> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, PacketSyncHungerData::foodLevel,
        ByteBufCodecs.FLOAT, PacketSyncHungerData::saturationLevel,
        ByteBufCodecs.FLOAT, PacketSyncHungerData::exhaustionLevel,
        ByteBufCodecs.VAR_INT, PacketSyncHungerData::maxHunger,
        PacketSyncHungerData::new
    ).cast();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketSyncHungerData payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Runs inside enqueueWork, so the player's food data is read and changed on the game
            // thread rather than the network thread.
            YetrealmFoodData foodData = YetrealmHungerHelper.ensureCustomFoodData(context.player());
            // applyClientSync takes maxHunger first, unlike the record's field order, so the
            // arguments follow the method's order.
            foodData.applyClientSync(
                payload.maxHunger,
                payload.foodLevel,
                payload.saturationLevel,
                payload.exhaustionLevel
            );
        });
    }
}
