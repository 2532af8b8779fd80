// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.levelgen.feature.configurations;

/** The settings a configured feature hands to its feature. */
public interface FeatureConfiguration {
}
