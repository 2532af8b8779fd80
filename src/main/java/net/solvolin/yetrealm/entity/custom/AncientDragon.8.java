package net.solvolin.yetrealm.entity.custom;

import dev.shadowsoffire.apothic_attributes.api.ALObjects;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import java.util.ArrayList;
import java.util.List;

import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.entity.YetrealmBossEffectImmunity;
import net.solvolin.yetrealm.util.PlayerRosterUtil;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import software.bernie.geckolib.animatable.GeoEntity;

public class AncientDragon extends Monster implements GeoEntity {
	private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);
	/**
	 * White debug marker used for the dragon's current entity position.
	 */
	private static final DustParticleOptions BREATH_DEBUG_ENTITY_MARKER = new DustParticleOptions(
		new org.joml.Vector3f(1.0F, 1.0F, 1.0F),
		1.1F
	);
	/**
	 * Body debug marker tint at the rig's body center.
	 */
	private static final DustParticleOptions BREATH_DEBUG_BODY_MARKER = new DustParticleOptions(
		new org.joml.Vector3f(0.18F, 0.95F, 0.35F),
		1.15F
	);
	/**
	 * Neck debug marker tint along the neck transform chain.
	 */
	private static final DustParticleOptions BREATH_DEBUG_NECK_MARKER = new DustParticleOptions(
		new org.joml.Vector3f(0.15F, 0.85F, 0.95F),
		1.1F
	);
	/**
	 * Head debug marker tint at the head transform point.
	 */
	private static final DustParticleOptions BREATH_DEBUG_HEAD_MARKER = new DustParticleOptions(
		new org.joml.Vector3f(0.28F, 0.45F, 1.0F),
		1.15F
	);
	/**
	 * Jaw debug marker tint at the jaw origin.
	 */
	private static final DustParticleOptions BREATH_DEBUG_JAW_MARKER = new DustParticleOptions(
		new org.joml.Vector3f(1.0F, 0.58F, 0.16F),
		1.2F
	);
	/**
	 * Mouth debug marker tint at the breath origin.
	 */
	private static final DustParticleOptions BREATH_DEBUG_MOUTH_MARKER = new DustParticleOptions(
		new org.joml.Vector3f(1.0F, 0.10F, 0.10F),
		1.25F
	);
	/**
	 * Projectile debug marker tint for the active breath ray visualization.
	 */
	private static final DustParticleOptions BREATH_DEBUG_PROJECTILE_MARKER = new DustParticleOptions(
		new org.joml.Vector3f(0.96F, 0.0F, 0.95F),
		1.2F
	);
	/**
	 * Aim marker tint at the breath target.
	 */
	private static final DustParticleOptions BREATH_DEBUG_AIM_MARKER = new DustParticleOptions(
		new org.joml.Vector3f(1.0F, 0.95F, 0.15F),
		1.15F
	);
	/**
	 * Optional Apothic Attributes effect ids.
	 */
	private static final ResourceLocation APOTHIC_GRIEVOUS_EFFECT_ID = ResourceLocation.fromNamespaceAndPath("apothic_attributes", "grievous");
	private static final ResourceLocation APOTHIC_SUNDERING_EFFECT_ID = ResourceLocation.fromNamespaceAndPath("apothic_attributes", "sundering");
	private final AncientDragonPart bodyPart;
	private final AncientDragonPart[] subEntities;
	private int mouthFlameCooldown;
	private Vec3 breathAimTarget = Vec3.ZERO;
	private Vec3 breathProjectileOrigin = Vec3.ZERO;
	private Vec3 breathProjectileTarget = Vec3.ZERO;
	private int breathProjectileTicks;
	private int breathProjectileDuration;
	private final List<BreathFlameParticle> activeBreathFlames = new ArrayList<>();
	private boolean breathDebugEnabled;
	private boolean nestGuardian;
	private final LongOpenHashSet managedForcedChunks = new LongOpenHashSet();
	private long forcedChunkCenter = Long.MIN_VALUE;

	private enum FlightPhase {
		GROUNDED(0),
		TAKEOFF(1),
		FLYING(2),
		LANDING(3),
		LANDING_APPROACH(4),
		BREATH_ATTACK(5),
		BREATH_RECOVER(6);

		private final int id;

		FlightPhase(int id) {
			this.id = id;
		}

		/**
		 * Unknown ids fall back to GROUNDED.
		 */
		private static FlightPhase byId(int id) {
			for (FlightPhase phase : values()) {
				if (phase.id == id) {
					return phase;
				}
			}

			return GROUNDED;
		}
	}

	/**
	 * Applies the breath hit response: horizontal knockback, fire, slowness, weakness and the
	 * optional Apothic Attributes debuffs.
	 */
	private void applyBreathHitEffects(LivingEntity target, Vec3 direction, double horizontalPush, double verticalPush, int fireTicks, int slowDuration, int slowAmplifier, int weaknessDuration, int weaknessAmplifier) {
		Vec3 push = new Vec3(direction.x, 0.0D, direction.z);
		// A nearly vertical direction has no horizontal part, so the push falls back to +Z.
		if (push.lengthSqr() <= 1.0E-4D) {
			push = new Vec3(0.0D, 0.0D, 1.0D);
		}

		push = push.normalize().scale(horizontalPush);
		target.push(push.x, verticalPush, push.z);
		target.hasImpulse = true;
		// Existing fire is never shortened.
		target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), fireTicks));
		target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slowDuration, slowAmplifier, false, true, true));
		target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, weaknessDuration, weaknessAmplifier, false, true, true));

		// Sundering at amplifier 1 lasts 180 ticks and grievous at amplifier 0 lasts 220 ticks.
		applyOptionalEffect(target, APOTHIC_SUNDERING_EFFECT_ID, 60 * 3, 1);
		applyOptionalEffect(target, APOTHIC_GRIEVOUS_EFFECT_ID, 60 * 3 + 40, 0);
	}

	/**
	 * Applies the project's Bleeding effect.
	 */
	private void applyBleeding(LivingEntity target, int durationTicks, int amplifier) {
		target.addEffect(new MobEffectInstance(ModEffects.BLEEDING, durationTicks, amplifier, false, true, true));
	}

	/**
	 * Applies one Apothic Attributes effect only when that effect is registered at runtime.
	 */
	private void applyOptionalEffect(LivingEntity entity, ResourceLocation effectId, int duration, int amplifier) {
		// An id that is not registered gives null, and the effect is skipped.
		Holder<MobEffect> effectHolder = BuiltInRegistries.MOB_EFFECT.getHolder(effectId).orElse(null);
		if (effectHolder == null) {
			return;
		}

		entity.addEffect(new MobEffectInstance(effectHolder, duration, amplifier, false, true, true));
	}

	private void broadcastParticleBurst(ServerLevel serverLevel, ParticleOptions particleType, Vec3 center, int count, double offsetX, double offsetY, double offsetZ, double speed) {
		for (ServerPlayer player : serverLevel.players()) {
			// Players farther than 16384 blocks are skipped, and the distance is compared squared.
			// Particles are sent with the force flag, so clients draw them at long range.
			if (player.distanceToSqr(center.x, center.y, center.z) > 16384.0D * 16384.0D) {
				continue;
			}

			serverLevel.sendParticles(player, particleType, true, center.x, center.y, center.z, count, offsetX, offsetY, offsetZ, speed);
		}
	}

	private void clearBreathAimVisuals() {
		relaxHeadLookVisuals(0.38F, 0.32F);
		setTurnVisual(0.0F, 0.28F);
	}

	/**
	 * Every other tick, emits debug particles that show the dragon's rig transforms and
	 * breath anchor chain.
	 */
	private void tickBreathDebug(ServerLevel serverLevel) {
		if (!this.breathDebugEnabled || !this.isAlive()) {
			return;
		}

		// Debug markers are drawn only on even ticks to halve the particle traffic.
		if (this.tickCount % 2 != 0) {
			return;
		}

		DragonRigPose rigPose = computeRigPose();
		spawnBreathDebugVisualization(serverLevel, rigPose);
	}

	/**
	 * Spawns one coordinated set of debug markers for the rig transforms, the mouth origin,
	 * the aim target and the breath projectile.
	 */
	private void spawnBreathDebugVisualization(ServerLevel serverLevel, DragonRigPose rigPose) {
		broadcastDebugMarker(serverLevel, BREATH_DEBUG_ENTITY_MARKER, this.position(), 3);
		broadcastDebugMarker(serverLevel, BREATH_DEBUG_BODY_MARKER, rigPose.bodyCenter, 3);
		broadcastDebugMarker(serverLevel, BREATH_DEBUG_NECK_MARKER, rigPose.neckCenter, 3);
		broadcastDebugMarker(serverLevel, BREATH_DEBUG_HEAD_MARKER, rigPose.headCenter, 3);
		broadcastDebugMarker(serverLevel, BREATH_DEBUG_JAW_MARKER, rigPose.jawOrigin, 4);
		broadcastDebugMarker(serverLevel, BREATH_DEBUG_MOUTH_MARKER, rigPose.mouthOrigin, 5);

		broadcastDebugLine(serverLevel, rigPose.bodyCenter, rigPose.neckCenter, BREATH_DEBUG_NECK_MARKER, 6);
		broadcastDebugLine(serverLevel, rigPose.neckCenter, rigPose.headCenter, BREATH_DEBUG_HEAD_MARKER, 6);
		broadcastDebugLine(serverLevel, rigPose.jawOrigin, rigPose.mouthOrigin, BREATH_DEBUG_MOUTH_MARKER, 5);

		// A zero aim target means none is set, so no aim marker is drawn.
		if (this.breathAimTarget.lengthSqr() > 1.0E-4D) {
			broadcastDebugMarker(serverLevel, BREATH_DEBUG_AIM_MARKER, this.breathAimTarget, 4);
		}

		if (hasBreathProjectileInFlight()) {
			broadcastDebugMarker(serverLevel, BREATH_DEBUG_PROJECTILE_MARKER, this.breathProjectileOrigin, 5);
			broadcastDebugLine(serverLevel, this.breathProjectileOrigin, this.breathProjectileTarget, BREATH_DEBUG_PROJECTILE_MARKER, 8);
		}
	}

	private void broadcastDebugMarker(ServerLevel serverLevel, ParticleOptions particleType, Vec3 point, int count) {
		broadcastParticleBurst(serverLevel, particleType, point, count, 0.03D, 0.03D, 0.03D, 0.0D);
	}

	private void broadcastDebugLine(ServerLevel serverLevel, Vec3 start, Vec3 end, ParticleOptions particleType, int segments) {
		Vec3 delta = end.subtract(start);
		// Endpoints that nearly coincide get a single marker instead of a line.
		if (delta.lengthSqr() <= 1.0E-4D) {
			broadcastDebugMarker(serverLevel, particleType, start, 1);
			return;
		}

		// At least 2 segments are used. The loop draws both endpoints, so 6 segments give 7
		// points.
		int steps = Math.max(2, segments);
		for (int i = 0; i <= steps; i++) {
			double progress = i / (double) steps;
			Vec3 sample = start.lerp(end, progress);
			broadcastDebugMarker(serverLevel, particleType, sample, 1);
		}
	}

	/**
	 * Emits idle mouth smoke and flame while the dragon is alive and not already channeling
	 * its breath attack. In aerial phases the puff is larger and more frequent than on the ground.
	 */
	private void tickAmbientMouthFlame(ServerLevel serverLevel) {
		if (isBreathAttacking()) {
			return;
		}

		// The cooldown only counts down while no breath attack is running.
		if (this.mouthFlameCooldown > 0) {
			this.mouthFlameCooldown--;
		}

		if (this.mouthFlameCooldown > 0 || !this.isAlive()) {
			return;
		}

		// In the grounded phase, puffs stop while the dragon is off the ground.
		if (getFlightPhase() == FlightPhase.GROUNDED && !this.onGround()) {
			return;
		}

		spawnAmbientMouthFlame(serverLevel);
		this.mouthFlameCooldown = nextAmbientMouthFlameCooldown();
	}

	private void spawnAmbientMouthFlame(ServerLevel serverLevel) {
		boolean aerial = isAerialPhase();
		Vec3 look = getBreathLookVector();
		// When the look vector is nearly vertical its cross product with up vanishes, so the X
		// axis is used as the right vector.
		Vec3 right = look.cross(WORLD_UP);
		if (right.lengthSqr() < 1.0E-4D) {
			right = new Vec3(1.0D, 0.0D, 0.0D);
		}

		right = right.normalize();
		// Recomputed from right and look so the three axes are perpendicular.
		Vec3 up = right.cross(look).normalize();
		Vec3 mouth = getBreathMouthPosition();

		int flameCount = aerial ? 6 : 4;
		for (int i = 0; i < flameCount; i++) {
			Vec3 velocity = look
				.scale((aerial ? 0.085D : 0.060D) + this.random.nextDouble() * (aerial ? 0.035D : 0.025D))
				.add(right.scale((this.random.nextDouble() - 0.5D) * (aerial ? 0.018D : 0.012D)))
				.add(up.scale((this.random.nextDouble() - 0.5D) * 0.018D + (aerial ? 0.006D : 0.003D)));
			Vec3 sample = mouth
				.add(look.scale(-this.random.nextDouble() * 0.06D))
				.add(right.scale((this.random.nextDouble() - 0.5D) * 0.060D))
				.add(up.scale((this.random.nextDouble() - 0.5D) * 0.040D - 0.012D));
			broadcastMouthParticle(serverLevel, ParticleTypes.FLAME, sample, velocity);
		}

		int smokeCount = aerial ? 3 : 2;
		for (int i = 0; i < smokeCount; i++) {
			Vec3 velocity = look
				.scale(0.020D + this.random.nextDouble() * 0.015D)
				.add(up.scale(0.012D + this.random.nextDouble() * 0.015D));
			Vec3 sample = mouth
				.add(look.scale(-this.random.nextDouble() * 0.05D))
				.add(right.scale((this.random.nextDouble() - 0.5D) * 0.060D))
				.add(up.scale((this.random.nextDouble() - 0.5D) * 0.040D - 0.010D));
			broadcastMouthParticle(serverLevel, ParticleTypes.SMOKE, sample, velocity);
		}
	}

	private void broadcastMouthParticle(ServerLevel serverLevel, ParticleOptions particleType, Vec3 sample, Vec3 velocity) {
		for (ServerPlayer player : serverLevel.players()) {
			if (player.distanceToSqr(sample.x, sample.y, sample.z) > 16384.0D * 16384.0D) {
				continue;
			}

			// A count of 0 makes the offsets act as the particle's velocity
			serverLevel.sendParticles(
				player,
				particleType,
				true,
				sample.x,
				sample.y,
				sample.z,
				0,
				velocity.x,
				velocity.y,
				velocity.z,
				1.0D
			);
		}
	}

	/**
	 * The grounded cooldown is 68 to 121 ticks.
	 */
	private int nextGroundedMouthFlameCooldown() {
		return 68 + this.random.nextInt(54);
	}

	/**
	 * The aerial cooldown is 44 to 81 ticks, so puffs come more often in flight.
	 */
	private int nextAerialMouthFlameCooldown() {
		return 44 + this.random.nextInt(38);
	}

	private int nextAmbientMouthFlameCooldown() {
		return isAerialPhase() ? nextAerialMouthFlameCooldown() : nextGroundedMouthFlameCooldown();
	}

	private void updateRepresentativeBreathProjectileState() {
		// With no flames left, the projectile state is zeroed and still synced, so the clients
		// also clear it.
		if (this.activeBreathFlames.isEmpty()) {
			this.breathProjectileOrigin = Vec3.ZERO;
			this.breathProjectileTarget = Vec3.ZERO;
			this.breathProjectileTicks = 0;
			this.breathProjectileDuration = 0;
			syncBreathProjectileVisualState();
			return;
		}

		Vec3 visualOrigin = getBreathMouthPosition();
		// A zero aim target means no target is set, so the newest flame's target is used instead.
		Vec3 visualTarget = this.breathAimTarget.lengthSqr() > 1.0E-4D
			? this.breathAimTarget
			: this.activeBreathFlames.get(this.activeBreathFlames.size() - 1).target;
		double visualDistance = visualTarget.distanceTo(visualOrigin);
		double furthestDistance = 0.0D;
		for (BreathFlameParticle particle : this.activeBreathFlames) {
			furthestDistance = Math.max(furthestDistance, particle.position.distanceTo(particle.origin));
		}

		// If the mouth sits on the aim target, the newest flame's own path is used so the distance
		// is not zero.
		if (visualDistance <= 1.0E-4D) {
			BreathFlameParticle fallback = this.activeBreathFlames.get(this.activeBreathFlames.size() - 1);
			visualOrigin = fallback.origin;
			visualTarget = fallback.target;
			visualDistance = visualTarget.distanceTo(visualOrigin);
			furthestDistance = Math.max(furthestDistance, fallback.position.distanceTo(fallback.origin));
		}

		// The breath visual moves 1.8 blocks per tick and lasts at least 1 tick. For example, a
		// target 9 blocks away gives a duration of 5, and a furthest flame 4 blocks out gives 3
		// ticks, clamped to the duration.
		int visualDuration = Math.max(1, Mth.ceil(visualDistance / 1.8D));
		int visualTicks = Mth.clamp(Mth.ceil(furthestDistance / 1.8D), 0, visualDuration);

		this.breathProjectileOrigin = visualOrigin;
		this.breathProjectileTarget = visualTarget;
		this.breathProjectileTicks = visualTicks;
		this.breathProjectileDuration = visualDuration;
		syncBreathProjectileVisualState();
	}

	private Vec3 randomConeOffset(Vec3 right, Vec3 up, double radius, double verticalScale) {
		// The angle spans a full turn of 2π.
		double angle = this.random.nextDouble() * 6.2831854820251465D;
		// The square root of the random value spreads points evenly over the disc's area instead
		// of bunching them at the center.
		double sampledRadius = Math.sqrt(this.random.nextDouble()) * radius;
		return right.scale(Math.cos(angle) * sampledRadius).add(up.scale(Math.sin(angle) * sampledRadius * verticalScale));
	}

	private static org.joml.Vector3f toVector3f(Vec3 vec) {
		return new org.joml.Vector3f((float) vec.x, (float) vec.y, (float) vec.z);
	}

	/**
	 * Small server-side particle model used to simulate dragon fire.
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

	public boolean hurt(AncientDragonPart part, DamageSource source, float amount) {
		// Rejected damage returns before the alert, so an immune hit never alerts the guardian.
		if (YetrealmBossEffectImmunity.shouldRejectIncomingDamage(this, source)) {
			return false;
		}

		Player responsiblePlayer = PlayerRosterUtil.getResponsiblePlayer(source);
		if (this.nestGuardian && responsiblePlayer != null) {
			alertNestGuardian(responsiblePlayer, true);
		}

		// Hits of 10 or less are refused, but only after the guardian alert above, so even a small
		// hit from a player still alerts the nest guardian.
		if (amount <= 10.0F) {
			return false;
		}

		return super.hurt(source, amount);
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		return hurt(bodyPart, source, amount);
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	@Override
	public boolean requiresCustomPersistence() {
		return true;
	}

	@Override
	public void remove(Entity.RemovalReason reason) {
		if (!this.level().isClientSide && this.level() instanceof ServerLevel serverLevel) {
			// Forced chunks are released on the server before removal, for every removal reason,
			// so they never outlive the dragon.
			releaseForcedChunks(serverLevel);
		}

		super.remove(reason);
	}

	@Override
	public void setId(int id) {
		super.setId(id);
		// The parts array is final, so it is null only if setId runs before the constructor
		// assigns it.
		if (this.subEntities == null) {
			return;
		}

		for (int i = 0; i < this.subEntities.length; i++) {
			// Part ids follow the parent id in order. For example, parent 100 gives parts 101, 102
			// and so on.
			this.subEntities[i].setId(id + i + 1);
		}
	}

	@Override
	public void recreateFromPacket(ClientboundAddEntityPacket packet) {
		super.recreateFromPacket(packet);
		// The parts are repositioned after the packet has set the parent's position.
		updateSubEntities();
	}

	/**
	 * Reapplies the dragon's attribute bases and, if asked, preserves the old health ratio
	 * when max health changes.
	 */
	private void syncConfiguredAttributes(boolean preserveHealthRatio) {
		// Clamped to at least 1 so the health ratio below never divides by zero.
		double previousMaxHealth = Math.max(1.0D, this.getMaxHealth());
		float previousHealth = this.getHealth();

		syncBaseAttribute(Attributes.MAX_HEALTH, 4000.0D);
		syncBaseAttribute(Attributes.ATTACK_DAMAGE, 100.0D);
		syncBaseAttribute(Attributes.ARMOR, 100.0D);
		syncBaseAttribute(Attributes.ARMOR_TOUGHNESS, 40.0D);
		syncBaseAttribute(ALObjects.Attributes.ARMOR_PIERCE, 50.0D);
		syncBaseAttribute(Attributes.FOLLOW_RANGE, 15.0D);
		syncBaseAttribute(
				ModAttributes.NATURAL_HEALTH_REGENERATION,
				10.0D
		);

		float targetHealth;
		if (!preserveHealthRatio) {
			targetHealth = this.getMaxHealth();
		} else {
			double scaledHealth = (previousHealth / previousMaxHealth) * this.getMaxHealth();
			// Health within 0.5 of the old max counts as full and snaps to the new max. Otherwise
			// the ratio is kept, for example 1000 of 2000 becomes 2000 of 4000, and never drops
			// below 1.
			targetHealth = previousHealth >= previousMaxHealth - 0.5D
				? this.getMaxHealth()
				: (float) Mth.clamp(scaledHealth, 1.0D, this.getMaxHealth());
		}

		this.setHealth(Mth.clamp(targetHealth, 1.0F, this.getMaxHealth()));
	}

	/**
	 * Updates one attribute only when its desired value changed, avoiding unnecessary writes.
	 */
	private void syncBaseAttribute(Holder<Attribute> attribute, double baseValue) {
		AttributeInstance attributeInstance = this.getAttribute(attribute);
		// A missing attribute is skipped, and an equal base value is not rewritten.
		if (attributeInstance != null && attributeInstance.getBaseValue() != baseValue) {
			attributeInstance.setBaseValue(baseValue);
		}
	}

	/**
	 * Maintains a 3x3 forced chunk neighborhood around the dragon's current chunk and
	 * releases managed chunks that fall outside it.
	 */
	private void tickForcedChunkLoading(ServerLevel serverLevel) {
		ChunkPos currentCenter = this.chunkPosition();
		long currentCenterLong = currentCenter.toLong();
		// The early return needs a non-empty set as well. If every neighbor chunk was already
		// forced by something else, nothing is managed and the neighborhood is rechecked each
		// tick.
		if (currentCenterLong == this.forcedChunkCenter && !this.managedForcedChunks.isEmpty()) {
			return;
		}

		LongOpenHashSet desiredChunks = new LongOpenHashSet();
		for (int offsetX = -1; offsetX <= 1; offsetX++) {
			for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
				int chunkX = currentCenter.x + offsetX;
				int chunkZ = currentCenter.z + offsetZ;
				long packedChunk = ChunkPos.asLong(chunkX, chunkZ);
				desiredChunks.add(packedChunk);

				// Only chunks that were not already forced are claimed as managed, so chunks
				// forced by others are never released by this dragon.
				if (!this.managedForcedChunks.contains(packedChunk)) {
					if (!serverLevel.getForcedChunks().contains(packedChunk)) {
						serverLevel.setChunkForced(chunkX, chunkZ, true);
						this.managedForcedChunks.add(packedChunk);
					}
				} else if (!serverLevel.getForcedChunks().contains(packedChunk)) {
					serverLevel.setChunkForced(chunkX, chunkZ, true);
				}
			}
		}

		// Iterates over a copied array so that removing from the set inside the loop is allowed.
		for (long packedChunk : this.managedForcedChunks.toLongArray()) {
			if (!desiredChunks.contains(packedChunk)) {
				if (serverLevel.getForcedChunks().contains(packedChunk)) {
					serverLevel.setChunkForced(ChunkPos.getX(packedChunk), ChunkPos.getZ(packedChunk), false);
				}
				this.managedForcedChunks.remove(packedChunk);
			}
		}

		this.forcedChunkCenter = currentCenterLong;
	}

	/**
	 * Removes only chunks that this dragon itself registered as forced.
	 */
	private void releaseForcedChunks(ServerLevel serverLevel) {
		for (long packedChunk : this.managedForcedChunks.toLongArray()) {
			if (serverLevel.getForcedChunks().contains(packedChunk)) {
				serverLevel.setChunkForced(ChunkPos.getX(packedChunk), ChunkPos.getZ(packedChunk), false);
			}
		}

		this.managedForcedChunks.clear();
		// Resetting the center makes the next tick rebuild the whole neighborhood.
		this.forcedChunkCenter = Long.MIN_VALUE;
	}

	public boolean isMultipartEntity() {
		return true;
	}

	public PartEntity<?>[] getParts() {
		return subEntities;
	}

	/**
	 * Expands the culling volume to cover every part hitbox so the dragon is not culled
	 * while any of its parts is still in view.
	 */
	@Override
	public AABB getBoundingBoxForCulling() {
		// Joins the box of every part into one volume, then widens it by 1.5 horizontally and 1.0
		// vertically.
		AABB box = super.getBoundingBoxForCulling();
		for (AncientDragonPart subEntity : subEntities) {
			AABB partBox = subEntity.getBoundingBox();
			box = new AABB(
					Math.min(box.minX, partBox.minX),
					Math.min(box.minY, partBox.minY),
					Math.min(box.minZ, partBox.minZ),
					Math.max(box.maxX, partBox.maxX),
					Math.max(box.maxY, partBox.maxY),
					Math.max(box.maxZ, partBox.maxZ)
			);
		}

		return box.inflate(1.5D, 1.0D, 1.5D);
	}

}
