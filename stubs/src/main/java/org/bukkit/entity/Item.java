// Stand-in for the Paper server API (not the real API): only what IxreRex calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A dropped stack lying on the ground until removed. */
public class Item {
    private final ItemStack stack;
    private boolean valid = true;

    public Item(ItemStack stack) { this.stack = stack; }

    public ItemStack getItemStack() { return stack; }
    public boolean isValid() { return valid; }
    public void remove() { valid = false; }
}
