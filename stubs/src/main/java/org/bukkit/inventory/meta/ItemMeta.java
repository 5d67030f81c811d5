/* Stand-in for Bukkit's ItemMeta: display name and lore. */
package org.bukkit.inventory.meta;

import java.util.List;

/**
 * An abstract class here, whereas Bukkit's ItemMeta is an interface; it keeps only a display name
 * and lore.
 */
public abstract class ItemMeta implements Cloneable {

    private String displayName;
    private List<String> lore;

    public void setDisplayName(String name) {
        displayName = name;
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return (displayName != null ? " name=" + displayName : "") + (lore != null ? " lore=" + lore : "");
    }
}
