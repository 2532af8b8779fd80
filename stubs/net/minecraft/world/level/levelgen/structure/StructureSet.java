// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** From data/NS/worldgen/structure_set/PATH.json: weighted structures and where in the world their starts may go. */
public record StructureSet(List<StructureSelectionEntry> structures, StructurePlacement placement) {
    /** A structure by id in the structure registry. */
    public static final Codec<Holder<Structure>> STRUCTURE_CODEC = ResourceLocation.CODEC.xmap(
            id -> ((MappedRegistry<Structure>) BuiltInRegistries.registry(Registries.STRUCTURE)).reference(id),
            holder -> holder.unwrapKey().map(k -> k.location()).orElseThrow(() -> new IllegalStateException("Unregistered structure " + holder)));

    public static final Codec<StructureSet> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            StructureSelectionEntry.CODEC.listOf().fieldOf("structures").forGetter(StructureSet::structures),
            StructurePlacement.CODEC.fieldOf("placement").forGetter(StructureSet::placement)
    ).apply(instance, StructureSet::new));

    public record StructureSelectionEntry(Holder<Structure> structure, int weight) {
        /**
         * Any int is accepted as a weight here, and pick never draws a weight of zero or below;
         * the game's codec accepts only positive weights.
         */
        public static final Codec<StructureSelectionEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                STRUCTURE_CODEC.fieldOf("structure").forGetter(StructureSelectionEntry::structure),
                Codec.INT.fieldOf("weight").forGetter(StructureSelectionEntry::weight)
        ).apply(instance, StructureSelectionEntry::new));
    }

    /** One of the structures, drawn by weight. */
    public Holder<Structure> pick(RandomSource random) {
        int total = 0;
        for (StructureSelectionEntry entry : structures) total += Math.max(0, entry.weight());
        int roll = total <= 0 ? 0 : random.nextInt(total);
        for (StructureSelectionEntry entry : structures) {
            roll -= Math.max(0, entry.weight());
            if (roll < 0) return entry.structure();
        }
        return structures.get(0).structure();
    }
}
