/* Stand-in for Bukkit's static access to the running server. */
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.profile.PlayerProfile;

public final class Bukkit {

    /**
     * Each new Server replaces it here; Bukkit refuses to set its server twice.
     */
    static Server server;

    private Bukkit() {
    }

    public static Player getPlayerExact(String name) {
        Player player = server.seen(name);
        return player != null && player.isOnline() ? player : null;
    }

    public static OfflinePlayer getOfflinePlayerIfCached(String name) {
        return server.seen(name);
    }

    public static PlayerProfile createPlayerProfile(UUID uuid, String name) {
        if (name.isBlank() || name.length() > 16) {
            throw new IllegalArgumentException("bad name: " + name);
        }
        return new PlayerProfile(uuid, name, null);
    }

    public static PlayerProfile createPlayerProfile(String name) {
        return createPlayerProfile(null, name);
    }
}
