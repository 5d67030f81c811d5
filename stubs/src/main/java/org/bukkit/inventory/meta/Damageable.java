/* Stand-in for Bukkit's Damageable: here every item's meta, damage 0 when whole. */
package org.bukkit.inventory.meta;

public class Damageable extends ItemMeta {

    private int damage;

    public int getDamage() {
        return damage;
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public String toString() {
        return " damage=" + damage + super.toString();
    }
}
