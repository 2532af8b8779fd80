/*
 * Draws portal clusters in the astral dimension, with one block per cluster doing the drawing.
 * Each render call looks up the block's cluster in a static map keyed by portal position. On a
 * miss it scans the surrounding square, picks a centre block, and stores the result under every
 * member found, so later members of that cluster reuse it. The map is emptied whenever the client
 * level or game time changes, so each tick starts from fresh scans. Only the centre block draws: a
 * black hole for clusters of horizontal radius up to five, and the full cluster effect otherwise.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.block.entity.custom.AstralPortalBlockEntity;
import net.solvolin.yetrealm.util.AstralPortalShapeUtil;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class AstralPortalBlockEntityRenderer implements BlockEntityRenderer<AstralPortalBlockEntity> {
    /**
     * Twice the widest portal's reach (a beacon portal: radius 10 plus a block of edge wobble), so a block on one edge
     * still sees the far edge, and every member finds the same cluster and centre.
     */
    private static final int PORTAL_CLUSTER_SCAN_RADIUS = 2 * (AstralPortalShapeUtil.BEACON_PORTAL_RADIUS + 1);
    /**
     * Clusters whose horizontal radius is at most this get the black-hole effect instead of the
     * cluster effect.
     */
    private static final int BLACK_HOLE_CLUSTER_MAX_RADIUS = 5;

    /**
     * Per-tick cache shared by all renderer instances: these two fields record which level and
     * tick the map belongs to. Long.MIN_VALUE makes the first call count as a new tick.
     */
    private static ClientLevel cachedLevel;
    private static long cachedGameTime = Long.MIN_VALUE;
    private static final Map<BlockPos, ClusterVisual> CLUSTERS_BY_PORTAL_POS = new HashMap<>();

    public AstralPortalBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(AstralPortalBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Portals without a client level, or outside the astral dimension, draw nothing.
        if (!(blockEntity.getLevel() instanceof ClientLevel level) || !level.dimension().equals(ModDimensions.ASTRAL_KEY)) {
            return;
        }

        // This must run before the lookup, so that a cluster from an earlier tick or another level
        // is never reused after blocks change.
        clearCacheIfNeeded(level);

        BlockPos pos = blockEntity.getBlockPos();
        ClusterVisual cluster = clusterFor(level, pos);
        // Members other than the centre stop here, leaving the centre to draw once for the whole
        // cluster.
        if (cluster == null || !pos.equals(cluster.center())) {
            return;
        }

        // 只由集群中心渲染：小集群渲染黑洞，较大的集群渲染集群效果。
        if (cluster.horizontalRadius() <= BLACK_HOLE_CLUSTER_MAX_RADIUS) {
            AstralPortalClusterRenderHelper.renderBlackHole(poseStack, bufferSource, cluster.portalPositions(), cluster.center(), cluster.center(), level.getGameTime());
        } else {
            AstralPortalClusterRenderHelper.render(poseStack, bufferSource, cluster.portalPositions(), cluster.center(), cluster.center(), level.getGameTime());
        }
    }

    private static void clearCacheIfNeeded(ClientLevel level) {
        long gameTime = level.getGameTime();
        if (cachedLevel != level || cachedGameTime != gameTime) {
            cachedLevel = level;
            cachedGameTime = gameTime;
            CLUSTERS_BY_PORTAL_POS.clear();
        }
    }

    /**
     * Whichever member renders first in a tick decides the cluster for every block its scan found,
     * including the centre. The centre then reuses that result instead of scanning from its own
     * position.
     */
    private static ClusterVisual clusterFor(ClientLevel level, BlockPos portalPos) {
        ClusterVisual cached = CLUSTERS_BY_PORTAL_POS.get(portalPos);
        if (cached != null) {
            return cached;
        }

        ClusterVisual computed = scanCluster(level, portalPos);
        for (BlockPos pos : computed.portalPositions()) {
            CLUSTERS_BY_PORTAL_POS.put(pos, computed);
        }
        return computed;
    }

    private static ClusterVisual scanCluster(ClientLevel level, BlockPos portalPos) {
        // The bounds start at the scanning block, so it lies inside them even if it is not a
        // portal block itself.
        int minX = portalPos.getX();
        int maxX = portalPos.getX();
        int minZ = portalPos.getZ();
        int maxZ = portalPos.getZ();
        List<BlockPos> portalPositions = new ArrayList<>();

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Scans a 45 × 45 square at this block's height, 2025 lookups, once per cluster and tick. Every
        // portal in range is counted, whether or not it is connected.
        for (int dx = -PORTAL_CLUSTER_SCAN_RADIUS; dx <= PORTAL_CLUSTER_SCAN_RADIUS; dx++) {
            for (int dz = -PORTAL_CLUSTER_SCAN_RADIUS; dz <= PORTAL_CLUSTER_SCAN_RADIUS; dz++) {
                cursor.set(portalPos.getX() + dx, portalPos.getY(), portalPos.getZ() + dz);
                if (!level.getBlockState(cursor).is(ModBlocks.ASTRAL_PORTAL.get())) {
                    continue;
                }
                BlockPos found = cursor.immutable();
                portalPositions.add(found);
                minX = Math.min(minX, found.getX());
                maxX = Math.max(maxX, found.getX());
                minZ = Math.min(minZ, found.getZ());
                maxZ = Math.max(maxZ, found.getZ());
            }
        }

        // floorDiv rounds negative coordinates down: minX -5 and maxX 0 give -3, not -2.
        BlockPos midpoint = new BlockPos(Math.floorDiv(minX + maxX, 2), portalPos.getY(), Math.floorDiv(minZ + maxZ, 2));
        // The centre is the portal block nearest the midpoint, so a block entity exists there to draw the cluster.
        BlockPos center = null;
        for (BlockPos found : portalPositions) {
            // Strict less-than keeps the first block found on ties, which by scan order is the
            // lowest X, then the lowest Z.
            if (center == null || found.distSqr(midpoint) < center.distSqr(midpoint)) {
                center = found;
            }
        }
        // With no portal found the bounds never moved, so the midpoint is the scanning block
        // itself.
        if (center == null) {
            center = midpoint;
        }
        // Adding the centre if absent means the cached list always maps the centre to this
        // cluster.
        if (portalPositions.stream().noneMatch(center::equals)) {
            portalPositions.add(center);
        }

        // The radius is the largest X or Z distance from the centre to the bounding box edge.
        // Example: portals spanning X 0 to 6 and Z 0 to 2, with a portal at (3, 1), give max(3, 3,
        // 1, 1) = 3, so a black hole is drawn.
        int horizontalRadius = Math.max(Math.max(Math.abs(maxX - center.getX()), Math.abs(center.getX() - minX)), Math.max(Math.abs(maxZ - center.getZ()), Math.abs(center.getZ() - minZ)));
        return new ClusterVisual(center, horizontalRadius, List.copyOf(portalPositions));
    }

    @Override
    public boolean shouldRenderOffScreen(AstralPortalBlockEntity blockEntity) {
        return true;
    }

    @Override
    public int getViewDistance() {
        return 256;
    }

    @Override
    public boolean shouldRender(AstralPortalBlockEntity blockEntity, Vec3 cameraPos) {
        // The dimension check also gates visibility, so portals elsewhere are skipped; distance is
        // measured horizontally only.
        if (blockEntity.getLevel() == null || !blockEntity.getLevel().dimension().equals(ModDimensions.ASTRAL_KEY)) {
            return false;
        }
        return Vec3.atCenterOf(blockEntity.getBlockPos()).multiply(1.0D, 0.0D, 1.0D)
                .closerThan(cameraPos.multiply(1.0D, 0.0D, 1.0D), getViewDistance());
    }

    @Override
    public AABB getRenderBoundingBox(AstralPortalBlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        // The box is one block beyond the scan reach on each side, two blocks wider than the
        // 45-block scan square, and one block tall at the block's height.
        int radius = PORTAL_CLUSTER_SCAN_RADIUS + 1;
        return new AABB(
                pos.getX() - radius,
                pos.getY(),
                pos.getZ() - radius,
                pos.getX() + radius + 1.0D,
                pos.getY() + 1.0D,
                pos.getZ() + radius + 1.0D
        );
    }

    /**
     * Cluster result shared by every member position in the cache. The list is an unmodifiable
     * copy that always contains center.
     */
    private record ClusterVisual(BlockPos center, int horizontalRadius, List<BlockPos> portalPositions) {
        private ClusterVisual {
            Objects.requireNonNull(center);
            Objects.requireNonNull(portalPositions);
        }
    }
}
