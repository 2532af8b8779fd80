// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    /** A block state as data writes it: {"Name": block id, "Properties": {property: value}}. */
    public static final com.mojang.serialization.Codec<BlockState> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            net.minecraft.resources.ResourceLocation.CODEC.fieldOf("Name").forGetter(s -> net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(s.getBlock())),
            com.mojang.serialization.Codec.unboundedMap(com.mojang.serialization.Codec.STRING, com.mojang.serialization.Codec.STRING)
                    .optionalFieldOf("Properties", Map.of()).forGetter(BlockState::propertyNames)).apply(i, BlockState::read));

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }
    @Override protected BlockState asState() { return this; }

    private static BlockState read(net.minecraft.resources.ResourceLocation id, Map<String, String> properties) {
        Block block = net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(id);
        // If the registry lookup gives null, this stub throws; the game's block state codec
        // instead returns a failed decode result for an unknown block name, without throwing.
        if (block == null) throw new IllegalArgumentException("Unknown block " + id);
        BlockState state = block.defaultBlockState();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            Property<?> property = block.getStateDefinition().getProperty(entry.getKey());
            if (property != null) state = withValue(state, property, entry.getValue());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    private Map<String, String> propertyNames() {
        Map<String, String> names = new java.util.LinkedHashMap<>();
        for (Property<?> property : getProperties()) names.put(property.getName(), valueName(property));
        return names;
    }

    private <T extends Comparable<T>> String valueName(Property<T> property) { return property.getName(getValue(property)); }
}
