// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        System.out.println("[" + name + "] " + count + " " + particle + " particles at " + location);
    }
}
