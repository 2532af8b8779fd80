/*
 * Keeps every player's personal and shared cosmic cube storage spaces in one world-saved data
 * object, and answers permission, deposit, withdrawal, item-rule and browsing requests against
 * them. Callers get the instance through get, which stores it in the overworld's data storage when
 * the server has an overworld, then pass a space id and usually the acting player. Mutations check
 * that player's role when an actor id is given, change buckets, rules or members, append a capped
 * audit entry and call setDirty so the game later writes everything through save. Items sit in
 * per-item buckets of component-distinct variants with long counts, and a single mutation counter
 * stamps both audit records and variant recency. query turns buckets and rules into snapshots,
 * then filters, sorts and pages them, and can also page the variants of one pinned item.
 */
package net.solvolin.yetrealm.storage.cosmic;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.Config;
import net.solvolin.yetrealm.ServerConfig;
import net.solvolin.yetrealm.Yetrealm;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 主世界服务端持有的共享宇宙魔方数据。
 *
 * <p>所有玩家的个人与共享空间都保存在同一个 SavedData 中。</p>
 */
public class CosmicCubeSavedData extends SavedData {
    /**
     * Name under which the world's data storage keeps this object; load finds existing saves only
     * under this exact name, so changing it makes worlds start with an empty store.
     */
    private static final String DATA_NAME = "yetrealm_cosmic_cube_storage";
    /**
     * Upper clamp for the item page size in query: a request for 500 becomes 120, and 0 or a
     * negative size becomes 1.
     */
    private static final int MAX_PAGE_SIZE = 120;
    /**
     * Clamp for the variant page size, and also the variant page size the short query overload
     * passes.
     */
    private static final int MAX_VARIANT_PAGE_SIZE = 24;
    /**
     * Per-space audit cap; Space.appendAudit drops the oldest records once a space holds more than
     * this many.
     */
    private static final int MAX_AUDIT_RECORDS = 80;

    /**
     * Keyed by space id ("personal:<uuid>" or "shared:<random uuid>"); the linked map keeps load
     * and creation order, which is the order save writes spaces and listAccessibleSpaces scans
     * them before sorting.
     */
    private final Map<String, Space> spaces = new LinkedHashMap<>();
    /**
     * 单一自增事务序列，同时用作审计 ID 与变体的最近更新标记；服务器重启后继续递增。
     */
    private long nextMutationId = 1L;
    /**
     * 用于读取审计记录发生时的服务器游戏时间；不持久化到世界存档。
     */
    @Nullable
    private transient ServerLevel level;

