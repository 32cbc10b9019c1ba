// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;

public class CraftItemEvent extends InventoryClickEvent {
    public CraftItemEvent(Player whoClicked) {
        super(whoClicked);
    }
}
