/*
 * Resolves a mining TNT detonation on the server: it emits an explode game event, damages and
 * pushes nearby entities, and removes every breakable block inside a sphere of RADIUS. The removed
 * blocks' drops are computed as if mined with a netherite pickaxe, merged, and spawned in a
 * cluster at the center, followed by sound and particles. explode runs these steps in a fixed
 * order. Entities are hit before any block is removed, so the exposure raycasts see the intact
 * terrain. Drops are gathered across all blocks and spawned only after the last block is cleared.
 */
package net.solvolin.yetrealm.explosion;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.solvolin.yetrealm.entity.custom.MiningTntEntity;
import net.solvolin.yetrealm.storage.MiningTntFilterSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MiningTntExplosion {
    /**
     * Radius of the block-destruction sphere; entities are affected out to twice this, 24 blocks.
     */
    public static final float RADIUS = 12.0F;
    /**
     * Damage dealt at the center with full exposure, scaled down linearly with distance.
     */
    private static final float MAX_ENTITY_DAMAGE = 10.0F;
    /**
     * Blocks whose explosion resistance exceeds this value are left standing.
     */
    private static final float MAX_DESTROY_RESISTANCE = 12000.0F;
    /**
     * Shared template tool; each block gets its own copy before being passed to getDrops.
     */
    private static final ItemStack MINING_TOOL = new ItemStack(Items.NETHERITE_PICKAXE);
    /**
     * Width of the horizontal jitter, so each spawned stack lands within ±0.325 blocks of the
     * center on x and z.
     */
    private static final double DROP_SPREAD = 0.65D;
    /**
     * A block in any of these yetrealm tags is never destroyed, whatever its resistance.
     */
    private static final List<TagKey<net.minecraft.world.level.block.Block>> PROTECTED_HIGH_TIER_BLOCKS = List.of(
            blockTag("needs_netherite_tool"),
            blockTag("needs_meteorite_tool"),
            blockTag("needs_ancient_alloy_tool"),
            blockTag("needs_primordial_alloy_tool"),
            blockTag("needs_plasma_tool")
    );

    private MiningTntExplosion() {
    }

    public static void explode(MiningTntEntity source) {
        // Client-side calls do nothing; all effects are applied on the server.
        if (!(source.level() instanceof ServerLevel level)) {
            return;
        }

        double x = source.getX();
        // Uses the y position at 1/16 of the entity's height above its feet.
        double y = source.getY(0.0625D);
        double z = source.getZ();
        Vec3 center = new Vec3(x, y, z);
        // Used only as context for ignoreExplosion and getSeenPercent; this Explosion is never run
        // itself, so its own block and entity handling does not apply.
        Explosion context = new Explosion(level, source, x, y, z, RADIUS, false, Explosion.BlockInteraction.DESTROY);

        level.gameEvent(source, GameEvent.EXPLODE, center);
        damageEntities(level, source, context, center);
        destroyBlocks(level, source, center);
        playEffects(level, center);
    }

    /**
     * Damage is 10 × (1 − distance/24) × max(0.35, seen fraction). Example: an entity 12 blocks
     * away takes 10 × 0.5 × 1 = 5 when fully exposed, and 10 × 0.5 × 0.35 = 1.75 when fully
     * shielded.
     */
    private static void damageEntities(ServerLevel level, MiningTntEntity source, Explosion context, Vec3 center) {
        double entityRange = RADIUS * 2.0D;
        AABB area = new AABB(
                center.x - entityRange,
                center.y - entityRange,
                center.z - entityRange,
                center.x + entityRange,
                center.y + entityRange,
                center.z + entityRange
        );
        DamageSource damageSource = Explosion.getDefaultDamageSource(level, source);

        // getEntities excludes the TNT entity itself.
        for (Entity entity : level.getEntities(source, area)) {
            if (entity instanceof ItemEntity || entity instanceof ExperienceOrb || entity.ignoreExplosion(context)) {
                continue;
            }

            double distanceFactor = Math.sqrt(entity.distanceToSqr(center)) / entityRange;
            // The search box is a cube, so entities in its corners can lie beyond 24 blocks; they
            // are skipped here.
            if (distanceFactor > 1.0D) {
                continue;
            }

            double dx = entity.getX() - center.x;
            // Primed TNT is aimed from its feet and everything else from eye height; this affects
            // only the push direction.
            double dy = (entity instanceof PrimedTnt ? entity.getY() : entity.getEyeY()) - center.y;
            double dz = entity.getZ() - center.z;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A zero-length offset has no direction and would divide by zero below.
            if (distance == 0.0D) {
                continue;
            }

            dx /= distance;
            dy /= distance;
            dz /= distance;

            // The 0.35 floor means even an entity fully hidden behind blocks takes 35% of the
            // distance-scaled damage and knockback.
            double exposure = Math.max(0.35D, Explosion.getSeenPercent(center, entity));
            double impact = (1.0D - distanceFactor) * exposure;
            float damage = (float) (MAX_ENTITY_DAMAGE * impact);
            entity.hurt(damageSource, damage);
            // Knockback strength equals impact (at most 1.0) along the unit direction and is added
            // to the current velocity; a living entity with knockback resistance 1.0 gets no push.
            double knockback = impact;
            if (entity instanceof LivingEntity livingEntity) {
                knockback *= 1.0D - livingEntity.getAttributeValue(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE);
            }
            entity.setDeltaMovement(entity.getDeltaMovement().add(dx * knockback, dy * knockback, dz * knockback));
            entity.onExplosionHit(source);
        }
    }

    private static void destroyBlocks(ServerLevel level, MiningTntEntity source, Vec3 center) {
        List<ItemStack> mergedDrops = new ArrayList<>();
        // With block drops disabled, or while block snapshots are being restored, blocks are still
        // removed but nothing drops.
        boolean dropItems = level.getGameRules().getBoolean(GameRules.RULE_DOBLOCKDROPS) && !level.restoringBlockSnapshots;
        MiningTntFilterSavedData filterData = MiningTntFilterSavedData.get(level);
        UUID filterOwnerId = source.getFilterOwnerId();

        for (BlockPos pos : collectAffectedBlocks(level, center)) {
            BlockState state = level.getBlockState(pos);
            // Blocks rejected by canDestroy keep their place and give no drops.
            if (!canDestroy(level, pos, state)) {
                continue;
            }

            // The block entity is read before the block is replaced, so getDrops can still use it.
            BlockEntity blockEntity = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
            // When the owner's filter marks this state, its drops are thrown away but the block is
            // still removed.
            if (dropItems && !filterData.shouldDestroyDrops(filterOwnerId, state)) {
                ItemStack tool = MINING_TOOL.copy();
                for (ItemStack drop : Block.getDrops(state, level, pos, blockEntity, source, tool)) {
                    addMergedDrop(mergedDrops, drop);
                }
            }
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }

        spawnMergedDrops(level, center, mergedDrops);
    }

    /**
     * Merges stacks with the same item and components into one entry whose count may exceed the
     * max stack size; spawnMergedDrops splits it later. Empty drops are ignored. A new drop is
     * copied, so a later grow never changes the stack returned by getDrops.
     */
    private static void addMergedDrop(List<ItemStack> mergedDrops, ItemStack drop) {
        if (drop.isEmpty()) {
            return;
        }

        for (ItemStack existing : mergedDrops) {
            if (ItemStack.isSameItemSameComponents(existing, drop)) {
                existing.grow(drop.getCount());
                return;
            }
        }

        mergedDrops.add(drop.copy());
    }

    /**
     * Splits each merged entry into stacks of at most its max size. Example: 150 cobblestone with
     * max 64 spawns 64, 64 and 22. Each item spawns 0.25 to 0.5 above the center with an upward
     * speed of 0.12 and a horizontal speed within ±0.04.
     */
    private static void spawnMergedDrops(ServerLevel level, Vec3 center, List<ItemStack> mergedDrops) {
        for (ItemStack mergedDrop : mergedDrops) {
            int remaining = mergedDrop.getCount();
            // The floor of 1 keeps the loop ending even if an item reports a max stack size of 0.
            int maxStackSize = Math.max(1, mergedDrop.getMaxStackSize());
            while (remaining > 0) {
                int count = Math.min(maxStackSize, remaining);
                ItemStack stack = mergedDrop.copyWithCount(count);
                remaining -= count;
                double x = center.x + (level.random.nextDouble() - 0.5D) * DROP_SPREAD;
                double y = center.y + 0.25D + level.random.nextDouble() * 0.25D;
                double z = center.z + (level.random.nextDouble() - 0.5D) * DROP_SPREAD;
                ItemEntity itemEntity = new ItemEntity(level, x, y, z, stack,
                        (level.random.nextDouble() - 0.5D) * 0.08D,
                        0.12D,
                        (level.random.nextDouble() - 0.5D) * 0.08D);
                itemEntity.setDefaultPickUpDelay();
                level.addFreshEntity(itemEntity);
            }
        }
    }

    /**
     * Walks the 25×25×25 cube around the block containing the center and keeps positions whose
     * block centers are within 12 of the explosion center. Positions outside the world's height
     * range are skipped.
     */
    private static List<BlockPos> collectAffectedBlocks(ServerLevel level, Vec3 center) {
        int radius = (int) Math.ceil(RADIUS);
        double radiusSqr = RADIUS * RADIUS;
        BlockPos origin = BlockPos.containing(center);
        List<BlockPos> positions = new ArrayList<>();

        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-radius, -radius, -radius), origin.offset(radius, radius, radius))) {
            if (!level.isInWorldBounds(pos)) {
                continue;
            }

            double dx = pos.getX() + 0.5D - center.x;
            double dy = pos.getY() + 0.5D - center.y;
            double dz = pos.getZ() + 0.5D - center.z;
            if (dx * dx + dy * dy + dz * dz <= radiusSqr) {
                // betweenClosed reuses one mutable position, so each kept position has to be made
                // immutable.
                positions.add(pos.immutable());
            }
        }

        return positions;
    }

    private static boolean canDestroy(ServerLevel level, BlockPos pos, BlockState state) {
        // Air is skipped, and so is any block with a negative destroy speed, which marks it as
        // unbreakable.
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0.0F) {
            return false;
        }

        for (TagKey<net.minecraft.world.level.block.Block> tag : PROTECTED_HIGH_TIER_BLOCKS) {
            if (state.is(tag)) {
                return false;
            }
        }

        // Checked last: resistance equal to 12000 still counts as destructible.
        return state.getBlock().getExplosionResistance() <= MAX_DESTROY_RESISTANCE;
    }

    private static void playEffects(ServerLevel level, Vec3 center) {
        // Volume 4. The pitch is 0.7 × (1 ± up to 0.2), so it ranges from 0.56 to 0.84.
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 4.0F,
                (1.0F + (level.random.nextFloat() - level.random.nextFloat()) * 0.2F) * 0.7F);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    private static TagKey<net.minecraft.world.level.block.Block> blockTag(String path) {
        // Builds a block tag key in the yetrealm namespace.
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("yetrealm", path));
    }
}
