/* Stand-in for Bukkit's Permission: a node and its default. */
package org.bukkit.permissions;

public record Permission(String name, PermissionDefault def) {
}
