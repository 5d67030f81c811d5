/* Stand-in for Bukkit's FileConfiguration: nested maps read and written by dotted paths. */
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileConfiguration {

    Map<String, Object> root = new LinkedHashMap<>();

    /**
     * No defaults are consulted here; Bukkit falls back to defaults set on the configuration.
     */
    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) {
                return null;
            }
            node = map.get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = root;
        for (int i = 0; i < keys.length - 1; i++) {
            map = (Map<String, Object>) map.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
        }
        map.put(keys[keys.length - 1], value);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public List<Long> getLongList(String path) {
        List<Long> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object value : list) {
                // Only numbers count; Bukkit also parses numeric strings.
                if (value instanceof Number number) {
                    out.add(number.longValue());
                }
            }
        }
        return out;
    }
}
