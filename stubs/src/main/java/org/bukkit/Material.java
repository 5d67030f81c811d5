/* Stand-in for Bukkit's Material: the few kinds needed to try each command. */
package org.bukkit;

public enum Material {
    AIR(64), PLAYER_HEAD(64), STONE(64), ENDER_PEARL(16), DIAMOND_SWORD(1), DIAMOND_HELMET(1);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }
}
