/* Stand-in for Bukkit's Player: a name, an inventory, a spot and the player's own permission values. */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.permissions.PermissionDefault;

public class Player implements OfflinePlayer, CommandSender {

    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Location location = new Location();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private boolean online;
    private boolean op;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    // As in offline mode: the same name always gets the same UUID.
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    @Override
    public boolean hasPermission(String node) {
        // Nodes match case-sensitively here; Bukkit lowercases node names.
        Boolean own = permissions.get(node);
        if (own != null) {
            return own;
        }
        Permission registered = server.getPluginManager().getPermission(node);
        if (registered == null) {
            return op;
        }
        return registered.def() == PermissionDefault.TRUE || registered.def() == PermissionDefault.OP && op;
    }

    /**
     * Only values set with setPermission are listed; Bukkit also lists registered nodes granted by
     * default or op.
     */
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return permissions.entrySet().stream()
                .map(e -> new PermissionAttachmentInfo(e.getKey(), e.getValue()))
                .collect(Collectors.toSet());
    }

    @Override
    public void sendMessage(String message) {
        server.print(name, message);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return server.getWorld();
    }

    public Location getLocation() {
        return location;
    }
}
