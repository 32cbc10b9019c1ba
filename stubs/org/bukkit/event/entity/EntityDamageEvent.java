// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class EntityDamageEvent extends EntityEvent {
    public enum DamageCause {
        ENTITY_ATTACK,
        PROJECTILE,
        FIRE,
        FIRE_TICK,
        LAVA,
        DROWNING,
        POISON,
        WITHER,
        FALL,
        CONTACT
    }

    private final DamageCause cause;
    private final double damage;

    public EntityDamageEvent(Player entity, DamageCause cause, double damage) {
        super(entity);
        this.cause = cause;
        this.damage = damage;
    }

    public DamageCause getCause() {
        return cause;
    }

    // Nothing here reduces damage, so the final damage is the damage dealt.
    public double getFinalDamage() {
        return damage;
    }
}
