// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

// The stand-in has no blocks, so all this event carries is the player.
public class BlockPlaceEvent extends PlayerEvent {
    public BlockPlaceEvent(Player player) {
        super(player);
    }
}
