// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class FoodLevelChangeEvent extends EntityEvent {
    private final int foodLevel;

    public FoodLevelChangeEvent(Player entity, int foodLevel) {
        super(entity);
        this.foodLevel = foodLevel;
    }

    public int getFoodLevel() {
        return foodLevel;
    }
}
