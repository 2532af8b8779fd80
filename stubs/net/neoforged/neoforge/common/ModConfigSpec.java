// Stand-in for NeoForge 21.1 (net.neoforged.neoforge): only the members the mod calls.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

/**
 * A config's entries with their defaults and ranges. Loading reads the TOML file through night-config, writes
 * missing or invalid entries back with their default, and keeps the file for {@link ConfigValue#save()}.
 */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        values.forEach(v -> v.spec = this);
    }

    @Override
    public synchronized void load(Path path) {
        if (file != null) file.close();
        file = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().build();
        file.load();
        boolean changed = false;
        for (ConfigValue<?> value : values) {
            Object raw = file.get(value.path);
            Object read = raw == null ? null : value.convert(raw);
            if (read == null) {
                file.set(value.path, value.toStored(value.defaultValue));
                changed = true;
                value.cached = value.defaultValue;
            } else {
                value.cached = read;
            }
            if (value.comment != null) file.setComment(value.path, value.comment);
        }
        if (changed || !path.toFile().exists()) file.save();
    }

    @Override
    public synchronized void save() { if (file != null) file.save(); }

    @Override
    public boolean isLoaded() { return file != null; }

    public void unload() { if (file != null) file.close(); file = null; values.forEach(v -> v.cached = null); }

    private synchronized void write(ConfigValue<?> value, Object stored) { if (file != null) file.set(value.path, stored); }

    /** Defines entries in order; push/pop nest them. */
    public static class Builder {
        private final List<String> context = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String pendingComment;

        public Builder comment(String... lines) { pendingComment = String.join("\n", lines); return this; }

        /**
         * The key is dropped here; NeoForge keeps it as the translation key of the next entry.
         */
        public Builder translation(String key) { return this; }

        /**
         * Does nothing in this stub; NeoForge marks the next entry as needing a world restart to
         * take effect.
         */
        public Builder worldRestart() { return this; }

        /**
         * Does nothing in this stub; NeoForge marks the next entry as needing a game restart to
         * take effect.
         */
        public Builder gameRestart() { return this; }

        public Builder push(String path) { context.addAll(Arrays.asList(path.split("\\."))); return this; }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) { for (int i = 0; i < count; i++) context.remove(context.size() - 1); return this; }

        private List<String> path(String name) { List<String> p = new ArrayList<>(context); p.addAll(Arrays.asList(name.split("\\."))); return p; }

        private <V extends ConfigValue<?>> V add(V value) { value.comment = pendingComment; pendingComment = null; values.add(value); return value; }

        public BooleanValue define(String path, boolean defaultValue) { return add(new BooleanValue(path(path), defaultValue)); }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path(path), defaultValue, raw -> defaultValue.getClass().isInstance(raw)));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) { return add(new IntValue(path(path), defaultValue, min, max)); }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) { return add(new LongValue(path(path), defaultValue, min, max)); }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) { return add(new DoubleValue(path(path), defaultValue, min, max)); }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) { return add(new EnumValue<>(path(path), defaultValue)); }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path(path), defaultValue, raw -> raw instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }

        /**
         * The newElement supplier is ignored here; NeoForge uses it to make new list entries when
         * the list is edited in the config screen.
         */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Supplier<T> newElement, Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, elementValidator);
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    /** One entry: its default until the config loads, then the file's value. */
    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        private final Predicate<Object> valid;
        String comment;
        ModConfigSpec spec;
        volatile Object cached;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> valid) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.valid = valid;
        }

        /** The stored value as this entry's type, or null when it is not valid. */
        Object convert(Object raw) { return valid.test(raw) ? raw : null; }

        Object toStored(Object value) { return value; }

        /**
         * Before the config loads, or after unload, this stub answers with the default; NeoForge
         * instead throws an IllegalStateException when a value is read while its config is not
         * loaded.
         */
        @Override
        @SuppressWarnings("unchecked")
        public T get() { Object c = cached; return c == null ? defaultValue : (T) c; }

        public T getDefault() { return defaultValue; }

        /**
         * Same as get() in this stub; NeoForge reads the value straight from the loaded config,
         * not from the cache.
         */
        public T getRaw() { return get(); }

        public List<String> getPath() { return path; }

        public void set(T value) {
            Object converted = convert(toStored(value));
            if (converted == null) throw new IllegalArgumentException("Invalid value for " + String.join(".", path) + ": " + value);
            cached = converted;
            if (spec != null) spec.write(this, toStored(converted));
        }

        public void save() { if (spec != null) spec.save(); }

        /**
         * Empty in this stub, so nothing is re-read; in NeoForge it drops the cached value so the
         * next get reads the config again.
         */
        public void clearCache() {}
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) { super(path, defaultValue, raw -> raw instanceof Boolean); }

        public boolean getAsBoolean() { return get(); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int defaultValue, int min, int max) { super(path, defaultValue, raw -> raw instanceof Number); this.min = min; this.max = max; }

        @Override Object convert(Object raw) {
            if (!(raw instanceof Number n) || n.doubleValue() != Math.rint(n.doubleValue())) return null;
            long v = n.longValue();
            return v < min || v > max ? null : (int) v;
        }

        public int getAsInt() { return get(); }
    }

    public static class LongValue extends ConfigValue<Long> {
        private final long min, max;

        LongValue(List<String> path, long defaultValue, long min, long max) { super(path, defaultValue, raw -> raw instanceof Number); this.min = min; this.max = max; }

        @Override Object convert(Object raw) {
            if (!(raw instanceof Number n)) return null;
            long v = n.longValue();
            return v < min || v > max ? null : v;
        }

        public long getAsLong() { return get(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) { super(path, defaultValue, raw -> raw instanceof Number); this.min = min; this.max = max; }

        @Override Object convert(Object raw) {
            if (!(raw instanceof Number n)) return null;
            double v = n.doubleValue();
            return v < min || v > max || Double.isNaN(v) ? null : v;
        }

        public double getAsDouble() { return get(); }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;

        EnumValue(List<String> path, E defaultValue) { super(path, defaultValue, raw -> true); this.type = defaultValue.getDeclaringClass(); }

        @Override Object convert(Object raw) {
            if (type.isInstance(raw)) return raw;
            if (!(raw instanceof String s)) return null;
            for (E e : type.getEnumConstants()) if (e.name().equalsIgnoreCase(s.trim())) return e;
            return null;
        }

        @Override Object toStored(Object value) { return value instanceof Enum<?> e ? e.name() : value; }

        public E getAsEnum() { return get(); }
    }

    @Override public String toString() { return "ModConfigSpec" + values.stream().map(v -> String.join(".", v.path)).toList(); }

    static String lower(String s) { return s.toLowerCase(Locale.ROOT); }
}
