/* Stand-in for Bukkit's PlayerInventory: 36 slots, the main hand in the first, and a helmet. */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[36];
    private ItemStack helmet;

    /**
     * Always slot 0 here; Bukkit's main hand is the selected hotbar slot.
     */
    public ItemStack getItemInMainHand() {
        return slots[0] != null ? slots[0] : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack item) {
        slots[0] = item;
    }

    public ItemStack getHelmet() {
        return helmet;
    }

    public void setHelmet(ItemStack item) {
        helmet = item;
    }

    // The 36 slots, then the helmet.
    public ItemStack[] getContents() {
        // Bukkit's getContents returns 41 entries, adding the other armor slots and the off hand.
        ItemStack[] all = Arrays.copyOf(slots, 37);
        all[36] = helmet;
        return all;
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int rest = items[i].getAmount();
            // Matching stacks are filled first, then empty slots.
            for (int pass = 0; pass < 2 && rest > 0; pass++) {
                for (int s = 0; s < slots.length && rest > 0; s++) {
                    ItemStack slot = slots[s];
                    if (pass == 0 && items[i].isSimilar(slot)) {
                        int add = Math.max(0, Math.min(rest, slot.getMaxStackSize() - slot.getAmount()));
                        slot.setAmount(slot.getAmount() + add);
                        rest -= add;
                    } else if (pass == 1 && (slot == null || slot.getType().isAir())) {
                        slots[s] = items[i].clone();
                        slots[s].setAmount(Math.min(rest, items[i].getMaxStackSize()));
                        rest -= slots[s].getAmount();
                    }
                }
            }
            if (rest > 0) {
                ItemStack over = items[i].clone();
                over.setAmount(rest);
                left.put(i, over);
            }
        }
        return left;
    }
}
