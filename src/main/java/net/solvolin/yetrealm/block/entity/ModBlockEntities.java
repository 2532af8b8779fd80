/*
 * Registers three block entity types under the "yetrealm" namespace through one deferred register,
 * and ties each type to the single ModBlocks block that may host it. Each builder sits in a
 * supplier, so ModBlocks.X.get() runs only when the register fires, after the blocks exist.
 * register(modEventBus) attaches the register to the mod event bus, and none of the holders below
 * can be resolved until it has.
 */
package net.solvolin.yetrealm.block.entity;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.block.entity.custom.AstralBeaconBlockEntity;
import net.solvolin.yetrealm.block.entity.custom.AstralPortalBlockEntity;
import net.solvolin.yetrealm.block.entity.custom.CosmicCubeBlockEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {

    private ModBlockEntities() {
    }

    /**
     * One register collects all three types; the namespace string must match the mod id for the
     * ids to land under yetrealm.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "yetrealm");

    /**
     * build(null) supplies no data-fixer type; the same pattern repeats for the portal and cosmic
     * cube entries below.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AstralBeaconBlockEntity>> ASTRAL_BEACON =
            BLOCK_ENTITY_TYPES.register(
                    "astral_beacon",
                    () -> BlockEntityType.Builder.of(
                            AstralBeaconBlockEntity::new,
                            ModBlocks.ASTRAL_BEACON.get()
                    ).build(null)
            );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AstralPortalBlockEntity>> ASTRAL_PORTAL =
            BLOCK_ENTITY_TYPES.register(
                    "astral_portal",
                    () -> BlockEntityType.Builder.of(
                            AstralPortalBlockEntity::new,
                            ModBlocks.ASTRAL_PORTAL.get()
                    ).build(null)
            );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CosmicCubeBlockEntity>> COSMIC_CUBE =
            BLOCK_ENTITY_TYPES.register(
                    "cosmic_cube",
                    () -> BlockEntityType.Builder.of(
                            CosmicCubeBlockEntity::new,
                            ModBlocks.COSMIC_CUBE.get()
                    ).build(null)
            );

    /**
     * Must run during mod setup; without it the deferred entries are never registered and
     * ModBlockEntities.X.get() fails.
     */
    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
