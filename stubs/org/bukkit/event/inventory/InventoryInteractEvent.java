// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class InventoryInteractEvent extends Event {
    private final Player whoClicked;

    protected InventoryInteractEvent(Player whoClicked) {
        this.whoClicked = whoClicked;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }
}
