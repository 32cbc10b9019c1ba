// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

/**
 * Slots 0-35 are storage, 36-39 armor and 40 the off-hand. It keeps copies of the stacks it is
 * given and hands out copies, so no two players share a stack.
 */
public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[41];

    public ItemStack getItem(int slot) {
        return slots[slot] == null ? null : slots[slot].clone();
    }

    // AIR empties the slot.
    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    public ItemStack[] getContents() {
        return getRange(0, 36);
    }

    public void setContents(ItemStack[] items) {
        setRange(0, 36, items);
    }

    public ItemStack[] getArmorContents() {
        return getRange(36, 40);
    }

    public void setArmorContents(ItemStack[] items) {
        setRange(36, 40, items);
    }

    public ItemStack getItemInOffHand() {
        return slots[40] == null ? new ItemStack(Material.AIR, 0) : getItem(40);
    }

    public void setItemInOffHand(ItemStack item) {
        setItem(40, item);
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    private ItemStack[] getRange(int from, int to) {
        ItemStack[] items = new ItemStack[to - from];
        for (int slot = from; slot < to; slot++) {
            items[slot - from] = getItem(slot);
        }
        return items;
    }

    private void setRange(int from, int to, ItemStack[] items) {
        for (int slot = from; slot < to; slot++) {
            setItem(slot, slot - from < items.length ? items[slot - from] : null);
        }
    }
}
