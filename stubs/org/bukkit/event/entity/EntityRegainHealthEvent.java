// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class EntityRegainHealthEvent extends EntityEvent {
    public enum RegainReason {
        EATING,
        MAGIC,
        SATIATED
    }

    private final double amount;
    private final RegainReason regainReason;

    public EntityRegainHealthEvent(Player entity, double amount, RegainReason regainReason) {
        super(entity);
        this.amount = amount;
        this.regainReason = regainReason;
    }

    public double getAmount() {
        return amount;
    }

    public RegainReason getRegainReason() {
        return regainReason;
    }
}
