// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** How a template is placed: turned about a pivot, clipped to a box, with or without its entities. */
public class StructurePlaceSettings {
    /**
     * Only these fields are kept; the game's settings also carry a list of template processors and
     * a random source, which this stub has no place for.
     */
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    private BlockPos rotationPivot = BlockPos.ZERO;
    private boolean ignoreEntities;
    @Nullable private BoundingBox boundingBox;
    private boolean knownShape;
    private boolean finalizeEntities;
    private LiquidSettings liquidSettings = LiquidSettings.APPLY_WATERLOGGING;

    public StructurePlaceSettings setMirror(Mirror mirror) { this.mirror = mirror; return this; }
    public StructurePlaceSettings setRotation(Rotation rotation) { this.rotation = rotation; return this; }
    public StructurePlaceSettings setRotationPivot(BlockPos pivot) { this.rotationPivot = pivot; return this; }
    public StructurePlaceSettings setIgnoreEntities(boolean ignoreEntities) { this.ignoreEntities = ignoreEntities; return this; }
    public StructurePlaceSettings setBoundingBox(BoundingBox box) { this.boundingBox = box; return this; }
    public StructurePlaceSettings setKnownShape(boolean knownShape) { this.knownShape = knownShape; return this; }
    public StructurePlaceSettings setFinalizeEntities(boolean finalizeEntities) { this.finalizeEntities = finalizeEntities; return this; }
    public StructurePlaceSettings setLiquidSettings(LiquidSettings liquidSettings) { this.liquidSettings = liquidSettings; return this; }

    public Mirror getMirror() { return mirror; }
    public Rotation getRotation() { return rotation; }
    public BlockPos getRotationPivot() { return rotationPivot; }
    public boolean isIgnoreEntities() { return ignoreEntities; }
    @Nullable public BoundingBox getBoundingBox() { return boundingBox; }
    public boolean getKnownShape() { return knownShape; }
    public boolean shouldFinalizeEntities() { return finalizeEntities; }
    public boolean shouldApplyWaterlogging() { return liquidSettings == LiquidSettings.APPLY_WATERLOGGING; }
}
