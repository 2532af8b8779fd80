// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d): plain working behaviour, only the members the mod calls. Nothing is drawn.
package com.mojang.blaze3d.vertex;

/** Native memory a BufferBuilder writes into; the stand-in only keeps its capacity. */
public class ByteBufferBuilder implements AutoCloseable {
    private final int capacity;
    private boolean closed;

    public ByteBufferBuilder(int capacity) { this.capacity = capacity; }

    public int capacity() { return capacity; }
    public boolean isClosed() { return closed; }

    @Override
    public void close() { closed = true; }
}
