// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);
}
