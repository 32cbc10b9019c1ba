// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit;

public enum Material {
    AIR,
    BREAD,
    APPLE,
    POTION,
    SPLASH_POTION,
    LINGERING_POTION,
    DIRT,
    STONE,
    IRON_HELMET,
    SHIELD;

    public boolean isEdible() {
        return this == BREAD || this == APPLE;
    }
}
