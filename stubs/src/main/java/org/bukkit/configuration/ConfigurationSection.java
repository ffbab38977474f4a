// Stand-in for the Bukkit API's ConfigurationSection: values under dotted paths.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A concrete class with no defaults section, whereas Bukkit's ConfigurationSection is an interface
 * whose MemorySection implementation lets one-argument getters such as getDouble(path) fall back
 * to registered defaults. Here those getters fall back only to 0 or the value passed in.
 */
public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();

    /** The keys directly under this section; the stand-in ignores deep. */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(map.keySet());
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return map.get(path);
        }
        Object child = map.get(path.substring(0, dot));
        return child instanceof ConfigurationSection ? ((ConfigurationSection) child).get(path.substring(dot + 1)) : null;
    }

    /** Sets the value at the path, making the sections on the way; null removes it. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                map.remove(path);
            } else {
                map.put(path, value);
            }
            return;
        }
        String key = path.substring(0, dot);
        if (!(map.get(key) instanceof ConfigurationSection)) {
            if (value == null) {
                return;
            }
            map.put(key, new ConfigurationSection());
        }
        ((ConfigurationSection) map.get(key)).set(path.substring(dot + 1), value);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public double getDouble(String path) {
        return getDouble(path, 0);
    }

    public double getDouble(String path, double def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    /** Puts the map's entries in this section, nested maps becoming sections. */
    protected void load(Map<?, ?> values) {
        values.forEach((key, value) -> {
            Object stored = value;
            if (value instanceof Map) {
                ConfigurationSection child = new ConfigurationSection();
                child.load((Map<?, ?>) value);
                stored = child;
            }
            map.put(String.valueOf(key), stored);
        });
    }

    /** The section's values as nested maps, for writing. */
    protected Map<String, Object> toMap() {
        Map<String, Object> values = new LinkedHashMap<>();
        map.forEach((key, value) -> values.put(key, value instanceof ConfigurationSection ? ((ConfigurationSection) value).toMap() : value));
        return values;
    }
}
