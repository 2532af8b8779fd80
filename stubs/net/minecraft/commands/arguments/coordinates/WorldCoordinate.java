// Stand-in for Minecraft 1.21.1 (net.minecraft.commands): plain working behaviour, only the members the mod calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** One coordinate: absolute, or relative to the source's ("~", "~2.5"). */
public record WorldCoordinate(boolean relative, double value) {
    public double get(double base) { return relative ? base + value : value; }

    public static WorldCoordinate parse(StringReader reader, boolean blockCentered) throws CommandSyntaxException {
        // Unlike Minecraft, which throws a mixed-type error when a coordinate starts with '^',
        // this stub has no such check here or in parseInt, so '^' reaches the number read and
        // fails there.
        if (!reader.canRead()) throw CommandSyntaxException.at(reader, "Expected a coordinate");
        if (reader.peek() == '~') {
            reader.skip();
            if (!reader.canRead() || reader.peek() == ' ') return new WorldCoordinate(true, 0.0);
            return new WorldCoordinate(true, reader.readDouble());
        }
        int start = reader.getCursor();
        double value = reader.readDouble();
        String text = reader.getString().substring(start, reader.getCursor());
        if (blockCentered && !text.contains(".")) value += 0.5;
        return new WorldCoordinate(false, value);
    }

    public static WorldCoordinate parseInt(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead()) throw CommandSyntaxException.at(reader, "Expected a coordinate");
        if (reader.peek() == '~') {
            reader.skip();
            if (!reader.canRead() || reader.peek() == ' ') return new WorldCoordinate(true, 0.0);
            return new WorldCoordinate(true, reader.readDouble());
        }
        return new WorldCoordinate(false, reader.readInt());
    }
}
