// A plain stand-in for PlaceholderAPI, so that the plug-in can run here.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");

    private PlaceholderAPI() {
    }

    // An identifier already taken is not registered again.
    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        return expansions().putIfAbsent(expansion.getIdentifier().toLowerCase(), expansion) == null;
    }

    // Fills each %identifier_params% from its expansion; one that answers null stays as written.
    public static String setPlaceholders(OfflinePlayer player, String text) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = expansions().get(matcher.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        return matcher.appendTail(result).toString();
    }

    private static Map<String, PlaceholderExpansion> expansions() {
        return ((PlaceholderAPIPlugin) Bukkit.getPluginManager().getPlugin("PlaceholderAPI")).expansions;
    }
}