    /**
     * Looks up the overworld so every dimension shares one instance; only when the server has no
     * overworld does it fall back to the level passed in.
     */
    public static CosmicCubeSavedData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) {
            overworld = level;
        }
        // Returns the cached instance, or builds one through load from the stored tag, or through
        // the no-arg constructor when nothing is saved yet.
        CosmicCubeSavedData data = overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(CosmicCubeSavedData::new, CosmicCubeSavedData::load),
                DATA_NAME
        );
        // Set on every call because load builds a fresh object without a level; until get runs,
        // audit records take a game time of 0.
        data.level = overworld;
        return data;
    }

    /**
     * Rebuilds all spaces from the saved tag, skipping any that Space.load rejects, and raises
     * nextMutationId past every id already present in audits or variant stamps, so old or stale
     * counters cannot reuse an id. Example: stored counter 5 but a variant has lastUpdated 9, so
     * the counter resumes at 10.
     */
    public static CosmicCubeSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        CosmicCubeSavedData data = new CosmicCubeSavedData();
        // A missing key reads as 0, and ids start at 1, so the counter is floored at 1.
        data.nextMutationId = Math.max(1L, tag.getLong("next_mutation_id"));
        ListTag spaceList = tag.getList("spaces", Tag.TAG_COMPOUND);
        for (Tag entry : spaceList) {
            if (entry instanceof CompoundTag spaceTag) {
                Space space = Space.load(spaceTag, registries);
                if (space != null) {
                    // If two saved spaces share an id, the later one replaces the earlier.
                    data.spaces.put(space.id(), space);
                    // Saturating so a stored id of Long.MAX_VALUE does not wrap the counter to a
                    // negative number.
                    data.nextMutationId = Math.max(data.nextMutationId, saturatedIncrement(space.highestKnownMutationId()));
                }
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("next_mutation_id", nextMutationId);
        ListTag spaceList = new ListTag();
        for (Space space : spaces.values()) {
            spaceList.add(space.save(registries));
        }
        tag.put("spaces", spaceList);
        return tag;
    }

    /**
     * Deterministic id, so each player maps to exactly one personal space key.
     */
    public static String personalSpaceId(UUID playerId) {
        return "personal:" + playerId;
    }

    /**
     * Returns the player's personal space, creating it on first use; each call refreshes the
     * owner's stored name so renamed players show up correctly, and marks the data dirty even when
     * nothing changed. The space's display name comes from the player name only at creation and is
     * not refreshed later.
     */
    public Space getOrCreatePersonalSpace(UUID playerId, String playerName) {
        String id = personalSpaceId(playerId);
        Space existing = spaces.get(id);
        if (existing != null) {
            existing.setOwnerName(playerName);
            setDirty();
            return existing;
        }

        // The constructor itself registers the owner as a member with the OWNER role; personal
        // spaces are created with shared set to false.
        Space created = new Space(id, playerName + "的个人空间", playerId, playerName, false);
        spaces.put(id, created);
        setDirty();
        return created;
    }

    /**
     * Returns null, creating nothing, when the owner already owns the configured maximum of shared
     * spaces or when the cleaned name comes out blank.
     */
    @Nullable
    public Space createSharedSpace(UUID ownerId, String ownerName, String requestedName) {
        // Only shared spaces owned by this player count toward the limit; personal spaces do not.
        // Example: with a limit of 3 and three owned shared spaces, the check below returns null.
        int ownedSharedSpaces = 0;
        for (Space space : spaces.values()) {
            if (space.shared() && space.ownerId().equals(ownerId)) {
                ownedSharedSpaces++;
            }
        }
        if (ownedSharedSpaces >= Config.COSMIC_CUBE_MAX_SHARED_SPACES_PER_PLAYER.get()) {
            return null;
        }

        String name = sanitizeSharedSpaceName(ownerName, requestedName);
        if (name.isBlank()) {
            return null;
        }

        String id;
        // Draws random ids until one is unused, so an existing space is never overwritten.
        do {
            id = "shared:" + UUID.randomUUID();
        } while (spaces.containsKey(id));

        Space space = new Space(id, name, ownerId, ownerName, true);
        space.members().add(ownerId);
        space.memberNames().put(ownerId, ownerName);
        space.memberRoles().put(ownerId, SpaceRole.OWNER);
        // Recorded as CREATE with no item and count 0, and it consumes a mutation id.
        appendAudit(space, ownerId, ownerName, AuditAction.CREATE, null, 0L);
        spaces.put(id, space);
        setDirty();
        return space;
    }

    /**
     * Falls back to "<owner>的共享空间" when no name is given, strips ISO control characters, trims,
     * cuts to the configured length and trims again. Example with a limit of 8: "  My\nStorage Box
     * " loses the newline, trims to "MyStorage Box" and is cut to "MyStorag". A request made only
     * of control characters is not blank, so it skips the fallback and ends up empty, which
     * createSharedSpace rejects.
     */
    private static String sanitizeSharedSpaceName(String ownerName, String requestedName) {
        String fallback = ownerName + "的共享空间";
        String raw = requestedName == null || requestedName.isBlank() ? fallback : requestedName;
        StringBuilder cleaned = new StringBuilder();
        for (int index = 0; index < raw.length(); index++) {
            char ch = raw.charAt(index);
            if (!Character.isISOControl(ch)) {
                cleaned.append(ch);
            }
        }

        String trimmed = cleaned.toString().trim();
        int maxLength = Config.COSMIC_CUBE_MAX_SHARED_SPACE_NAME_LENGTH.get();
        if (trimmed.length() > maxLength) {
            trimmed = trimmed.substring(0, maxLength).trim();
        }
        return trimmed;
    }

    /**
     * Unknown space ids give false here and in the other permission checks below.
     */
    public boolean canAccess(String spaceId, UUID playerId) {
        Space space = spaces.get(spaceId);
        return space != null && space.canAccess(playerId);
    }

    /**
     * Checks only the stored owner id, not the role table, so a MANAGER role does not count as
     * owner.
     */
    public boolean isOwner(String spaceId, UUID playerId) {
        Space space = spaces.get(spaceId);
        return space != null && space.ownerId().equals(playerId);
    }

    /**
     * Delegates to the space's effective role; players who are neither owner nor member resolve to
     * READ_ONLY, which allows nothing.
     */
    public boolean canDeposit(String spaceId, UUID playerId) {
        Space space = spaces.get(spaceId);
        return space != null && space.canDeposit(playerId);
    }

    public boolean canWithdraw(String spaceId, UUID playerId) {
        Space space = spaces.get(spaceId);
        return space != null && space.canWithdraw(playerId);
    }

    public boolean canManage(String spaceId, UUID playerId) {
        Space space = spaces.get(spaceId);
        return space != null && space.canManage(playerId);
    }

    /**
     * Advances the item's rule DEFAULT → AUTO → BLOCK → VOID → DEFAULT, audits it and returns the
     * new mode. An unknown space or a non-managing actor gets DEFAULT with no change, the same
     * value a real cycle back to DEFAULT returns.
     */
    public ItemRuleMode cycleItemRule(String spaceId, UUID actorId, String actorName, ResourceLocation itemId) {
        Space space = spaces.get(spaceId);
        if (space != null && space.canManage(actorId)) {
            ItemRuleMode next = space.cycleItemRule(itemId);
            // The audit count field carries the new mode's ordinal, e.g. 3 for VOID.
            appendAudit(space, actorId, actorName, AuditAction.RULE, itemId, next.ordinal());
            setDirty();
            return next;
        }
        return ItemRuleMode.DEFAULT;
    }

    /**
     * Items with no stored rule, and unknown spaces, report DEFAULT.
     */
    public ItemRuleMode itemRuleMode(String spaceId, ResourceLocation itemId) {
        Space space = spaces.get(spaceId);
        return space == null ? ItemRuleMode.DEFAULT : space.itemRule(itemId);
    }

    /**
     * True when the item's rule is AUTO or VOID, or when a bucket for the item already exists;
     * empty stacks and unknown spaces give false.
     */
    public boolean acceptsMatchingDeposit(String spaceId, ItemStack stack) {
        Space space = spaces.get(spaceId);
        if (space == null || stack.isEmpty()) {
            return false;
        }
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        ItemRuleMode rule = space.itemRule(itemId);
        return rule == ItemRuleMode.AUTO || rule == ItemRuleMode.VOID || space.buckets().containsKey(itemId);
    }

    /**
     * Anything except a BLOCK rule is accepted, including VOID items, which deposit then destroys
     * instead of storing.
     */
    public boolean acceptsManualDeposit(String spaceId, ItemStack stack) {
        Space space = spaces.get(spaceId);
        if (space == null || stack.isEmpty()) {
            return false;
        }
        return space.itemRule(BuiltInRegistries.ITEM.getKey(stack.getItem())) != ItemRuleMode.BLOCK;
    }

    /**
     * 按物品规则决定自动吸收时的处理方式。
     *
     * <p>默认模式只吸收已有桶的物品；AUTO 总是存入；BLOCK 跳过；VOID 直接销毁。</p>
     */
    public IntakeDecision intakeDecision(String spaceId, ItemStack stack) {
        Space space = spaces.get(spaceId);
        if (space == null || stack.isEmpty()) {
            return IntakeDecision.SKIP;
        }

        // The registry key of the item picks both the rule and the bucket.
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return switch (space.itemRule(itemId)) {
            case DEFAULT -> space.buckets().containsKey(itemId) ? IntakeDecision.STORE : IntakeDecision.SKIP;
            case AUTO -> IntakeDecision.STORE;
            case BLOCK -> IntakeDecision.SKIP;
            case VOID -> IntakeDecision.VOID;
        };
    }

    /**
     * Only managers of a shared space can invite. Inviting an id that is already present
     * overwrites its stored name and resets its role to MEMBER, and still returns true; the audit
     * records the actor's name but not the invited player.
     */
    public boolean inviteMember(String spaceId, UUID actorId, UUID targetId, String targetName) {
        Space space = spaces.get(spaceId);
        if (space == null || !space.shared() || !space.canManage(actorId)) {
            return false;
        }
        space.members().add(targetId);
        space.memberNames().put(targetId, targetName);
        space.memberRoles().put(targetId, SpaceRole.MEMBER);
        appendAudit(space, actorId, space.memberNames().getOrDefault(actorId, ""), AuditAction.INVITE, null, 0L);
        setDirty();
        return true;
    }

    /**
     * Managers can remove anyone but the owner; returns false, with no audit, when the target was
     * not in the member set, though any stored name or role for that id is dropped anyway.
     */
    public boolean removeMember(String spaceId, UUID actorId, UUID targetId) {
        Space space = spaces.get(spaceId);
        if (space == null || !space.shared() || !space.canManage(actorId) || space.ownerId().equals(targetId)) {
            return false;
        }
        // Read before the removal so that a player removing themselves still has a name in the
        // audit record.
        String actorName = space.memberNames().getOrDefault(actorId, "");
        boolean removed = space.members().remove(targetId);
        space.memberNames().remove(targetId);
        space.memberRoles().remove(targetId);
        if (removed) {
            appendAudit(space, actorId, actorName, AuditAction.REMOVE, null, 0L);
            setDirty();
        }
        return removed;
    }

    /**
     * Without an actor, no permission check runs and the audit entry falls back to the space owner
     * as actor.
     */
    public int deposit(String spaceId, ItemStack source) {
        return deposit(spaceId, source, null, "");
    }

    /**
     * Returns how many items were counted as stored or voided; the source stack is only read here,
     * never shrunk. Unknown spaces, empty stacks, actors without deposit rights and BLOCK rules
     * all give 0.
     */
    public int deposit(String spaceId, ItemStack source, @Nullable UUID actorId, String actorName) {
        Space space = spaces.get(spaceId);
        if (space == null || source.isEmpty()) {
            return 0;
        }
        if (actorId != null && !space.canDeposit(actorId)) {
            return 0;
        }

        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(source.getItem());
        ItemRuleMode rule = space.itemRule(itemId);
        if (rule == ItemRuleMode.BLOCK) {
            return 0;
        }
        // VOID reports the whole stack as accepted and creates no bucket; only an audit entry
        // remains.
        if (rule == ItemRuleMode.VOID) {
            int voided = source.getCount();
            appendAudit(space, actorId, actorName, AuditAction.VOID, itemId, voided);
            setDirty();
            return voided;
        }

        // The bucket is created before knowing whether anything fits; if the variant limit rejects
        // the stack it stays empty, and both query and save skip empty buckets.
        ItemBucket bucket = space.buckets().computeIfAbsent(itemId, ItemBucket::new);
        // Reserved up front so the variant's lastUpdated stamp and the DEPOSIT audit share one id,
        // e.g. both 42; the id is used up even when nothing is inserted.
        long mutationId = reserveMutationId();
        int inserted = bucket.deposit(source, mutationId);
        if (inserted > 0) {
            appendAudit(space, mutationId, actorId, actorName, AuditAction.DEPOSIT, itemId, inserted);
            setDirty();
        }
        return inserted;
    }

    public ItemStack withdraw(String spaceId, ResourceLocation itemId, @Nullable String variantId, int maxCount) {
        return withdraw(spaceId, itemId, variantId, maxCount, null, "");
    }

    /**
     * Takes at most one natural stack: the smallest of the stored count, maxCount and the item's
     * max stack size. A null, blank or unknown variantId falls back to the bucket's first variant.
     * Example: 100 stored ender pearls, maxCount 64, max stack 16 gives a stack of 16.
     */
    public ItemStack withdraw(
            String spaceId,
            ResourceLocation itemId,
            @Nullable String variantId,
            int maxCount,
            @Nullable UUID actorId,
            String actorName
    ) {
        Space space = spaces.get(spaceId);
        if (space == null || maxCount <= 0) {
            return ItemStack.EMPTY;
        }
        // A null actor skips the permission check, as with deposit.
        if (actorId != null && !space.canWithdraw(actorId)) {
            return ItemStack.EMPTY;
        }

        ItemBucket bucket = space.buckets().get(itemId);
        if (bucket == null) {
            return ItemStack.EMPTY;
        }

        ItemStack withdrawn = bucket.withdraw(variantId, maxCount);
        if (!withdrawn.isEmpty()) {
            // Dropping the emptied bucket matters beyond tidiness: under a DEFAULT rule,
            // intakeDecision and acceptsMatchingDeposit treat an existing bucket as permission to
            // keep collecting that item.
            if (bucket.variants().isEmpty()) {
                space.buckets().remove(itemId);
            }
            // Withdrawals take a fresh audit id but do not touch variant stamps, so RECENT
            // ordering reflects only deposits.
            appendAudit(space, actorId, actorName, AuditAction.WITHDRAW, itemId, withdrawn.getCount());
            setDirty();
        }
        return withdrawn;
    }

    public ItemStack withdrawMatching(String spaceId, ResourceLocation itemId, ItemStack sample, int maxCount) {
        return withdrawMatching(spaceId, itemId, sample, maxCount, null, "");
    }

    /**
     * Like withdraw, but only a variant whose item and components equal the sample's is taken;
     * there is no fallback to another variant, and the sample's own count plays no part.
     */
    public ItemStack withdrawMatching(
            String spaceId,
            ResourceLocation itemId,
            ItemStack sample,
            int maxCount,
            @Nullable UUID actorId,
            String actorName
    ) {
        Space space = spaces.get(spaceId);
        if (space == null || sample.isEmpty() || maxCount <= 0) {
            return ItemStack.EMPTY;
        }
        if (actorId != null && !space.canWithdraw(actorId)) {
            return ItemStack.EMPTY;
        }

        ItemBucket bucket = space.buckets().get(itemId);
        if (bucket == null) {
            return ItemStack.EMPTY;
        }

        ItemStack withdrawn = bucket.withdrawMatching(sample, maxCount);
        if (!withdrawn.isEmpty()) {
            if (bucket.variants().isEmpty()) {
                space.buckets().remove(itemId);
            }
            appendAudit(space, actorId, actorName, AuditAction.WITHDRAW, itemId, withdrawn.getCount());
            setDirty();
        }
        return withdrawn;
    }

    /**
     * Overload for actions that have no pre-reserved id; each call takes the next mutation id.
     */
    private void appendAudit(
            Space space,
            @Nullable UUID actorId,
            String actorName,
            AuditAction action,
            @Nullable ResourceLocation itemId,
            long count
    ) {
        appendAudit(space, reserveMutationId(), actorId, actorName, action, itemId, count);
    }

    /**
     * Stamps the record with the overworld game time and the wall-clock time in milliseconds.
     */
    private void appendAudit(
            Space space,
            long mutationId,
            @Nullable UUID actorId,
            String actorName,
            AuditAction action,
            @Nullable ResourceLocation itemId,
            long count
    ) {
        space.appendAudit(mutationId, currentGameTime(), System.currentTimeMillis(), actorId, actorName, action, itemId, count);
    }

    /**
     * Returns the current counter and advances it; once it reaches Long.MAX_VALUE every later id
     * repeats that value.
     */
    private long reserveMutationId() {
        long mutationId = nextMutationId;
        nextMutationId = saturatedIncrement(nextMutationId);
        return mutationId;
    }

    /**
     * Zero when get has not yet attached a level.
     */
    private long currentGameTime() {
        return level == null ? 0L : level.getGameTime();
    }

    /**
     * Convenience form: the sort mode's default direction, "all" for both categories, DEFAULT
     * variant ordering, variant page 0 and the largest variant page size.
     */
    public QueryResult query(
            String spaceId,
            UUID viewerId,
            String filter,
            SortMode sortMode,
            int page,
            int pageSize,
            @Nullable ResourceLocation pinnedItemId
    ) {
        return query(spaceId, viewerId, filter, sortMode, SortDirection.defaultFor(sortMode), "all", "all", page, pageSize, pinnedItemId, VariantSortMode.DEFAULT, 0, MAX_VARIANT_PAGE_SIZE);
    }

    /**
     * Builds one page of item entries for a viewer with access, or QueryResult.empty otherwise.
     * Steps: snapshot stored buckets and rule-only items that match the filter, narrow by main and
     * sub category (falling back to "all" when a requested category has vanished), sort, clamp the
     * page, then optionally page the pinned item's variants. Every returned setting is the cleaned
     * value actually used, so the client can sync to it.
     */
    public QueryResult query(
            String spaceId,
            UUID viewerId,
            String filter,
            SortMode sortMode,
            SortDirection sortDirection,
            String mainCategory,
            String subCategory,
            int page,
            int pageSize,
            @Nullable ResourceLocation pinnedItemId,
            VariantSortMode variantSortMode,
            int variantPage,
            int variantPageSize
    ) {
        Space space = spaces.get(spaceId);
        if (space == null || !space.canAccess(viewerId)) {
            return QueryResult.empty(spaceId);
        }

        // Lowercased once so matchesFilter can compare against lowercased fields; a null filter
        // matches everything.
        String normalizedFilter = filter == null ? "" : filter.trim().toLowerCase(Locale.ROOT);
        int safePageSize = Math.max(1, Math.min(MAX_PAGE_SIZE, pageSize));
        SortMode safeSortMode = sortMode == null ? SortMode.NAME : sortMode;
        // Only NAME, COUNT and RECENT keep the requested direction; the other modes are forced to
        // their default.
        SortDirection safeSortDirection = SortDirection.safeFor(safeSortMode, sortDirection);
        VariantSortMode safeVariantSortMode = variantSortMode == null ? VariantSortMode.DEFAULT : variantSortMode;

        List<EntrySnapshot> searchMatches = new ArrayList<>();
        // ItemBucket.snapshot always reports the default rule, so the space's real rule is
        // attached here.
        for (ItemBucket bucket : space.buckets().values()) {
            if (bucket.variants().isEmpty()) {
                continue;
            }
            EntrySnapshot snapshot = bucket.snapshot();
            snapshot = snapshot.withRuleMode(space.itemRule(snapshot.itemId()).id());
            if (matchesFilter(snapshot, normalizedFilter)) {
                searchMatches.add(snapshot);
            }
        }

        // Items with a non-default rule but no stored bucket are listed with zero counts so their
        // rules remain visible in the listing.
        for (Map.Entry<ResourceLocation, ItemRuleMode> ruleEntry : space.itemRules().entrySet()) {
            ResourceLocation itemId = ruleEntry.getKey();
            ItemRuleMode mode = ruleEntry.getValue();
            if (mode == ItemRuleMode.DEFAULT || space.buckets().containsKey(itemId)) {
                continue;
            }
            EntrySnapshot snapshot = ruleOnlySnapshot(itemId, mode);
            // ruleOnlySnapshot gives null when the id resolves to an empty stack, which hides that
            // rule from the listing.
            if (snapshot != null && matchesFilter(snapshot, normalizedFilter)) {
                searchMatches.add(snapshot);
            }
        }

        String safeMainCategory = normalizeCategory(mainCategory);
        String safeSubCategory = normalizeCategory(subCategory);
        // Main categories are counted over all search matches, before any category narrowing.
        List<CategorySnapshot> mainCategories = buildMainCategories(safeSortMode, searchMatches);
        List<EntrySnapshot> mainFiltered = filterByMainCategory(safeSortMode, searchMatches, safeMainCategory);
        // If the requested main category has no entries under the current search, the query falls
        // back to "all" and filters again rather than showing an empty page.
        if (!mainCategoryExists(safeSortMode, mainCategories, safeMainCategory)) {
            safeMainCategory = "all";
            mainFiltered = filterByMainCategory(safeSortMode, searchMatches, safeMainCategory);
        }

        // Sub categories are counted within the chosen main category, so their counts match what
        // the player can reach.
        List<CategorySnapshot> subCategories = buildSubCategories(safeSortMode, mainFiltered);
        List<EntrySnapshot> entries = filterBySubCategory(safeSortMode, mainFiltered, safeSubCategory);
        if (!categoryExists(subCategories, safeSubCategory)) {
            safeSubCategory = "all";
            entries = filterBySubCategory(safeSortMode, mainFiltered, safeSubCategory);
        }

        // Sorting happens after all filtering; the filter helpers return fresh lists, so this
        // in-place sort never touches their inputs.
        entries.sort(comparatorFor(safeSortMode, safeSortDirection));

        int totalItems = entries.size();
        // At least one page even when empty. Example: 250 entries at page size 120 give ceil(2.08)
        // = 3 pages; a request for page 7 is clamped to 2, giving entries 240 to 249.
        int totalPages = Math.max(1, (int) Math.ceil(totalItems / (double) safePageSize));
        int safePage = Math.max(0, Math.min(page, totalPages - 1));
        int from = Math.min(safePage * safePageSize, totalItems);
        int to = Math.min(from + safePageSize, totalItems);
        // Copied so the result does not hold a view into the working list.
        List<EntrySnapshot> pageEntries = List.copyOf(entries.subList(from, to));

        List<VariantSnapshot> variants = List.of();
        int totalVariants = 0;
        int totalVariantPages = 1;
        int safeVariantPage = 0;
        // Variants are listed only for a pinned item that has a bucket; pinning a rule-only item
        // yields no variants, with totals 0 and 1 page.
        if (pinnedItemId != null) {
            ItemBucket pinnedBucket = space.buckets().get(pinnedItemId);
            if (pinnedBucket != null) {
                // Same paging rule as items, with sizes clamped to 1..24.
                int safeVariantPageSize = Math.max(1, Math.min(MAX_VARIANT_PAGE_SIZE, variantPageSize));
                List<VariantSnapshot> allVariants = pinnedBucket.variantSnapshots(safeVariantSortMode);
                totalVariants = allVariants.size();
                totalVariantPages = Math.max(1, (int) Math.ceil(totalVariants / (double) safeVariantPageSize));
                safeVariantPage = Math.max(0, Math.min(variantPage, totalVariantPages - 1));
                int variantFrom = Math.min(safeVariantPage * safeVariantPageSize, totalVariants);
                int variantTo = Math.min(variantFrom + safeVariantPageSize, totalVariants);
                variants = List.copyOf(allVariants.subList(variantFrom, variantTo));
            }
        }

        return new QueryResult(
                spaceId,
                safeSortMode,
                safeSortDirection,
                safeMainCategory,
                safeSubCategory,
                safePage,
                totalPages,
                totalItems,
                mainCategories,
                subCategories,
                pageEntries,
                safeVariantSortMode,
                safeVariantPage,
                totalVariantPages,
                totalVariants,
                variants
        );
    }

    /**
     * Snapshots every space the player can open; personal spaces come first because false sorts
     * before true, then names in case-insensitive order.
     */
    public List<SpaceSnapshot> listAccessibleSpaces(UUID playerId) {
        List<SpaceSnapshot> result = new ArrayList<>();
        for (Space space : spaces.values()) {
            if (space.canAccess(playerId)) {
                result.add(space.snapshot(playerId));
            }
        }
        result.sort(Comparator
                .comparing(SpaceSnapshot::shared)
                .thenComparing(SpaceSnapshot::name, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    /**
     * Returns the live Space; changes made through its collection getters do not mark this data
     * dirty.
     */
    @Nullable
    public Space getSpace(String spaceId) {
        return spaces.get(spaceId);
    }

    /**
     * Live view of the stored spaces, in map order.
     */
    public Collection<Space> spaces() {
        return spaces.values();
    }

    /**
     * Builds a zero-count entry for an item that only has a rule, using a fresh one-item stack for
     * its name, classification and tag checks.
     */
    @Nullable
    private static EntrySnapshot ruleOnlySnapshot(ResourceLocation itemId, ItemRuleMode mode) {
        ItemStack sample = new ItemStack(BuiltInRegistries.ITEM.get(itemId));
        if (sample.isEmpty()) {
            return null;
        }
        String displayName = sample.getHoverName().getString();
        CosmicCubeCategoryIndex.Classification classification = CosmicCubeCategoryIndex.classify(sample, itemId);
        return new EntrySnapshot(
                itemId,
                sample,
                0L,
                0,
                0L,
                classification.modId(),
                displayName,
                classification.creativeCategory(),
                classification.subCategory(),
                mode.id()
        );
    }

    private static boolean matchesFilter(EntrySnapshot snapshot, String filter) {
        if (filter.isBlank()) {
            return true;
        }
        if (filter.startsWith("@")) {
            String modFilter = filter.substring(1).trim();
            return modFilter.isBlank() || snapshot.modId().toLowerCase(Locale.ROOT).contains(modFilter);
        }
        if (filter.startsWith("#")) {
            String tagFilter = filter.substring(1).trim();
            if (tagFilter.isBlank()) {
                return true;
            }
            ResourceLocation tagId = ResourceLocation.tryParse(tagFilter.contains(":") ? tagFilter : "minecraft:" + tagFilter);
            return tagId != null && snapshot.sample().is(TagKey.create(Registries.ITEM, tagId));
        }
        return snapshot.itemId().toString().toLowerCase(Locale.ROOT).contains(filter)
                || snapshot.displayName().toLowerCase(Locale.ROOT).contains(filter)
                || snapshot.modId().toLowerCase(Locale.ROOT).contains(filter)
                || snapshot.creativeCategory().toLowerCase(Locale.ROOT).contains(filter)
                || snapshot.subCategory().toLowerCase(Locale.ROOT).contains(filter);
    }

    /**
     * Every mode ends on display name then item id, so equal names still order the same way each
     * time. CREATIVE and MOD ignore direction; COUNT and RECENT reverse only their numeric key, so
     * ties stay in ascending name order; NAME descending reverses both name and id.
     */
    private static Comparator<EntrySnapshot> comparatorFor(SortMode sortMode, SortDirection sortDirection) {
        Comparator<EntrySnapshot> byName = Comparator
                .comparing(EntrySnapshot::displayName, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(snapshot -> snapshot.itemId().toString());
        return switch (sortMode) {
            case CREATIVE -> Comparator.comparing(EntrySnapshot::creativeCategory, String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(byName);
            case NAME -> sortDirection == SortDirection.DESCENDING ? byName.reversed() : byName;
            case MOD -> Comparator.comparing(EntrySnapshot::modId, String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(byName);
            case COUNT -> (sortDirection == SortDirection.DESCENDING
                    ? Comparator.comparingLong(EntrySnapshot::totalCount).reversed()
                    : Comparator.comparingLong(EntrySnapshot::totalCount))
                    .thenComparing(byName);
            case RECENT -> (sortDirection == SortDirection.DESCENDING
                    ? Comparator.comparingLong(EntrySnapshot::lastUpdated).reversed()
                    : Comparator.comparingLong(EntrySnapshot::lastUpdated))
                    .thenComparing(byName);
        };
    }

    /**
     * Null or blank means "all"; other ids are trimmed and lowercased before comparing with
     * category ids.
     */
    private static String normalizeCategory(String category) {
        if (category == null || category.isBlank()) {
            return "all";
        }
        return category.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * For both category modes, entries are kept when their mod id equals the main category; other
     * modes, or "all", keep everything. A new list is returned because query sorts it in place.
     */
    private static List<EntrySnapshot> filterByMainCategory(SortMode sortMode, List<EntrySnapshot> entries, String mainCategory) {
        if (!sortMode.usesCategories() || "all".equals(mainCategory)) {
            return new ArrayList<>(entries);
        }
        List<EntrySnapshot> result = new ArrayList<>();
        for (EntrySnapshot entry : entries) {
            if (sortMode == SortMode.CREATIVE && entry.modId().equals(mainCategory)) {
                result.add(entry);
            } else if (sortMode == SortMode.MOD && entry.modId().equals(mainCategory)) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * CREATIVE matches the entry's creative category, MOD its sub category; other modes, or "all",
     * return a copy of everything.
     */
    private static List<EntrySnapshot> filterBySubCategory(SortMode sortMode, List<EntrySnapshot> entries, String subCategory) {
        if (!sortMode.usesCategories() || "all".equals(subCategory)) {
            return new ArrayList<>(entries);
        }
        List<EntrySnapshot> result = new ArrayList<>();
        for (EntrySnapshot entry : entries) {
            if (sortMode == SortMode.CREATIVE && entry.creativeCategory().equals(subCategory)) {
                result.add(entry);
            } else if (sortMode == SortMode.MOD && entry.subCategory().equals(subCategory)) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Starts the count map with "all" holding the total; both category modes then list mod ids as
     * main categories.
     */
    private static List<CategorySnapshot> buildMainCategories(SortMode sortMode, List<EntrySnapshot> entries) {
        if (!sortMode.usesCategories()) {
            return List.of();
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        counts.put("all", entries.size());
        if (sortMode == SortMode.CREATIVE) {
            return buildModCategories(entries, counts);
        }
        return buildModCategories(entries, counts);
    }

    /**
     * Orders mod ids as minecraft, yetrealm, then the rest in case-insensitive order, seeding each
     * with 0 so the linked map fixes that order before counting. Example: mods zeta, minecraft,
     * alpha and yetrealm give all, minecraft, yetrealm, alpha, zeta. "all" and minecraft get
     * translation keys; other mods are shown by their raw id.
     */
    private static List<CategorySnapshot> buildModCategories(List<EntrySnapshot> entries, Map<String, Integer> counts) {
        entries.stream()
                .map(EntrySnapshot::modId)
                .distinct()
                .sorted((left, right) -> {
                    int leftRank = modRank(left);
                    int rightRank = modRank(right);
                    if (leftRank != rightRank) {
                        return Integer.compare(leftRank, rightRank);
                    }
                    return String.CASE_INSENSITIVE_ORDER.compare(left, right);
                })
                .forEach(modId -> counts.put(modId, 0));
        for (EntrySnapshot entry : entries) {
            counts.merge(entry.modId(), 1, Integer::sum);
        }
        return counts.entrySet().stream()
                .filter(counted -> "all".equals(counted.getKey()) || counted.getValue() > 0)
                .map(counted -> "all".equals(counted.getKey())
                        ? CategorySnapshot.translatable(counted.getKey(), CosmicCubeCategoryIndex.subLabelKey("all"), counted.getValue())
                        : "minecraft".equals(counted.getKey())
                        ? CategorySnapshot.translatable(counted.getKey(), "screen.yetrealm.cosmic_cube.category.mod.minecraft", counted.getValue())
                        : CategorySnapshot.literal(counted.getKey(), counted.getKey(), counted.getValue()))
                .toList();
    }

    /**
     * Seeds the map with "all" and the index's fixed order so categories come out in that order; a
     * category absent from the order list is added by merge and lands after the seeded ones.
     * Zero-count categories are dropped, but "all" stays even when empty.
     */
    private static List<CategorySnapshot> buildSubCategories(SortMode sortMode, List<EntrySnapshot> entries) {
        if (!sortMode.usesCategories()) {
            return List.of();
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        List<String> order = sortMode == SortMode.CREATIVE ? CosmicCubeCategoryIndex.CREATIVE_ORDER : CosmicCubeCategoryIndex.SUBCATEGORY_ORDER;
        counts.put("all", entries.size());
        for (String category : order) {
            counts.put(category, 0);
        }
        for (EntrySnapshot entry : entries) {
            counts.merge(sortMode == SortMode.CREATIVE ? entry.creativeCategory() : entry.subCategory(), 1, Integer::sum);
        }
        return counts.entrySet().stream()
                .filter(counted -> "all".equals(counted.getKey()) || counted.getValue() > 0)
                .map(counted -> {
                    // CREATIVE categories take their label from the index, which decides whether
                    // it is a translation key or literal text; MOD sub categories and "all" always
                    // use a translation key.
                    if (sortMode == SortMode.CREATIVE && !"all".equals(counted.getKey())) {
                        CosmicCubeCategoryIndex.LabelInfo label = CosmicCubeCategoryIndex.creativeLabel(counted.getKey());
                        return label.translatable()
                                ? CategorySnapshot.translatable(counted.getKey(), label.label(), counted.getValue())
                                : CategorySnapshot.literal(counted.getKey(), label.label(), counted.getValue());
                    }
                    return CategorySnapshot.translatable(counted.getKey(), CosmicCubeCategoryIndex.subLabelKey(counted.getKey()), counted.getValue());
                })
                .toList();
    }

    /**
     * Modes without categories pass, so query never resets the main category for them.
     */
    private static boolean mainCategoryExists(SortMode sortMode, List<CategorySnapshot> categories, String category) {
        return !sortMode.usesCategories() || categoryExists(categories, category);
    }

    /**
     * "all" counts as present even when the list is empty.
     */
    private static boolean categoryExists(List<CategorySnapshot> categories, String category) {
        if ("all".equals(category)) {
            return true;
        }
        for (CategorySnapshot snapshot : categories) {
            if (snapshot.id().equals(category)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rank used only to put vanilla first and this mod second among mod categories.
     */
    private static int modRank(String modId) {
        if ("minecraft".equals(modId)) {
            return 0;
        }
        if ("yetrealm".equals(modId)) {
            return 1;
        }
        return 2;
    }

    /**
     * Item list orderings; CREATIVE and MOD also drive the two-level category filters.
     */
    public enum SortMode {
        CREATIVE,
        NAME,
        MOD,
        COUNT,
        RECENT;

        public boolean usesCategories() {
            return this == CREATIVE || this == MOD;
        }

        public boolean supportsDirection() {
            return this == NAME || this == COUNT || this == RECENT;
        }

        public SortDirection defaultDirection() {
            return switch (this) {
                case CREATIVE, NAME, MOD -> SortDirection.ASCENDING;
                case COUNT, RECENT -> SortDirection.DESCENDING;
            };
        }

        /**
         * Matches the enum name ignoring case; null or unknown ids fall back to NAME.
         */
        public static SortMode byId(String id) {
            if (id == null) {
                return NAME;
            }
            for (SortMode mode : values()) {
                if (mode.name().equalsIgnoreCase(id)) {
                    return mode;
                }
            }
            return NAME;
        }
    }

    public enum SortDirection {
        ASCENDING,
        DESCENDING;

        public SortDirection opposite() {
            return this == ASCENDING ? DESCENDING : ASCENDING;
        }

        public static SortDirection defaultFor(SortMode sortMode) {
            return sortMode == null ? SortMode.NAME.defaultDirection() : sortMode.defaultDirection();
        }

        /**
         * Modes that do not support direction get their default, and null picks the mode's
         * default. Examples: MOD with DESCENDING gives ASCENDING; COUNT with null gives
         * DESCENDING.
         */
        public static SortDirection safeFor(SortMode sortMode, SortDirection direction) {
            if (sortMode == null || !sortMode.supportsDirection()) {
                return defaultFor(sortMode);
            }
            return direction == null ? sortMode.defaultDirection() : direction;
        }

        /**
         * Unknown or null ids give ASCENDING, not the sort mode's default; query later corrects it
         * through safeFor.
         */
        public static SortDirection byId(String id) {
            if (id == null) {
                return ASCENDING;
            }
            for (SortDirection direction : values()) {
                if (direction.name().equalsIgnoreCase(id)) {
                    return direction;
                }
            }
            return ASCENDING;
        }
    }

    public enum VariantSortMode {
        DEFAULT,
        COUNT,
        RECENT,
        ENCHANTMENT,
        DURABILITY_HIGH,
        DURABILITY_LOW,
        NAME;

        /**
         * Matches the enum name ignoring case; null or unknown ids give DEFAULT.
         */
        public static VariantSortMode byId(String id) {
            if (id == null) {
                return DEFAULT;
            }
            for (VariantSortMode mode : values()) {
                if (mode.name().equalsIgnoreCase(id)) {
                    return mode;
                }
            }
            return DEFAULT;
        }
    }

    /**
     * Page indices are zero-based and page totals are at least 1; the sort and category fields
     * hold the values actually applied, not the ones requested.
     */
    public record QueryResult(
            String spaceId,
            SortMode sortMode,
            SortDirection sortDirection,
            String mainCategory,
            String subCategory,
            int page,
            int totalPages,
            int totalItems,
            List<CategorySnapshot> mainCategories,
            List<CategorySnapshot> subCategories,
            List<EntrySnapshot> entries,
            VariantSortMode variantSortMode,
            int variantPage,
            int variantTotalPages,
            int variantTotalItems,
            List<VariantSnapshot> variants
    ) {
        /**
         * Used for unknown spaces and viewers without access: NAME ascending, one empty page, no
         * categories and no variants.
         */
        public static QueryResult empty(String spaceId) {
            return new QueryResult(spaceId, SortMode.NAME, SortMode.NAME.defaultDirection(), "all", "all", 0, 1, 0, List.of(), List.of(), List.of(), VariantSortMode.DEFAULT, 0, 1, 0, List.of());
        }
    }

    /**
     * label holds a translation key when translatable is true, and display text otherwise.
     */
    public record CategorySnapshot(String id, String label, boolean translatable, int count) {
        public static CategorySnapshot translatable(String id, String translationKey, int count) {
            return new CategorySnapshot(id, translationKey, true, count);
        }

        public static CategorySnapshot literal(String id, String label, int count) {
            return new CategorySnapshot(id, label, false, count);
        }
    }

    /**
     * Flags per role are manage, deposit and withdraw; OWNER and MANAGER carry the same flags, and
     * ownership itself comes from Space.ownerId. The id strings are written into saves, so
     * renaming one makes stored roles load as MEMBER.
     */
    public enum SpaceRole {
        OWNER("owner", true, true, true),
        MANAGER("manager", true, true, true),
        MEMBER("member", false, true, true),
        DEPOSIT_ONLY("deposit_only", false, true, false),
        READ_ONLY("read_only", false, false, false);

        private final String id;
        private final boolean manage;
        private final boolean deposit;
        private final boolean withdraw;

        SpaceRole(String id, boolean manage, boolean deposit, boolean withdraw) {
            this.id = id;
            this.manage = manage;
            this.deposit = deposit;
            this.withdraw = withdraw;
        }

        public String id() {
            return id;
        }

        public boolean canManage() {
            return manage;
        }

        public boolean canDeposit() {
            return deposit;
        }

        public boolean canWithdraw() {
            return withdraw;
        }

        /**
         * Compares ids ignoring case; null, blank or unknown ids give MEMBER.
         */
        public static SpaceRole byId(String id) {
            if (id == null || id.isBlank()) {
                return MEMBER;
            }
            for (SpaceRole role : values()) {
                if (role.id.equalsIgnoreCase(id)) {
                    return role;
                }
            }
            return MEMBER;
        }
    }

    /**
     * Written to saves by enum name and read back with valueOf, so renaming or removing a constant
     * makes older records fail to load and be dropped.
     */
    public enum AuditAction {
        CREATE,
        INVITE,
        REMOVE,
        DEPOSIT,
        WITHDRAW,
        RULE,
        VOID
    }

    /**
     * Declaration order defines the cycle in next() and the ordinal written into RULE audit
     * counts, so reordering changes both. The id strings are persisted in saved rules.
     */
    public enum ItemRuleMode {
        DEFAULT("default"),
        AUTO("auto"),
        BLOCK("block"),
        /**
         * 吸收后立即销毁该物品，不创建物品桶。
         */
        VOID("void");

        private final String id;

        ItemRuleMode(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /**
         * Wraps from the last mode back to the first, so VOID cycles back to DEFAULT.
         */
        private ItemRuleMode next() {
            ItemRuleMode[] modes = values();
            return modes[(ordinal() + 1) % modes.length];
        }

        /**
         * Accepts either the id or the enum name, ignoring case; unknown values give DEFAULT,
         * which Space.load then discards.
         */
        public static ItemRuleMode byId(String id) {
            if (id == null || id.isBlank()) {
                return DEFAULT;
            }
            for (ItemRuleMode mode : values()) {
                if (mode.id.equalsIgnoreCase(id) || mode.name().equalsIgnoreCase(id)) {
                    return mode;
                }
            }
            return DEFAULT;
        }
    }

    /**
     * Outcome of intakeDecision for automatically absorbed stacks.
     */
    public enum IntakeDecision {
        SKIP,
        STORE,
        VOID
    }

    /**
     * itemId is the item key as a string, or "" for actions with no item; count has been floored
     * at 0.
     */
    public record AuditRecord(
            long mutationId,
            long gameTime,
            long realTime,
            UUID actorId,
            String actorName,
            AuditAction action,
            String itemId,
            long count
    ) {
    }

    /**
     * Per-viewer summary: viewerRole is the viewer's effective role id, and latestAuditAction is
     * the lowercase name of the newest audit action, or "" when the log is empty.
     */
    public record SpaceSnapshot(
            String id,
            String name,
            UUID ownerId,
            String ownerName,
            boolean shared,
            int memberCount,
            String viewerRole,
            int auditCount,
            String latestAuditAction
    ) {
    }

    /**
     * totalCount is a saturating sum over variants; rule-only entries have zero counts and no
     * variants; ruleMode holds the rule's id string.
     */
    public record EntrySnapshot(
            ResourceLocation itemId,
            ItemStack sample,
            long totalCount,
            int variantCount,
            long lastUpdated,
            String modId,
            String displayName,
            String creativeCategory,
            String subCategory,
            String ruleMode
    ) {
        /**
         * Blank or null rule ids are stored as the default rule id.
         */
        private EntrySnapshot withRuleMode(String ruleMode) {
            return new EntrySnapshot(
                    itemId,
                    sample,
                    totalCount,
                    variantCount,
                    lastUpdated,
                    modId,
                    displayName,
                    creativeCategory,
                    subCategory,
                    ruleMode == null || ruleMode.isBlank() ? ItemRuleMode.DEFAULT.id() : ruleMode
            );
        }
    }

    /**
     * sample is a single-item copy; lastUpdated is the mutation id of the variant's last deposit.
     */
    public record VariantSnapshot(String variantId, ItemStack sample, long count, long lastUpdated) {
    }

    /**
     * Rebuilds one audit record; any exception, such as an action name valueOf does not know,
     * makes it return null so the record is dropped instead of failing the whole space.
     */
    @Nullable
    private static AuditRecord loadAudit(CompoundTag tag) {
        try {
            UUID actorId = tag.hasUUID("actor_id") ? tag.getUUID("actor_id") : new UUID(0L, 0L);
            long loadedGameTime = tag.getLong("game_time");
            long loadedRealTime = tag.getLong("real_time");
            if (!tag.contains("real_time")) {
                // 旧存档没有真实时间字段，仅把已有时间值按时间戳读取。
                loadedRealTime = loadedGameTime;
                loadedGameTime = 0L;
            }
            return new AuditRecord(
                    tag.getLong("mutation_id"),
                    loadedGameTime,
                    loadedRealTime,
                    actorId,
                    tag.getString("actor_name"),
                    AuditAction.valueOf(tag.getString("action")),
                    tag.getString("item_id"),
                    Math.max(0L, tag.getLong("count"))
            );
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Writes every field, real_time included, so a record saved here never takes the older-format
     * path in loadAudit.
     */
    private static CompoundTag saveAudit(AuditRecord record) {
        CompoundTag tag = new CompoundTag();
        tag.putLong("mutation_id", record.mutationId());
        tag.putLong("game_time", record.gameTime());
        tag.putLong("real_time", record.realTime());
        // actorId is non-null here because Space.appendAudit falls back to the owner id.
        tag.putUUID("actor_id", record.actorId());
        tag.putString("actor_name", record.actorName());
        tag.putString("action", record.action().name());
        tag.putString("item_id", record.itemId());
        tag.putLong("count", record.count());
        return tag;
    }

    /**
     * One storage space: identity, member list with names and roles, a capped audit log, item
     * rules and buckets. The constructor, load and setOwnerName keep the owner in members with the
     * OWNER role. The collection getters return the live collections, which the outer class
     * mutates directly when creating spaces and inviting or removing members.
     */
    public static final class Space {
        private final String id;
        private String name;
        private final UUID ownerId;
        private String ownerName;
        private final boolean shared;
        /**
         * Membership is tracked here and in memberRoles separately; canAccess and roleOf consult
         * both.
         */
        private final Set<UUID> members = new LinkedHashSet<>();
        private final Map<UUID, String> memberNames = new LinkedHashMap<>();
        private final Map<UUID, SpaceRole> memberRoles = new LinkedHashMap<>();
        private final List<AuditRecord> auditLog = new ArrayList<>();
        private final Map<ResourceLocation, ItemRuleMode> itemRules = new LinkedHashMap<>();
        private final Map<ResourceLocation, ItemBucket> buckets = new LinkedHashMap<>();

        private Space(String id, String name, UUID ownerId, String ownerName, boolean shared) {
            this.id = id;
            this.name = name;
            this.ownerId = ownerId;
            this.ownerName = ownerName;
            this.shared = shared;
            this.members.add(ownerId);
            this.memberNames.put(ownerId, ownerName);
            this.memberRoles.put(ownerId, SpaceRole.OWNER);
        }

        /**
         * Rebuilds a space from its tag; any exception drops the whole space with a warning rather
         * than loading it partially. The member list written by save replaces the constructor's
         * entries, with the owner re-added if missing and forced to OWNER. Buckets without
         * variants, audits that fail to read, and rules that are DEFAULT or have unparseable item
         * ids are skipped.
         */
        @Nullable
        private static Space load(CompoundTag tag, HolderLookup.Provider registries) {
            try {
                String id = tag.getString("id");
                UUID ownerId = tag.getUUID("owner_id");
                Space space = new Space(id, tag.getString("name"), ownerId, tag.getString("owner_name"), tag.getBoolean("shared"));
                // Cleared so the saved member list, not the constructor's defaults, decides
                // membership and roles.
                space.members.clear();
                space.memberNames.clear();
                space.memberRoles.clear();
                ListTag memberList = tag.getList("members", Tag.TAG_COMPOUND);
                for (Tag memberEntry : memberList) {
                    if (memberEntry instanceof CompoundTag memberTag) {
                        UUID memberId = memberTag.getUUID("id");
                        space.members.add(memberId);
                        space.memberNames.put(memberId, memberTag.getString("name"));
                        space.memberRoles.put(memberId, SpaceRole.byId(memberTag.getString("role")));
                    }
                }
                // An owner missing from the saved list is restored using the saved owner name.
                if (!space.members.contains(ownerId)) {
                    space.members.add(ownerId);
                    space.memberNames.put(ownerId, space.ownerName);
                }
                space.memberRoles.put(ownerId, SpaceRole.OWNER);

                ListTag bucketList = tag.getList("buckets", Tag.TAG_COMPOUND);
                for (Tag bucketEntry : bucketList) {
                    if (bucketEntry instanceof CompoundTag bucketTag) {
                        ItemBucket bucket = ItemBucket.load(bucketTag, registries);
                        if (bucket != null && !bucket.variants().isEmpty()) {
                            space.buckets.put(bucket.itemId(), bucket);
                        }
                    }
                }

                ListTag auditList = tag.getList("audit", Tag.TAG_COMPOUND);
                for (Tag auditEntry : auditList) {
                    if (auditEntry instanceof CompoundTag auditTag) {
                        AuditRecord record = loadAudit(auditTag);
                        if (record != null) {
                            space.auditLog.add(record);
                        }
                    }
                }

                ListTag ruleList = tag.getList("item_rules", Tag.TAG_COMPOUND);
                for (Tag ruleEntry : ruleList) {
                    if (ruleEntry instanceof CompoundTag ruleTag) {
                        ResourceLocation itemId = ResourceLocation.tryParse(ruleTag.getString("item_id"));
                        ItemRuleMode mode = ItemRuleMode.byId(ruleTag.getString("mode"));
                        if (itemId != null && mode != ItemRuleMode.DEFAULT) {
                            space.itemRules.put(itemId, mode);
                        }
                    }
                }
                return space;
            } catch (Exception exception) {
                Yetrealm.LOGGER.warn("无法读取宇宙魔方空间数据，已跳过一个损坏空间。", exception);
                return null;
            }
        }

        /**
         * Writes identity, members with their effective roles, the audit log, non-default rules
         * and non-empty buckets, in that order; Space.load reads the same keys.
         */
        private CompoundTag save(HolderLookup.Provider registries) {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", id);
            tag.putString("name", name);
            tag.putUUID("owner_id", ownerId);
            tag.putString("owner_name", ownerName);
            tag.putBoolean("shared", shared);

            ListTag memberList = new ListTag();
            for (UUID memberId : members) {
                CompoundTag memberTag = new CompoundTag();
                memberTag.putUUID("id", memberId);
                memberTag.putString("name", memberNames.getOrDefault(memberId, ""));
                // roleOf gives OWNER for the owner and MEMBER for a member with no stored role, so
                // every member is saved with a role id.
                memberTag.putString("role", roleOf(memberId).id());
                memberList.add(memberTag);
            }
            tag.put("members", memberList);

            ListTag auditList = new ListTag();
            for (AuditRecord record : auditLog) {
                auditList.add(saveAudit(record));
            }
            tag.put("audit", auditList);

            ListTag ruleList = new ListTag();
            for (Map.Entry<ResourceLocation, ItemRuleMode> entry : itemRules.entrySet()) {
                if (entry.getValue() == ItemRuleMode.DEFAULT) {
                    continue;
                }
                CompoundTag ruleTag = new CompoundTag();
                ruleTag.putString("item_id", entry.getKey().toString());
                ruleTag.putString("mode", entry.getValue().id());
                ruleList.add(ruleTag);
            }
            tag.put("item_rules", ruleList);

            ListTag bucketList = new ListTag();
            for (ItemBucket bucket : buckets.values()) {
                if (!bucket.variants().isEmpty()) {
                    bucketList.add(bucket.save(registries));
                }
            }
            tag.put("buckets", bucketList);
            return tag;
        }

        public String id() {
            return id;
        }

        public String name() {
            return name;
        }

        public UUID ownerId() {
            return ownerId;
        }

        public String ownerName() {
            return ownerName;
        }

        public boolean shared() {
            return shared;
        }

        public Set<UUID> members() {
            return members;
        }

        public Map<UUID, String> memberNames() {
            return memberNames;
        }

        public Map<UUID, SpaceRole> memberRoles() {
            return memberRoles;
        }

        public List<AuditRecord> auditLog() {
            return auditLog;
        }

        public Map<ResourceLocation, ItemBucket> buckets() {
            return buckets;
        }

        public Map<ResourceLocation, ItemRuleMode> itemRules() {
            return itemRules;
        }

        private ItemRuleMode itemRule(ResourceLocation itemId) {
            return itemRules.getOrDefault(itemId, ItemRuleMode.DEFAULT);
        }

        /**
         * Removing the entry when the cycle reaches DEFAULT keeps default rules out of the map,
         * where query would otherwise skip them and save would leave them out.
         */
        private ItemRuleMode cycleItemRule(ResourceLocation itemId) {
            ItemRuleMode next = itemRule(itemId).next();
            if (next == ItemRuleMode.DEFAULT) {
                itemRules.remove(itemId);
            } else {
                itemRules.put(itemId, next);
            }
            return next;
        }

        /**
         * Owner, any id with a stored role, or any id in the member set can open the space, so a
         * READ_ONLY role still grants viewing.
         */
        private boolean canAccess(UUID playerId) {
            return ownerId.equals(playerId) || memberRoles.containsKey(playerId) || members.contains(playerId);
        }

        private boolean canManage(UUID playerId) {
            return roleOf(playerId).canManage();
        }

        private boolean canDeposit(UUID playerId) {
            return roleOf(playerId).canDeposit();
        }

        private boolean canWithdraw(UUID playerId) {
            return roleOf(playerId).canWithdraw();
        }

        /**
         * Resolution order: owner id, then a stored role, then MEMBER for members with no role,
         * and READ_ONLY, whose flags are all false, for everyone else.
         */
        private SpaceRole roleOf(UUID playerId) {
            if (ownerId.equals(playerId)) {
                return SpaceRole.OWNER;
            }
            SpaceRole role = memberRoles.get(playerId);
            if (role != null) {
                return role;
            }
            return members.contains(playerId) ? SpaceRole.MEMBER : SpaceRole.READ_ONLY;
        }

        /**
         * Updates the owner's name and re-asserts the owner's member name and OWNER role; the
         * space's own name stays as it is.
         */
        private void setOwnerName(String ownerName) {
            this.ownerName = ownerName;
            memberNames.put(ownerId, ownerName);
            memberRoles.put(ownerId, SpaceRole.OWNER);
        }

        /**
         * Fills gaps before storing: a null actor becomes the owner, a blank name is looked up in
         * memberNames, a null item becomes "" and negative counts become 0. Then the oldest
         * records are removed until at most 80 remain, so adding to a full log of 80 drops index
         * 0.
         */
        private void appendAudit(
                long mutationId,
                long gameTime,
                long realTime,
                @Nullable UUID actorId,
                String actorName,
                AuditAction action,
                @Nullable ResourceLocation itemId,
                long count
        ) {
            UUID safeActorId = actorId == null ? ownerId : actorId;
            String safeActorName = actorName == null || actorName.isBlank()
                    ? memberNames.getOrDefault(safeActorId, "")
                    : actorName;
            auditLog.add(new AuditRecord(mutationId, gameTime, realTime, safeActorId, safeActorName, action, itemId == null ? "" : itemId.toString(), Math.max(0L, count)));
            while (auditLog.size() > MAX_AUDIT_RECORDS) {
                auditLog.remove(0);
            }
        }

        /**
         * Highest id seen in audit records and variant stamps; load uses it to resume the mutation
         * counter.
         */
        private long highestKnownMutationId() {
            long highest = 0L;
            for (AuditRecord record : auditLog) {
                highest = Math.max(highest, record.mutationId());
            }
            for (ItemBucket bucket : buckets.values()) {
                highest = Math.max(highest, bucket.highestKnownMutationId());
            }
            return highest;
        }

        private SpaceSnapshot snapshot(UUID viewerId) {
            // Records are appended in order, so the last one is the newest.
            AuditRecord latest = auditLog.isEmpty() ? null : auditLog.get(auditLog.size() - 1);
            return new SpaceSnapshot(id, name, ownerId, ownerName, shared, members.size(), roleOf(viewerId).id(), auditLog.size(), latest == null ? "" : latest.action().name().toLowerCase(Locale.ROOT));
        }
    }

    /**
     * All stored copies of one item id, split into variants whose components differ; list order is
     * creation order, and withdraw falls back to the first entry.
     */
    public static final class ItemBucket {
        private final ResourceLocation itemId;
        private final List<VariantEntry> variants = new ArrayList<>();

        private ItemBucket(ResourceLocation itemId) {
            this.itemId = itemId;
        }

        /**
         * Reads the item id and its variants; an unparseable id throws, so the bucket is skipped
         * with a warning. Variants that fail to load or have a count of 0 are left out, and
         * Space.load then drops a bucket that ends up empty.
         */
        @Nullable
        private static ItemBucket load(CompoundTag tag, HolderLookup.Provider registries) {
            try {
                ResourceLocation itemId = ResourceLocation.parse(tag.getString("item_id"));
                ItemBucket bucket = new ItemBucket(itemId);
                ListTag variantList = tag.getList("variants", Tag.TAG_COMPOUND);
                for (Tag variantEntry : variantList) {
                    if (variantEntry instanceof CompoundTag variantTag) {
                        VariantEntry variant = VariantEntry.load(variantTag, registries);
                        if (variant != null && variant.count() > 0L) {
                            bucket.variants.add(variant);
                        }
                    }
                }
                return bucket;
            } catch (Exception exception) {
                Yetrealm.LOGGER.warn("无法读取宇宙魔方物品桶数据，已跳过。", exception);
                return null;
            }
        }

        private CompoundTag save(HolderLookup.Provider registries) {
            CompoundTag tag = new CompoundTag();
            tag.putString("item_id", itemId.toString());
            ListTag variantList = new ListTag();
            for (VariantEntry variant : variants) {
                variantList.add(variant.save(registries));
            }
            tag.put("variants", variantList);
            return tag;
        }

        public ResourceLocation itemId() {
            return itemId;
        }

        public List<VariantEntry> variants() {
            return variants;
        }

        /**
         * Adds the stack's count to the variant with the same item and components; otherwise opens
         * a new variant with a random id, unless a positive variant limit is already reached, in
         * which case it returns 0. A limit of 0 or less means no cap.
         */
        private int deposit(ItemStack source, long mutationId) {
            for (VariantEntry variant : variants) {
                if (ItemStack.isSameItemSameComponents(variant.sample(), source)) {
                    return variant.add(source.getCount(), mutationId);
                }
            }

            int variantLimit = ServerConfig.COSMIC_CUBE_MAX_VARIANTS_PER_ITEM.get();
            if (variantLimit > 0 && variants.size() >= variantLimit) {
                return 0;
            }

            ItemStack sample = source.copyWithCount(1);
            // Created at count 0 so that add both counts the items and stamps lastUpdated.
            VariantEntry created = new VariantEntry(UUID.randomUUID().toString(), sample, 0L, mutationId);
            variants.add(created);
            return created.add(source.getCount(), mutationId);
        }

        /**
         * Picks the variant with the requested id, or the first variant when the id is missing or
         * unknown; returns EMPTY only when the bucket has no variants or the amount works out to
         * 0.
         */
        private ItemStack withdraw(@Nullable String variantId, int maxCount) {
            Optional<VariantEntry> selected = Optional.empty();
            if (variantId != null && !variantId.isBlank()) {
                selected = variants.stream()
                        .filter(candidate -> candidate.variantId().equals(variantId))
                        .findFirst();
            }
            if (selected.isEmpty() && !variants.isEmpty()) {
                selected = Optional.of(variants.get(0));
            }
            if (selected.isEmpty()) {
                return ItemStack.EMPTY;
            }

            VariantEntry variant = selected.get();
            // Floored at 1 so an item reporting a max stack size of 0 still comes out one at a
            // time.
            int naturalLimit = Math.max(1, variant.sample().getMaxStackSize());
            int amount = (int) Math.min(variant.count(), Math.min(maxCount, naturalLimit));
            if (amount <= 0) {
                return ItemStack.EMPTY;
            }

            variant.setCount(variant.count() - amount);
            ItemStack result = variant.sample().copyWithCount(amount);
            // An emptied variant is removed so that bucket emptiness tells the caller to drop the
            // whole bucket.
            if (variant.count() <= 0L) {
                variants.remove(variant);
            }
            return result;
        }

        /**
         * isSameItemSameComponents ignores stack size, so only the sample's item and components
         * select the variant.
         */
        private ItemStack withdrawMatching(ItemStack sample, int maxCount) {
            Optional<VariantEntry> selected = variants.stream()
                    .filter(candidate -> ItemStack.isSameItemSameComponents(candidate.sample(), sample))
                    .findFirst();
            if (selected.isEmpty()) {
                return ItemStack.EMPTY;
            }

            VariantEntry variant = selected.get();
            int naturalLimit = Math.max(1, variant.sample().getMaxStackSize());
            int amount = (int) Math.min(variant.count(), Math.min(maxCount, naturalLimit));
            if (amount <= 0) {
                return ItemStack.EMPTY;
            }

            variant.setCount(variant.count() - amount);
            ItemStack result = variant.sample().copyWithCount(amount);
            if (variant.count() <= 0L) {
                variants.remove(variant);
            }
            return result;
        }

        private long highestKnownMutationId() {
            long highest = 0L;
            for (VariantEntry variant : variants) {
                highest = Math.max(highest, variant.lastUpdated());
            }
            return highest;
        }

        /**
         * Sums counts with saturation, keeps the newest stamp, and uses the first variant as the
         * display sample; with no variants the item id is the display name. The rule field is
         * DEFAULT here and query replaces it with the space's rule.
         */
        private EntrySnapshot snapshot() {
            long totalCount = 0L;
            long lastUpdated = 0L;
            for (VariantEntry variant : variants) {
                totalCount = saturatedAdd(totalCount, variant.count());
                lastUpdated = Math.max(lastUpdated, variant.lastUpdated());
            }
            ItemStack sample = variants.isEmpty() ? ItemStack.EMPTY : variants.get(0).sample().copyWithCount(1);
            String displayName = sample.isEmpty() ? itemId.toString() : sample.getHoverName().getString();
            CosmicCubeCategoryIndex.Classification classification = CosmicCubeCategoryIndex.classify(sample, itemId);
            return new EntrySnapshot(
                    itemId,
                    sample,
                    totalCount,
                    variants.size(),
                    lastUpdated,
                    classification.modId(),
                    displayName,
                    classification.creativeCategory(),
                    classification.subCategory(),
                    ItemRuleMode.DEFAULT.id()
            );
        }

        /**
         * Sorts a copy, so the stored variant order, which withdraw relies on, stays unchanged.
         */
        private List<VariantSnapshot> variantSnapshots(VariantSortMode sortMode) {
            List<VariantEntry> sorted = new ArrayList<>(variants);
            sorted.sort(variantComparator(sortMode));
            List<VariantSnapshot> result = new ArrayList<>();
            for (VariantEntry variant : sorted) {
                result.add(new VariantSnapshot(
                        variant.variantId(),
                        variant.sample().copyWithCount(1),
                        variant.count(),
                        variant.lastUpdated()
                ));
            }
            return result;
        }
    }

    /**
     * One component-distinct form of an item: a one-item sample, a long count, and the mutation id
     * of its last deposit.
     */
    public static final class VariantEntry {
        private final String variantId;
        private final ItemStack sample;
        private long count;
        private long lastUpdated;

        private VariantEntry(String variantId, ItemStack sample, long count, long lastUpdated) {
            this.variantId = variantId;
            // copyWithCount makes a separate single-item copy, so later changes to the caller's
            // stack cannot alter the stored sample.
            this.sample = sample.copyWithCount(1);
            this.count = count;
            this.lastUpdated = lastUpdated;
        }

        /**
         * Returns null when the stack tag cannot be parsed into a non-empty stack. Negative counts
         * are floored at 0, and ItemBucket.load then drops them; a missing variant id reads as an
         * empty string.
         */
        @Nullable
        private static VariantEntry load(CompoundTag tag, HolderLookup.Provider registries) {
            ItemStack sample = ItemStack.parseOptional(registries, tag.getCompound("stack"));
            if (sample.isEmpty()) {
                return null;
            }
            sample.setCount(1);
            return new VariantEntry(tag.getString("variant_id"), sample, Math.max(0L, tag.getLong("count")), tag.getLong("last_updated"));
        }

        private CompoundTag save(HolderLookup.Provider registries) {
            CompoundTag tag = new CompoundTag();
            tag.putString("variant_id", variantId);
            // Only a compound result is written; a variant saved without a stack key loads back as
            // null and is dropped.
            Tag stackTag = sample.saveOptional(registries);
            if (stackTag instanceof CompoundTag compoundTag) {
                tag.put("stack", compoundTag);
            }
            tag.putLong("count", count);
            tag.putLong("last_updated", lastUpdated);
            return tag;
        }

        public String variantId() {
            return variantId;
        }

        public ItemStack sample() {
            return sample;
        }

        public long count() {
            return count;
        }

        public long lastUpdated() {
            return lastUpdated;
        }

        /**
         * Floors at 0 so withdraw arithmetic cannot leave a negative count.
         */
        private void setCount(long count) {
            this.count = Math.max(0L, count);
        }

        /**
         * Adds up to the room left below Long.MAX_VALUE and stamps the mutation id when anything
         * fits. Example: at MAX_VALUE - 5, adding 64 inserts 5. The cast is exact because the
         * result is never larger than amount.
         */
        private int add(int amount, long mutationId) {
            if (amount <= 0 || count == Long.MAX_VALUE) {
                return 0;
            }

            long room = Long.MAX_VALUE - count;
            int inserted = (int) Math.min(room, amount);
            count += inserted;
            lastUpdated = mutationId;
            return inserted;
        }
    }

    /**
     * Used for mutation ids so the counter stops at Long.MAX_VALUE instead of wrapping negative.
     */
    private static long saturatedIncrement(long value) {
        return value == Long.MAX_VALUE ? Long.MAX_VALUE : value + 1L;
    }

    /**
     * For the non-negative counts summed in snapshots, any overflow wraps negative and is caught,
     * e.g. MAX_VALUE + 1 returns MAX_VALUE.
     */
    private static long saturatedAdd(long left, long right) {
        long result = left + right;
        if (result < 0L || result < left) {
            return Long.MAX_VALUE;
        }
        return result;
    }

    /**
     * DEFAULT puts the oldest deposit stamp first with variant id as tiebreak; COUNT puts the
     * largest count first; RECENT the newest stamp; ENCHANTMENT the highest summed levels. Both
     * durability modes put damageable items before others, then order by remaining durability,
     * high or low. Other ties fall back to case-insensitive display name, then variant id.
     */
    private static Comparator<VariantEntry> variantComparator(VariantSortMode sortMode) {
        Comparator<VariantEntry> byName = Comparator
                .comparing((VariantEntry variant) -> variant.sample().getHoverName().getString(), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(VariantEntry::variantId);
        return switch (sortMode) {
            case DEFAULT -> Comparator.comparingLong(VariantEntry::lastUpdated).thenComparing(VariantEntry::variantId);
            case COUNT -> Comparator.comparingLong(VariantEntry::count).reversed().thenComparing(byName);
            case RECENT -> Comparator.comparingLong(VariantEntry::lastUpdated).reversed().thenComparing(byName);
            case ENCHANTMENT -> Comparator.comparingInt((VariantEntry variant) -> enchantmentPower(variant.sample())).reversed().thenComparing(byName);
            case DURABILITY_HIGH -> Comparator.comparingInt((VariantEntry variant) -> variant.sample().isDamageableItem() ? 0 : 1)
                    .thenComparing(Comparator.comparingInt((VariantEntry variant) -> durabilityRemaining(variant.sample())).reversed())
                    .thenComparing(byName);
            case DURABILITY_LOW -> Comparator.comparingInt((VariantEntry variant) -> variant.sample().isDamageableItem() ? 0 : 1)
                    .thenComparingInt(variant -> durabilityRemaining(variant.sample()))
                    .thenComparing(byName);
            case NAME -> byName;
        };
    }

    /**
     * Adds applied and stored enchantment levels, so enchanted books rank too. Example: Sharpness
     * V plus Unbreaking III gives 8.
     */
    private static int enchantmentPower(ItemStack stack) {
        return enchantmentPower(stack.get(DataComponents.ENCHANTMENTS))
                + enchantmentPower(stack.get(DataComponents.STORED_ENCHANTMENTS));
    }

    private static int enchantmentPower(@Nullable ItemEnchantments enchantments) {
        if (enchantments == null || enchantments.isEmpty()) {
            return 0;
        }
        int total = 0;
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
            total += entry.getIntValue();
        }
        return total;
    }

    /**
     * -1 for undamageable items; since durability orders already group those after damageable
     * ones, the value only ties them together. Example: max damage 250 with damage 40 leaves 210.
     */
    private static int durabilityRemaining(ItemStack stack) {
        if (!stack.isDamageableItem()) {
            return -1;
        }
        return Math.max(0, stack.getMaxDamage() - stack.getDamageValue());
    }
}
