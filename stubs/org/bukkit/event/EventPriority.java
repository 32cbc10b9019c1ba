// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit.event;

// Handlers are called in this order, LOWEST first.
public enum EventPriority {
    LOWEST,
    NORMAL,
    HIGHEST,
    MONITOR
}
