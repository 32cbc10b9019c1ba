// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit.advancement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;

public class AdvancementProgress {
    private final Player player;
    private final Advancement advancement;
    private final Set<String> remaining;

    public AdvancementProgress(Player player, Advancement advancement) {
        this.player = player;
        this.advancement = advancement;
        this.remaining = new LinkedHashSet<>(advancement.getCriteria());
    }

    public boolean isDone() {
        return remaining.isEmpty();
    }

    public Collection<String> getRemainingCriteria() {
        return new ArrayList<>(remaining);
    }

    // Awarding the last remaining criterion completes the advancement, and the server says so.
    public boolean awardCriteria(String criterion) {
        if (!remaining.remove(criterion)) {
            return false;
        }
        if (remaining.isEmpty()) {
            Bukkit.getPluginManager().callEvent(new PlayerAdvancementDoneEvent(player, advancement));
        }
        return true;
    }
}
