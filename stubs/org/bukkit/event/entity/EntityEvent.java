// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

// Players are the only entities here.
public abstract class EntityEvent extends Event {
    private final Player entity;

    protected EntityEvent(Player entity) {
        this.entity = entity;
    }

    public Player getEntity() {
        return entity;
    }
}
