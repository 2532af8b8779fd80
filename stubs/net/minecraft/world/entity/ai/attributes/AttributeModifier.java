// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public static final Codec<AttributeModifier> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("id").forGetter(AttributeModifier::id),
            Codec.DOUBLE.fieldOf("amount").forGetter(AttributeModifier::amount),
            Operation.CODEC.fieldOf("operation").forGetter(AttributeModifier::operation)).apply(i, AttributeModifier::new));

    public boolean is(ResourceLocation other) { return other.equals(id); }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putString("id", id.toString()); t.putDouble("amount", amount); t.putString("operation", operation.getSerializedName());
        return t;
    }
    /**
     * In this stub, an id or operation that fails to parse gives null with nothing logged, while
     * the game logs a warning; a missing amount reads as 0.
     */
    public static AttributeModifier load(CompoundTag t) {
        ResourceLocation id = ResourceLocation.tryParse(t.getString("id"));
        Operation op = Operation.byName(t.getString("operation"));
        return id == null || op == null ? null : new AttributeModifier(id, t.getDouble("amount"), op);
    }

    public enum Operation implements StringRepresentable {
        ADD_VALUE("add_value", 0), ADD_MULTIPLIED_BASE("add_multiplied_base", 1), ADD_MULTIPLIED_TOTAL("add_multiplied_total", 2);
        public static final Codec<Operation> CODEC = StringRepresentable.fromEnum(Operation::values);
        private final String name; private final int id;
        Operation(String name, int id) { this.name = name; this.id = id; }
        public int id() { return id; }
        @Override public String getSerializedName() { return name; }
        public static Operation byName(String n) { for (Operation o : values()) if (o.name.equals(n)) return o; return null; }
    }
}
