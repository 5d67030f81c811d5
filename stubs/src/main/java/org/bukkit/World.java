/* Stand-in for Bukkit's World: drops items at a location. */
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public final class World {

    public void dropItemNaturally(Location location, ItemStack item) {
        location.dropped.add(item);
    }
}
