// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.util.profiling;

/** Profiler sections; the stand-in has no profiler, so every section is ignored. */
public interface ProfilerFiller {
    ProfilerFiller INACTIVE = new ProfilerFiller() {
    };

    default void push(String name) {
    }

    default void pop() {
    }
}
