// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import net.minecraft.util.StringRepresentable;

/** The steps of generation. */
public class GenerationStep {
    /**
     * The decoration steps, in the order they run. A biome's "features" has one list per step, by index; a structure
     * names its step ("step") and is placed in it, before that step's features.
     */
    public enum Decoration implements StringRepresentable {
        RAW_GENERATION("raw_generation"),
        LAKES("lakes"),
        LOCAL_MODIFICATIONS("local_modifications"),
        UNDERGROUND_STRUCTURES("underground_structures"),
        SURFACE_STRUCTURES("surface_structures"),
        STRONGHOLDS("strongholds"),
        UNDERGROUND_ORES("underground_ores"),
        UNDERGROUND_DECORATION("underground_decoration"),
        FLUID_SPRINGS("fluid_springs"),
        VEGETAL_DECORATION("vegetal_decoration"),
        TOP_LAYER_MODIFICATION("top_layer_modification");

        public static final Codec<Decoration> CODEC = StringRepresentable.fromEnum(Decoration::values);
        private final String name;

        Decoration(String name) { this.name = name; }

        @Override
        public String getSerializedName() { return name; }
    }
}
