// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/** A vibration-worthy happening in the world, heard by listeners within its radius. */
public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> EXPLODE = register("explode");
    public static final Holder<GameEvent> PRIME_FUSE = register("prime_fuse");

    private static Holder<GameEvent> register(String id) {
        return Registry.registerForHolder(BuiltInRegistries.registry(Registries.GAME_EVENT), ResourceLocation.withDefaultNamespace(id), new GameEvent(16));
    }
}
