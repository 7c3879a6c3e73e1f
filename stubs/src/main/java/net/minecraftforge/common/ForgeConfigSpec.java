// Stand-in for Forge's ForgeConfigSpec: a mod's settings with their comments, ranges and defaults, taken from a TOML config.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    // Host side: takes each setting from the config; one that is missing, of the wrong type or out of range
    // is set back to its default there. Returns whether any was.
    public boolean load(CommentedConfig config) {
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            Object read = config.get(value.path);
            Object checked = read == null ? null : value.check.apply(read);
            if (checked == null) {
                checked = value.defaultValue;
                config.set(value.path, checked);
                corrected = true;
            }
            if (value.comment != null) {
                config.setComment(value.path, value.comment);
            }
            value.value = checked;
        }
        return corrected;
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Function<Object, Object> check;
        private volatile Object value;

        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, Object> check) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.check = check;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            // Before load the default is returned here, where Forge's ConfigValue throws
            // IllegalStateException when read before its config is loaded.
            return value == null ? defaultValue : (T) value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean defaultValue, String comment) {
            super(path, defaultValue, comment, read -> read instanceof Boolean ? read : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, comment, read -> (read instanceof Integer || read instanceof Long)
                    && ((Number) read).longValue() >= min && ((Number) read).longValue() <= max ? ((Number) read).intValue() : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, comment, read -> read instanceof Number n
                    && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = " " + String.join("\n ", lines);
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, takeComment(null)));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue, takeComment(null),
                    read -> defaultValue.getClass().isInstance(read) ? read : null));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, min, max, takeComment(" Range: " + min + " ~ " + max)));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max, takeComment(" Range: " + min + " ~ " + max)));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return list(name, defaultValue, elementValidator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return list(name, defaultValue, elementValidator, true);
        }

        // A list whose every element passes the validator (a whole number read as a Long is taken as an Integer).
        private <T> ConfigValue<List<? extends T>> list(String name, List<? extends T> defaultValue, Predicate<Object> valid, boolean allowEmpty) {
            return add(new ConfigValue<>(path(name), defaultValue, takeComment(null), read -> {
                if (!(read instanceof List<?> list) || (list.isEmpty() && !allowEmpty)) {
                    return null;
                }
                List<Object> out = new ArrayList<>();
                for (Object element : list) {
                    Object e = element instanceof Long l && l == l.intValue() ? (Object) l.intValue() : element;
                    // One bad element makes the whole list fall back to its default here, where
                    // Forge's list correction drops the bad elements and keeps the rest.
                    if (!valid.test(e)) {
                        return null;
                    }
                    out.add(e);
                }
                return out;
            }));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }

        /**
         * Names are taken whole here, where Forge splits a name at its dots into nested keys.
         */
        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return path;
        }

        private String takeComment(String rangeLine) {
            String taken = comment == null ? rangeLine : rangeLine == null ? comment : comment + "\n" + rangeLine;
            comment = null;
            return taken;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }
}
