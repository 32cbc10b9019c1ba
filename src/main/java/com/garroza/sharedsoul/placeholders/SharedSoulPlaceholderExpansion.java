/*
 * Exposes the plugin's shared survival state as PlaceholderAPI placeholders under the "sharedsoul"
 * identifier. onRequest lowercases the requested key, reads the matching value from the plugin or
 * the online player list, and returns it as text; the player argument is unused, so every viewer
 * sees the same values.
 */
package com.garroza.sharedsoul.placeholders;

import com.garroza.sharedsoul.SharedSoulSurvival;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class SharedSoulPlaceholderExpansion extends PlaceholderExpansion {

    private final SharedSoulSurvival plugin;

    public SharedSoulPlaceholderExpansion(SharedSoulSurvival plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "sharedsoul";
    }

    @Override
    public @NotNull String getAuthor() {
        return "Jordan Vale";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0";
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // Lowercasing makes keys case-insensitive, so "Health" resolves like "health".
        switch (params.toLowerCase()) {
            case "health":
                // Rounds to one decimal, e.g. 17.25 becomes "17.3".
                return String.format("%.1f", plugin.getSharedHealth());
            case "max_health":
                // Maximums are fixed strings, not read from the plugin.
                return "20.0";
            case "hunger":
                return String.valueOf(plugin.getSharedHunger());
            case "max_hunger":
                return "20";
            case "deaths":
                return String.valueOf(plugin.getTotalDeaths());
            case "inventory_size":
                return String.valueOf(plugin.getInventorySize());
            case "player_count":
                return String.valueOf(Bukkit.getOnlinePlayers().size());
            case "level":
                return String.valueOf(plugin.getSharedLevel());
            case "exp":
                return String.format("%.2f", plugin.getSharedExp());
            case "last_change_source":
                String lastSource = plugin.getLastChangeSource();
                return (lastSource != null && !lastSource.isEmpty()) ? lastSource : "Unknown";
                
            default:
                // Null tells PlaceholderAPI the key is unrecognized, leaving the placeholder text
                // unreplaced.
                return null;
        }
    }
}
