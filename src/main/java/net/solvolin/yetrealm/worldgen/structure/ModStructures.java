/*
 * Two deferred registers under the "yetrealm" namespace hold structure types and structure piece
 * types. Each Supplier field resolves only after register has attached both registers to the event
 * bus, so calls such as IceSnowCastleStructure.type() depend on that step. Structure types hand
 * back the class's CODEC, and piece types point at the constructor that takes a serialization
 * context and a tag, which rebuilds saved pieces.
 */
package net.solvolin.yetrealm.worldgen.structure;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModStructures {
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "yetrealm");

    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "yetrealm");

    public static final Supplier<StructureType<AbyssalOceanStructure>> ABYSSAL_OCEAN =
            STRUCTURE_TYPES.register("abyssal_ocean", () -> () -> AbyssalOceanStructure.CODEC);

    public static final Supplier<StructurePieceType> ABYSSAL_OCEAN_PIECE =
            STRUCTURE_PIECES.register("abyssal_ocean_piece", () -> AbyssalOceanStructurePiece::new);

    public static final Supplier<StructureType<CaveSupplyStationStructure>> CAVE_SUPPLY_STATION =
            STRUCTURE_TYPES.register("cave_supply_station", () -> () -> CaveSupplyStationStructure.CODEC);

    public static final Supplier<StructureType<AncientStoneHouseRuinsStructure>> ANCIENT_STONE_HOUSE_RUINS =
            STRUCTURE_TYPES.register("ancient_stone_house_ruins", () -> () -> AncientStoneHouseRuinsStructure.CODEC);

    public static final Supplier<StructureType<IceSnowCastleStructure>> ICE_SNOW_CASTLE =
            STRUCTURE_TYPES.register("ice_snow_castle", () -> () -> IceSnowCastleStructure.CODEC);

    public static final Supplier<StructurePieceType> CAVE_SUPPLY_STATION_PIECE =
            STRUCTURE_PIECES.register("cave_supply_station_piece", () -> CaveSupplyStationStructurePiece::new);

    public static final Supplier<StructurePieceType> ANCIENT_STONE_HOUSE_RUINS_PIECE =
            STRUCTURE_PIECES.register("ancient_stone_house_ruins_piece", () -> AncientStoneHouseRuinsStructurePiece::new);

    public static final Supplier<StructurePieceType> ICE_SNOW_CASTLE_PIECE =
            STRUCTURE_PIECES.register("ice_snow_castle_piece", () -> IceSnowCastleStructurePiece::new);

    /**
     * Both registers must be attached before registration runs; until then, get on any of these
     * suppliers has nothing to return.
     */
    public static void register(IEventBus eventBus) {
        STRUCTURE_TYPES.register(eventBus);
        STRUCTURE_PIECES.register(eventBus);
    }
}
