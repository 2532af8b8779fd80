// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;

/**
 * Each constant registers itself under the default namespace as the class initialises; unlike the
 * game's type, this one keeps no required feature flags or immune-block set.
 */
public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune, serialize, summon, canSpawnFarFromPlayer;
    private final int clientTrackingRange, updateInterval;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, boolean serialize, boolean summon, boolean fireImmune, boolean canSpawnFarFromPlayer,
                      EntityDimensions dimensions, int clientTrackingRange, int updateInterval) {
        this.factory = factory; this.category = category; this.serialize = serialize; this.summon = summon; this.fireImmune = fireImmune;
        this.canSpawnFarFromPlayer = canSpawnFarFromPlayer; this.dimensions = dimensions; this.clientTrackingRange = clientTrackingRange; this.updateInterval = updateInterval;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), builder.build(id));
    }
    private static <T extends Entity> Builder<T> noFactory(MobCategory c, float w, float h) { return Builder.<T>of((t, l) -> null, c).sized(w, h); }

    // Vanilla types the mod names. Their entity classes are not part of the stand-in, so create() gives null for them.
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("player", EntityType.<net.minecraft.world.entity.player.Player>noFactory(MobCategory.MISC, 0.6F, 1.8F).noSave().noSummon());
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = register("item", Builder.<net.minecraft.world.entity.item.ItemEntity>of(net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.projectile.Arrow> ARROW = register("arrow", Builder.<net.minecraft.world.entity.projectile.Arrow>of(net.minecraft.world.entity.projectile.Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<Entity> SNOWBALL = register("snowball", noFactory(MobCategory.MISC, 0.25F, 0.25F));
    public static final EntityType<Entity> EGG = register("egg", noFactory(MobCategory.MISC, 0.25F, 0.25F));
    public static final EntityType<Entity> ENDER_PEARL = register("ender_pearl", noFactory(MobCategory.MISC, 0.25F, 0.25F));
    public static final EntityType<Entity> POTION = register("potion", noFactory(MobCategory.MISC, 0.25F, 0.25F));
    public static final EntityType<net.minecraft.world.entity.projectile.FireworkRocketEntity> FIREWORK_ROCKET = register("firework_rocket", Builder.<net.minecraft.world.entity.projectile.FireworkRocketEntity>of(net.minecraft.world.entity.projectile.FireworkRocketEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F).noSave());
    public static final EntityType<Mob> ARMADILLO = register("armadillo", noFactory(MobCategory.CREATURE, 0.7F, 0.65F));
    public static final EntityType<Mob> DONKEY = register("donkey", noFactory(MobCategory.CREATURE, 1.3964844F, 1.5F));
    public static final EntityType<Mob> FOX = register("fox", noFactory(MobCategory.CREATURE, 0.6F, 0.7F));
    public static final EntityType<Mob> FROG = register("frog", noFactory(MobCategory.CREATURE, 0.5F, 0.5F));
    public static final EntityType<Mob> GOAT = register("goat", noFactory(MobCategory.CREATURE, 0.9F, 1.3F));
    public static final EntityType<Mob> LLAMA = register("llama", noFactory(MobCategory.CREATURE, 0.9F, 1.87F));
    public static final EntityType<Mob> OCELOT = register("ocelot", noFactory(MobCategory.CREATURE, 0.6F, 0.7F));
    public static final EntityType<Mob> PANDA = register("panda", noFactory(MobCategory.CREATURE, 1.3F, 1.25F));
    public static final EntityType<Mob> PARROT = register("parrot", noFactory(MobCategory.CREATURE, 0.5F, 0.9F));
    public static final EntityType<Mob> POLAR_BEAR = register("polar_bear", noFactory(MobCategory.CREATURE, 1.4F, 1.4F));
    public static final EntityType<Mob> RABBIT = register("rabbit", noFactory(MobCategory.CREATURE, 0.4F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.animal.horse.SkeletonHorse> SKELETON_HORSE = register("skeleton_horse", Builder.<net.minecraft.world.entity.animal.horse.SkeletonHorse>of(net.minecraft.world.entity.animal.horse.SkeletonHorse::new, MobCategory.CREATURE).sized(1.3964844F, 1.6F));
    public static final EntityType<net.minecraft.world.entity.monster.Stray> STRAY = register("stray", Builder.<net.minecraft.world.entity.monster.Stray>of(net.minecraft.world.entity.monster.Stray::new, MobCategory.MONSTER).sized(0.6F, 1.99F));
    public static final EntityType<net.minecraft.world.entity.npc.Villager> VILLAGER = register("villager", Builder.<net.minecraft.world.entity.npc.Villager>of(net.minecraft.world.entity.npc.Villager::new, MobCategory.MISC).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.monster.Skeleton> SKELETON = register("skeleton", Builder.<net.minecraft.world.entity.monster.Skeleton>of(net.minecraft.world.entity.monster.Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F));
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> ZOMBIE = register("zombie", Builder.<net.minecraft.world.entity.monster.Zombie>of(net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.item.PrimedTnt> TNT = register("tnt", Builder.<net.minecraft.world.entity.item.PrimedTnt>of(net.minecraft.world.entity.item.PrimedTnt::new, MobCategory.MISC).fireImmune().sized(0.98F, 0.98F));
    public static final EntityType<net.minecraft.world.entity.decoration.ArmorStand> ARMOR_STAND = register("armor_stand", Builder.<net.minecraft.world.entity.decoration.ArmorStand>of(net.minecraft.world.entity.decoration.ArmorStand::new, MobCategory.MISC).sized(0.5F, 1.975F));
    public static final EntityType<net.minecraft.world.entity.monster.Creeper> CREEPER = register("creeper", Builder.<net.minecraft.world.entity.monster.Creeper>of(net.minecraft.world.entity.monster.Creeper::new, MobCategory.MONSTER).sized(0.6F, 1.7F));
    public static final EntityType<Mob> TURTLE = register("turtle", noFactory(MobCategory.CREATURE, 1.2F, 0.4F));
    public static final EntityType<Mob> WOLF = register("wolf", noFactory(MobCategory.CREATURE, 0.6F, 0.85F));
    public static final EntityType<net.minecraft.world.entity.animal.horse.ZombieHorse> ZOMBIE_HORSE = register("zombie_horse", Builder.<net.minecraft.world.entity.animal.horse.ZombieHorse>of(net.minecraft.world.entity.animal.horse.ZombieHorse::new, MobCategory.CREATURE).sized(1.3964844F, 1.6F));
    public static final EntityType<net.minecraft.world.entity.boss.wither.WitherBoss> WITHER = register("wither", Builder.<net.minecraft.world.entity.boss.wither.WitherBoss>of(net.minecraft.world.entity.boss.wither.WitherBoss::new, MobCategory.MONSTER).fireImmune().sized(0.9F, 3.5F));

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }
    public static Optional<EntityType<?>> byString(String id) { ResourceLocation rl = ResourceLocation.tryParse(id); return rl == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(rl); }

    /**
     * This skips the game's feature-flag check; the real method returns null when the type's
     * required features are not enabled in the level.
     */
    public T create(Level level) { return factory.create(this, level); }
    public T create(ServerLevel level, Consumer<T> init, BlockPos pos, MobSpawnType reason, boolean alignToSurface, boolean invertY) {
        T e = create(level);
        if (e == null) return null;
        // The game lifts the entity by a collision-based offset when alignToSurface is set, and
        // searches deeper when invertY is set; this stub adds a flat 1.0 and ignores invertY, so
        // pos y 64 with alignToSurface gives y 65.
        e.moveTo(pos.getX() + 0.5, pos.getY() + (alignToSurface ? 1.0 : 0.0), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        // After finalizing the spawn the game also plays the mob's ambient sound, which this stub
        // leaves out.
        if (e instanceof Mob mob) { mob.yHeadRot = mob.getYRot(); mob.yBodyRot = mob.getYRot(); net.neoforged.neoforge.event.EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(pos), reason, null); }
        if (init != null) init.accept(e);
        return e;
    }
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType reason) { return spawn(level, (Consumer<T>) null, pos, reason, false, false); }
    public T spawn(ServerLevel level, Consumer<T> init, BlockPos pos, MobSpawnType reason, boolean alignToSurface, boolean invertY) {
        T e = create(level, init, pos, reason, alignToSurface, invertY);
        if (e != null) level.addFreshEntityWithPassengers(e);
        return e;
    }

    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public net.minecraft.world.phys.AABB getSpawnAABB(double x, double y, double z) { float h = dimensions.width() / 2.0F; return new net.minecraft.world.phys.AABB(x - h, y, z - h, x + h, y + dimensions.height(), z + h); }
    public float getHeight() { return dimensions.height(); }
    public boolean fireImmune() { return fireImmune; }
    public boolean canSerialize() { return serialize; }
    public boolean canSummon() { return summon; }
    public boolean canSpawnFarFromPlayer() { return canSpawnFarFromPlayer; }
    public int clientTrackingRange() { return clientTrackingRange; }
    public int updateInterval() { return updateInterval; }
    public String getDescriptionId() {
        // An unregistered type gives entity.unregistered here, where the game's helper gives
        // entity.unregistered_sadface; a registered minecraft:zombie gives entity.minecraft.zombie
        // in both.
        if (descriptionId == null) { ResourceLocation id = getKey(this); descriptionId = id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.'); }
        return descriptionId;
    }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public String toShortString() { ResourceLocation id = getKey(this); return id == null ? "unregistered" : id.getPath(); }
    public Holder<EntityType<?>> builtInRegistryHolder() { return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this); }
    public boolean is(TagKey<EntityType<?>> tag) { return builtInRegistryHolder().is(tag); }
    public boolean is(Holder<EntityType<?>> holder) { return holder.value() == this; }
    public T tryCast(Entity e) { @SuppressWarnings("unchecked") T t = e.getType() == this ? (T) e : null; return t; }
    public Class<? extends Entity> getBaseClass() { return Entity.class; }
    @Override public String toString() { return getDescriptionId(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private boolean serialize = true, summon = true, fireImmune, canSpawnFarFromPlayer;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private int clientTrackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory; this.category = category;
            this.canSpawnFarFromPlayer = category == MobCategory.CREATURE || category == MobCategory.MISC;
        }
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>((t, l) -> null, category); }
        public Builder<T> sized(float w, float h) { dimensions = EntityDimensions.scalable(w, h); return this; }
        public Builder<T> eyeHeight(float eye) { dimensions = dimensions.withEyeHeight(eye); return this; }
        public Builder<T> noSummon() { summon = false; return this; }
        public Builder<T> noSave() { serialize = false; return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        public Builder<T> canSpawnFarFromPlayer() { canSpawnFarFromPlayer = true; return this; }
        public Builder<T> clientTrackingRange(int r) { clientTrackingRange = r; return this; }
        public Builder<T> updateInterval(int i) { updateInterval = i; return this; }
        /**
         * Ignored in this stub; the game turns the offset into a vehicle attachment point.
         */
        public Builder<T> ridingOffset(float f) { return this; }
        /**
         * Ignored here; the game records these heights as passenger attachment points.
         */
        public Builder<T> passengerAttachments(float... f) { return this; }
        /**
         * Ignored here; the game keeps these blocks as ones the type is immune to.
         */
        public Builder<T> immuneTo(net.minecraft.world.level.block.Block... blocks) { return this; }
        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, serialize, summon, fireImmune, canSpawnFarFromPlayer, dimensions, clientTrackingRange, updateInterval);
        }
    }
}
