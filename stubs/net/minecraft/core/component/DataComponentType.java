// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.core.component;

/**
 * Key of one item data component. Identity is the key: two types are equal only if they are the
 * same object.
 */
public final class DataComponentType<T> {
    private final String name;

    private DataComponentType(String name) {
        this.name = name;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public String name() {
        return this.name;
    }

    @Override
    public String toString() {
        return "minecraft:" + this.name;
    }

    public static final class Builder<T> {
        private String name = "unnamed";

        public Builder<T> name(String name) {
            this.name = name;
            return this;
        }

        public Builder<T> persistent(Object codec) {
            return this;
        }

        public Builder<T> networkSynchronized(Object streamCodec) {
            return this;
        }

        public Builder<T> cacheEncoding() {
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>(this.name);
        }
    }
}
