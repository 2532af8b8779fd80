package net.solvolin.yetrealm.entity.custom;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import net.solvolin.yetrealm.particle.ModParticles;
import net.solvolin.yetrealm.util.SplitDamageHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;

public class AncientDragon extends Monster implements GeoEntity {
    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);
    private Vec3 breathAimTarget = Vec3.ZERO;
    private Vec3 breathProjectileOrigin = Vec3.ZERO;
    private Vec3 breathProjectileTarget = Vec3.ZERO;

    private int breathProjectileTicks;
    private int breathProjectileDuration;

    private final List<BreathFlameParticle> activeBreathFlames = new ArrayList<>();

    /**
     * direction is a unit vector, position starts at origin, and age counts server ticks since
     * launch.
     */
    private static final class BreathFlameParticle {
        private final Vec3 origin;
        private final Vec3 target;
        private final Vec3 direction;
        private final int duration;

        private Vec3 position;
        private int age;

        private BreathFlameParticle(Vec3 origin, Vec3 target, Vec3 direction, int duration) {
            this.origin = origin;
            this.target = target;
            this.direction = direction;
            this.duration = duration;
            this.position = origin;
            this.age = 0;
        }
    }

    private void spawnClientAmbientMouthFlame() {
        boolean aerial = isAerialPhase();
        Vec3 look = getBreathLookVector();
        Vec3 right = look.cross(WORLD_UP);
        // The cross product with world up vanishes when looking straight up or down. A fixed X
        // axis keeps right and up usable.
        if (right.lengthSqr() < 1.0E-4) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.normalize();
        // right and up are unit vectors perpendicular to look and to each other, so the offsets
        // scale in blocks.
        Vec3 up = right.cross(look).normalize();

        Vec3 mouth = getClientVisualMouthPosition();
        int flameCount = aerial ? 6 : 4;

        for (int i = 0; i < flameCount; i++) {
            Vec3 velocity = look.scale((aerial ? 0.085 : 0.060) + random.nextDouble() * (aerial ? 0.035 : 0.025))
                    .add(right.scale((random.nextDouble() - 0.5) * (aerial ? 0.018 : 0.012)))
                    .add(up.scale((random.nextDouble() - 0.5) * 0.018 + (aerial ? 0.006 : 0.003)));
            Vec3 sample = mouth.add(look.scale(-random.nextDouble() * 0.06))
                    .add(right.scale((random.nextDouble() - 0.5) * 0.06))
                    .add(up.scale((random.nextDouble() - 0.5) * 0.04 - 0.012));

            spawnClientMouthParticle(ParticleTypes.FLAME, sample, velocity);
        }

        int smokeCount = aerial ? 3 : 2;
        for (int i = 0; i < smokeCount; i++) {
            Vec3 velocity = look.scale(0.020 + random.nextDouble() * 0.015)
                    .add(up.scale(0.012 + random.nextDouble() * 0.015));
            Vec3 sample = mouth.add(look.scale(-random.nextDouble() * 0.05))
                    .add(right.scale((random.nextDouble() - 0.5) * 0.06))
                    .add(up.scale((random.nextDouble() - 0.5) * 0.04 - 0.010));

            spawnClientMouthParticle(ParticleTypes.SMOKE, sample, velocity);
        }
    }

    private void tickClientBreathProjectileVisuals() {
        // Without a fresh rendered mouth position, flames would be drawn from a stale point.
        if (!isBreathProjectileVisualActive() || !hasFreshClientRenderedMouthPosition()) {
            return;
        }

        Vec3 origin = getClientVisualMouthPosition();
        Vec3 target = getBreathProjectileVisualTarget();
        Vec3 delta = target.subtract(origin);
        double targetDistance = delta.length();
        if (targetDistance <= 1.0E-4) {
            return;
        }

        int duration = getBreathProjectileVisualDuration();
        if (duration <= 0) {
            return;
        }

        // Zero ticks means the breath has not travelled yet, so there is nothing to draw.
        int travelTick = Mth.clamp(getBreathProjectileVisualTicks(), 0, duration);
        if (travelTick <= 0) {
            return;
        }

        Vec3 direction = delta.scale(1.0 / targetDistance);
        // 1.8 blocks per tick matches the server step in tickBreathProjectile, so the drawn front
        // tracks the flames in flight. It never passes the target.
        double flameFrontDistance = Math.min(targetDistance, travelTick * 1.8);

        Vec3 right = direction.cross(WORLD_UP);
        if (right.lengthSqr() < 1.0E-4) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.normalize();
        Vec3 up = right.cross(direction).normalize();

        // Tight flame core close to the mouth.
        for (int i = 0; i < 7; i++) {
            // The core spans only the first 18% of the distance to the front, widening from 0.008
            // to 0.34.
            double progress = random.nextDouble() * 0.18;
            double coneRatio = progress / 0.18;
            double spread = Mth.lerp(coneRatio, 0.008, 0.34);
            Vec3 sample = origin.add(direction.scale(flameFrontDistance * progress))
                    .add(randomConeOffset(right, up, spread, 0.68));
            Vec3 velocity = direction.scale(0.18 + random.nextDouble() * 0.10)
                    .add(right.scale((random.nextDouble() - 0.5) * 0.06))
                    .add(up.scale((random.nextDouble() - 0.5) * 0.06));
            spawnClientMouthParticle(ParticleTypes.FLAME, sample, velocity);
        }

        // Main body flames just behind the flame front.
        for (int i = 0; i < 25; i++) {
            double progress = random.nextDouble();
            // The body fills the last 4.6 blocks behind the front.
            double minDistance = Math.max(0.0, flameFrontDistance - 4.6);
            double alongDistance = Mth.lerp(progress, minDistance, flameFrontDistance);
            double alongRatio = targetDistance <= 1.0E-4 ? 0.0 : alongDistance / targetDistance;
            // The cone width depends on how far along the whole path a sample is. At the halfway
            // point, 0.5^1.18 is about 0.44, which gives a spread of about 1.4.
            double coneRatio = Math.pow(alongRatio, 1.18);
            double spread = Mth.lerp(coneRatio, 0.020, 3.15);
            Vec3 sample = origin.add(direction.scale(alongDistance))
                    .add(randomConeOffset(right, up, spread, 0.72));
            Vec3 velocity = direction.scale(0.12 + random.nextDouble() * 0.10)
                    .add(right.scale((random.nextDouble() - 0.5) * 0.07))
                    .add(up.scale((random.nextDouble() - 0.5) * 0.07));
            spawnClientMouthParticle(ParticleTypes.FLAME, sample, velocity);
        }

        // Smoke trailing behind the flame front.
        for (int i = 0; i < 7; i++) {
            double alongDistance = Mth.lerp(random.nextDouble(), Math.max(0.0, flameFrontDistance - 3.4), flameFrontDistance);
            double alongRatio = targetDistance <= 1.0E-4 ? 0.0 : alongDistance / targetDistance;
            double coneRatio = Math.pow(alongRatio, 1.18);
            double spread = Mth.lerp(coneRatio, 0.10, 2.35);
            Vec3 sample = origin.add(direction.scale(alongDistance))
                    .add(randomConeOffset(right, up, spread, 0.82));
            Vec3 velocity = direction.scale(0.050 + random.nextDouble() * 0.050)
                    .add(up.scale(0.030 + random.nextDouble() * 0.050));
            spawnClientMouthParticle(ParticleTypes.SMOKE, sample, velocity);
        }
    }

    private void spawnClientMouthParticle(ParticleOptions particleType, Vec3 sample, Vec3 velocity) {
        level().addAlwaysVisibleParticle(particleType, true, sample.x, sample.y, sample.z,
                velocity.x, velocity.y, velocity.z);
    }

    // =========================
    // 吐息：飞行粒子系统
    // =========================

    private boolean hasBreathProjectileInFlight() {
        return !activeBreathFlames.isEmpty();
    }

    private void resetBreathProjectileState() {
        // Clearing the in-flight list and syncing lets clients stop drawing the breath.
        activeBreathFlames.clear();
        breathProjectileOrigin = Vec3.ZERO;
        breathProjectileTarget = Vec3.ZERO;
        breathProjectileTicks = 0;
        breathProjectileDuration = 0;
        syncBreathProjectileVisualState();
    }

    private boolean launchBreathProjectile() {
        Vec3 mouth = getBreathMouthPosition();
        Vec3 target = getCurrentBreathAimPoint();
        Vec3 delta = target.subtract(mouth);
        double distance = delta.length();

        // When the aim point sits on the mouth, nothing launches. State is cleared only if no
        // earlier flames are still flying, so those keep their course.
        if (distance <= 1.0E-4) {
            if (activeBreathFlames.isEmpty()) {
                resetBreathProjectileState();
            }
            return false;
        }

        breathAimTarget = target;

        Vec3 direction = delta.scale(1.0 / distance);
        Vec3 right = direction.cross(WORLD_UP);
        if (right.lengthSqr() < 1.0E-4) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.normalize();
        Vec3 up = right.cross(direction).normalize();

        boolean spawnedAny = false;
        int particlesThisTick = getBreathFlameParticlesThisTick();

        for (int i = 0; i < particlesThisTick; i++) {
            // Origins sit up to 0.04 blocks behind the mouth with slight jitter, so flames do not
            // all start from one point.
            Vec3 particleOrigin = mouth.add(direction.scale(-random.nextDouble() * 0.04))
                    .add(randomConeOffset(right, up, 0.035, 0.64));

            // The square root skews the radius toward its 2.25 maximum, so target points are not
            // packed around the aim point.
            double targetRadius = Math.sqrt(random.nextDouble()) * 2.25;
            Vec3 particleTarget = target.add(randomConeOffset(right, up, targetRadius, 0.72));
            Vec3 particleDelta = particleTarget.subtract(particleOrigin);
            double particleDistance = particleDelta.length();

            if (particleDistance <= 1.0E-4) {
                continue;
            }

            Vec3 particleDirection = particleDelta.scale(1.0 / particleDistance);
            // The budget is the number of 1.8-block steps needed to cover the path, at least 1.
            // For example, 10 blocks gives ceil(5.56) = 6 ticks.
            int duration = Math.max(1, Mth.ceil(particleDistance / 1.8));
            activeBreathFlames.add(new BreathFlameParticle(particleOrigin, particleTarget, particleDirection, duration));
            spawnedAny = true;
        }

        // Reset only when this tick added nothing and nothing is in flight. Otherwise the
        // representative state is refreshed from the remaining flames.
        if (!spawnedAny && activeBreathFlames.isEmpty()) {
            resetBreathProjectileState();
            return false;
        }

        updateRepresentativeBreathProjectileState();
        return true;
    }

    private int getBreathFlameParticlesThisTick() {
        int halvedCount = Math.max(1, 2);
        // Even ticks yield 3 flames and odd ticks yield 2, which averages 2.5 per tick.
        return ((tickCount & 1) == 0) ? halvedCount + 1 : halvedCount;
    }

    private void tickBreathProjectile(ServerLevel serverLevel) {
        if (!hasBreathProjectileInFlight()) {
            resetBreathProjectileState();
            return;
        }

        // Iterate backwards so that removing index i does not skip the next flame.
        for (int i = activeBreathFlames.size() - 1; i >= 0; i--) {
            BreathFlameParticle particle = activeBreathFlames.get(i);
            Vec3 previousPosition = particle.position;
            Vec3 nextPosition = previousPosition.add(particle.direction.scale(1.8));
            particle.age++;

            // 3.24 is 1.8 squared, so a flame snaps onto its target once the next step would land
            // within one step of it, or once its tick budget runs out.
            boolean reachedImpactTarget = particle.age >= particle.duration
                    || nextPosition.distanceToSqr(particle.target) <= 3.24;
            if (reachedImpactTarget) {
                nextPosition = particle.target;
            }

            particle.position = nextPosition;
            // Trail damage is applied on every step, including the final snapped one, before the
            // impact runs. A player on the path can therefore take both trail and blast damage in
            // the same tick.
            applyBreathTrailDamage(serverLevel, previousPosition, nextPosition, particle.direction);

            if (reachedImpactTarget) {
                handleBreathParticleImpact(serverLevel, particle);
                activeBreathFlames.remove(i);
            }
        }

        updateRepresentativeBreathProjectileState();
    }

    private void applyBreathTrailDamage(ServerLevel serverLevel, Vec3 segmentStart, Vec3 segmentEnd, Vec3 direction) {
        Vec3 segment = segmentEnd.subtract(segmentStart);
        double segmentLengthSqr = segment.lengthSqr();
        if (segmentLengthSqr <= 1.0E-4) {
            return;
        }

        AABB area = new AABB(segmentStart, segmentEnd)
                .inflate(1.4700000000000002, 1.4, 1.4700000000000002);
        List<Player> targets = serverLevel.getEntitiesOfClass(Player.class, area,
                entity -> entity.isAlive() && !entity.isSpectator() && !entity.isCreative());

        for (Player target : targets) {
            Vec3 sample = target.getBoundingBox().getCenter();
            double progress = segmentLengthSqr <= 1.0E-4 ? 0.0
                    : Mth.clamp(sample.subtract(segmentStart).dot(segment) / segmentLengthSqr, 0.0, 1.0);
            Vec3 closestPoint = segmentStart.add(segment.scale(progress));
            // For a player 0.6 wide, the hit radius is 0.92 + 0.33 = 1.25 blocks.
            double radius = 0.92D + target.getBbWidth() * 0.55D;
            if (sample.distanceToSqr(closestPoint) > radius * radius) {
                continue;
            }

            // 取消无敌帧：允许与其它伤害在同一执行链立即叠加（不会被 invulnerableTime 吞掉）。
            target.invulnerableTime = 0;
            target.hurtTime = 0;

            if (SplitDamageHelper.hurtThirtyMagicSeventyPhysicalFresh(
                    target, damageSources().indirectMagic(this, this),
                    damageSources().mobAttack(this), 8.0F)) {
                // Knockback and effects apply only when the damage call reports a hit.
                applyBreathHitEffects(target, direction, 0.22, 0.05, 90, 50, 0, 50, 0);
            }
        }
    }

    private void spawnBreathProjectileTrail(ServerLevel serverLevel,
                                            BreathFlameParticle particle,
                                            Vec3 previousPosition,
                                            Vec3 currentPosition,
                                            boolean reachedTarget) {
        Vec3 travel = currentPosition.subtract(previousPosition);
        // A zero-length step has no direction of its own, so the flame's stored direction is used.
        Vec3 direction = travel.lengthSqr() <= 1.0E-4 ? particle.direction : travel.normalize();
        Vec3 right = direction.cross(WORLD_UP);
        if (right.lengthSqr() < 1.0E-4) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.normalize();
        Vec3 up = right.cross(direction).normalize();

        for (int i = 0; i < 2; i++) {
            Vec3 sample = previousPosition.lerp(currentPosition, random.nextDouble())
                    .add(right.scale((random.nextDouble() - 0.5) * 0.18))
                    .add(up.scale((random.nextDouble() - 0.5) * 0.18));
            Vec3 velocity = direction.scale(0.08 + random.nextDouble() * 0.05)
                    .add(right.scale((random.nextDouble() - 0.5) * 0.025))
                    .add(up.scale((random.nextDouble() - 0.5) * 0.025 + 0.010));
            broadcastMouthParticle(serverLevel, ParticleTypes.FLAME, sample, velocity);
        }

        // The last segment always gets smoke. Other segments get it 35% of the time.
        if (reachedTarget || random.nextFloat() < 0.35F) {
            Vec3 smokeSample = currentPosition.add(right.scale((random.nextDouble() - 0.5) * 0.22))
                    .add(up.scale((random.nextDouble() - 0.5) * 0.22));
            Vec3 smokeVelocity = direction.scale(0.03 + random.nextDouble() * 0.025)
                    .add(up.scale(0.02 + random.nextDouble() * 0.02));
            broadcastMouthParticle(serverLevel, ParticleTypes.SMOKE, smokeSample, smokeVelocity);
        }
    }

    private void handleBreathParticleImpact(ServerLevel serverLevel, BreathFlameParticle particle) {
        // 每个火星独立判定：10% 小爆炸，其余 90% 只有烟雾。
        if (random.nextDouble() >= 0.10) {
            broadcastParticleBurst(serverLevel, ParticleTypes.SMOKE, particle.target, 2, 0.16, 0.16, 0.16, 0.01);
            return;
        }

        double travelDistance = particle.target.distanceTo(particle.origin);
        spawnBreathImpactBurst(serverLevel, particle.target, particle.direction, travelDistance);

        // 只有命中爆炸时才额外 10% 生成闪电。
        if (random.nextDouble() < 0.10) {
            spawnBreathImpactLightning(serverLevel, particle.target, 1, 2.2, false);
        }
    }

    private void spawnBreathImpactBurst(ServerLevel serverLevel, Vec3 impactPoint, Vec3 direction, double distance) {
        // The scatter grows by 0.02 per block travelled and caps at 4.2 from 110 blocks on. For
        // example, a 30-block flight gives 2.6.
        double scatterRadius = 2.0 + Math.min(2.2, distance * 0.02);
        broadcastParticleBurst(serverLevel, ModParticles.EXPLOSION_BOOM.get(), impactPoint, 16,
                scatterRadius * 0.85, 0.90, scatterRadius * 0.85, 0.06);
        broadcastParticleBurst(serverLevel, ParticleTypes.SMOKE, impactPoint, 32,
                scatterRadius * 1.45, 1.10, scatterRadius * 1.45, 0.08);
        broadcastParticleBurst(serverLevel, ParticleTypes.FLAME, impactPoint, 24,
                scatterRadius * 1.80, 0.95, scatterRadius * 1.80, 0.04);
        serverLevel.playSound(null, impactPoint.x, impactPoint.y, impactPoint.z,
                SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.15F, 0.88F + random.nextFloat() * 0.14F);

        // 命中爆炸时有概率焚毁地形/铺下岩浆与火焰。
        if (random.nextFloat() < 0.40F) {
            scorchBreathImpactTerrain(serverLevel, impactPoint);
        }

        AABB blastArea = new AABB(impactPoint, impactPoint).inflate(7.4, 3.8, 7.4);
        List<Player> impactedTargets = serverLevel.getEntitiesOfClass(Player.class, blastArea,
                entity -> entity.isAlive() && !entity.isSpectator() && !entity.isCreative());
        for (Player target : impactedTargets) {
            Vec3 targetCenter = target.getBoundingBox().getCenter();
            // A player 0.6 wide gets a radius of 6.65. The 7.4 horizontal box still covers that,
            // but the 3.8 vertical extent cuts off players far above or below.
            double allowedRadius = 6.2 + target.getBbWidth() * 0.75;
            if (targetCenter.distanceToSqr(impactPoint) > allowedRadius * allowedRadius) {
                continue;
            }

            Vec3 blastDir = targetCenter.subtract(impactPoint);
            if (blastDir.lengthSqr() <= 1.0E-4) {
                // A player standing exactly on the impact point has no outward direction, so the
                // flame's travel direction is used, or the body's forward when that is zero too.
                blastDir = direction.lengthSqr() <= 1.0E-4 ? getBodyForward() : direction;
            } else {
                blastDir = blastDir.normalize();
            }

            if (SplitDamageHelper.hurtThirtyMagicSeventyPhysical(target,
                    damageSources().indirectMagic(this, this), damageSources().explosion(this, this), 36.0F)) {
                applyBreathHitEffects(target, blastDir, 0.78, 0.24, 150, 90, 0, 90, 0);
                // Bleeding comes only from the blast, never from the trail.
                applyBleeding(target, 100, 0);
            }
        }
    }

    private void spawnBreathImpactLightning(ServerLevel serverLevel, Vec3 impactPoint, int strikes, double scatterRadius) {
        spawnBreathImpactLightning(serverLevel, impactPoint, strikes, scatterRadius, true);
    }

    private void spawnBreathImpactLightning(ServerLevel serverLevel, Vec3 impactPoint, int strikes, double scatterRadius, boolean visualOnly) {
        for (int i = 0; i < strikes; i++) {
            LightningBolt lightningBolt = EntityType.LIGHTNING_BOLT.create(serverLevel);
            // If a bolt cannot be created, the remaining strikes are dropped.
            if (lightningBolt == null) {
                return;
            }

            // The radius is uniform in length rather than in area, so bolts land more densely near
            // the center.
            double angle = random.nextDouble() * ((float) Math.PI * 2.0F);
            double radius = random.nextDouble() * scatterRadius;
            lightningBolt.moveTo(impactPoint.x + Math.cos(angle) * radius, impactPoint.y,
                    impactPoint.z + Math.sin(angle) * radius);
            // visualOnly=true 时闪电不会造成任何伤害，只用于演出。
            lightningBolt.setVisualOnly(visualOnly);
            serverLevel.addFreshEntity(lightningBolt);
        }
    }

    /**
     * 命中专属：焚毁击中点周围的地面与地形。
     * - 核心区域：岩浆块 + 零星岩浆
     * - 外圈区域：零星岩浆块
     * - 地表火焰：随机点燃
     */
    private void scorchBreathImpactTerrain(ServerLevel serverLevel, Vec3 impactPoint) {
        final double radius = 2.8D;
        final int centerX = Mth.floor(impactPoint.x);
        final int centerY = Mth.floor(impactPoint.y);
        final int centerZ = Mth.floor(impactPoint.z);
        // r is 3, and the loops cover a 7×5×7 block grid.
        final int r = Mth.ceil(radius);
        // 地表岩浆/火焰的水平半径
        final double fireRadius = 2.6D;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // 1) 焚毁：球形范围内直接置为空气，不掉落物品
        for (int x = centerX - r; x <= centerX + r; x++) {
            for (int y = centerY + 2; y >= centerY - 2; y--) {
                for (int z = centerZ - r; z <= centerZ + r; z++) {
                    double dx = (x + 0.5) - impactPoint.x;
                    double dy = (y + 0.5) - impactPoint.y;
                    double dz = (z + 0.5) - impactPoint.z;
                    // Y 轴略微收敛一点
                    double distanceSq = dx * dx + dz * dz + (dy * dy) * 1.35;
                    if (distanceSq > radius * radius) {
                        continue;
                    }

                    pos.set(x, y, z);
                    BlockState state = serverLevel.getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }

                    // 跳过不可破坏的方块（如基岩/屏障）
                    float destroySpeed = state.getDestroySpeed(serverLevel, pos);
                    if (destroySpeed < 0.0F) {
                        continue;
                    }

                    // 置空：不破坏（避免掉落），直接改为空气
                    serverLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }

        // 2) 岩浆/火：在地表（最高方块表面）放置，避免浮空
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                // Columns are picked by a horizontal disc of 2.6 blocks around the center column.
                double distSq = x * x + z * z;
                if (distSq > fireRadius * fireRadius) {
                    continue;
                }

                int wx = centerX + x;
                int wz = centerZ + z;
                BlockPos floorPos = findBreathScorchFloor(serverLevel, wx, centerY, wz);
                if (floorPos == null) {
                    continue;
                }

                // The core is the disc within 1.65 blocks, and only there can lava appear.
                boolean core = distSq <= 1.65 * 1.65;
                boolean inner = distSq <= radius * radius;

                // 岩浆：核心有概率放岩浆，其余内圈放岩浆块，外圈随机放岩浆块；只替换可破坏的地表
                BlockState floorState = serverLevel.getBlockState(floorPos);
                // A negative destroy speed marks the floor as unbreakable, so it is left as is.
                if (floorState.getDestroySpeed(serverLevel, floorPos) >= 0.0F) {
                    if (core && random.nextFloat() < 0.34F) {
                        serverLevel.setBlock(floorPos, Blocks.LAVA.defaultBlockState(), 3);
                    } else if (inner || random.nextFloat() < 0.55F) {
                        serverLevel.setBlock(floorPos, Blocks.MAGMA_BLOCK.defaultBlockState(), 3);
                    }
                }

                // 火：在地表点燃（放在地表上方一格），概率随距离衰减
                BlockPos firePos = floorPos.above();
                BlockState fireSpace = serverLevel.getBlockState(firePos);
                // Fire goes only into empty or replaceable space, and only where the fire state
                // can survive.
                if ((fireSpace.isAir() || fireSpace.canBeReplaced())
                        && random.nextFloat() < (core ? 0.75F : inner ? 0.45F : 0.22F)) {
                    BlockState fireState = BaseFireBlock.getState(serverLevel, firePos);
                    if (fireState.canSurvive(serverLevel, firePos)) {
                        serverLevel.setBlock(firePos, fireState, 3);
                    }
                }
            }
        }
    }

    @Nullable
    private BlockPos findBreathScorchFloor(ServerLevel serverLevel, int x, int startY, int z) {
        // The search runs from 4 above to 7 below the impact block, kept inside build limits. For
        // example, a start Y of 64 scans 68 down to 57, which reaches below the carved ±2 layer.
        int maxY = Math.min(serverLevel.getMaxBuildHeight() - 2, startY + 2 + 2);
        int minY = Math.max(serverLevel.getMinBuildHeight() + 1, startY - 2 - 5);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int y = maxY; y >= minY; y--) {
            pos.set(x, y, z);
            BlockState state = serverLevel.getBlockState(pos);
            // Air and fluid blocks are never taken as floor, and blocks that do not block motion
            // are passed over.
            if (state.isAir() || !state.getFluidState().isEmpty()) {
                continue;
            }

            if (state.blocksMotion()) {
                // A copy is returned because pos is reused mutably.
                return pos.immutable();
            }
        }

        return null;
    }

}
