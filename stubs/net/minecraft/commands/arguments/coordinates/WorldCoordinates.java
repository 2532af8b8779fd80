// Stand-in for Minecraft 1.21.1 (net.minecraft.commands): plain working behaviour, only the members the mod calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** x y z, each absolute or relative. */
public record WorldCoordinates(WorldCoordinate x, WorldCoordinate y, WorldCoordinate z) implements Coordinates {
    @Override
    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 base = source.getPosition();
        return new Vec3(x.get(base.x), y.get(base.y), z.get(base.z));
    }

    public static WorldCoordinates parseInt(StringReader reader) throws CommandSyntaxException {
        WorldCoordinate x = WorldCoordinate.parseInt(reader);
        expectSpace(reader);
        WorldCoordinate y = WorldCoordinate.parseInt(reader);
        expectSpace(reader);
        return new WorldCoordinates(x, y, WorldCoordinate.parseInt(reader));
    }

    public static WorldCoordinates parseDouble(StringReader reader, boolean centerCorrect) throws CommandSyntaxException {
        WorldCoordinate x = WorldCoordinate.parse(reader, centerCorrect);
        expectSpace(reader);
        WorldCoordinate y = WorldCoordinate.parse(reader, false);
        expectSpace(reader);
        return new WorldCoordinates(x, y, WorldCoordinate.parse(reader, centerCorrect));
    }

    private static void expectSpace(StringReader reader) throws CommandSyntaxException {
        // The error is raised at the current cursor, while Minecraft first moves the cursor back
        // to where the three coordinates began, so its error points at their start.
        if (!reader.canRead() || reader.peek() != ' ') throw CommandSyntaxException.at(reader, "Incomplete (expected 3 coordinates)");
        reader.skip();
    }
}
