/*
 * Runs the container menu for a cube storage screen whose only real slots are the player's 27
 * main-inventory slots and 9 hotbar slots, while the stored items live in CosmicCubeSavedData and
 * reach the client as pages. Most server actions first call ensureAccessibleSpace, then check a
 * permission on the saved data, change it, and finish with syncTo. syncTo reruns the query with
 * this menu's view state, copies back the values the query returns and sends a
 * PacketSyncCosmicCubePage. On the client, applyClientSync copies that packet into the mirror
 * fields the screen reads. blockedInventorySlot records where the cube came from and locks that
 * slot.
 */
package net.solvolin.yetrealm.gui;

import java.util.List;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.item.custom.CosmicCubeItem;
import net.solvolin.yetrealm.network.packet.cosmic.PacketSyncCosmicCubePage;
import net.solvolin.yetrealm.storage.cosmic.CosmicCubeSavedData;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public class CosmicCubeMenu extends AbstractContainerMenu {
	/**
	 * Default page size. updateView clamps any requested size into 1..COLLAPSED_PAGE_SIZE, so 120
	 * is the largest page the query is asked for.
	 */
	public static final int PAGE_SIZE = 72;
	public static final int COLLAPSED_PAGE_SIZE = 120;
	/**
	 * Fixed variant page size, passed to every query by syncTo.
	 */
	public static final int VARIANT_PAGE_SIZE = 5;
	/**
	 * Pixel origin of the inventory grid. Hotbar slots reuse the same x origin at PLAYER_HOTBAR_Y.
	 */
	public static final int PLAYER_INVENTORY_X = 114;
	public static final int PLAYER_INVENTORY_Y = 184;
	public static final int PLAYER_HOTBAR_Y = 242;

	private static final int PLAYER_HOTBAR_SLOT_COUNT = 9;
	/**
	 * Rate-limit settings for tryAcceptClientRequest: at most 12 accepted requests per 20-tick
	 * window.
	 */
	private static final int CLIENT_REQUEST_WINDOW_TICKS = 20;
	private static final int MAX_CLIENT_REQUESTS_PER_WINDOW = 12;

	/**
	 * Where the cube was opened from, as read by currentCubeStack and isPlacedBlockMenu. A
	 * non-negative value is also the inventory index that LockedCubePlayerSlot locks and that the
	 * deposit paths skip.
	 */
	private final int blockedInventorySlot;
	/**
	 * Never null after construction. matchesInstanceId compares it with the cube stack so that a
	 * different cube in the same slot is not treated as this menu's cube.
	 */
	private final String cubeInstanceId;
	/**
	 * Long.MIN_VALUE means no window has started yet, so the first request always opens a new
	 * window.
	 */
	private long clientRequestWindowStart = Long.MIN_VALUE;
	private int clientRequestsInWindow;

	/**
	 * Can be replaced by ensureAccessibleSpace with the player's personal space when access to the
	 * current one is lost.
	 */
	private String activeSpaceId;
	private String filter = "";
	private CosmicCubeSavedData.SortMode sortMode = CosmicCubeSavedData.SortMode.CREATIVE;
	private CosmicCubeSavedData.SortDirection sortDirection = CosmicCubeSavedData.SortMode.CREATIVE.defaultDirection();
	private String mainCategory = "all";
	private String subCategory = "all";
	private int page;
	/**
	 * Server-side only. applyClientSync never sets it, and syncTo sends it to the query without
	 * copying it back.
	 */
	private int pageSize = PAGE_SIZE;
	@Nullable
	private ResourceLocation pinnedItemId;
	private CosmicCubeSavedData.VariantSortMode variantSortMode = CosmicCubeSavedData.VariantSortMode.DEFAULT;
	private int variantPage;
	private boolean canToggleAutoAbsorb;
	private String currentCubeAutomationMode = "off";
	private boolean currentCubeAutoAbsorb;
	private boolean currentCubeAutoRestock;

	/**
	 * Client mirror of the last sync packet. On the server these lists and totals keep their
	 * defaults, because syncTo does not set them.
	 */
	private List<ClientSpace> clientSpaces = List.of();
	private List<ClientCategory> mainCategories = List.of();
	private List<ClientCategory> subCategories = List.of();
	private List<ClientEntry> clientEntries = List.of();
	private List<ClientVariant> clientVariants = List.of();
	private int totalPages = 1;
	private int totalItems;
	private int variantTotalPages = 1;
	private int variantTotalItems;

	/**
	 * Client-side constructor. The reads must follow the opener's write order: space id (up to 128
	 * chars), blocked slot int, then instance id (up to 64 chars).
	 */
	public CosmicCubeMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
		this(containerId, playerInventory, extraData.readUtf(128), extraData.readInt(),
				extraData.readUtf(64));
	}

	public CosmicCubeMenu(int containerId, Inventory playerInventory, String activeSpaceId, int blockedInventorySlot) {
		// Leaves the instance id empty, which is the value matchesInstanceId receives for such
		// menus.
		this(containerId, playerInventory, activeSpaceId, blockedInventorySlot, "");
	}

	public CosmicCubeMenu(
			int containerId,
			Inventory playerInventory,
			String activeSpaceId,
			int blockedInventorySlot,
			String cubeInstanceId
	) {
		super(ModMenuTypes.COSMIC_CUBE_MENU.get(), containerId);
		this.activeSpaceId = activeSpaceId;
		this.blockedInventorySlot = blockedInventorySlot;
		this.cubeInstanceId = cubeInstanceId == null ? "" : cubeInstanceId;

		// Adds menu slots 0..26 over inventory indices 9..35 in 18-pixel steps. For example, row
		// 1, col 2 maps to container slot 2 + 9 + 9 = 20 at x = 114 + 36 = 150 and y = 184 + 18 =
		// 202.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				this.addSlot(new LockedCubePlayerSlot(playerInventory, col + row * 9 + 9, PLAYER_INVENTORY_X + col * 18, PLAYER_INVENTORY_Y + row * 18));
			}
		}

		// Adds the hotbar, so menu slots 27..35 map to inventory indices 0..8 on a single row.
		for (int col = 0; col < 9; col++) {
			this.addSlot(new LockedCubePlayerSlot(playerInventory, col, PLAYER_INVENTORY_X + col * 18, PLAYER_HOTBAR_Y));
		}
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// A shift-click deposits the whole slot into the active space instead of moving it between
		// slots. The client is never a ServerPlayer, so on the client this always returns EMPTY.
		if (!(player instanceof ServerPlayer serverPlayer) || index < 0 || index >= this.slots.size()) {
			return ItemStack.EMPTY;
		}
		Slot slot = this.slots.get(index);
		if (slot == null || !slot.hasItem()) {
			return ItemStack.EMPTY;
		}

		ItemStack original = slot.getItem().copy();
		// Menu slot indices differ from inventory indices, so getContainerSlot converts the index
		// before depositInventorySlot looks up the live stack.
		int deposited = depositInventorySlot(serverPlayer, slot.getContainerSlot());
		return deposited > 0 ? original : ItemStack.EMPTY;
	}

	@Override
	public boolean stillValid(Player player) {
		// The client always keeps the menu open. The server closes it once the cube is gone
		// (unless the menu is block-based) or once the player loses access to the active space.
		if (player.level().isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
			return true;
		}
		return (isPlacedBlockMenu() || hasValidCurrentCube(serverPlayer))
				&& CosmicCubeSavedData.get(serverPlayer.serverLevel()).canAccess(this.activeSpaceId, serverPlayer.getUUID());
	}

	/**
	 * Fixed-window limiter for client packets. If a window starts at tick 100, requests at ticks
	 * 100 through 119 are accepted up to the twelfth, and the thirteenth returns false. At tick
	 * 120, since 120 - 100 >= 20, the counter resets. A game time earlier than the window start
	 * also resets it, and rejected calls still increase the count.
	 */
	public boolean tryAcceptClientRequest(long gameTime) {
		if (this.clientRequestWindowStart == Long.MIN_VALUE
				|| gameTime - this.clientRequestWindowStart >= CLIENT_REQUEST_WINDOW_TICKS
				|| gameTime < this.clientRequestWindowStart) {
			this.clientRequestWindowStart = gameTime;
			this.clientRequestsInWindow = 0;
		}
		this.clientRequestsInWindow++;
		return this.clientRequestsInWindow <= MAX_CLIENT_REQUESTS_PER_WINDOW;
	}

	public String activeSpaceId() {
		return this.activeSpaceId;
	}

	public String filter() {
		return this.filter;
	}

	public CosmicCubeSavedData.SortMode sortMode() {
		return this.sortMode;
	}

	public CosmicCubeSavedData.SortDirection sortDirection() {
		return this.sortDirection;
	}

	public String mainCategory() {
		return this.mainCategory;
	}

	public String subCategory() {
		return this.subCategory;
	}

	public int page() {
		return this.page;
	}

	@Nullable
	public ResourceLocation pinnedItemId() {
		return this.pinnedItemId;
	}

	public int totalPages() {
		return this.totalPages;
	}

	public int totalItems() {
		return this.totalItems;
	}

	public List<ClientSpace> clientSpaces() {
		return this.clientSpaces;
	}

	public List<ClientCategory> mainCategories() {
		return this.mainCategories;
	}

	public List<ClientCategory> subCategories() {
		return this.subCategories;
	}

	public List<ClientEntry> clientEntries() {
		return this.clientEntries;
	}

	public List<ClientVariant> clientVariants() {
		return this.clientVariants;
	}

	public CosmicCubeSavedData.VariantSortMode variantSortMode() {
		return this.variantSortMode;
	}

	public int variantPage() {
		return this.variantPage;
	}

	public int variantTotalPages() {
		return this.variantTotalPages;
	}

	public int variantTotalItems() {
		return this.variantTotalItems;
	}

	public boolean canToggleAutoAbsorb() {
		return this.canToggleAutoAbsorb;
	}

	public boolean currentCubeAutoAbsorb() {
		return this.currentCubeAutoAbsorb;
	}

	public boolean currentCubeAutoRestock() {
		return this.currentCubeAutoRestock;
	}

	public String currentCubeAutomationMode() {
		return this.currentCubeAutomationMode;
	}

	/**
	 * Client-side check based only on synced data. It is true only when the active space appears
	 * in clientSpaces with viewer role "owner" or "manager", so it is false before the first sync
	 * arrives.
	 */
	public boolean canManageActiveSpace() {
		for (ClientSpace space : this.clientSpaces) {
			if (space.id().equals(this.activeSpaceId)) {
				return "owner".equals(space.viewerRole()) || "manager".equals(space.viewerRole());
			}
		}
		return false;
	}

	/**
	 * Copies a server page into this menu on the client. The sort direction goes through safeFor
	 * just as it does on the server, and a blank pinned id becomes null; tryParse can also yield
	 * null for an id it cannot parse.
	 */
	public void applyClientSync(PacketSyncCosmicCubePage payload) {
		this.activeSpaceId = payload.activeSpaceId();
		this.canToggleAutoAbsorb = payload.canToggleAutoAbsorb();
		this.currentCubeAutomationMode = payload.currentCubeAutomationMode();
		this.currentCubeAutoAbsorb = payload.currentCubeAutoAbsorb();
		this.currentCubeAutoRestock = payload.currentCubeAutoRestock();
		this.filter = payload.filter();
		this.sortMode = CosmicCubeSavedData.SortMode.byId(payload.sortMode());
		this.sortDirection = CosmicCubeSavedData.SortDirection.safeFor(
				this.sortMode,
				CosmicCubeSavedData.SortDirection.byId(payload.sortDirection())
		);
		this.mainCategory = payload.mainCategory();
		this.subCategory = payload.subCategory();
		this.page = payload.page();
		this.totalPages = payload.totalPages();
		this.totalItems = payload.totalItems();
		this.pinnedItemId = payload.pinnedItemId().isBlank() ? null : ResourceLocation.tryParse(payload.pinnedItemId());
		this.variantSortMode = CosmicCubeSavedData.VariantSortMode.byId(payload.variantSortMode());
		this.variantPage = payload.variantPage();
		this.variantTotalPages = payload.variantTotalPages();
		this.variantTotalItems = payload.variantTotalItems();

		// Each packet list is rebuilt as unmodifiable lists of the menu's own records, so the
		// screen never holds packet objects.
		this.clientSpaces = payload.spaces()
				.stream()
				.map(space -> new ClientSpace(
						space.spaceId(),
						space.name(),
						space.ownerName(),
						space.shared(),
						space.memberCount(),
						space.viewerRole(),
						space.auditCount(),
						space.latestAuditAction()
				))
				.toList();
		this.mainCategories = payload.mainCategories()
				.stream()
				.map(category -> new ClientCategory(category.id(), category.label(), category.translatable(), category.count()))
				.toList();
		this.subCategories = payload.subCategories()
				.stream()
				.map(category -> new ClientCategory(category.id(), category.label(), category.translatable(), category.count()))
				.toList();
		this.clientEntries = payload.entries()
				.stream()
				.map(entry -> new ClientEntry(
						entry.itemId(),
						entry.sample(),
						entry.totalCount(),
						entry.variantCount(),
						entry.modId(),
						entry.displayName(),
						entry.creativeCategory(),
						entry.subCategory(),
						entry.ruleMode()
				))
				.toList();
		this.clientVariants = payload.variants()
				.stream()
				.map(variant -> new ClientVariant(variant.variantId(), variant.sample(), variant.count(), variant.lastUpdated()))
				.toList();
	}

	/**
	 * Applies a view requested by the client, then syncs. ensureAccessibleSpace runs first so that
	 * an inaccessible requested space is ignored and the previous (or the personal) space stays
	 * active. Blank categories become "all", negative pages become 0, and page size 500 becomes
	 * 120 while 0 becomes 1. syncTo may normalise these values further from the query result.
	 */
	public void updateView(
			ServerPlayer player,
			String requestedSpaceId,
			String filter,
			String sortModeId,
			String sortDirectionId,
			String mainCategory,
			String subCategory,
			int page,
			String pinnedItemId,
			String variantSortModeId,
			int variantPage,
			int pageSize
	) {
		ensureAccessibleSpace(player);
		CosmicCubeSavedData data = CosmicCubeSavedData.get(player.serverLevel());
		if (data.canAccess(requestedSpaceId, player.getUUID())) {
			this.activeSpaceId = requestedSpaceId;
		}
		this.filter = filter == null ? "" : filter;
		this.sortMode = CosmicCubeSavedData.SortMode.byId(sortModeId);
		this.sortDirection = CosmicCubeSavedData.SortDirection.safeFor(
				this.sortMode,
				CosmicCubeSavedData.SortDirection.byId(sortDirectionId)
		);
		this.mainCategory = mainCategory == null || mainCategory.isBlank() ? "all" : mainCategory;
		this.subCategory = subCategory == null || subCategory.isBlank() ? "all" : subCategory;
		this.page = Math.max(0, page);
		this.pageSize = Math.max(1, Math.min(COLLAPSED_PAGE_SIZE, pageSize));
		this.pinnedItemId = pinnedItemId == null || pinnedItemId.isBlank() ? null : ResourceLocation.tryParse(pinnedItemId);
		this.variantSortMode = CosmicCubeSavedData.VariantSortMode.byId(variantSortModeId);
		this.variantPage = Math.max(0, variantPage);
		syncTo(player);
	}

	/**
	 * Takes an inventory index, not a menu index. The permission check comes before slot
	 * validation, so a denied player gets the message even for an invalid slot. The blocked slot,
	 * an out-of-range index and an empty stack each return 0 without a message.
	 */
	public int depositInventorySlot(ServerPlayer player, int inventorySlot) {
		ensureAccessibleSpace(player);
		CosmicCubeSavedData data = CosmicCubeSavedData.get(player.serverLevel());
		if (!data.canDeposit(this.activeSpaceId, player.getUUID())) {
			player.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.no_deposit_permission"), true);
			syncTo(player);
			return 0;
		}
		if (inventorySlot == this.blockedInventorySlot || inventorySlot < 0 || inventorySlot >= player.getInventory().items.size()) {
			return 0;
		}
		ItemStack stack = player.getInventory().items.get(inventorySlot);
		if (stack.isEmpty()) {
			return 0;
		}
		// deposit returns how many items the store accepted, and the live inventory stack is
		// shrunk by that amount. For example, 64 items with 40 accepted leaves 24 in the slot.
		int deposited = data.deposit(this.activeSpaceId, stack, player.getUUID(), player.getGameProfile().getName());
		if (deposited > 0) {
			stack.shrink(deposited);
			player.getInventory().setChanged();
			syncTo(player);
		}
		return deposited;
	}

	/**
	 * Deposits the stack held on the cursor, with the same permission rule as inventory deposits.
	 */
	public int depositCarried(ServerPlayer player) {
		ensureAccessibleSpace(player);
		CosmicCubeSavedData data = CosmicCubeSavedData.get(player.serverLevel());
		if (!data.canDeposit(this.activeSpaceId, player.getUUID())) {
			player.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.no_deposit_permission"), true);
			syncTo(player);
			return 0;
		}
		ItemStack carried = this.getCarried();
		if (carried.isEmpty()) {
			return 0;
		}
		int deposited = data.deposit(this.activeSpaceId, carried, player.getUUID(), player.getGameProfile().getName());
		if (deposited > 0) {
			carried.shrink(deposited);
			// An emptied cursor is replaced with EMPTY. broadcastChanges then sends the new cursor
			// to the client.
			this.setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
			this.broadcastChanges();
			syncTo(player);
		}
		return deposited;
	}

	/**
	 * Bulk deposit that starts at index 9, so the hotbar (0..8) and the cube's own slot are never
	 * emptied. With matchingOnly set, only stacks accepted by acceptsMatchingDeposit move. A
	 * missing space returns 0 without a message.
	 */
	public int depositAll(ServerPlayer player, boolean matchingOnly) {
		ensureAccessibleSpace(player);
		CosmicCubeSavedData data = CosmicCubeSavedData.get(player.serverLevel());
		if (!data.canDeposit(this.activeSpaceId, player.getUUID())) {
			player.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.no_deposit_permission"), true);
			syncTo(player);
			return 0;
		}
		CosmicCubeSavedData.Space space = data.getSpace(this.activeSpaceId);
		if (space == null) {
			return 0;
		}
		int depositedTotal = 0;
		for (int slot = 9; slot < player.getInventory().items.size(); slot++) {
			if (slot == this.blockedInventorySlot) {
				continue;
			}
			ItemStack stack = player.getInventory().items.get(slot);
			if (stack.isEmpty()) {
				continue;
			}
			if (matchingOnly && !data.acceptsMatchingDeposit(this.activeSpaceId, stack)) {
				continue;
			}
			int deposited = data.deposit(this.activeSpaceId, stack, player.getUUID(), player.getGameProfile().getName());
			if (deposited > 0) {
				stack.shrink(deposited);
				depositedTotal += deposited;
			}
		}
		// The inventory is marked changed and synced once after the loop, and only if something
		// moved.
		if (depositedTotal > 0) {
			player.getInventory().setChanged();
			syncTo(player);
		}
		return depositedTotal;
	}

	/**
	 * Cycles the automation mode stored on the cube stack, then immediately runs one absorb and/or
	 * restock pass for the new mode. For a placed-block menu currentCubeStack returns EMPTY, so
	 * this returns false after a resync.
	 */
	public boolean toggleAutoAbsorb(ServerPlayer player) {
		ensureAccessibleSpace(player);
		ItemStack stack = currentCubeStack(player);
		if (!(stack.getItem() instanceof CosmicCubeItem)) {
			syncTo(player);
			return false;
		}
		CosmicCubeItem.AutomationMode mode = CosmicCubeItem.cycleAutomationMode(stack);
		if (mode.absorbs()) {
			CosmicCubeItem.absorbMatchingInventory(player, stack, this.blockedInventorySlot);
		}
		if (mode.restocks()) {
			CosmicCubeItem.restockInventory(player, stack, this.blockedInventorySlot);
		}
		player.getInventory().setChanged();
		this.broadcastChanges();
		syncTo(player);
		return true;
	}

	/**
	 * Needs manage permission. The chat message names the new rule through the translation key
	 * built from next.id().
	 */
	public boolean cycleItemRule(ServerPlayer player, ResourceLocation itemId) {
		ensureAccessibleSpace(player);
		CosmicCubeSavedData data = CosmicCubeSavedData.get(player.serverLevel());
		if (!data.canManage(this.activeSpaceId, player.getUUID())) {
			player.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.no_manage_permission"), true);
			syncTo(player);
			return false;
		}
		CosmicCubeSavedData.ItemRuleMode next = data.cycleItemRule(this.activeSpaceId, player.getUUID(), player.getGameProfile().getName(), itemId);
		player.displayClientMessage(Component.translatable(
				"message.yetrealm.cosmic_cube.rule_changed",
				Component.translatable("screen.yetrealm.cosmic_cube.rule." + next.id())
		), true);
		syncTo(player);
		return true;
	}

	/**
	 * Both withdraw helpers move up to 64 items into the inventory, with or without a variant id.
	 */
	public boolean withdrawDefault(ServerPlayer player, ResourceLocation itemId) {
		return withdraw(player, itemId, null, 64);
	}

	public boolean withdrawVariant(ServerPlayer player, ResourceLocation itemId, String variantId) {
		return withdraw(player, itemId, variantId, 64);
	}

	public boolean pickupDefaultToCursor(ServerPlayer player, ResourceLocation itemId, int requestedCount) {
		return pickupToCursor(player, itemId, null, requestedCount);
	}

	public boolean pickupVariantToCursor(ServerPlayer player, ResourceLocation itemId, String variantId, int requestedCount) {
		return pickupToCursor(player, itemId, variantId, requestedCount);
	}

	public boolean createSharedSpace(ServerPlayer player) {
		return createSharedSpace(player, "");
	}

	/**
	 * A null result from createSharedSpace is reported with the shared-space limit message. On
	 * success the menu switches to the new space with reset paging, categories and pin, and syncTo
	 * validates access.
	 */
	public boolean createSharedSpace(ServerPlayer player, String requestedName) {
		CosmicCubeSavedData data = CosmicCubeSavedData.get(player.serverLevel());
		CosmicCubeSavedData.Space created = data.createSharedSpace(player.getUUID(), player.getGameProfile().getName(), requestedName);
		if (created == null) {
			player.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.shared_space_limit"), true);
			syncTo(player);
			return false;
		}
		this.activeSpaceId = created.id();
		this.page = 0;
		this.variantPage = 0;
		this.mainCategory = "all";
		this.subCategory = "all";
		this.pinnedItemId = null;
		syncTo(player);
		return true;
	}

	/**
	 * The target must be online under the trimmed name. Permission rules are left to inviteMember,
	 * which receives the owner's UUID, and a false result shows no message.
	 */
	public boolean inviteOnlinePlayer(ServerPlayer owner, String targetName) {
		if (targetName == null || targetName.isBlank()) {
			return false;
		}
		ServerPlayer target = owner.getServer().getPlayerList().getPlayerByName(targetName.trim());
		if (target == null) {
			owner.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.player_not_online", targetName.trim()), true);
			return false;
		}
		CosmicCubeSavedData data = CosmicCubeSavedData.get(owner.serverLevel());
		boolean invited = data.inviteMember(this.activeSpaceId, owner.getUUID(), target.getUUID(), target.getGameProfile().getName());
		if (invited) {
			owner.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.invited", target.getGameProfile().getName()), true);
			syncTo(owner);
		}
		return invited;
	}

	/**
	 * Mirrors inviteOnlinePlayer, with removeMember deciding whether the owner may remove the
	 * target.
	 */
	public boolean removeOnlinePlayer(ServerPlayer owner, String targetName) {
		if (targetName == null || targetName.isBlank()) {
			return false;
		}
		ServerPlayer target = owner.getServer().getPlayerList().getPlayerByName(targetName.trim());
		if (target == null) {
			owner.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.player_not_online", targetName.trim()), true);
			return false;
		}
		CosmicCubeSavedData data = CosmicCubeSavedData.get(owner.serverLevel());
		boolean removed = data.removeMember(this.activeSpaceId, owner.getUUID(), target.getUUID());
		if (removed) {
			owner.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.removed", target.getGameProfile().getName()), true);
			syncTo(owner);
		}
		return removed;
	}

	/**
	 * Every server action ends here. It copies the query's returned sort, categories and pages
	 * back into the menu, since they may differ from the requested ones, so later requests start
	 * from what the client was shown. The automation fields come from the current cube, or OFF
	 * when none is found.
	 */
	public void syncTo(ServerPlayer player) {
		ensureAccessibleSpace(player);
		CosmicCubeSavedData data = CosmicCubeSavedData.get(player.serverLevel());
		CosmicCubeSavedData.QueryResult query = data.query(
				this.activeSpaceId,
				player.getUUID(),
				this.filter,
				this.sortMode,
				this.sortDirection,
				this.mainCategory,
				this.subCategory,
				this.page,
				this.pageSize,
				this.pinnedItemId,
				this.variantSortMode,
				this.variantPage,
				VARIANT_PAGE_SIZE
		);
		this.sortMode = query.sortMode();
		this.sortDirection = query.sortDirection();
		this.mainCategory = query.mainCategory();
		this.subCategory = query.subCategory();
		this.page = query.page();
		this.variantSortMode = query.variantSortMode();
		this.variantPage = query.variantPage();
		ItemStack currentCube = currentCubeStack(player);
		this.canToggleAutoAbsorb = currentCube.getItem() instanceof CosmicCubeItem;
		CosmicCubeItem.AutomationMode automationMode = this.canToggleAutoAbsorb
				? CosmicCubeItem.automationMode(currentCube)
				: CosmicCubeItem.AutomationMode.OFF;
		this.currentCubeAutomationMode = automationMode.id();
		this.currentCubeAutoAbsorb = automationMode.absorbs();
		this.currentCubeAutoRestock = automationMode.restocks();
		PacketDistributor.sendToPlayer(player, PacketSyncCosmicCubePage.from(
				this.containerId,
				this.activeSpaceId,
				this.canToggleAutoAbsorb,
				this.currentCubeAutomationMode,
				this.currentCubeAutoAbsorb,
				this.currentCubeAutoRestock,
				data.listAccessibleSpaces(player.getUUID()),
				this.filter,
				this.sortMode.name(),
				this.sortDirection.name(),
				this.pinnedItemId == null ? "" : this.pinnedItemId.toString(),
				query
		));
	}

	/**
	 * The stack given to the player is a copy, so whatever Inventory.add cannot fit stays in
	 * toGive. That leftover (or the whole withdrawal when add reports failure with nothing left
	 * over) is deposited back. The result is false even when part of the stack reached the
	 * inventory.
	 */
	private boolean withdraw(ServerPlayer player, ResourceLocation itemId, @Nullable String variantId, int maxCount) {
		ensureAccessibleSpace(player);
		CosmicCubeSavedData data = CosmicCubeSavedData.get(player.serverLevel());
		if (!data.canWithdraw(this.activeSpaceId, player.getUUID())) {
			player.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.no_withdraw_permission"), true);
			syncTo(player);
			return false;
		}
		ItemStack withdrawn = data.withdraw(this.activeSpaceId, itemId, variantId, maxCount, player.getUUID(), player.getGameProfile().getName());
		if (withdrawn.isEmpty()) {
			syncTo(player);
			return false;
		}
		ItemStack toGive = withdrawn.copy();
		boolean added = player.getInventory().add(toGive);
		if (!added || !toGive.isEmpty()) {
			data.deposit(this.activeSpaceId, toGive.isEmpty() ? withdrawn : toGive, player.getUUID(), player.getGameProfile().getName());
			player.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.inventory_full"), true);
			syncTo(player);
			return false;
		}
		player.getInventory().setChanged();
		syncTo(player);
		return true;
	}

	/**
	 * Sets the cursor toward requestedCount (minimum 1). With an empty cursor, items are withdrawn
	 * onto it. If the cursor holds another item, nothing happens. Otherwise the target is clamped
	 * to the stack size: a larger target withdraws the difference and a smaller one deposits the
	 * surplus. For example, holding 10 with a target of 32 withdraws 22, and a target of 4 returns
	 * 6.
	 */
	private boolean pickupToCursor(ServerPlayer player, ResourceLocation itemId, @Nullable String variantId, int requestedCount) {
		ensureAccessibleSpace(player);
		CosmicCubeSavedData data = CosmicCubeSavedData.get(player.serverLevel());
		int targetCount = Math.max(1, requestedCount);
		ItemStack carried = this.getCarried();
		if (carried.isEmpty()) {
			if (!data.canWithdraw(this.activeSpaceId, player.getUUID())) {
				player.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.no_withdraw_permission"), true);
				syncTo(player);
				return false;
			}
			ItemStack withdrawn = data.withdraw(this.activeSpaceId, itemId, variantId, targetCount, player.getUUID(),
					player.getGameProfile().getName());
			if (withdrawn.isEmpty()) {
				syncTo(player);
				return false;
			}
			this.setCarried(withdrawn);
			this.broadcastChanges();
			syncTo(player);
			return true;
		}

		ResourceLocation carriedId = BuiltInRegistries.ITEM.getKey(carried.getItem());
		if (!carriedId.equals(itemId)) {
			return false;
		}

		// Holding 64 of a 64-stack item and asking for 100 gives a target of 64, which equals the
		// count and returns false.
		int maxStackSize = Math.max(1, carried.getMaxStackSize());
		targetCount = Math.max(1, Math.min(maxStackSize, targetCount));
		if (targetCount == carried.getCount()) {
			return false;
		}
		if (targetCount > carried.getCount()) {
			if (!data.canWithdraw(this.activeSpaceId, player.getUUID())) {
				player.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.no_withdraw_permission"), true);
				syncTo(player);
				return false;
			}
			int delta = targetCount - carried.getCount();
			// Without a variant, withdrawMatching takes items that match the carried stack so that
			// they can merge. The components check below still deposits back any mismatch instead
			// of growing the cursor.
			ItemStack withdrawn = variantId == null || variantId.isBlank()
					? data.withdrawMatching(this.activeSpaceId, itemId, carried, delta, player.getUUID(), player.getGameProfile().getName())
					: data.withdraw(this.activeSpaceId, itemId, variantId, delta, player.getUUID(), player.getGameProfile().getName());
			if (withdrawn.isEmpty()) {
				syncTo(player);
				return false;
			}
			if (!ItemStack.isSameItemSameComponents(carried, withdrawn)) {
				data.deposit(this.activeSpaceId, withdrawn, player.getUUID(), player.getGameProfile().getName());
				syncTo(player);
				return false;
			}
			carried.grow(withdrawn.getCount());
			this.setCarried(carried);
			this.broadcastChanges();
			syncTo(player);
			return true;
		}

		int returning = carried.getCount() - targetCount;
		ItemStack returned = carried.copyWithCount(returning);
		if (!data.canDeposit(this.activeSpaceId, player.getUUID())) {
			player.displayClientMessage(Component.translatable("message.yetrealm.cosmic_cube.no_deposit_permission"), true);
			syncTo(player);
			return false;
		}
		// If the store accepts only part of the surplus, the cursor shrinks only by that part.
		// Returning 6 with 5 accepted leaves the cursor one item above the target.
		int deposited = data.deposit(this.activeSpaceId, returned, player.getUUID(), player.getGameProfile().getName());
		if (deposited <= 0) {
			syncTo(player);
			return false;
		}
		carried.shrink(deposited);
		this.setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
		this.broadcastChanges();
		syncTo(player);
		return true;
	}

	/**
	 * Always creates the personal space first, so the fallback id refers to a space that exists.
	 * When access to the active space is lost, paging, categories and pin are reset, but the
	 * filter and sort stay.
	 */
	private void ensureAccessibleSpace(ServerPlayer player) {
		CosmicCubeSavedData data = CosmicCubeSavedData.get(player.serverLevel());
		String personalId = CosmicCubeSavedData.personalSpaceId(player.getUUID());
		data.getOrCreatePersonalSpace(player.getUUID(), player.getGameProfile().getName());
		if (!data.canAccess(this.activeSpaceId, player.getUUID())) {
			this.activeSpaceId = personalId;
			this.page = 0;
			this.variantPage = 0;
			this.mainCategory = "all";
			this.subCategory = "all";
			this.pinnedItemId = null;
		}
	}

	/**
	 * For a held cube, both the item type and the instance id must match, so swapping in another
	 * cube invalidates the menu.
	 */
	private boolean hasValidCurrentCube(ServerPlayer player) {
		if (isPlacedBlockMenu()) {
			return true;
		}
		ItemStack stack = currentCubeStack(player);
		return stack.is(ModItems.COSMIC_CUBE.get()) && CosmicCubeItem.matchesInstanceId(stack, this.cubeInstanceId);
	}

	// -4 marks a menu opened from a placed cube block rather than a held item
	private boolean isPlacedBlockMenu() {
		return this.blockedInventorySlot == -4;
	}

	// -2 is the offhand, -3 a Curios slot, non-negative values an inventory slot
	private ItemStack currentCubeStack(ServerPlayer player) {
		// Every branch also requires the instance id to match. Curios returns the first equipped
		// cube with a matching id, and any other marker, including -4, yields EMPTY.
		if (this.blockedInventorySlot == -2) {
			ItemStack stack = player.getOffhandItem();
			return CosmicCubeItem.matchesInstanceId(stack, this.cubeInstanceId) ? stack : ItemStack.EMPTY;
		}
		if (this.blockedInventorySlot == -3) {
			return CuriosApi.getCuriosInventory(player)
					.flatMap(handler -> handler.findFirstCurio(stack -> stack.is(ModItems.COSMIC_CUBE.get())
							&& CosmicCubeItem.matchesInstanceId(stack, this.cubeInstanceId)))
					.map(SlotResult::stack)
					.orElse(ItemStack.EMPTY);
		}
		if (this.blockedInventorySlot >= 0 && this.blockedInventorySlot < player.getInventory().items.size()) {
			ItemStack stack = player.getInventory().items.get(this.blockedInventorySlot);
			return CosmicCubeItem.matchesInstanceId(stack, this.cubeInstanceId) ? stack : ItemStack.EMPTY;
		}
		return ItemStack.EMPTY;
	}

	/**
	 * Compares inventory indices. Negative markers can never equal a container slot, so nothing is
	 * locked for offhand, Curios or block menus.
	 */
	public boolean isCurrentCubeSlot(int inventorySlot) {
		return inventorySlot == this.blockedInventorySlot;
	}

	/**
	 * Inventory slot that refuses pickup and placement on the cube's own index, so the open cube
	 * stays where currentCubeStack looks for it.
	 */
	private final class LockedCubePlayerSlot extends Slot {
		private LockedCubePlayerSlot(Inventory inventory, int slot, int x, int y) {
			super(inventory, slot, x, y);
		}

		@Override
		public boolean mayPickup(Player player) {
			return !isCurrentCubeSlot(this.getContainerSlot()) && super.mayPickup(player);
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			return !isCurrentCubeSlot(this.getContainerSlot()) && super.mayPlace(stack);
		}
	}

	/**
	 * Client copy of one accessible space. viewerRole is the string canManageActiveSpace tests.
	 */
	public record ClientSpace(
			String id,
			String name,
			String ownerName,
			boolean shared,
			int memberCount,
			String viewerRole,
			int auditCount,
			String latestAuditAction
	) {
	}

	public record ClientCategory(String id, String label, boolean translatable, int count) {
	}

	/**
	 * One grouped item row of a page. totalCount is a long, so stored totals can exceed int range.
	 */
	public record ClientEntry(
			net.minecraft.resources.ResourceLocation itemId,
			net.minecraft.world.item.ItemStack sample,
			long totalCount,
			int variantCount,
			String modId,
			String displayName,
			String creativeCategory,
			String subCategory,
			String ruleMode
	) {
	}

	/**
	 * One stored variant of the pinned item, paged by VARIANT_PAGE_SIZE.
	 */
	public record ClientVariant(String variantId, net.minecraft.world.item.ItemStack sample, long count, long lastUpdated) {
	}
}
