/*
 * Serves as a single-stack block item that opens a player's personal storage space and moves items
 * between that space, the player's inventory and nearby containers. Using it opens CosmicCubeMenu
 * with a slot code that tells where the cube sits. The code is an inventory index or a negative
 * sentinel for the offhand, a curio slot or a placed block, and a random instance id is written
 * into the stack's custom data for the menu. On every fifth player tick, while the cube is in the
 * inventory or a curio slot, the automation mode stored on the stack decides whether
 * main-inventory items are absorbed into the space, partial stacks are refilled from it, or both.
 * Sneak-using it on a block with an item handler or Container empties that block into the space,
 * or in RESTOCK mode tops up its partial stacks. As a curio it adds a pickup-range modifier while
 * the unique effect is active.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.solvolin.yetrealm.Config;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.gui.CosmicCubeMenu;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.storage.cosmic.CosmicCubeSavedData;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class CosmicCubeItem extends BlockItem implements ICurioItem {
    /**
     * Negative slot codes passed as blockedInventorySlot instead of an inventory index.
     * Non-negative codes index inventory.items, and findInventorySlot uses -1 for "not found", so
     * these sentinels start at -2.
     */
    public static final int OFFHAND_BLOCKED_SLOT = -2;
    public static final int CURIO_BLOCKED_SLOT = -3;
    public static final int PLACED_BLOCK_SLOT = -4;

    /**
     * Older boolean form of the mode. automationMode reads it only when AUTOMATION_MODE_TAG is
     * absent. setAutomationMode stores it as true next to any non-OFF mode and removes it with
     * OFF.
     */
    private static final String AUTO_ABSORB_TAG = "Yetrealm_CosmicCubeAutoAbsorb";
    private static final String AUTOMATION_MODE_TAG = "Yetrealm_CosmicCubeAutomationMode";
    private static final String INSTANCE_ID_TAG = "Yetrealm_CosmicCubeInstanceId";
    /**
     * Automation runs only on ticks where player.tickCount is a multiple of this, so one tick in
     * five.
     */
    private static final int AUTOMATION_TICK_INTERVAL = 5;
    private static final int HOTBAR_SLOT_COUNT = 9;

    /**
     * Flat amount added to the pickup range attribute by the curio modifier, applied with
     * ADD_VALUE.
     */
    private static final double PICKUP_RANGE_BONUS = 10.0D;

    public CosmicCubeItem(Block block, Properties properties) {
        // stacksTo(1) means each stack holds one cube, so the instance id in its custom data
        // belongs to a single item.
        super(block, properties.stacksTo(1).fireResistant());
    }

    /**
     * Stored on the stack and read by tickAutomation. Each constant fixes whether the absorb pass,
     * the restock pass or both run. The id string is what gets saved in custom data and is also
     * the suffix of the tooltip's translation key.
     */
    public enum AutomationMode {
        OFF("off", false, false),
        ABSORB("absorb", true, false),
        RESTOCK("restock", false, true),
        BOTH("both", true, true);

        private final String id;
        private final boolean absorbs;
        private final boolean restocks;

        AutomationMode(String id, boolean absorbs, boolean restocks) {
            this.id = id;
            this.absorbs = absorbs;
            this.restocks = restocks;
        }

        public String id() {
            return id;
        }

        public boolean absorbs() {
            return absorbs;
        }

        public boolean restocks() {
            return restocks;
        }

        /**
         * Cycles in declaration order and wraps: OFF, ABSORB, RESTOCK, BOTH, OFF. For example,
         * BOTH has ordinal 3, and (3 + 1) % 4 = 0 gives OFF.
         */
        private AutomationMode next() {
            AutomationMode[] modes = values();
            return modes[(ordinal() + 1) % modes.length];
        }

        /**
         * Parses a saved id after trimming and lower-casing, so " Both " becomes BOTH. Null, blank
         * or unknown ids fall back to OFF instead of failing.
         */
        public static AutomationMode byId(String id) {
            if (id == null || id.isBlank()) {
                return OFF;
            }
            String normalized = id.trim().toLowerCase(Locale.ROOT);
            for (AutomationMode mode : values()) {
                if (mode.id.equals(normalized)) {
                    return mode;
                }
            }
            return OFF;
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        // The menu opens only on the server. sidedSuccess reports success on the client and
        // consume on the server, returning the held stack unchanged.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            open(serverPlayer, blockedSlotFor(serverPlayer, usedHand));
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(usedHand), level.isClientSide);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        // Sneaking diverts to container transfer or normal block placement. A plain use opens the
        // menu the same way use does.
        if (player != null && player.isShiftKeyDown()) {
            BlockPos pos = context.getClickedPos();
            Direction side = context.getClickedFace();
            if (Config.COSMIC_CUBE_EXTERNAL_CONTAINER_TRANSFER_ENABLED.get()
                    && isExternalContainerTarget(level, pos, side)) {
                // The server does the transfer. If handleContainerInteraction returns false
                // (legacy fallback off, or the Container rejects the player), control falls
                // through to super.useOn, which places the block.
                if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                        && handleContainerInteraction(serverPlayer, level, pos, side, context.getItemInHand())) {
                    return InteractionResult.SUCCESS;
                }

                // On the client, a recognized container target reports success without placing
                // anything, leaving the transfer to the server.
                if (level.isClientSide) {
                    return InteractionResult.SUCCESS;
                }
            }

            // Reached when the target is not a container, transfer is disabled, or the server
            // transfer returned false. BlockItem then places the cube as a block.
            return super.useOn(context);
        }

        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            open(serverPlayer, blockedSlotFor(serverPlayer, context.getHand()));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.inventoryTick(stack, level, entity, slotId, isSelected);

        // Only the server runs automation. Comparing by identity finds the stack held in the
        // offhand and replaces slotId with the offhand sentinel. The restock pass then skips the
        // offhand instead of an index in items.
        if (!level.isClientSide
                && entity instanceof ServerPlayer player
                && player.tickCount % AUTOMATION_TICK_INTERVAL == 0) {
            tickAutomation(player, stack, player.getOffhandItem() == stack ? OFFHAND_BLOCKED_SLOT : slotId);
        }
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // There is no level-side check here, but only a ServerPlayer passes the instanceof.
        // CURIO_BLOCKED_SLOT matches no items index and is not the offhand code, so both passes
        // visit every slot, including the offhand.
        if (slotContext.entity() instanceof ServerPlayer player
                && player.tickCount % AUTOMATION_TICK_INTERVAL == 0) {
            tickAutomation(player, stack, CURIO_BLOCKED_SLOT);
        }
    }

    /**
     * Public entry by slot code. Curio, placed-block and -1 codes resolve to EMPTY in
     * stackForBlockedSlot, so nothing opens for them here. If the slot no longer holds a cube, the
     * call also does nothing. Otherwise the stack gets an instance id if it lacks one.
     */
    public static void open(ServerPlayer player, int blockedInventorySlot) {
        ItemStack cubeStack = stackForBlockedSlot(player, blockedInventorySlot);
        if (!cubeStack.is(ModItems.COSMIC_CUBE.get())) {
            return;
        }

        open(player, blockedInventorySlot, ensureInstanceId(cubeStack));
    }

    /**
     * A placed cube has no stack, so the instance id is empty. matchesInstanceId treats a blank
     * expected id as matching any cube.
     */
    public static void openPlacedBlock(ServerPlayer player) {
        open(player, PLACED_BLOCK_SLOT, "");
    }

    private static void open(ServerPlayer player, int blockedInventorySlot, String cubeInstanceId) {
        CosmicCubeSavedData data = CosmicCubeSavedData.get(player.serverLevel());
        // getOrCreatePersonalSpace gets the player's UUID and profile name. Every open, whichever
        // cube or placed block triggered it, uses the id it returns.
        String spaceId = data.getOrCreatePersonalSpace(player.getUUID(), player.getGameProfile().getName()).id();
        player.openMenu(new SimpleMenuProvider(
                        (id, inventory, p) -> new CosmicCubeMenu(id, inventory, spaceId, blockedInventorySlot, cubeInstanceId),
                        Component.translatable("block.yetrealm.cosmic_cube")),
                buffer -> {
                    // The client receives the same three values the server-side menu gets, in this
                    // order: space id, slot code, and instance id capped at 64 characters. The
                    // client-side reader must take them in the same order. A UUID string is 36
                    // characters, so it fits the cap.
                    buffer.writeUtf(spaceId);
                    buffer.writeInt(blockedInventorySlot);
                    buffer.writeUtf(cubeInstanceId, 64);
                });
        // The sync runs only if, after openMenu, the player's current menu really is a
        // CosmicCubeMenu.
        if (player.containerMenu instanceof CosmicCubeMenu menu) {
            menu.syncTo(player);
        }
    }

    /**
     * Search order: main inventory from index 0, then the offhand, then the first curio holding a
     * cube. Returns false when none is found and nothing is opened.
     */
    public static boolean openFromCarried(ServerPlayer player) {
        int inventorySlot = findInventorySlot(player);
        if (inventorySlot != -1) {
            open(player, inventorySlot);
            return true;
        }

        // Curios cannot go through the slot-code overload, because CURIO_BLOCKED_SLOT resolves to
        // no stack there. The instance id is therefore taken from the found curio stack and passed
        // in directly.
        Optional<String> curioInstanceId = CuriosApi.getCuriosInventory(player)
                .flatMap(handler -> handler.findFirstCurio(stack -> stack.is(ModItems.COSMIC_CUBE.get())))
                .map(result -> ensureInstanceId(result.stack()));
        if (curioInstanceId.isPresent()) {
            open(player, CURIO_BLOCKED_SLOT, curioInstanceId.get());
            return true;
        }

        return false;
    }

    public static int blockedSlotFor(ServerPlayer player, InteractionHand hand) {
        // selected is the hotbar index, which is also that slot's index in inventory.items.
        return hand == InteractionHand.MAIN_HAND ? player.getInventory().selected : OFFHAND_BLOCKED_SLOT;
    }

    /**
     * Returns the first items index holding a cube. If none does, returns OFFHAND_BLOCKED_SLOT
     * when the offhand has one, else -1.
     */
    private static int findInventorySlot(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.items.size(); slot++) {
            if (inventory.items.get(slot).is(ModItems.COSMIC_CUBE.get())) {
                return slot;
            }
        }

        if (player.getOffhandItem().is(ModItems.COSMIC_CUBE.get())) {
            return OFFHAND_BLOCKED_SLOT;
        }

        return -1;
    }

    /**
     * Inverse of the slot codes. The offhand code gives the offhand stack, and in-range indices
     * give the items entry. Every other code, including curio, placed-block, -1 and out-of-range
     * values, gives EMPTY.
     */
    private static ItemStack stackForBlockedSlot(ServerPlayer player, int blockedInventorySlot) {
        if (blockedInventorySlot == OFFHAND_BLOCKED_SLOT) {
            return player.getOffhandItem();
        }

        if (blockedInventorySlot >= 0 && blockedInventorySlot < player.getInventory().items.size()) {
            return player.getInventory().items.get(blockedInventorySlot);
        }

        return ItemStack.EMPTY;
    }

    /**
     * Assigns a random UUID string on first call. CustomData.update writes the tag back onto the
     * stack, so later calls find and return the same id.
     */
    public static String ensureInstanceId(ItemStack stack) {
        String existing = instanceId(stack);
        if (!existing.isBlank()) {
            return existing;
        }

        String created = UUID.randomUUID().toString();
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(INSTANCE_ID_TAG, created));
        return created;
    }

    /**
     * With a null or blank expected id, any cube matches, which is how placed-block opens accept
     * whatever cube is found. Otherwise the ids must be equal. A stack with no stored id reads as
     * an empty string and so never equals a non-blank expectation.
     */
    public static boolean matchesInstanceId(ItemStack stack, String expectedInstanceId) {
        return stack.is(ModItems.COSMIC_CUBE.get())
                && (expectedInstanceId == null
                || expectedInstanceId.isBlank()
                || expectedInstanceId.equals(instanceId(stack)));
    }

    /**
     * copyTag reads a copy, so this never changes the stack. getString gives an empty string when
     * the key is absent.
     */
    private static String instanceId(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return "";
        }

        return customData.copyTag().getString(INSTANCE_ID_TAG);
    }

    public static boolean isAutoAbsorbEnabled(ItemStack stack) {
        return automationMode(stack).absorbs();
    }

    public static boolean isAutoRestockEnabled(ItemStack stack) {
        return automationMode(stack).restocks();
    }

    /**
     * The string mode wins when present. Stacks carrying only the older boolean map true to ABSORB
     * and otherwise to OFF. Stacks without custom data are OFF.
     */
    public static AutomationMode automationMode(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return AutomationMode.OFF;
        }

        CompoundTag tag = customData.copyTag();
        if (tag.contains(AUTOMATION_MODE_TAG)) {
            return AutomationMode.byId(tag.getString(AUTOMATION_MODE_TAG));
        }
        return tag.getBoolean(AUTO_ABSORB_TAG) ? AutomationMode.ABSORB : AutomationMode.OFF;
    }

    /**
     * Advances through all four modes, not just absorb on and off. Returns true when the new mode
     * is ABSORB or BOTH. For example, from OFF it moves to ABSORB and returns true; from ABSORB it
     * moves to RESTOCK and returns false.
     */
    public static boolean toggleAutoAbsorb(ItemStack stack) {
        return cycleAutomationMode(stack).absorbs();
    }

    public static AutomationMode cycleAutomationMode(ItemStack stack) {
        AutomationMode next = automationMode(stack).next();
        setAutomationMode(stack, next);
        return next;
    }

    public static void setAutoAbsorbEnabled(ItemStack stack, boolean enabled) {
        // false writes OFF, which removes both tags.
        setAutomationMode(stack, enabled ? AutomationMode.ABSORB : AutomationMode.OFF);
    }

    public static void setAutomationMode(ItemStack stack, AutomationMode mode) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            // null is handled like OFF: both keys are removed, so automationMode reads the stack
            // back as OFF.
            if (mode == null || mode == AutomationMode.OFF) {
                tag.remove(AUTOMATION_MODE_TAG);
                tag.remove(AUTO_ABSORB_TAG);
            } else {
                tag.putString(AUTOMATION_MODE_TAG, mode.id());
                tag.putBoolean(AUTO_ABSORB_TAG, true);
            }
        });
    }

    /**
     * The cube type is re-checked because curioTick passes whatever stack Curios supplies. Absorb
     * runs before restock, so in BOTH mode the restock pass sees the inventory after absorption.
     */
    private static void tickAutomation(ServerPlayer player, ItemStack cubeStack, int cubeSlot) {
        if (cubeStack.isEmpty() || !(cubeStack.getItem() instanceof CosmicCubeItem)) {
            return;
        }

        AutomationMode mode = automationMode(cubeStack);
        if (mode == AutomationMode.OFF) {
            return;
        }

        if (mode.absorbs()) {
            absorbMatchingInventory(player, cubeStack, cubeSlot);
        }
        if (mode.restocks()) {
            restockInventory(player, cubeStack, cubeSlot);
        }
    }

    /**
     * Returns the number of items moved. Exits early when the space has neither buckets nor item
     * rules, or when the player has an item on the cursor. Otherwise each main-inventory slot
     * other than the cube's own, holding a non-cube item, is checked with intakeDecision and then
     * deposited.
     */
    public static int absorbMatchingInventory(ServerPlayer player, ItemStack cubeStack, int cubeSlot) {
        if (cubeStack.isEmpty() || !(cubeStack.getItem() instanceof CosmicCubeItem)) {
            return 0;
        }

        CosmicCubeSavedData data = CosmicCubeSavedData.get(player.serverLevel());
        CosmicCubeSavedData.Space space = data.getOrCreatePersonalSpace(player.getUUID(), player.getGameProfile().getName());
        if (space.buckets().isEmpty() && space.itemRules().isEmpty()) {
            return 0;
        }
        if (!player.containerMenu.getCarried().isEmpty()) {
            return 0;
        }

        int depositedTotal = 0;
        Inventory inventory = player.getInventory();
        // Hotbar slots are left untouched; only the main inventory is absorbed.
        for (int slot = HOTBAR_SLOT_COUNT; slot < inventory.items.size(); slot++) {
            if (slot == cubeSlot) {
                continue;
            }

            ItemStack stack = inventory.items.get(slot);
            if (stack.isEmpty() || stack.getItem() instanceof CosmicCubeItem) {
                continue;
            }

            CosmicCubeSavedData.IntakeDecision decision = data.intakeDecision(space.id(), stack);
            // Any decision other than SKIP leads to a deposit attempt. The count deposit returns
            // is what gets removed from the slot.
            if (decision == net.solvolin.yetrealm.storage.cosmic.CosmicCubeSavedData.IntakeDecision.SKIP) {
                continue;
            }

            int deposited = data.deposit(space.id(), stack);
            if (deposited > 0) {
                // shrink changes the stack held in the inventory list itself, so no setItem is
                // needed; setChanged afterwards marks the inventory dirty.
                stack.shrink(deposited);
                depositedTotal += deposited;
            }
        }

        if (depositedTotal > 0) {
            inventory.setChanged();
        }
        return depositedTotal;
    }

    /**
     * Does nothing unless the space has at least one bucket. Visits every items index except the
     * cube's own, then the offhand unless the cube is there, and returns the total added.
     */
    public static int restockInventory(ServerPlayer player, ItemStack cubeStack, int cubeSlot) {
        if (cubeStack.isEmpty() || !(cubeStack.getItem() instanceof CosmicCubeItem)) {
            return 0;
        }

        CosmicCubeSavedData data = CosmicCubeSavedData.get(player.serverLevel());
        CosmicCubeSavedData.Space space = data.getOrCreatePersonalSpace(player.getUUID(), player.getGameProfile().getName());
        if (space.buckets().isEmpty()) {
            return 0;
        }

        int restocked = 0;
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.items.size(); slot++) {
            if (slot == cubeSlot) {
                continue;
            }
            restocked += restockStack(data, space.id(), inventory.items.get(slot));
        }

        if (cubeSlot != OFFHAND_BLOCKED_SLOT) {
            restocked += restockStack(data, space.id(), player.getOffhandItem());
        }

        if (restocked > 0) {
            inventory.setChanged();
        }
        return restocked;
    }

    /**
     * Fills a partial stack toward its max size. For example, 40 of a 64-max item gives missing =
     * 24, and withdrawMatching is asked for up to 24 using the registry id and the target as
     * template. A result that differs in item or components is deposited back and 0 is returned,
     * so the target only grows with identical items.
     */
    private static int restockStack(CosmicCubeSavedData data, String spaceId, ItemStack target) {
        if (target.isEmpty() || target.getItem() instanceof CosmicCubeItem || target.getCount() >= target.getMaxStackSize()) {
            return 0;
        }

        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(target.getItem());
        int missing = target.getMaxStackSize() - target.getCount();
        ItemStack withdrawn = data.withdrawMatching(spaceId, itemId, target, missing);
        if (withdrawn.isEmpty() || !ItemStack.isSameItemSameComponents(target, withdrawn)) {
            if (!withdrawn.isEmpty()) {
                data.deposit(spaceId, withdrawn);
            }
            return 0;
        }

        target.grow(withdrawn.getCount());
        return withdrawn.getCount();
    }

    private static boolean handleContainerInteraction(ServerPlayer player, Level level, BlockPos pos, Direction side,
                                                      ItemStack cubeStack) {
        // If transfer is disabled in config, the player sees a message and false is returned,
        // which lets useOn place the block instead.
        if (!Config.COSMIC_CUBE_EXTERNAL_CONTAINER_TRANSFER_ENABLED.get()) {
            player.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.container_transfer_disabled"), true);
            return false;
        }

        AutomationMode mode = automationMode(cubeStack);
        // Nested unpacking needs both BOTH mode and the config option. RESTOCK refills the
        // container from the space; every other mode, OFF included, empties the container into the
        // space.
        boolean unpackNestedContainers = mode == AutomationMode.BOTH
                && Config.COSMIC_CUBE_UNPACK_NESTED_CONTAINERS.get();
        if (mode == AutomationMode.RESTOCK) {
            return restockContainerFromPersonalSpace(player, level, pos, side);
        }
        return transferContainerToPersonalSpace(player, level, pos, side, unpackNestedContainers);
    }

    /**
     * A block counts as a target when it exposes an item-handler capability on the clicked face or
     * its block entity implements Container.
     */
    private static boolean isExternalContainerTarget(Level level, BlockPos pos, Direction side) {
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side) != null
                || level.getBlockEntity(pos) instanceof Container;
    }

    /**
     * The capability is tried first. The Container fallback is used only when the config allows
     * it. Returning false lets useOn place the block instead.
     */
    private static boolean transferContainerToPersonalSpace(ServerPlayer player, Level level, BlockPos pos, Direction side,
                                                           boolean unpackNestedContainers) {
        IItemHandler itemHandler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side);
        if (itemHandler != null) {
            return transferItemHandlerToPersonalSpace(player, level, pos, itemHandler, unpackNestedContainers);
        }

        if (Config.COSMIC_CUBE_ALLOW_LEGACY_CONTAINER_FALLBACK.get()) {
            return transferLegacyContainerToPersonalSpace(player, level, pos, unpackNestedContainers);
        }
        return false;
    }

    /**
     * For each slot, it learns the slot's contents, skips cubes, extracts the items and deposits
     * them. Anything not deposited goes back into the same slot, and whatever the slot refuses is
     * given to the player or dropped. The totals then go to finishContainerDeposit.
     */
    private static boolean transferItemHandlerToPersonalSpace(ServerPlayer player, Level level, BlockPos pos,
                                                             IItemHandler handler, boolean unpackNestedContainers) {
        CosmicCubeSavedData data = CosmicCubeSavedData.get(player.serverLevel());
        CosmicCubeSavedData.Space space = data.getOrCreatePersonalSpace(player.getUUID(), player.getGameProfile().getName());
        int depositedTotal = 0;
        int touchedSlots = 0;

        for (int slot = 0; slot < handler.getSlots(); slot++) {
            // Simulated extraction (true) leaves the slot unchanged. It only shows what the
            // handler would give, so cube items are skipped before anything is removed.
            ItemStack available = handler.extractItem(slot, Integer.MAX_VALUE, true);
            if (available.isEmpty() || available.getItem() instanceof CosmicCubeItem) {
                continue;
            }

            ItemStack extracted = handler.extractItem(slot, available.getCount(), false);
            if (extracted.isEmpty()) {
                continue;
            }

            int deposited;
            // With unpacking on, a stack of exactly one is not deposited itself on this path. Only
            // its contained items are deposited, and the item, emptied or reduced, is inserted
            // back into its slot.
            if (unpackNestedContainers && extracted.getCount() == 1) {
                deposited = unpackContainedItems(data, space.id(), extracted);
                ItemStack remainder = handler.insertItem(slot, extracted, false);
                if (!remainder.isEmpty()) {
                    giveOrDrop(player, remainder);
                }
            } else {
                deposited = data.deposit(space.id(), extracted, player.getUUID(), player.getGameProfile().getName());
                // deposited may be less than extracted, and the copied leftover is what goes back.
                // For example, 64 extracted and 40 deposited puts 24 back into the slot.
                ItemStack leftover = extracted.copy();
                leftover.shrink(deposited);
                if (!leftover.isEmpty()) {
                    ItemStack remainder = handler.insertItem(slot, leftover, false);
                    if (!remainder.isEmpty()) {
                        giveOrDrop(player, remainder);
                    }
                }
            }

            // touchedSlots counts slots that gave at least one item; it appears in the result
            // message.
            if (deposited > 0) {
                depositedTotal += deposited;
                touchedSlots++;
            }
        }

        return finishContainerDeposit(player, level, pos, depositedTotal, touchedSlots);
    }

    private static boolean transferLegacyContainerToPersonalSpace(ServerPlayer player, Level level, BlockPos pos,
                                                                 boolean unpackNestedContainers) {
        // Works on the Container directly, rejecting blocks whose stillValid check fails for this
        // player. Stacks from getItem are changed in place and written back with setItem.
        if (!(level.getBlockEntity(pos) instanceof Container container) || !container.stillValid(player)) {
            return false;
        }

        CosmicCubeSavedData data = CosmicCubeSavedData.get(player.serverLevel());
        CosmicCubeSavedData.Space space = data.getOrCreatePersonalSpace(player.getUUID(), player.getGameProfile().getName());
        int depositedTotal = 0;
        int touchedSlots = 0;

        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.isEmpty() || stack.getItem() instanceof CosmicCubeItem) {
                continue;
            }

            // If unpacking deposits nothing (no contents, or the space refuses some content), the
            // stack falls through to a normal deposit of the item itself.
            if (unpackNestedContainers && stack.getCount() == 1) {
                int unpacked = unpackContainedItems(data, space.id(), stack);
                if (unpacked > 0) {
                    // Writes the same changed stack back so the container registers its updated
                    // contents component.
                    container.setItem(slot, stack);
                    depositedTotal += unpacked;
                    touchedSlots++;
                    continue;
                }
            }

            int deposited = data.deposit(space.id(), stack, player.getUUID(), player.getGameProfile().getName());
            if (deposited > 0) {
                stack.shrink(deposited);
                // A fully deposited slot is stored as ItemStack.EMPTY.
                container.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
                depositedTotal += deposited;
                touchedSlots++;
            }
        }

        if (depositedTotal > 0) {
            container.setChanged();
        }

        return finishContainerDeposit(player, level, pos, depositedTotal, touchedSlots);
    }

    private static boolean finishContainerDeposit(ServerPlayer player, Level level, BlockPos pos,
                                                  int depositedTotal, int touchedSlots) {
        // Returns true in every case, so once a container was targeted the cube is not placed,
        // even when nothing moved; the player sees an "empty" message instead.
        if (depositedTotal <= 0) {
            player.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.container_empty"), true);
            return true;
        }

        player.displayClientMessage(Component.translatable(
                "message.yetrealm.cosmic_cube.container_deposited", depositedTotal, touchedSlots), true);
        // A null player argument makes the sound play for nearby players including the user. Pitch
        // varies between 0.9 and 1.1.
        level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.25F, 0.9F + player.getRandom().nextFloat() * 0.2F);
        return true;
    }

    /**
     * Checks every contained item first: if acceptsManualDeposit refuses any one, nothing is
     * deposited and 0 is returned. Items are then deposited in order, and the contents component
     * is rebuilt from what remains, or removed when everything went. Returns 0 when the component
     * is missing, has no items, or nothing was deposited.
     */
    private static int unpackContainedItems(CosmicCubeSavedData data, String spaceId, ItemStack containerStack) {
        ItemContainerContents contents = containerStack.get(DataComponents.CONTAINER);
        if (contents == null) {
            return 0;
        }

        int depositedTotal = 0;
        boolean foundAny = false;
        // nonEmptyItemsCopy yields copies, so this checking pass changes nothing.
        for (ItemStack contained : contents.nonEmptyItemsCopy()) {
            if (contained.isEmpty()) {
                continue;
            }
            foundAny = true;
            if (!data.acceptsManualDeposit(spaceId, contained)) {
                return 0;
            }
        }

        // These stacks are shrunk as they are deposited and then used to rebuild the component, so
        // the rebuilt contents hold exactly what was not taken.
        List<ItemStack> remaining = contents.stream().toList();
        for (ItemStack contained : remaining) {
            if (contained.isEmpty()) {
                continue;
            }

            int deposited = data.deposit(spaceId, contained);
            if (deposited <= 0) {
                // Stops at the first item the space takes none of, leaving it and all later items
                // in place. For example, with contents A, B, C where B is refused, a fully taken A
                // becomes empty while B and C stay.
                break;
            }
            contained.shrink(deposited);
            depositedTotal += deposited;
        }

        if (foundAny && depositedTotal > 0) {
            // Removing the component empties the container item; the item itself stays in its
            // slot. Anything not deposited stays inside the container item.
            if (remaining.stream().allMatch(ItemStack::isEmpty)) {
                containerStack.remove(DataComponents.CONTAINER);
            } else {
                containerStack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(remaining));
            }
            return depositedTotal;
        }
        return 0;
    }

    /**
     * Same capability-first, config-gated Container fallback as the deposit direction.
     */
    private static boolean restockContainerFromPersonalSpace(ServerPlayer player, Level level, BlockPos pos, Direction side) {
        IItemHandler itemHandler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side);
        if (itemHandler != null) {
            return restockItemHandlerFromPersonalSpace(player, level, pos, itemHandler);
        }

        if (Config.COSMIC_CUBE_ALLOW_LEGACY_CONTAINER_FALLBACK.get()) {
            return restockLegacyContainerFromPersonalSpace(player, level, pos);
        }
        return false;
    }

    /**
     * An empty bucket list gives a message and true, so the block is not placed. Otherwise each
     * partial, non-cube slot gets up to its missing count withdrawn and inserted. Mismatched
     * withdrawals and anything the slot refuses are handed back to the space with deposit.
     */
    private static boolean restockItemHandlerFromPersonalSpace(ServerPlayer player, Level level, BlockPos pos,
                                                              IItemHandler handler) {
        CosmicCubeSavedData data = CosmicCubeSavedData.get(player.serverLevel());
        CosmicCubeSavedData.Space space = data.getOrCreatePersonalSpace(player.getUUID(), player.getGameProfile().getName());
        if (space.buckets().isEmpty()) {
            player.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.container_no_restock"), true);
            return true;
        }

        int restockedTotal = 0;
        int touchedSlots = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (stack.isEmpty() || stack.getItem() instanceof CosmicCubeItem || stack.getCount() >= stack.getMaxStackSize()) {
                continue;
            }

            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            int missing = stack.getMaxStackSize() - stack.getCount();
            ItemStack withdrawn = data.withdrawMatching(space.id(), itemId, stack, missing,
                    player.getUUID(), player.getGameProfile().getName());
            if (withdrawn.isEmpty() || !ItemStack.isSameItemSameComponents(stack, withdrawn)) {
                if (!withdrawn.isEmpty()) {
                    data.deposit(space.id(), withdrawn, player.getUUID(), player.getGameProfile().getName());
                }
                continue;
            }

            // The inserted amount comes from the remainder. For example, 24 withdrawn with 20
            // accepted leaves 4, which are deposited back, and 20 are counted.
            int requestedInsert = withdrawn.getCount();
            ItemStack remainder = handler.insertItem(slot, withdrawn, false);
            int inserted = requestedInsert - remainder.getCount();
            if (inserted <= 0) {
                if (!remainder.isEmpty()) {
                    data.deposit(space.id(), remainder, player.getUUID(), player.getGameProfile().getName());
                }
                continue;
            }

            if (!remainder.isEmpty()) {
                data.deposit(space.id(), remainder, player.getUUID(), player.getGameProfile().getName());
            }
            restockedTotal += inserted;
            touchedSlots++;
        }

        return finishContainerRestock(player, level, pos, restockedTotal, touchedSlots);
    }

    /**
     * Same flow as the item-handler version, but the stack is grown in place by the whole
     * withdrawn count and written back with setItem, with no insert step and no remainder.
     */
    private static boolean restockLegacyContainerFromPersonalSpace(ServerPlayer player, Level level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof Container container) || !container.stillValid(player)) {
            return false;
        }

        CosmicCubeSavedData data = CosmicCubeSavedData.get(player.serverLevel());
        CosmicCubeSavedData.Space space = data.getOrCreatePersonalSpace(player.getUUID(), player.getGameProfile().getName());
        if (space.buckets().isEmpty()) {
            player.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.container_no_restock"), true);
            return true;
        }

        int restockedTotal = 0;
        int touchedSlots = 0;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.isEmpty() || stack.getItem() instanceof CosmicCubeItem || stack.getCount() >= stack.getMaxStackSize()) {
                continue;
            }

            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            int missing = stack.getMaxStackSize() - stack.getCount();
            ItemStack withdrawn = data.withdrawMatching(space.id(), itemId, stack, missing,
                    player.getUUID(), player.getGameProfile().getName());
            if (withdrawn.isEmpty() || !ItemStack.isSameItemSameComponents(stack, withdrawn)) {
                if (!withdrawn.isEmpty()) {
                    data.deposit(space.id(), withdrawn, player.getUUID(), player.getGameProfile().getName());
                }
                continue;
            }

            stack.grow(withdrawn.getCount());
            container.setItem(slot, stack);
            restockedTotal += withdrawn.getCount();
            touchedSlots++;
        }

        if (restockedTotal > 0) {
            container.setChanged();
        }

        return finishContainerRestock(player, level, pos, restockedTotal, touchedSlots);
    }

    /**
     * Mirrors finishContainerDeposit and also returns true in every case. The sound is quieter and
     * higher, with pitch between 1.15 and 1.35.
     */
    private static boolean finishContainerRestock(ServerPlayer player, Level level, BlockPos pos,
                                                  int restockedTotal, int touchedSlots) {
        if (restockedTotal <= 0) {
            player.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.container_no_restock"), true);
            return true;
        }

        player.displayClientMessage(Component.translatable(
                "message.yetrealm.cosmic_cube.container_restocked", restockedTotal, touchedSlots), true);
        level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.20F,
                1.15F + player.getRandom().nextFloat() * 0.2F);
        return true;
    }

    /**
     * Works on a copy, so the caller's stack is left as it was. Whatever the inventory cannot take
     * stays in the copy and is dropped near the player.
     */
    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        ItemStack remaining = stack.copy();
        player.addItem(remaining);
        if (!remaining.isEmpty()) {
            player.drop(remaining, false);
        }
    }

    /**
     * Returns an empty map unless the unique-curio check passes. The modifier id is built from
     * linkId; for example, ns:path gives ns:path_pickup_range_bonus.
     */
    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation linkId, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();

        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }

        modifiers.put(ModAttributes.PICKUP_RANGE_BONUS,
                new AttributeModifier(
                        ResourceLocation.fromNamespaceAndPath(linkId.getNamespace(), linkId.getPath() + "_pickup_range_bonus"),
                        PICKUP_RANGE_BONUS,
                        AttributeModifier.Operation.ADD_VALUE
                ));

        return modifiers;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Whether it can be equipped is decided by UniqueCurioUtil.canEquipUnique for the wearing
        // entity.
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The second line shows the current mode by appending its id to
        // "screen.yetrealm.cosmic_cube.auto_mode.", so BOTH yields the key ending in "both".
        tooltipComponents.add(Component.translatable("item.yetrealm.cosmic_cube.tooltip.open").withStyle(ChatFormatting.AQUA));
        tooltipComponents.add(Component.translatable("item.yetrealm.cosmic_cube.tooltip.automation",
                Component.translatable("screen.yetrealm.cosmic_cube.auto_mode." + automationMode(stack).id())));
        if (stack.is(UniqueCurioUtil.UNIQUE_CURIO_TAG)) {
            UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
