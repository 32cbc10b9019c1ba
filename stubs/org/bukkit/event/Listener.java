// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit.event;

public interface Listener {
}
