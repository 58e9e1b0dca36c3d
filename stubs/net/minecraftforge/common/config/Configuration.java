/*
 * Keeps categories of typed entries in insertion order and reads and writes Forge's text format;
 * get calls add missing keys with their defaults and set comments, which save then writes out.
 */
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host: Forge's config file, read and written in Forge's text format. Categories
 * are "name { ... }" blocks of "# comment" lines and entries typed "B:", "I:" or "S:". A key that
 * the file lacks is added with its default and comment and marks the config changed; a key in the
 * file keeps its value as written, even an invalid one.
 */
public class Configuration {
    private final File file;
    private final Map<String, Map<String, Property>> categories = new LinkedHashMap<>();
    private boolean changed;

    /**
     * Unlike Forge's Configuration, whose constructor loads the file itself, this constructor
     * reads nothing until load is called.
     */
    public Configuration(File file) {
        this.file = file;
    }

    public void load() {
        categories.clear();
        if (!file.isFile()) {
            return;
        }
        Map<String, Property> category = null;
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String entry = line.trim();
                int equals = entry.indexOf('=');
                if (entry.endsWith("{")) {
                    category = categoryNamed(entry.substring(0, entry.length() - 1).trim());
                } else if (entry.equals("}")) {
                    category = null;
                } else if (category != null && !entry.startsWith("#") && equals > 2 && entry.charAt(1) == ':') {
                    category.put(entry.substring(2, equals), new Property(entry.charAt(0), entry.substring(equals + 1)));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public void save() {
        StringBuilder out = new StringBuilder("# Configuration file\n");
        for (Map.Entry<String, Map<String, Property>> category : categories.entrySet()) {
            out.append('\n').append(category.getKey()).append(" {\n");
            String separator = "";
            for (Map.Entry<String, Property> entry : category.getValue().entrySet()) {
                Property property = entry.getValue();
                out.append(separator);
                if (property.comment != null) {
                    out.append("    # ").append(property.comment).append('\n');
                }
                out.append("    ").append(property.type).append(':').append(entry.getKey())
                    .append('=').append(property.value).append('\n');
                separator = "\n";
            }
            out.append("}\n");
        }
        try {
            Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
            Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        changed = false;
    }

    public boolean hasChanged() {
        return changed;
    }

    /**
     * Only "true" and "false", in any case, are booleans; anything else gives the default.
     */
    public boolean getBoolean(String name, String category, boolean defaultValue, String comment) {
        String value = get(name, category, 'B', Boolean.toString(defaultValue),
            comment + " [default: " + defaultValue + "]");
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
            return Boolean.parseBoolean(value);
        }
        return defaultValue;
    }

    /**
     * A value that is not a number gives the default; the result is clamped into the range.
     */
    public int getInt(String name, String category, int defaultValue, int minValue, int maxValue, String comment) {
        String value = get(name, category, 'I', Integer.toString(defaultValue),
            comment + " [range: " + minValue + " ~ " + maxValue + ", default: " + defaultValue + "]");
        int parsed;
        try {
            parsed = Integer.parseInt(value.trim());
        } catch (NumberFormatException exception) {
            parsed = defaultValue;
        }
        return Math.max(minValue, Math.min(parsed, maxValue));
    }

    public String getString(String name, String category, String defaultValue, String comment) {
        return get(name, category, 'S', defaultValue, comment + " [default: " + defaultValue + "]");
    }

    private String get(String name, String category, char type, String defaultValue, String comment) {
        Map<String, Property> properties = categoryNamed(category);
        Property property = properties.get(name);
        if (property == null) {
            property = new Property(type, defaultValue);
            properties.put(name, property);
            changed = true;
        }
        property.comment = comment;
        return property.value;
    }

    private Map<String, Property> categoryNamed(String category) {
        return categories.computeIfAbsent(category, key -> new LinkedHashMap<>());
    }

    private static final class Property {
        private final char type;
        private final String value;
        private String comment;

        private Property(char type, String value) {
            this.type = type;
            this.value = value;
        }
    }
}
