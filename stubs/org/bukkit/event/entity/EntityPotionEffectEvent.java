// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class EntityPotionEffectEvent extends EntityEvent {
    public EntityPotionEffectEvent(Player entity) {
        super(entity);
    }
}
