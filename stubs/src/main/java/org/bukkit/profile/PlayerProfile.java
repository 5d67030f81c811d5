/* Stand-in for Bukkit's PlayerProfile: update() completes from the players this server has seen. */
package org.bukkit.profile;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public final class PlayerProfile {

    private final UUID uuid;
    private final String name;
    private final URL skin;

    public PlayerProfile(UUID uuid, String name, URL skin) {
        this.uuid = uuid;
        this.name = name;
        this.skin = skin;
    }

    public String getName() {
        return name;
    }

    public PlayerTextures getTextures() {
        return new PlayerTextures(skin);
    }

    public CompletableFuture<PlayerProfile> update() {
        // Completes at once from cached players with a localhost skin URL; Bukkit's update() asks
        // Mojang's servers asynchronously.
        OfflinePlayer seen = Bukkit.getOfflinePlayerIfCached(name);
        if (seen == null) {
            return CompletableFuture.completedFuture(new PlayerProfile(uuid, name, null));
        }
        try {
            URL found = new URL("http", "localhost", "/skins/" + seen.getUniqueId() + ".png");
            return CompletableFuture.completedFuture(new PlayerProfile(seen.getUniqueId(), seen.getName(), found));
        } catch (MalformedURLException e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}
