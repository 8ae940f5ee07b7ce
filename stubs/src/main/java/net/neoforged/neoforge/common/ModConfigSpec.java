// Stand-in for NeoForge's ModConfigSpec: typed config values with defaults, ranges and comments, kept in a toml file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import net.neoforged.fml.config.IConfigSpec;

/**
 * Holds a flat list of typed values built by Builder, and in load and save reads and writes its
 * own toml file, filling in missing entries and correcting invalid ones on the way. NeoForge's
 * ModConfigSpec does no file I/O itself: FML's config tracker loads the file and hands the loaded
 * config to the spec.
 */
public final class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig data;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
        for (ConfigValue<?> value : this.values) {
            value.spec = this;
        }
    }

    /**
     * Returns the values as a flat list in the order they were defined; NeoForge's getValues
     * returns them as an UnmodifiableConfig nested by section.
     */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    @Override
    public synchronized boolean isLoaded() {
        return data != null;
    }

    /**
     * Reads {@code file}: missing keys get their defaults, invalid ones are corrected (range values are
     * clamped), keys not in the spec are dropped; the file is (re)written with comments when anything changed.
     */
    @Override
    public synchronized void load(Path file) {
        CommentedConfig fromFile = null;
        boolean changed = true;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                fromFile = new TomlParser().parse(reader);
                changed = false;
            } catch (IOException | RuntimeException e) {
                Path backup = file.resolveSibling(file.getFileName() + ".bak");
                System.err.println("Config " + file + " could not be read (" + e.getMessage() + "); "
                        + "saved it as " + backup.getFileName() + " and wrote defaults");
                try {
                    Files.copy(file, backup, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException ignored) {
                    // nothing more to keep
                }
            }
        }
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            Object raw = fromFile == null ? null : rawValue(fromFile, value.path);
            Object fixed = value.correct(raw);
            if (raw == null) {
                changed = true;
            } else if (!raw.equals(fixed)) {
                changed = true;
                if (!(raw instanceof Number a && fixed instanceof Number b && a.doubleValue() == b.doubleValue())) {
                    System.err.println("Config " + file.getFileName() + ": " + String.join(".", value.path)
                            + " = " + raw + " is invalid, corrected to " + fixed);
                }
            }
            out.set(value.path, fixed);
            if (value.comment != null) {
                out.setComment(value.path, value.comment);
            }
        }
        sectionComments.forEach((path, comment) -> {
            if (out.contains(path)) {
                out.setComment(path, comment);
            }
        });
        if (fromFile != null && countValues(fromFile) != values.size()) {
            changed = true; // keys the spec does not know are dropped
        }
        this.data = out;
        this.file = file;
        for (ConfigValue<?> value : values) {
            value.setCached(out.get(value.path));
        }
        if (changed) {
            write();
        }
    }

    @Override
    public synchronized void save() {
        if (data == null) {
            throw new IllegalStateException("Cannot save config before config is loaded.");
        }
        write();
    }

    private void write() {
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            try (Writer writer = Files.newBufferedWriter(file)) {
                new TomlWriter().write(data, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write config " + file, e);
        }
    }

    private static Object rawValue(CommentedConfig config, List<String> path) {
        try {
            return config.get(path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int countValues(UnmodifiableConfig config) {
        int n = 0;
        for (UnmodifiableConfig.Entry entry : config.entrySet()) {
            n += entry.getValue() instanceof UnmodifiableConfig sub ? countValues(sub) : 1;
        }
        return n;
    }

    private static String rangeComment(String comment, Object min, Object max) {
        String range = "Range: " + min + " ~ " + max;
        return comment == null ? " " + range : comment + "\n " + range;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;
        private String translation;

        /** Comment lines for the next value or section. */
        public Builder comment(String... lines) {
            StringBuilder text = new StringBuilder();
            for (String line : lines) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(' ').append(line);
            }
            comment = text.toString();
            return this;
        }

        public Builder translation(String key) {
            translation = key;
            return this;
        }

        public Builder push(String section) {
            return push(List.of(section.split("\\.")));
        }

        public Builder push(List<String> sections) {
            currentPath.addAll(sections);
            if (comment != null) {
                sectionComments.put(List.copyOf(currentPath), comment);
            }
            comment = null;
            translation = null;
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " sections when only "
                        + currentPath.size() + " are pushed");
            }
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            checkRange(name, defaultValue, min, max);
            return add(new IntValue(path(name), defaultValue, rangeComment(comment, min, max), translation,
                    raw -> isIntegral(raw) ? (int) Math.max(min, Math.min(max, ((Number) raw).longValue())) : defaultValue));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            checkRange(name, defaultValue, min, max);
            return add(new LongValue(path(name), defaultValue, rangeComment(comment, min, max), translation,
                    raw -> isIntegral(raw) ? Math.max(min, Math.min(max, ((Number) raw).longValue())) : defaultValue));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            checkRange(name, defaultValue, min, max);
            return add(new DoubleValue(path(name), defaultValue, rangeComment(comment, min, max), translation,
                    raw -> raw instanceof Number n && !Double.isNaN(n.doubleValue())
                            ? Math.max(min, Math.min(max, n.doubleValue())) : defaultValue));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, comment, translation, raw -> {
                if (raw instanceof Boolean b) {
                    return b;
                }
                if (raw instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))) {
                    return Boolean.parseBoolean(s);
                }
                return defaultValue;
            }));
        }

        /** A value of the default's type (String, a number, a list, ...); anything else reads as the default. */
        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Objects.requireNonNull(defaultValue, "defaultValue");
            return add(new ConfigValue<>(path(name), defaultValue, comment, translation,
                    raw -> sameType(raw, defaultValue)));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values, sectionComments);
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.addAll(Arrays.asList(name.split("\\.")));
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> existing : values) {
                if (existing.path.equals(value.getPath())) {
                    throw new IllegalArgumentException("Config value " + String.join(".", value.getPath()) + " is defined twice");
                }
            }
            values.add(value);
            comment = null;
            translation = null;
            return value;
        }

        private static <N extends Comparable<N>> void checkRange(String name, N value, N min, N max) {
            if (min.compareTo(max) > 0 || value.compareTo(min) < 0 || value.compareTo(max) > 0) {
                throw new IllegalArgumentException("Config value " + name + ": default " + value
                        + " is not in range " + min + " ~ " + max);
            }
        }

        private static boolean isIntegral(Object raw) {
            return raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte;
        }

        @SuppressWarnings("unchecked")
        private static <T> T sameType(Object raw, T defaultValue) {
            if (raw == null) {
                return defaultValue;
            }
            if (defaultValue.getClass().isInstance(raw)) {
                return (T) raw;
            }
            if (raw instanceof Number n && defaultValue instanceof Number) {
                Object converted = defaultValue instanceof Integer && isIntegral(raw) ? Integer.valueOf(n.intValue())
                        : defaultValue instanceof Long && isIntegral(raw) ? Long.valueOf(n.longValue())
                        : defaultValue instanceof Double ? Double.valueOf(n.doubleValue())
                        : defaultValue instanceof Float ? Float.valueOf(n.floatValue())
                        : null;
                if (converted != null) {
                    return (T) converted;
                }
            }
            if (defaultValue instanceof List<?> && raw instanceof List<?>) {
                return (T) raw;
            }
            return defaultValue;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final String translation;
        private final Function<Object, T> corrector;
        private ModConfigSpec spec;
        private volatile T cached;

        ConfigValue(List<String> path, T defaultValue, String comment, String translation, Function<Object, T> corrector) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.translation = translation;
            this.corrector = corrector;
        }

        public List<String> getPath() {
            return path;
        }

        public String getComment() {
            return comment;
        }

        public String getTranslationKey() {
            return translation;
        }

        public T getDefault() {
            return defaultValue;
        }

        @Override
        public T get() {
            checkLoaded();
            return cached;
        }

        public void set(T value) {
            checkLoaded();
            // Runs the new value through the same corrector that load uses, so an out-of-range
            // number is clamped here; NeoForge's set stores the value as given.
            T fixed = corrector.apply(value);
            synchronized (spec) {
                spec.data.set(path, fixed);
                cached = fixed;
            }
        }

        public void save() {
            checkLoaded();
            spec.save();
        }

        T correct(Object raw) {
            return corrector.apply(raw);
        }

        @SuppressWarnings("unchecked")
        void setCached(Object value) {
            cached = (T) value;
        }

        private void checkLoaded() {
            if (spec == null) {
                throw new IllegalStateException("Config value " + String.join(".", path)
                        + " was defined after build() and belongs to no spec");
            }
            if (!spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
        }

        @Override
        public String toString() {
            return String.join(".", path) + (spec != null && spec.isLoaded() ? "=" + cached : " (not loaded)");
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, Integer defaultValue, String comment, String translation, Function<Object, Integer> corrector) {
            super(path, defaultValue, comment, translation, corrector);
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class LongValue extends ConfigValue<Long> implements LongSupplier {
        LongValue(List<String> path, Long defaultValue, String comment, String translation, Function<Object, Long> corrector) {
            super(path, defaultValue, comment, translation, corrector);
        }

        @Override
        public long getAsLong() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, Double defaultValue, String comment, String translation, Function<Object, Double> corrector) {
            super(path, defaultValue, comment, translation, corrector);
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, Boolean defaultValue, String comment, String translation, Function<Object, Boolean> corrector) {
            super(path, defaultValue, comment, translation, corrector);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }
}
