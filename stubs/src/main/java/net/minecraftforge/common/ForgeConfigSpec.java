// Stand-in for Forge's ForgeConfigSpec: describes a mod's typed, commented, range-checked TOML settings and holds their loaded values.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ForgeConfigSpec {
    private static final Object MISSING = new Object();

    private final List<ConfigValue<?>> values;
    private final Set<List<String>> valuePaths;
    private final Set<List<String>> sectionPaths;
    private final Map<List<String>, List<String>> sectionComments;
    private volatile boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Set<List<String>> sectionPaths,
                            Map<List<String>, List<String>> sectionComments) {
        this.values = List.copyOf(values);
        Set<List<String>> paths = new HashSet<>();
        for (ConfigValue<?> value : values) {
            paths.add(value.getPath());
        }
        this.valuePaths = Set.copyOf(paths);
        this.sectionPaths = Set.copyOf(sectionPaths);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    /** Host side: every setting, in definition order. */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /** Host side: whether values have been loaded from a file (before that, get() returns defaults). */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Host side: checks a parsed config against this spec. Returns a fresh config laid out in
     * definition order, with comments, where every missing, wrongly typed or out-of-range value is
     * replaced by its default and unknown keys are dropped, plus one message per such correction.
     */
    public Correction correct(UnmodifiableConfig input) {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        List<String> corrections = new ArrayList<>();
        for (ConfigValue<?> value : values) {
            Object raw = lookup(input, value.getPath());
            Object result;
            if (raw == MISSING) {
                corrections.add(value.pathString() + " was missing, set to default " + show(value.getDefault()));
                result = value.getDefault();
            } else {
                Checked checked = value.check(raw);
                if (checked.problem == null) {
                    result = checked.value;
                } else {
                    corrections.add(value.pathString() + " " + checked.problem + ", reset to default "
                            + show(value.getDefault()));
                    result = value.getDefault();
                }
            }
            out.set(value.getPath(), result instanceof List<?> list ? new ArrayList<>(list) : result);
            String comment = commentText(value.commentLines());
            if (comment != null) {
                out.setComment(value.getPath(), comment);
            }
        }
        for (Map.Entry<List<String>, List<String>> entry : sectionComments.entrySet()) {
            String comment = commentText(entry.getValue());
            if (comment != null && lookup(out, entry.getKey()) instanceof UnmodifiableConfig) {
                out.setComment(entry.getKey(), comment);
            }
        }
        if (input != null) {
            findUnknown(input, List.of(), corrections);
        }
        return new Correction(out, corrections);
    }

    /**
     * Host side: takes the values of a (normally already corrected) config as the loaded values.
     * A value that is missing or invalid there falls back to its default.
     */
    public void load(UnmodifiableConfig config) {
        for (ConfigValue<?> value : values) {
            Object raw = lookup(config, value.getPath());
            Object result = null;
            if (raw != MISSING) {
                Checked checked = value.check(raw);
                if (checked.problem == null) {
                    result = checked.value;
                }
            }
            value.setLoaded(result);
        }
        loaded = true;
    }

    private void findUnknown(UnmodifiableConfig config, List<String> prefix, List<String> corrections) {
        for (Map.Entry<String, Object> entry : config.valueMap().entrySet()) {
            List<String> path = append(prefix, entry.getKey());
            if (valuePaths.contains(path)) {
                continue;
            }
            if (sectionPaths.contains(path)) {
                if (entry.getValue() instanceof UnmodifiableConfig sub) {
                    findUnknown(sub, path, corrections);
                } else {
                    corrections.add(String.join(".", path) + " should be a section, replaced");
                }
                continue;
            }
            corrections.add(String.join(".", path) + " is not a known setting, removed");
        }
    }

    private static Object lookup(UnmodifiableConfig config, List<String> path) {
        Object current = config;
        for (String key : path) {
            if (!(current instanceof UnmodifiableConfig section)) {
                return MISSING;
            }
            Map<String, Object> map = section.valueMap();
            if (!map.containsKey(key)) {
                return MISSING;
            }
            current = map.get(key);
        }
        return current == null ? MISSING : current;
    }

    private static String commentText(List<String> lines) {
        if (lines.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(' ').append(line);
        }
        return sb.toString();
    }

    private static List<String> append(List<String> prefix, String key) {
        List<String> out = new ArrayList<>(prefix.size() + 1);
        out.addAll(prefix);
        out.add(key);
        return List.copyOf(out);
    }

    private static List<String> split(String path) {
        Objects.requireNonNull(path, "path");
        List<String> parts = Arrays.asList(path.split("\\.", -1));
        for (String part : parts) {
            if (part.isEmpty()) {
                throw new IllegalArgumentException("invalid config path '" + path + "'");
            }
        }
        return parts;
    }

    private static String show(Object value) {
        if (value instanceof String s) {
            return "\"" + s + "\"";
        }
        if (value instanceof List<?> list) {
            List<String> parts = new ArrayList<>();
            for (Object element : list) {
                parts.add(show(element));
            }
            return "[" + String.join(", ", parts) + "]";
        }
        return String.valueOf(value);
    }

    private static String typeName(Object value) {
        if (value instanceof UnmodifiableConfig) {
            return "section";
        }
        if (value instanceof List<?>) {
            return "list";
        }
        if (value instanceof String) {
            return "string";
        }
        if (value instanceof Boolean) {
            return "boolean";
        }
        if (value instanceof Double || value instanceof Float) {
            return "decimal number";
        }
        if (value instanceof Number) {
            return "whole number";
        }
        return value.getClass().getSimpleName();
    }

    // ---- value checks ----

    /** Outcome of checking one raw value: the value to use, or why it is rejected. */
    private static final class Checked {
        private final Object value;
        private final String problem;

        private Checked(Object value, String problem) {
            this.value = value;
            this.problem = problem;
        }

        static Checked ok(Object value) {
            return new Checked(value, null);
        }

        static Checked fail(String problem) {
            return new Checked(null, problem);
        }
    }

    private static Checked wrongType(Object raw, String expected) {
        return Checked.fail("has wrong type (" + typeName(raw) + " " + show(raw) + ", expected " + expected + ")");
    }

    private static Checked checkBoolean(Object raw) {
        return raw instanceof Boolean ? Checked.ok(raw) : wrongType(raw, "true or false");
    }

    private static Checked checkInt(Object raw, int min, int max) {
        long whole;
        if (raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte) {
            whole = ((Number) raw).longValue();
        } else {
            return wrongType(raw, "a whole number");
        }
        if (whole < min || whole > max) {
            return Checked.fail("is out of range (" + whole + ", allowed " + min + " ~ " + max + ")");
        }
        return Checked.ok((int) whole);
    }

    private static Checked checkLong(Object raw) {
        if (raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte) {
            return Checked.ok(((Number) raw).longValue());
        }
        return wrongType(raw, "a whole number");
    }

    private static Checked checkDouble(Object raw, double min, double max) {
        if (!(raw instanceof Number number)) {
            return wrongType(raw, "a number");
        }
        double value = number.doubleValue();
        if (Double.isNaN(value) || value < min || value > max) {
            return Checked.fail("is out of range (" + value + ", allowed " + min + " ~ " + max + ")");
        }
        return Checked.ok(value);
    }

    private static Checked checkSameClass(Object raw, Object defaultValue) {
        if (defaultValue instanceof Integer) {
            return checkInt(raw, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }
        if (defaultValue instanceof Long) {
            return checkLong(raw);
        }
        if (defaultValue instanceof Double) {
            return checkDouble(raw, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        }
        if (defaultValue instanceof List<?>) {
            return raw instanceof List<?> list
                    ? Checked.ok(Collections.unmodifiableList(new ArrayList<>(list)))
                    : wrongType(raw, "a list");
        }
        if (defaultValue.getClass().isInstance(raw)) {
            return Checked.ok(raw);
        }
        return wrongType(raw, defaultValue instanceof String ? "a string" : defaultValue.getClass().getSimpleName());
    }

    private static Checked checkList(Object raw, boolean allowEmpty, Predicate<Object> elementValidator) {
        if (!(raw instanceof List<?> list)) {
            return wrongType(raw, "a list");
        }
        if (list.isEmpty() && !allowEmpty) {
            return Checked.fail("is an empty list (at least one element needed)");
        }
        List<Object> out = new ArrayList<>(list.size());
        for (Object element : list) {
            if (element != null && elementValidator.test(element)) {
                out.add(element);
                continue;
            }
            // A whole number may be read as a Long; offer it as an Integer when it fits.
            if (element instanceof Long l && l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE
                    && elementValidator.test(l.intValue())) {
                out.add(l.intValue());
                continue;
            }
            return Checked.fail("has an invalid element " + show(element));
        }
        return Checked.ok(Collections.unmodifiableList(out));
    }

    // ---- the values ----

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final List<String> commentLines;
        private final Function<Object, Checked> checker;
        private volatile T loadedValue;

        private ConfigValue(List<String> path, T defaultValue, List<String> commentLines,
                            Function<Object, Checked> checker) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.commentLines = List.copyOf(commentLines);
            this.checker = checker;
            Checked own = checker.apply(defaultValue);
            if (own.problem != null) {
                throw new IllegalArgumentException("default of " + pathString() + " " + own.problem);
            }
        }

        /** The loaded value; before any load, the default. */
        @Override
        public T get() {
            T value = loadedValue;
            return value != null ? value : defaultValue;
        }

        /** The full path: the pushed sections, then the key. */
        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** The comment lines written above this setting (the builder's comment plus any range line). */
        public List<String> getComment() {
            return commentLines;
        }

        String pathString() {
            return String.join(".", path);
        }

        List<String> commentLines() {
            return commentLines;
        }

        Checked check(Object raw) {
            return checker.apply(raw);
        }

        @SuppressWarnings("unchecked")
        void setLoaded(Object value) {
            loadedValue = (T) value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        private BooleanValue(List<String> path, boolean defaultValue, List<String> commentLines) {
            super(path, defaultValue, commentLines, ForgeConfigSpec::checkBoolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private IntValue(List<String> path, int defaultValue, int min, int max, List<String> commentLines) {
            super(path, defaultValue, commentLines, raw -> checkInt(raw, min, max));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private DoubleValue(List<String> path, double defaultValue, double min, double max, List<String> commentLines) {
            super(path, defaultValue, commentLines, raw -> checkDouble(raw, min, max));
        }
    }

    // ---- the builder ----

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<Integer> pushSizes = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Set<List<String>> valuePaths = new HashSet<>();
        private final Set<List<String>> sectionPaths = new HashSet<>();
        private final Map<List<String>, List<String>> sectionComments = new LinkedHashMap<>();
        private List<String> pendingComment = List.of();
        private boolean built;

        public Builder() {
        }

        /** Lines to write above the next defined setting (or the next pushed section). */
        public Builder comment(String... lines) {
            List<String> out = new ArrayList<>();
            for (String line : lines) {
                out.addAll(Arrays.asList(String.valueOf(line).split("\n", -1)));
            }
            pendingComment = out;
            return this;
        }

        public Builder push(String path) {
            List<String> parts = split(path);
            pushSizes.add(parts.size());
            currentPath.addAll(parts);
            List<String> section = List.copyOf(currentPath);
            if (valuePaths.contains(section)) {
                throw new IllegalArgumentException("'" + String.join(".", section) + "' is already a setting");
            }
            for (int i = 1; i <= section.size(); i++) {
                sectionPaths.add(List.copyOf(section.subList(0, i)));
            }
            if (!pendingComment.isEmpty()) {
                sectionComments.put(section, pendingComment);
                pendingComment = List.of();
            }
            return this;
        }

        public Builder pop() {
            if (pushSizes.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            int size = pushSizes.remove(pushSizes.size() - 1);
            for (int i = 0; i < size; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, takeComment(null)));
        }

        /** A setting whose value must be of the default's class. */
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Objects.requireNonNull(defaultValue, "defaultValue");
            return add(new ConfigValue<>(fullPath(path), defaultValue, takeComment(null),
                    raw -> checkSameClass(raw, defaultValue)));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            if (!(min <= max)) {
                throw new IllegalArgumentException("invalid range " + min + " ~ " + max + " for " + path);
            }
            return add(new DoubleValue(fullPath(path), defaultValue, min, max,
                    takeComment("Range: " + min + " ~ " + max)));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            if (min > max) {
                throw new IllegalArgumentException("invalid range " + min + " ~ " + max + " for " + path);
            }
            return add(new IntValue(fullPath(path), defaultValue, min, max,
                    takeComment("Range: " + min + " ~ " + max)));
        }

        /** A list setting that must not be empty and whose every element passes the validator. */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                                                             Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, elementValidator, false);
        }

        /** Like defineList, but an empty list is accepted. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                                                                       Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, elementValidator, true);
        }

        private <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                                                              Predicate<Object> elementValidator, boolean allowEmpty) {
            Objects.requireNonNull(defaultValue, "defaultValue");
            Objects.requireNonNull(elementValidator, "elementValidator");
            List<? extends T> copy = Collections.unmodifiableList(new ArrayList<>(defaultValue));
            return add(new ConfigValue<>(fullPath(path), copy, takeComment(null),
                    raw -> checkList(raw, allowEmpty, elementValidator)));
        }

        public ForgeConfigSpec build() {
            if (!pushSizes.isEmpty()) {
                throw new IllegalStateException("build() with " + pushSizes.size() + " push() not popped");
            }
            if (built) {
                throw new IllegalStateException("build() called twice");
            }
            built = true;
            return new ForgeConfigSpec(values, sectionPaths, sectionComments);
        }

        private List<String> fullPath(String path) {
            if (built) {
                throw new IllegalStateException("define after build()");
            }
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            List<String> result = List.copyOf(full);
            if (valuePaths.contains(result)) {
                throw new IllegalArgumentException("setting '" + String.join(".", result) + "' defined twice");
            }
            if (sectionPaths.contains(result)) {
                throw new IllegalArgumentException("'" + String.join(".", result) + "' is already a section");
            }
            for (int i = 1; i < result.size(); i++) {
                if (valuePaths.contains(result.subList(0, i))) {
                    throw new IllegalArgumentException("'" + String.join(".", result.subList(0, i))
                            + "' is a setting, not a section");
                }
            }
            return result;
        }

        private List<String> takeComment(String extraLine) {
            List<String> lines = new ArrayList<>(pendingComment);
            pendingComment = List.of();
            if (extraLine != null) {
                lines.add(extraLine);
            }
            return lines;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            List<String> path = value.getPath();
            valuePaths.add(path);
            for (int i = 1; i < path.size(); i++) {
                sectionPaths.add(List.copyOf(path.subList(0, i)));
            }
            values.add(value);
            return value;
        }
    }

    /** Result of {@link #correct}: the corrected config and what was corrected (empty when nothing was). */
    public static final class Correction {
        private final CommentedConfig config;
        private final List<String> corrections;

        private Correction(CommentedConfig config, List<String> corrections) {
            this.config = config;
            this.corrections = List.copyOf(corrections);
        }

        public CommentedConfig getConfig() {
            return config;
        }

        public List<String> getCorrections() {
            return corrections;
        }

        public boolean wasCorrected() {
            return !corrections.isEmpty();
        }
    }
}
