// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit.potion;

public enum PotionEffectType {
    SLOW,
    POISON,
    WITHER,
    SPEED,
    REGENERATION
}
