/* Stand-in for the server's PluginManager: keeps the registered permissions. */
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.permissions.Permission;

public final class PluginManager {

    private final Map<String, Permission> permissions = new HashMap<>();

    public void addPermission(Permission permission) {
        // Replaces a same-named permission; Bukkit throws IllegalArgumentException.
        permissions.put(permission.name(), permission);
    }

    public Permission getPermission(String name) {
        return permissions.get(name);
    }
}
