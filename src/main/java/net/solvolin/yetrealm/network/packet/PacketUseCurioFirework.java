/*
 * Server-side handling of a firework key press while gliding; the empty payload carries no data.
 * On the server thread, the player must be fall flying with no rocket in either hand before the
 * curio slots are searched. Reusable rockets are tried first, the lava one with a 20-tick cooldown
 * and then the enchanted one with 60 ticks, and these spawn a rocket without consuming the
 * equipped item. Only if neither fires is a vanilla firework rocket from a curio slot spawned and,
 * outside instabuild, reduced by one.
 */
package net.solvolin.yetrealm.network.packet;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.function.Supplier;

import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.item.custom.EnchantedFireworkRocketItem;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;

/**
 * 客户端按下烟花键后，请求服务端处理饰品栏中的烟花火箭。
 */
public record PacketUseCurioFirework() implements CustomPacketPayload {

    public static final Type<PacketUseCurioFirework> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "use_curio_firework")
    );

    /**
     * StreamCodec.unit writes nothing and always decodes to this same instance.
     */
    public static final StreamCodec<ByteBuf, PacketUseCurioFirework> STREAM_CODEC =
            StreamCodec.unit(new PacketUseCurioFirework());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * 服务端确认玩家正在滑翔，且主副手都没有可直接使用的烟花时，再尝试使用饰品栏中的火箭。
     */
    public static void handle(PacketUseCurioFirework payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                useCurioFirework(player);
            }
        });
    }

    /**
     * 只在滑翔状态下、手持栏没有烟花时生效。
     */
    private static void useCurioFirework(ServerPlayer player) {
        if (!player.isFallFlying()) {
            return;
        }

        // Any of the three rocket items in either hand makes the key do nothing here.
        if (player.getMainHandItem().is(Items.FIREWORK_ROCKET)
                || player.getOffhandItem().is(Items.FIREWORK_ROCKET)
                || player.getMainHandItem().is(ModItems.ENCHANTED_FIREWORK_ROCKET.get())
                || player.getOffhandItem().is(ModItems.ENCHANTED_FIREWORK_ROCKET.get())
                || player.getMainHandItem().is(ModItems.LAVA_FIREWORK_ROCKET.get())
                || player.getOffhandItem().is(ModItems.LAVA_FIREWORK_ROCKET.get())) {
            return;
        }

        if (tryUseCurioEnchantedFirework(player)) {
            return;
        }
        // The result is not used; with no vanilla rocket equipped, the press simply has no effect.
        tryUseCurioVanillaFirework(player);
    }

    /**
     * 附魔烟花复用物品本体存在于饰品栏时，不从背包搜索，也不消耗真实数量。
     */
    private static boolean tryUseCurioEnchantedFirework(ServerPlayer player) {
        return tryUseCurioReusableFirework(player, ModItems.LAVA_FIREWORK_ROCKET.get(),
                EnchantedFireworkRocketItem::createLavaRocketStack, 20)
                || tryUseCurioReusableFirework(player, ModItems.ENCHANTED_FIREWORK_ROCKET.get(),
                EnchantedFireworkRocketItem::createRocketStack, 60);
    }

    private static boolean tryUseCurioReusableFirework(ServerPlayer player, Item rocketItem,
            Supplier<ItemStack> rocketStackFactory, int cooldownTicks) {
        // The cooldown is checked first, so an item on cooldown falls through to the next option
        // instead of firing.
        if (player.getCooldowns().isOnCooldown(rocketItem)) {
            return false;
        }

        // When the player has no Curios inventory, the empty Optional yields false through orElse.
        return CuriosApi.getCuriosInventory(player).map(handler -> {
            Optional<SlotResult> slotResult = handler.findFirstCurio(stack -> stack.is(rocketItem));
            if (slotResult.isEmpty()) {
                return false;
            }

            // The rocket is built from a fresh stack made by the factory, not from the equipped
            // item, which is why nothing is consumed. Passing the player attaches the rocket to
            // it, as with a vanilla elytra boost.
            FireworkRocketEntity rocket = new FireworkRocketEntity(
                    player.level(),
                    rocketStackFactory.get(),
                    player);
            // If the entity is not added, no cooldown or stat is applied and the caller tries the
            // next option.
            if (!player.level().addFreshEntity(rocket)) {
                return false;
            }

            player.getCooldowns().addCooldown(rocketItem, cooldownTicks);
            player.awardStat(Stats.ITEM_USED.get(rocketItem));
            return true;
        }).orElse(false);
    }

    private static boolean tryUseCurioVanillaFirework(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player).map(handler -> {
            Optional<SlotResult> slotResult = handler.findFirstCurio(stack -> stack.is(Items.FIREWORK_ROCKET));
            if (slotResult.isEmpty()) {
                return false;
            }

            SlotContext slotContext = slotResult.get().slotContext();
            return handler.getStacksHandler(slotContext.identifier()).map(stacksHandler -> {
                // Works on a copy of the slot contents and writes it back afterwards, so the slot
                // is only changed after the rocket has spawned.
                ItemStack equippedStack = stacksHandler.getStacks().getStackInSlot(slotContext.index()).copy();
                if (equippedStack.isEmpty()) {
                    return false;
                }

                // The spawned rocket gets a single-item copy that keeps the equipped stack's
                // components.
                ItemStack usedStack = equippedStack.copyWithCount(1);
                FireworkRocketEntity rocket = new FireworkRocketEntity(player.level(), usedStack, player);
                if (!player.level().addFreshEntity(rocket)) {
                    return false;
                }

                if (!player.getAbilities().instabuild) {
                    // A stack of 16 becomes 15, and using the last rocket leaves the slot EMPTY.
                    // The use stat is awarded even when nothing is consumed.
                    equippedStack.shrink(1);
                    stacksHandler.getStacks().setStackInSlot(
                            slotContext.index(),
                            equippedStack.getCount() <= 0 ? ItemStack.EMPTY : equippedStack);
                }
                player.awardStat(Stats.ITEM_USED.get(Items.FIREWORK_ROCKET));
                return true;
            }).orElse(false);
        }).orElse(false);
    }
}
