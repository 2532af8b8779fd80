/*
 * Turns a vanilla beacon into an astral beacon when a player uses an item on it on the server, and
 * reports each outcome in the player's action bar. tryActivate first confirms that the block
 * entity is a beacon, then runs the dimension and placement checks in getActivationFailureKey, and
 * only after that swaps the block. The beacon's saved data moves into the new astral beacon
 * entity, or back into a restored vanilla beacon if the swap does not produce one.
 */
package net.solvolin.yetrealm.util;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.advancement.YetrealmAdvancements;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.block.entity.custom.AstralBeaconBlockEntity;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;

public final class AstralBeaconActivation {
    private static final String INVALID_BEACON_STATE = "message.yetrealm.astral_beacon.invalid_state";
    private static final String WRONG_DIMENSION = "message.yetrealm.astral_beacon.wrong_dimension";
    private static final String DIMENSION_MISSING = "message.yetrealm.astral_beacon.dimension_missing";
    private static final String ACTIVATED = "message.yetrealm.astral_beacon.activated";

    private AstralBeaconActivation() {
    }

    /**
     * Returns true only after the block has been replaced and set up; every false return shows a
     * red message and leaves the item stack untouched.
     */
    public static boolean tryActivate(ServerLevel level, BlockPos pos, Player player, ItemStack stack) {
        if (!(level.getBlockEntity(pos) instanceof BeaconBlockEntity beaconBlockEntity)) {
            sendFailure(player, INVALID_BEACON_STATE);
            return false;
        }

        String failureKey = getActivationFailureKey(level, pos);
        if (failureKey != null) {
            sendFailure(player, failureKey);
            return false;
        }

        // The snapshot is taken before setBlock because replacing the block discards the old block
        // entity along with its data.
        CompoundTag originalBeaconTag = beaconBlockEntity.saveCustomOnly(level.registryAccess());
        level.setBlock(pos, ModBlocks.ASTRAL_BEACON.get().defaultBlockState(), Block.UPDATE_ALL);

        // Put the original beacon back if the astral beacon block entity was not created
        if (!(level.getBlockEntity(pos) instanceof AstralBeaconBlockEntity astralBeacon)) {
            level.setBlock(pos, Blocks.BEACON.defaultBlockState(), Block.UPDATE_ALL);
            if (level.getBlockEntity(pos) instanceof BeaconBlockEntity restored) {
                // Each consumer gets its own copy of the snapshot, so the saved tag is not shared
                // with a loaded entity.
                restored.loadCustomOnly(originalBeaconTag.copy(), level.registryAccess());
                restored.setChanged();
            }
            sendFailure(player, INVALID_BEACON_STATE);
            return false;
        }

        // Players with instant build keep the item, and the same flag is also handed to
        // initializeFromBeaconTag.
        boolean consumedKeystone = !player.getAbilities().instabuild;
        astralBeacon.initializeFromBeaconTag(originalBeaconTag.copy(), level.registryAccess(), consumedKeystone);
        astralBeacon.ensurePortalBlocks(level);
        astralBeacon.setChanged();
        level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0F, 1.15F);

        if (consumedKeystone) {
            stack.shrink(1);
        }

        // Advancements can only be granted to a ServerPlayer, so any other Player type skips this
        // step.
        if (player instanceof ServerPlayer serverPlayer) {
            YetrealmAdvancements.grant(serverPlayer, YetrealmAdvancements.ACTIVATE_ASTRAL_BEACON);
        }

        sendSuccess(player);
        return true;
    }

    /**
     * Null means activation may proceed. The level must be the overworld and the astral dimension
     * must be loaded on this server before the astral beacon's own placement check decides.
     */
    @Nullable
    private static String getActivationFailureKey(ServerLevel level, BlockPos pos) {
        if (!level.dimension().equals(Level.OVERWORLD)) {
            return WRONG_DIMENSION;
        }

        if (level.getServer().getLevel(ModDimensions.ASTRAL_KEY) == null) {
            return DIMENSION_MISSING;
        }

        return AstralBeaconBlockEntity.getActivationFailureKey(level, pos);
    }

    /**
     * The true argument sends the message to the action bar instead of chat.
     */
    private static void sendFailure(Player player, String key) {
        player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.RED), true);
    }

    private static void sendSuccess(Player player) {
        player.displayClientMessage(Component.translatable(ACTIVATED).withStyle(ChatFormatting.AQUA), true);
    }
}
