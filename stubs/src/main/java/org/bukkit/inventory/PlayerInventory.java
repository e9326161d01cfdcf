// Stand-in for the Bukkit API's PlayerInventory: the 36 main slots.
package org.bukkit.inventory;

import java.util.HashMap;

/**
 * Holds only the 36 main slots, so getSize is 36, where a Bukkit player inventory also counts the
 * armor and off-hand slots.
 */
public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];

    public int getSize() { return slots.length; }

    public ItemStack getItem(int slot) { return slots[slot]; }

    public void setItem(int slot, ItemStack item) { slots[slot] = item; }

    /** Fills like stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i].clone();
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < slots.length && item.getAmount() > 0; slot++) {
                ItemStack here = slots[slot];
                if (here != null && here.isSimilar(item) && here.getAmount() < max) {
                    int moved = Math.min(max - here.getAmount(), item.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    item.setAmount(item.getAmount() - moved);
                }
            }
            for (int slot = 0; slot < slots.length && item.getAmount() > 0; slot++) {
                if (slots[slot] == null || slots[slot].getType().isAir()) {
                    ItemStack placed = item.clone();
                    placed.setAmount(Math.min(max, item.getAmount()));
                    slots[slot] = placed;
                    item.setAmount(item.getAmount() - placed.getAmount());
                }
            }
            if (item.getAmount() > 0) left.put(i, item);
        }
        return left;
    }
}
