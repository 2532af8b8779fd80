// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Attribute suppliers per entity type; the start puts the ones from EntityAttributeCreationEvent here via put(). */
public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();
    private DefaultAttributes() {}
    static {
        // Vanilla mobs the stand-in can create.
        SUPPLIERS.put(EntityType.ZOMBIE, net.minecraft.world.entity.monster.Zombie.createAttributes().build());
        SUPPLIERS.put(EntityType.SKELETON, net.minecraft.world.entity.monster.AbstractSkeleton.createAttributes().build());
        SUPPLIERS.put(EntityType.STRAY, net.minecraft.world.entity.monster.AbstractSkeleton.createAttributes().build());
        SUPPLIERS.put(EntityType.CREEPER, net.minecraft.world.entity.monster.Creeper.createAttributes().build());
        SUPPLIERS.put(EntityType.PLAYER, net.minecraft.world.entity.player.Player.createAttributes().build());
        SUPPLIERS.put(EntityType.WITHER, net.minecraft.world.entity.boss.wither.WitherBoss.createAttributes().build());
    }
    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier s = SUPPLIERS.get(type);
        // A type with no registered supplier gets the base living-entity attributes here, where
        // the game returns null.
        return s != null ? s : LivingEntity.createLivingAttributes().build();
    }
    public static boolean hasSupplier(EntityType<?> type) { return SUPPLIERS.containsKey(type); }
    public static void put(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }
    public static java.util.Set<EntityType<?>> types() { return SUPPLIERS.keySet(); }
}
