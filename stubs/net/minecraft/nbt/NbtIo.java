// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt): only the members the mod calls.
package net.minecraft.nbt;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Reads and writes a root compound tag in the binary NBT layout, optionally gzipped. */
public final class NbtIo {
    private NbtIo() {}

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    /**
     * The accounter's quota and the nesting depth go unchecked here, while the game throws once a
     * read passes either limit.
     */
    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) Tag.read((byte) Tag.TAG_COMPOUND, in, 0);
    }

    public static CompoundTag read(DataInput in) throws IOException { return read(in, NbtAccounter.unlimitedHeap()); }

    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)))) { write(tag, out); }
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream stream = Files.newOutputStream(path)) { writeCompressed(tag, stream); }
    }

    public static CompoundTag readCompressed(InputStream stream, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) { return read(in, accounter); }
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream stream = Files.newInputStream(path)) { return readCompressed(stream, accounter); }
    }
}
