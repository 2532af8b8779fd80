// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/** Vanilla ENTITY_TYPE tags the mod names; their vanilla members are bound here (data files on the class path add more). */
public final class EntityTypeTags {
    private EntityTypeTags() {}
    public static TagKey<EntityType<?>> create(ResourceLocation id) { return TagKey.create(Registries.ENTITY_TYPE, id); }
    private static TagKey<EntityType<?>> bind(String id, String... members) {
        TagKey<EntityType<?>> tag = create(ResourceLocation.withDefaultNamespace(id));
        for (String m : members) TagKey.bind(tag, ResourceLocation.withDefaultNamespace(m));
        return tag;
    }
    public static final TagKey<EntityType<?>> UNDEAD = bind("undead", "skeleton", "stray", "wither_skeleton", "skeleton_horse", "zombie", "zombie_horse", "husk", "drowned", "zombie_villager", "zombified_piglin", "phantom", "wither", "zoglin", "bogged");
    public static final TagKey<EntityType<?>> ARROWS = bind("arrows", "arrow", "spectral_arrow");
    public static final TagKey<EntityType<?>> BOSS = bind("boss", "ender_dragon", "wither");
}
