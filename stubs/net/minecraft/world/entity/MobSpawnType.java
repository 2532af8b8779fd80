// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, BREEDING, MOB_SUMMONED, JOCKEY, EVENT, CONVERSION, REINFORCEMENT, TRIGGERED, BUCKET, SPAWN_EGG, COMMAND, DISPENSER, PATROL, TRIAL_SPAWNER;
    public static boolean isSpawner(MobSpawnType t) { return t == SPAWNER || t == TRIAL_SPAWNER; }
    public static boolean ignoresLightRequirements(MobSpawnType t) { return t == TRIAL_SPAWNER; }
}
