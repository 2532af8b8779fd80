// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.inventory;

/** A few ints a menu keeps in step between server and client. */
public interface ContainerData {
    int get(int index);
    void set(int index, int value);
    int getCount();
}
