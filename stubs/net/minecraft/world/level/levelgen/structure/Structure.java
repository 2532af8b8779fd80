// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** A structure: finds where it starts in a chunk and builds its pieces there. */
public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    /** A structure from data/NS/worldgen/structure/PATH.json: its registered "type", then that type's fields. */
    public static final com.mojang.serialization.Codec<Structure> DIRECT_CODEC = com.mojang.serialization.Codec.lazyInitialized(() ->
            net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraft.core.registries.Registries.STRUCTURE_TYPE).byNameCodec()
                    .dispatch("type", Structure::type, StructureType::codec));

    /** A codec of a structure whose only fields are the common settings. */
    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return StructureSettings.CODEC.xmap(factory, Structure::settings);
    }

    public StructureSettings settings() { return settings; }
    /** The decoration step the structure is placed in, before that step's features. */
    public GenerationStep.Decoration step() { return settings.step(); }
    /** Spawn lists that replace the biome's inside the structure, per category (none in the stand-in settings). */
    public java.util.Map<net.minecraft.world.entity.MobCategory, StructureSpawnOverride> spawnOverrides() { return java.util.Map.of(); }

    public abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /** Where the structure starts in the context's chunk, with its pieces, or empty (also when the biome there is not one of its biomes). */
    public Optional<StructurePiecesBuilder> generate(GenerationContext context) {
        return findGenerationPoint(context).filter(stub -> settings.allowsBiome(context.biomeSource().getNoiseBiome(
                net.minecraft.core.QuartPos.fromBlock(stub.position().getX()), net.minecraft.core.QuartPos.fromBlock(stub.position().getY()),
                net.minecraft.core.QuartPos.fromBlock(stub.position().getZ()), context.randomState().sampler()))).map(stub -> {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            stub.generator().accept(builder);
            return builder;
        });
    }

    /**
     * The common settings of a structure: the stand-in keeps the biomes it may start in ("biomes": a "#tag" or an id)
     * and the decoration step it is placed in ("step"); the other common fields are accepted and not used. Settings
     * made in code allow every biome and, as the game's defaults, take the surface structures step.
     */
    public static class StructureSettings {
        public static final MapCodec<StructureSettings> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.mapCodec(instance -> instance.group(
                com.mojang.serialization.Codec.STRING.optionalFieldOf("biomes").forGetter(settings -> Optional.ofNullable(settings.biomes)),
                GenerationStep.Decoration.CODEC.fieldOf("step").forGetter(StructureSettings::step)
        ).apply(instance, (biomes, step) -> new StructureSettings(biomes.orElse(null), step)));
        @javax.annotation.Nullable private final String biomes;
        private final GenerationStep.Decoration step;

        public StructureSettings() { this(null); }

        /** biomes: "#namespace:tag", "namespace:id" or null for any biome. */
        public StructureSettings(@javax.annotation.Nullable String biomes) { this(biomes, GenerationStep.Decoration.SURFACE_STRUCTURES); }

        public StructureSettings(@javax.annotation.Nullable String biomes, GenerationStep.Decoration step) {
            this.biomes = biomes;
            this.step = step;
        }

        public GenerationStep.Decoration step() { return step; }

        public boolean allowsBiome(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome) {
            if (biomes == null) return true;
            if (biomes.startsWith("#")) {
                return biome.is(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BIOME,
                        net.minecraft.resources.ResourceLocation.parse(biomes.substring(1))));
            }
            return biome.is(net.minecraft.resources.ResourceLocation.parse(biomes));
        }
    }

    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource, RandomState randomState,
                                    StructureTemplateManager structureTemplateManager, RandomSource random, long seed, ChunkPos chunkPos,
                                    LevelHeightAccessor heightAccessor) {
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
