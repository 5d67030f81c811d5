/* Stand-in for Bukkit's Location: a player's spot, holding what was dropped there. */
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public final class Location {

    final List<ItemStack> dropped = new ArrayList<>();
}
