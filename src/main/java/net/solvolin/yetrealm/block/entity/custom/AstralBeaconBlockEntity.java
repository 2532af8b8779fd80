package net.solvolin.yetrealm.block.entity.custom;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.block.entity.ModBlockEntities;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.util.AstralPortalShapeUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.LockCode;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.Nameable;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BeaconMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class AstralBeaconBlockEntity extends BlockEntity implements MenuProvider, Nameable {
    /**
     * Key under which the converted beacon's full tag is saved, so it can be loaded back into a
     * vanilla beacon on restore.
     */
    private static final String ORIGINAL_BEACON_TAG = "OriginalBeacon";
    private static final String TAG_PRIMARY = "primary_effect";
    private static final String TAG_SECONDARY = "secondary_effect";
    private static final String TAG_LEVELS = "Levels";
    private static final String TAG_CUSTOM_NAME = "CustomName";
    private static final String TAG_REFUND_KEYSTONE = "RefundKeystone";
    private static final String TAG_GUIDE_PARTICLES_UNTIL = "GuideParticlesUntil";

    /**
     * Value reported as the menu's level count; initialize and load always reset levels to this,
     * although activation needs five base layers.
     */
    private static final int VANILLA_MAX_BEACON_LEVELS = 4;
    private static final int REQUIRED_ASTRAL_BEACON_LEVELS = 5;
    /**
     * 20 ticks times 60 gives 1200 ticks, one minute of guide particles after conversion.
     */
    private static final int GUIDE_PARTICLE_DURATION_TICKS = 20 * 60;
    /**
     * 36000 ticks is 30 minutes at 20 ticks per second.
     */
    public static final int EFFECT_DURATION_TICKS = 36000;
    /**
     * Half-width of the search box; applyAstralEffects then drops players farther than 50 blocks
     * in a straight line from the beacon's centre.
     */
    private static final int EFFECT_RANGE = 50;
    private static final Component DEFAULT_NAME = Component.translatable("block.yetrealm.astral_beacon");
    /**
     * ARGB colours with full alpha, handed out by getBeamColors.
     */
    private static final List<Integer> ASTRAL_BEAM_COLORS = List.of(
            0xFFFF4DEB,
            0xFFFF5656,
            0xFFFFB84D,
            0xFFFFFF5C,
            0xFF5CFF8A,
            0xFF47E6FF,
            0xFF5D7CFF,
            0xFFB45CFF
    );

    /**
     * Empty means no beacon data was captured, and restore then leaves the new beacon at its
     * defaults.
     */
    private CompoundTag originalBeaconTag = new CompoundTag();
    private int levels = VANILLA_MAX_BEACON_LEVELS;
    private int primaryEffectId;
    private int secondaryEffectId;
    private boolean refundKeystone;
    /**
     * Absolute game time; guide particles show only while the level's game time is below it.
     */
    private long guideParticlesUntil;
    @Nullable
    private Component name;
    private LockCode lockKey = LockCode.NO_LOCK;
    /**
     * Three synced slots for BeaconMenu: 0 is levels, 1 and 2 are effect ids encoded by
     * BeaconMenu.encodeEffect. Any other id reads as 0, and a write to it returns early without
     * calling setChanged.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int id) {
            return switch (id) {
                case 0 -> levels;
                case 1 -> primaryEffectId;
                case 2 -> secondaryEffectId;
                default -> 0;
            };
        }

        @Override
        public void set(int id, int value) {
            switch (id) {
                case 0 -> levels = value;
                case 1 -> {
                    // The selection sound plays only on the server, and before the new primary is
                    // stored.
                    if (level instanceof ServerLevel serverLevel) {
                        BeaconBlockEntity.playSound(serverLevel, worldPosition, SoundEvents.BEACON_POWER_SELECT);
                    }
                    primaryEffectId = value;
                }
                case 2 -> secondaryEffectId = value;
                default -> {
                    return;
                }
            }
            setChanged();
        }

        @Override
        public int getCount() {
            return 3;
        }
    };

    public AstralBeaconBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.ASTRAL_BEACON.get(), pos, blockState);
    }

    /**
     * Static ticker; the structure check runs every tick, so a broken base or blocked column
     * reverts the block right away, and the early return stops work on an entity that has just
     * been replaced.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, AstralBeaconBlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        if (!blockEntity.isAstralStructureValid(serverLevel, pos)) {
            blockEntity.restoreOriginalBeacon(serverLevel, true);
            return;
        }

        // Game-time modulo schedules the work; at game time 20, for example, 20 % 10, 20 % 20 and
        // 20 % 4 are all 0, so all three steps run that tick.
        if (serverLevel.getGameTime() % 10L == 0L) {
            blockEntity.ensurePortalBlocks(serverLevel);
        }

        if (serverLevel.getGameTime() % 20L == 0L) {
            blockEntity.applyAstralEffects(serverLevel, pos);
        }

        if (serverLevel.getGameTime() % 4L == 0L) {
            blockEntity.spawnAstralParticles(serverLevel, pos);
        }
    }

    public static boolean canActivate(ServerLevel level, BlockPos pos) {
        return getActivationFailureKey(level, pos) == null;
    }

    /**
     * Returns the translation key of the first failing check, in the order base, height, sky,
     * space, or null when all pass. The sky check passes false here, so an astral portal block
     * already in the beacon's column counts as a blockage at activation.
     */
    @Nullable
    public static String getActivationFailureKey(ServerLevel level, BlockPos pos) {
        if (!hasRequiredAstralBase(level, pos)) {
            return "message.yetrealm.astral_beacon.incomplete_base";
        }
        if (!hasBuildHeightForPortal(level, pos)) {
            return "message.yetrealm.astral_beacon.not_enough_height";
        }
        if (!hasClearSky(level, pos, false)) {
            return "message.yetrealm.astral_beacon.blocked_sky";
        }
        if (!hasPortalSpace(level, pos)) {
            return "message.yetrealm.astral_beacon.portal_space_blocked";
        }
        return null;
    }

    /**
     * Copies the incoming tag so later edits by the caller don't reach the saved original. Effects
     * that are not vanilla beacon effects are filtered out before encoding. levels is reset to 4
     * whatever the tag holds.
     */
    public void initializeFromBeaconTag(CompoundTag beaconTag, HolderLookup.Provider registries, boolean refundKeystone) {
        this.originalBeaconTag = beaconTag.copy();
        this.primaryEffectId = encodeEffect(loadEffect(beaconTag, TAG_PRIMARY));
        this.secondaryEffectId = encodeEffect(loadEffect(beaconTag, TAG_SECONDARY));
        this.levels = VANILLA_MAX_BEACON_LEVELS;
        this.refundKeystone = refundKeystone;
        // Outside a ServerLevel, for example before the entity has a level, the value is the bare
        // 1200, so guide particles show only while the world's game time is still below 1200.
        this.guideParticlesUntil = level instanceof ServerLevel serverLevel
                ? serverLevel.getGameTime() + GUIDE_PARTICLE_DURATION_TICKS
                : GUIDE_PARTICLE_DURATION_TICKS;
        // The custom name is stored as a JSON string; a missing or non-string entry leaves the
        // entity without a custom name.
        this.name = beaconTag.contains(TAG_CUSTOM_NAME, CompoundTag.TAG_STRING)
                ? BlockEntity.parseCustomNameSafe(beaconTag.getString(TAG_CUSTOM_NAME), registries)
                : null;
        this.lockKey = LockCode.fromTag(beaconTag);
        setChanged();
    }

    /**
     * Overwrites each portal position that doesn't already hold an astral portal block; the tick
     * calls this only after hasPortalSpace has passed. Formation sound and particles play once per
     * call, and only if at least one block was placed.
     */
    public void ensurePortalBlocks(ServerLevel level) {
        boolean placedAny = false;
        for (BlockPos portalPos : AstralPortalShapeUtil.getBeaconPortalPositions(getBlockPos())) {
            if (!level.getBlockState(portalPos).is(ModBlocks.ASTRAL_PORTAL.get())) {
                level.setBlock(portalPos, ModBlocks.ASTRAL_PORTAL.get().defaultBlockState(), Block.UPDATE_ALL);
                placedAny = true;
            }
        }

        if (placedAny) {
            playPortalFormationEffects(level, getBlockPos());
        }
    }

    /**
     * Only positions that still hold an astral portal block become air; anything else placed there
     * is left alone. Does nothing on the client.
     */
    public void clearPortalBlocks(Level level) {
        if (level.isClientSide()) {
            return;
        }

        for (BlockPos portalPos : AstralPortalShapeUtil.getBeaconPortalPositions(getBlockPos())) {
            if (level.getBlockState(portalPos).is(ModBlocks.ASTRAL_PORTAL.get())) {
                level.setBlock(portalPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    public void restoreOriginalBeacon(ServerLevel level) {
        restoreOriginalBeacon(level, false);
    }

    /**
     * The keystone drops only when the caller asks for it and this entity was flagged at
     * conversion; the one-argument overload never drops it. Portal blocks are cleared first, then
     * setBlock replaces this entity with a vanilla beacon whose tag is loaded from a copy of the
     * saved original.
     */
    public void restoreOriginalBeacon(ServerLevel level, boolean refundInjectedKeystone) {
        BlockPos pos = getBlockPos();
        boolean shouldRefundKeystone = refundInjectedKeystone && refundKeystone;

        clearPortalBlocks(level);
        level.setBlock(pos, Blocks.BEACON.defaultBlockState(), Block.UPDATE_ALL);

        if (level.getBlockEntity(pos) instanceof BeaconBlockEntity restored && !originalBeaconTag.isEmpty()) {
            // loadCustomOnly fills the new beacon's own fields from the saved tag.
            restored.loadCustomOnly(originalBeaconTag.copy(), level.registryAccess());
            restored.setChanged();
        }

        if (shouldRefundKeystone) {
            spawnRefundedKeystone(level, pos);
        }
    }

    public List<Integer> getBeamColors() {
        return ASTRAL_BEAM_COLORS;
    }

    @Override
    public Component getName() {
        return name != null ? name : DEFAULT_NAME;
    }

    @Override
    public Component getDisplayName() {
        return getName();
    }

    @Nullable
    @Override
    public Component getCustomName() {
        return name;
    }

    public void setCustomName(@Nullable Component name) {
        this.name = name;
        setChanged();
    }

    /**
     * Returns null, so no menu opens, when there is no level or the player fails the lock check
     * against the stored lock code.
     */
    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        if (level == null || !BaseContainerBlockEntity.canUnlock(player, lockKey, getDisplayName())) {
            return null;
        }

        ContainerLevelAccess access = ContainerLevelAccess.create(level, worldPosition);
        // Reuses the vanilla beacon screen through dataAccess; stillValid is overridden because
        // the default check expects a vanilla beacon block at this position.
        return new BeaconMenu(containerId, playerInventory, dataAccess, access) {
            @Override
            public boolean stillValid(Player player) {
                return Container.stillValidBlockEntity(AstralBeaconBlockEntity.this, player);
            }
        };
    }

    /**
     * Effects are saved as registry id strings and only when they decode to a registered holder.
     * levels is written, but loadAdditional ignores it.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!originalBeaconTag.isEmpty()) {
            tag.put(ORIGINAL_BEACON_TAG, originalBeaconTag.copy());
        }

        storeEffect(tag, TAG_PRIMARY, BeaconMenu.decodeEffect(primaryEffectId));
        storeEffect(tag, TAG_SECONDARY, BeaconMenu.decodeEffect(secondaryEffectId));
        tag.putInt(TAG_LEVELS, levels);
        tag.putBoolean(TAG_REFUND_KEYSTONE, refundKeystone);
        tag.putLong(TAG_GUIDE_PARTICLES_UNTIL, guideParticlesUntil);
        if (name != null) {
            tag.putString(TAG_CUSTOM_NAME, Component.Serializer.toJson(name, registries));
        }
        lockKey.addToTag(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing or non-compound original tag loads as empty, so a later restore gives a
        // default beacon.
        this.originalBeaconTag = tag.contains(ORIGINAL_BEACON_TAG, CompoundTag.TAG_COMPOUND)
                ? tag.getCompound(ORIGINAL_BEACON_TAG).copy()
                : new CompoundTag();
        this.primaryEffectId = encodeEffect(loadEffect(tag, TAG_PRIMARY));
        this.secondaryEffectId = encodeEffect(loadEffect(tag, TAG_SECONDARY));
        this.levels = VANILLA_MAX_BEACON_LEVELS;
        this.refundKeystone = tag.getBoolean(TAG_REFUND_KEYSTONE);
        this.guideParticlesUntil = tag.getLong(TAG_GUIDE_PARTICLES_UNTIL);
        this.name = tag.contains(TAG_CUSTOM_NAME, CompoundTag.TAG_STRING)
                ? BlockEntity.parseCustomNameSafe(tag.getString(TAG_CUSTOM_NAME), registries)
                : null;
        this.lockKey = LockCode.fromTag(tag);
    }

    /**
     * Same checks as activation, except the sky scan accepts an astral portal block at the
     * portal's centre height, since this entity places one there.
     */
    private boolean isAstralStructureValid(ServerLevel level, BlockPos pos) {
        return hasRequiredAstralBase(level, pos)
                && hasBuildHeightForPortal(level, pos)
                && hasClearSky(level, pos, true)
                && hasPortalSpace(level, pos);
    }

    private void applyAstralEffects(ServerLevel level, BlockPos pos) {
        var primary = filterEffect(BeaconMenu.decodeEffect(primaryEffectId));
        var secondary = filterEffect(BeaconMenu.decodeEffect(secondaryEffectId));
        if (primary == null) {
            return;
        }

        boolean hasSecondary = levels >= VANILLA_MAX_BEACON_LEVELS && secondary != null;
        int primaryAmplifier = hasSecondary && primary.equals(secondary) ? 1 : 0;
        // A box 50 blocks out on each side of the beacon block, narrowed by the squared-distance
        // test to a sphere of radius 50 around the block centre.
        AABB bounds = new AABB(pos).inflate(EFFECT_RANGE);

        for (Player player : level.getEntitiesOfClass(Player.class, bounds)) {
            if (player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) > 50.0D * 50.0D) {
                continue;
            }
            applyEffect(player, primary, primaryAmplifier);
            if (hasSecondary && !primary.equals(secondary)) {
                applyEffect(player, secondary, 0);
            }
        }
    }

    /**
     * Runs every 4 ticks: end rod and portal particles just above the beacon, the guide column
     * while its timer lasts, and a wide flat glow spread around the portal centre.
     */
    private void spawnAstralParticles(ServerLevel level, BlockPos pos) {
        BlockPos portalCenter = AstralPortalShapeUtil.getBeaconPortalCenter(pos);
        double beaconX = pos.getX() + 0.5D;
        double beaconY = pos.getY() + 1.2D;
        double beaconZ = pos.getZ() + 0.5D;

        level.sendParticles(ParticleTypes.END_ROD, beaconX, beaconY, beaconZ, 4, 0.28D, 0.45D, 0.28D, 0.01D);
        level.sendParticles(ParticleTypes.PORTAL, beaconX, beaconY + 0.2D, beaconZ, 6, 0.35D, 0.55D, 0.35D, 0.02D);
        if (level.getGameTime() < guideParticlesUntil) {
            spawnPortalGuideColumn(level, pos, portalCenter, beaconX, beaconZ);
        }
        level.sendParticles(ParticleTypes.GLOW, portalCenter.getX() + 0.5D, portalCenter.getY() + 0.08D, portalCenter.getZ() + 0.5D, 8, 2.8D, 0.05D, 2.8D, 0.0D);
    }

    private static void playPortalFormationEffects(ServerLevel level, BlockPos beaconPos) {
        BlockPos portalCenter = AstralPortalShapeUtil.getBeaconPortalCenter(beaconPos);
        double portalX = portalCenter.getX() + 0.5D;
        double portalY = portalCenter.getY() + 0.5D;
        double portalZ = portalCenter.getZ() + 0.5D;

        level.playSound(null, portalX, portalY, portalZ, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.85F, 1.12F);
        level.sendParticles(ParticleTypes.END_ROD, portalX, portalY, portalZ, 80, 3.5D, 0.35D, 3.5D, 0.05D);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, portalX, portalY, portalZ, 120, 4.8D, 0.45D, 4.8D, 0.08D);
    }

    /**
     * Points go every 4 blocks from 3 above the beacon up to one below the portal centre, circling
     * the beacon's vertical axis at radius 0.42. The angle moves 0.18 radians per tick and 0.42
     * per block of height. With startY 67, points fall at 67, 71, 75, and so on, and glow appears
     * only at 67, 75, 83, because (y - startY) % 8 is 0 at every second point.
     */
    private static void spawnPortalGuideColumn(ServerLevel level, BlockPos beaconPos, BlockPos portalCenter, double centerX, double centerZ) {
        long gameTime = level.getGameTime();
        double spin = gameTime * 0.18D;
        int startY = beaconPos.getY() + 3;
        int endY = portalCenter.getY() - 1;

        for (int y = startY; y <= endY; y += 4) {
            double angle = spin + y * 0.42D;
            double radius = 0.42D;
            double x = centerX + Math.cos(angle) * radius;
            double z = centerZ + Math.sin(angle) * radius;
            level.sendParticles(ParticleTypes.END_ROD, x, y + 0.5D, z, 1, 0.03D, 0.18D, 0.03D, 0.0D);
            if ((y - startY) % 8 == 0) {
                level.sendParticles(ParticleTypes.GLOW, centerX, y + 0.5D, centerZ, 1, 0.18D, 0.22D, 0.18D, 0.002D);
            }
        }
    }

    /**
     * Leaves an existing effect alone when it is infinite at an equal or higher amplifier, or
     * stronger, or equal with at least 35980 ticks left. Weaker or shorter effects are replaced
     * with a 30-minute ambient, visible instance that shows its icon.
     */
    private static void applyEffect(Player player, Holder<MobEffect> effect, int amplifier) {
        MobEffectInstance current = player.getEffect(effect);
        if (current != null && current.isInfiniteDuration() && current.getAmplifier() >= amplifier) {
            return;
        }
        if (current != null && current.getAmplifier() > amplifier) {
            return;
        }
        if (current != null && current.getAmplifier() == amplifier
                && current.getDuration() >= EFFECT_DURATION_TICKS - 20) {
            return;
        }
        player.addEffect(new MobEffectInstance(effect, EFFECT_DURATION_TICKS, amplifier, true, true, true));
    }

    /**
     * Drops one keystone at the top centre of the beacon block with a small upward push.
     */
    private static void spawnRefundedKeystone(ServerLevel level, BlockPos pos) {
        ItemEntity drop = new ItemEntity(
                level,
                pos.getX() + 0.5D,
                pos.getY() + 1.0D,
                pos.getZ() + 0.5D,
                new ItemStack(ModItems.ASTRAL_KEYSTONE.get())
        );
        drop.setDeltaMovement(0.0D, 0.12D, 0.0D);
        level.addFreshEntity(drop);
    }

    private static boolean hasRequiredAstralBase(Level level, BlockPos pos) {
        return calculateBeaconLevels(level, pos) >= REQUIRED_ASTRAL_BEACON_LEVELS;
    }

    /**
     * Counts full layers going down: layer n is the (2n+1) by (2n+1) square at y - n, so layer 1
     * is 3x3 and layer 5 is 11x11, and every block must be a beacon base block. Counting stops at
     * the first incomplete layer or below the minimum build height, so the result is 0 to 5. The
     * inner break leaves only the z loop; validLayer in the x loop condition ends that loop too.
     */
    private static int calculateBeaconLevels(Level level, BlockPos pos) {
        int levels = 0;

        for (int layer = 1; layer <= REQUIRED_ASTRAL_BEACON_LEVELS; layer++) {
            int y = pos.getY() - layer;
            if (y < level.getMinBuildHeight()) {
                break;
            }

            boolean validLayer = true;
            for (int x = pos.getX() - layer; x <= pos.getX() + layer && validLayer; x++) {
                for (int z = pos.getZ() - layer; z <= pos.getZ() + layer; z++) {
                    if (!level.getBlockState(new BlockPos(x, y, z)).is(BlockTags.BEACON_BASE_BLOCKS)) {
                        validLayer = false;
                        break;
                    }
                }
            }

            if (!validLayer) {
                break;
            }
            levels++;
        }

        return levels;
    }

    /**
     * The portal centre must sit strictly more than one block inside both build limits.
     */
    private static boolean hasBuildHeightForPortal(Level level, BlockPos pos) {
        BlockPos center = AstralPortalShapeUtil.getBeaconPortalCenter(pos);
        return center.getY() > level.getMinBuildHeight() + 1
                && center.getY() < level.getMaxBuildHeight() - 1;
    }

    /**
     * Each portal position must be air or already an astral portal block.
     */
    private static boolean hasPortalSpace(Level level, BlockPos pos) {
        for (BlockPos portalPos : AstralPortalShapeUtil.getBeaconPortalPositions(pos)) {
            BlockState portalState = level.getBlockState(portalPos);
            if (!portalState.isAir() && !portalState.is(ModBlocks.ASTRAL_PORTAL.get())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans the beacon's own column from one block above it to the top of the world; any non-air
     * block fails, except, when allowed, an astral portal block at the portal's centre height.
     */
    private static boolean hasClearSky(Level level, BlockPos pos, boolean allowAstralPortal) {
        int portalY = AstralPortalShapeUtil.getBeaconPortalCenter(pos).getY();
        for (int y = pos.getY() + 1; y < level.getMaxBuildHeight(); y++) {
            BlockPos checkPos = new BlockPos(pos.getX(), y, pos.getZ());
            BlockState state = level.getBlockState(checkPos);
            if (state.isAir()) {
                continue;
            }
            if (allowAstralPortal && y == portalY && state.is(ModBlocks.ASTRAL_PORTAL.get())) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Non-beacon or null effects are filtered to null before encoding, so both encode the same
     * way.
     */
    private static int encodeEffect(@Nullable Holder<MobEffect> effect) {
        return BeaconMenu.encodeEffect(filterEffect(effect));
    }

    @Nullable
    private static Holder<MobEffect> filterEffect(@Nullable Holder<MobEffect> effect) {
        return effect != null && BeaconBlockEntity.BEACON_EFFECTS.stream()
                .flatMap(Collection::stream)
                .anyMatch(effect::equals) ? effect : null;
    }

    /**
     * Writes nothing for a null effect or a holder with no registry key.
     */
    private static void storeEffect(CompoundTag tag, String key, @Nullable Holder<MobEffect> effect) {
        if (effect != null) {
            effect.unwrapKey().ifPresent(effectKey -> tag.putString(key, effectKey.location().toString()));
        }
    }

    @Nullable
    private static Holder<MobEffect> loadEffect(CompoundTag tag, String key) {
        if (!tag.contains(key, CompoundTag.TAG_STRING)) {
            return null;
        }

        ResourceLocation id = ResourceLocation.tryParse(tag.getString(key));
        if (id == null) {
            return null;
        }

        return BuiltInRegistries.MOB_EFFECT.getHolder(id)
                .map(AstralBeaconBlockEntity::filterEffect)
                .orElse(null);
    }
}
