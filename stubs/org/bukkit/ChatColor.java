// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit;

public enum ChatColor {
    RED('c'),
    GREEN('a');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
