// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;

public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(Player whoClicked) {
        super(whoClicked);
    }
}
