/* Stand-in for Bukkit's SkullMeta: the meta of a PLAYER_HEAD, with the name of its owner. */
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

public class SkullMeta extends Damageable {

    private String owner;

    public void setOwningPlayer(OfflinePlayer player) {
        owner = player.getName();
    }

    public void setOwnerProfile(PlayerProfile profile) {
        owner = profile.getName();
    }

    @Override
    public String toString() {
        return super.toString() + (owner != null ? " owner=" + owner : "");
    }
}
