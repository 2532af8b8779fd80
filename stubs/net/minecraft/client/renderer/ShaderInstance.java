// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer;

/** A named shader program; nothing is compiled. */
public class ShaderInstance implements AutoCloseable {
    private final String name;
    public ShaderInstance(String name) { this.name = name; }
    public String getName() { return name; }
    @Override public void close() {}
}
