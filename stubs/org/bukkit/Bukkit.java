// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server.getConsoleSender();
    }

    /**
     * A fixed name here, unlike Bukkit, which returns the running server's name.
     */
    public static String getName() {
        return "StandInServer";
    }

    public static String getVersion() {
        return "1.20 (stand-in)";
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static void broadcastMessage(String message) {
        getConsoleSender().sendMessage(message);
        for (Player player : getOnlinePlayers()) {
            player.sendMessage(message);
        }
    }
}
