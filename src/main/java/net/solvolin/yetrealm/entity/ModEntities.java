/*
 * Declares every entity type of the mod in one deferred register and exposes each as a holder that
 * is bound once NeoForge runs its registry event. Each entry pairs a constructor reference with a
 * mob category and a hitbox given as width and height in blocks. It may also set a client tracking
 * range in chunks, a position-sync interval in ticks and fire immunity. Unset options fall back to
 * the builder defaults of 5 chunks and 3 ticks. Reading a holder's value before registration has
 * run fails, so register must be given the mod event bus during mod construction.
 */
package net.solvolin.yetrealm.entity;

import net.solvolin.yetrealm.entity.custom.AbyssWaterTornadoEntity;
import net.solvolin.yetrealm.entity.custom.AmmoniteBehemoth;
import net.solvolin.yetrealm.entity.custom.AncientDragon;
import net.solvolin.yetrealm.entity.custom.AncientOgre;
import net.solvolin.yetrealm.entity.custom.Anglerfish;
import net.solvolin.yetrealm.entity.custom.AshBeast;
import net.solvolin.yetrealm.entity.custom.AstralWorm;
import net.solvolin.yetrealm.entity.custom.BlizzardArrow;
import net.solvolin.yetrealm.entity.custom.CaveGoblin;
import net.solvolin.yetrealm.entity.custom.DeepAbyssTridentEntity;
import net.solvolin.yetrealm.entity.custom.Deinotherium;
import net.solvolin.yetrealm.entity.custom.Dunkleosteus;
import net.solvolin.yetrealm.entity.custom.ExplosionArrow;
import net.solvolin.yetrealm.entity.custom.FrostBlizzardStormEntity;
import net.solvolin.yetrealm.entity.custom.IceQueen;
import net.solvolin.yetrealm.entity.custom.IceQueenIceBolt;
import net.solvolin.yetrealm.entity.custom.Megaloceros;
import net.solvolin.yetrealm.entity.custom.MeteorStalker;
import net.solvolin.yetrealm.entity.custom.MiningTntEntity;
import net.solvolin.yetrealm.entity.custom.Mosasaur;
import net.solvolin.yetrealm.entity.custom.PhotonWatcher;
import net.solvolin.yetrealm.entity.custom.Reaper;
import net.solvolin.yetrealm.entity.custom.StarflareSentinel;
import net.solvolin.yetrealm.entity.custom.Stargazer;
import net.solvolin.yetrealm.entity.custom.TrilobiteBrute;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {
    /**
     * Every entry gets the yetrealm namespace, so registry names come out as
     * yetrealm:blizzard_arrow and so on.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "yetrealm");

    /**
     * Half-block box, visible within 4 chunks, and resynced only every 20 ticks, since the client
     * predicts projectile flight from the synced motion between updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BlizzardArrow>> BLIZZARD_ARROW =
            ENTITIES.register("blizzard_arrow", () -> EntityType.Builder.<BlizzardArrow>of(BlizzardArrow::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(4)
                    .updateInterval(20)
                    .build("blizzard_arrow"));

    /**
     * Uses the same size, range and sync as the blizzard arrow, so the two projectiles behave
     * alike on the network.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ExplosionArrow>> EXPLOSION_ARROW =
            ENTITIES.register("explosion_arrow", () -> EntityType.Builder.<ExplosionArrow>of(ExplosionArrow::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(4)
                    .updateInterval(20)
                    .build("explosion_arrow"));

    /**
     * A 0.98-block cube with a 10-chunk range and a 10-tick sync, the same settings vanilla primed
     * TNT uses, so it fits just inside one block space.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MiningTntEntity>> MINING_TNT =
            ENTITIES.register("mining_tnt", () -> EntityType.Builder.<MiningTntEntity>of(MiningTntEntity::new, MobCategory.MISC)
                    .sized(0.98f, 0.98f)
                    .clientTrackingRange(10)
                    .updateInterval(10)
                    .build("mining_tnt"));

    /**
     * A smaller box than the arrows (0.35 against 0.5), so hits need closer contact; tracking and
     * sync match the arrows.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<IceQueenIceBolt>> ICE_QUEEN_ICE_BOLT =
            ENTITIES.register("ice_queen_ice_bolt", () -> EntityType.Builder.<IceQueenIceBolt>of(IceQueenIceBolt::new, MobCategory.MISC)
                    .sized(0.35f, 0.35f)
                    .clientTrackingRange(4)
                    .updateInterval(20)
                    .build("ice_queen_ice_bolt"));

    /**
     * Uses the arrow projectile settings, relying on client-side prediction between the 20-tick
     * syncs.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DeepAbyssTridentEntity>> DEEP_ABYSS_TRIDENT =
            ENTITIES.register("deep_abyss_trident", () -> EntityType.Builder.<DeepAbyssTridentEntity>of(DeepAbyssTridentEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(4)
                    .updateInterval(20)
                    .build("deep_abyss_trident"));

    /**
     * A 16.5 by 10.5 block box synced every tick, with a 128-chunk range that is still bounded by
     * the server view distance, so distant players see it move smoothly. It cannot burn.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AbyssWaterTornadoEntity>> ABYSS_WATER_TORNADO =
            ENTITIES.register("abyss_water_tornado", () -> EntityType.Builder.<AbyssWaterTornadoEntity>of(AbyssWaterTornadoEntity::new, MobCategory.MISC)
                    .sized(16.5f, 10.5f)
                    .clientTrackingRange(128)
                    .updateInterval(1)
                    .fireImmune()
                    .build("abyss_water_tornado"));

    /**
     * A 16 by 12 block box with the same every-tick sync, long range and fire immunity as the
     * tornado.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FrostBlizzardStormEntity>> FROST_BLIZZARD_STORM =
            ENTITIES.register("frost_blizzard_storm", () -> EntityType.Builder.<FrostBlizzardStormEntity>of(FrostBlizzardStormEntity::new, MobCategory.MISC)
                    .sized(16.0f, 12.0f)
                    .clientTrackingRange(128)
                    .updateInterval(1)
                    .fireImmune()
                    .build("frost_blizzard_storm"));

    /**
     * An 8.448 by 3.84 box, synced every tick so clients see its position current, at the cost of
     * one packet per tick for each tracking player.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AncientDragon>> ANCIENT_DRAGON =
            ENTITIES.register("ancient_dragon", () -> EntityType.Builder.<AncientDragon>of(AncientDragon::new, MobCategory.MONSTER)
                    .sized(8.448f, 3.84f)
                    .clientTrackingRange(32)
                    .updateInterval(1)
                    .fireImmune()
                    .build("ancient_dragon"));

    /**
     * Only the range is raised to 10 chunks; sync stays at the default 3 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AncientOgre>> ANCIENT_OGRE =
            ENTITIES.register("ancient_ogre", () -> EntityType.Builder.<AncientOgre>of(AncientOgre::new, MobCategory.MONSTER)
                    .sized(0.92F, 2.45F)
                    .clientTrackingRange(10)
                    .build("ancient_ogre"));

    /**
     * A 0.55 by 1.35 box that fits through openings lower than a player's 1.8-block height;
     * tracked to 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CaveGoblin>> CAVE_GOBLIN =
            ENTITIES.register("cave_goblin", () -> EntityType.Builder.<CaveGoblin>of(CaveGoblin::new, MobCategory.MONSTER)
                    .sized(0.55F, 1.35F)
                    .clientTrackingRange(8)
                    .build("cave_goblin"));

    /**
     * The creature category counts toward the passive spawn cap instead of the hostile one. It has
     * a 3.65 by 4.35 box, a 16-chunk range, and a 3-tick sync set explicitly.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Deinotherium>> DEINOTHERIUM =
            ENTITIES.register("deinotherium", () -> EntityType.Builder.<Deinotherium>of(Deinotherium::new, MobCategory.CREATURE)
                    .sized(3.65F, 4.35F)
                    .clientTrackingRange(16)
                    .updateInterval(3)
                    .build("deinotherium"));

    /**
     * Creature category, so it shares the passive spawn cap; the range is raised to 10 and sync
     * stays at the default.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Megaloceros>> MEGALOCEROS =
            ENTITIES.register("megaloceros", () -> EntityType.Builder.<Megaloceros>of(Megaloceros::new, MobCategory.CREATURE)
                    .sized(1.45F, 2.15F)
                    .clientTrackingRange(10)
                    .build("megaloceros"));

    /**
     * Just under two blocks tall, so it passes through two-high openings. It is fire-immune and
     * tracked to 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Reaper>> REAPER =
            ENTITIES.register("reaper", () -> EntityType.Builder.<Reaper>of(Reaper::new, MobCategory.MONSTER)
                    .sized(0.60F, 1.99F)
                    .clientTrackingRange(8)
                    .fireImmune()
                    .build("reaper"));

    /**
     * The underground water creature category draws on its own spawn cap, separate from surface
     * water mobs. Its box is flat, 0.74 by 0.34.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TrilobiteBrute>> TRILOBITE_BRUTE =
            ENTITIES.register("trilobite_brute", () -> EntityType.Builder.<TrilobiteBrute>of(TrilobiteBrute::new, MobCategory.UNDERGROUND_WATER_CREATURE)
                    .sized(0.74F, 0.34F)
                    .clientTrackingRange(10)
                    .build("trilobite_brute"));

    /**
     * Water creature category, so its spawns count against the water mob cap; 2.65 by 2.05 box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AmmoniteBehemoth>> AMMONITE_BEHEMOTH =
            ENTITIES.register("ammonite_behemoth", () -> EntityType.Builder.<AmmoniteBehemoth>of(AmmoniteBehemoth::new, MobCategory.WATER_CREATURE)
                    .sized(2.65F, 2.05F)
                    .clientTrackingRange(10)
                    .build("ammonite_behemoth"));

    /**
     * A 1.1-block cube. Entities of this type are never hit by radiation zone pulses, because
     * canAffect rejects them.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MeteorStalker>> METEOR_STALKER =
            ENTITIES.register("meteor_stalker", () -> EntityType.Builder.<MeteorStalker>of(MeteorStalker::new, MobCategory.MONSTER)
                    .sized(1.1F, 1.1F)
                    .clientTrackingRange(10)
                    .build("meteor_stalker"));

    /**
     * Water creature with a 2.75 by 2.05 box, tracked slightly farther, to 12 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Mosasaur>> MOSASAUR =
            ENTITIES.register("mosasaur", () -> EntityType.Builder.<Mosasaur>of(Mosasaur::new, MobCategory.WATER_CREATURE)
                    .sized(2.75F, 2.05F)
                    .clientTrackingRange(12)
                    .build("mosasaur"));

    /**
     * Water creature with a 2.5575 by 1.98 box and a 12-chunk range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Dunkleosteus>> DUNKLEOSTEUS =
            ENTITIES.register("dunkleosteus", () -> EntityType.Builder.<Dunkleosteus>of(Dunkleosteus::new, MobCategory.WATER_CREATURE)
                    .sized(2.5575F, 1.98F)
                    .clientTrackingRange(12)
                    .build("dunkleosteus"));

    /**
     * Water creature with a 1.3 by 1.2 box and a 10-chunk range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Anglerfish>> ANGLERFISH =
            ENTITIES.register("anglerfish", () -> EntityType.Builder.<Anglerfish>of(Anglerfish::new, MobCategory.WATER_CREATURE)
                    .sized(1.3F, 1.2F)
                    .clientTrackingRange(10)
                    .build("anglerfish"));

    /**
     * Width covers both horizontal axes, so the hitbox is a 4.8 by 4.8 square, 1.9 tall, whatever
     * the model's length.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AstralWorm>> ASTRAL_WORM =
            ENTITIES.register("astral_worm", () -> EntityType.Builder.<AstralWorm>of(AstralWorm::new, MobCategory.MONSTER)
                    .sized(4.8F, 1.9F)
                    .clientTrackingRange(12)
                    .build("astral_worm"));

    /**
     * A 1.45-block cube tracked to 10 chunks with the default sync.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PhotonWatcher>> PHOTON_WATCHER =
            ENTITIES.register("photon_watcher", () -> EntityType.Builder.<PhotonWatcher>of(PhotonWatcher::new, MobCategory.MONSTER)
                    .sized(1.45F, 1.45F)
                    .clientTrackingRange(10)
                    .build("photon_watcher"));

    /**
     * A 0.9 by 2.3 box that needs a three-block-high opening to pass.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<StarflareSentinel>> STARFLARE_SENTINEL =
            ENTITIES.register("starflare_sentinel", () -> EntityType.Builder.<StarflareSentinel>of(StarflareSentinel::new, MobCategory.MONSTER)
                    .sized(0.9F, 2.3F)
                    .clientTrackingRange(10)
                    .build("starflare_sentinel"));

    /**
     * A 2.4 by 3.0 box, fire-immune, tracked to 14 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Stargazer>> STARGAZER =
            ENTITIES.register("stargazer", () -> EntityType.Builder.<Stargazer>of(Stargazer::new, MobCategory.MONSTER)
                    .sized(2.4F, 3.0F)
                    .clientTrackingRange(14)
                    .fireImmune()
                    .build("stargazer"));

    /**
     * A 128-chunk range, bounded by view distance, with the default 3-tick sync, so it stays
     * visible from far away.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<IceQueen>> ICE_QUEEN =
            ENTITIES.register("ice_queen", () -> EntityType.Builder.<IceQueen>of(IceQueen::new, MobCategory.MONSTER)
                    .sized(0.8F, 2.4F)
                    .clientTrackingRange(128)
                    .build("ice_queen"));

    /**
     * A 2.6 by 2.8 box, fire-immune, resynced every 2 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AshBeast>> ASH_BEAST =
            ENTITIES.register("ash_beast", () -> EntityType.Builder.<AshBeast>of(AshBeast::new, MobCategory.MONSTER)
                    .sized(2.6F, 2.8F)
                    .clientTrackingRange(14)
                    .updateInterval(2)
                    .fireImmune()
                    .build("ash_beast"));

    /**
     * Must be called once with the mod event bus; a deferred register cannot be attached to a
     * second bus.
     */
    public static void register(IEventBus eventBus) {
        ENTITIES.register(eventBus);
    }
}
