// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit.advancement;

import java.util.Collection;
import java.util.List;

import org.bukkit.NamespacedKey;

public class Advancement {
    private final NamespacedKey key;
    private final List<String> criteria;

    public Advancement(NamespacedKey key, List<String> criteria) {
        this.key = key;
        this.criteria = List.copyOf(criteria);
    }

    public NamespacedKey getKey() {
        return key;
    }

    public Collection<String> getCriteria() {
        return criteria;
    }
}
