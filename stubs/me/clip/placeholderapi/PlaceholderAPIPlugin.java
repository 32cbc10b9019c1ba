// A plain stand-in for PlaceholderAPI, so that the plug-in can run here.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.plugin.java.JavaPlugin;

// The PlaceholderAPI plug-in; it holds the registered expansions by identifier.
public class PlaceholderAPIPlugin extends JavaPlugin {
    final Map<String, PlaceholderExpansion> expansions = new HashMap<>();
}
