// A plain stand-in for the server API, so that the plug-in can run here.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * A player who stands still at the world's spawn. Health, food, saturation and experience start as
 * on a new player; changes to health and effects fire the events a server fires for them.
 */
public class Player implements CommandSender, OfflinePlayer {
    private final String name;
    private final boolean op;
    private final World world;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final Map<String, AdvancementProgress> advancements = new HashMap<>();
    private double health = 20.0;
    private int foodLevel = 20;
    private float saturation = 5.0f;
    private int level;
    private float exp;
    private int totalExperience;
    private int fireTicks;
    private Vector velocity = new Vector(0, 0, 0);

    public Player(String name, boolean op, World world) {
        this.name = name;
        this.op = op;
        this.world = world;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Grants every permission exactly when op is set, unlike Bukkit, which resolves each
        // permission node and its default.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[to " + name + "] " + message);
    }

    public double getHealth() {
        return health;
    }

    public double getMaxHealth() {
        // Fixed at 20 here, unlike Bukkit, which reads the max health attribute.
        return 20.0;
    }

    // A living player whose health reaches 0 dies.
    public void setHealth(double health) {
        // Has no range check here, unlike Bukkit, which throws IllegalArgumentException for health
        // below 0 or above the maximum.
        boolean dies = this.health > 0 && health <= 0;
        this.health = health;
        if (dies) {
            Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(this));
        }
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getExp() {
        return exp;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    public void setTotalExperience(int totalExperience) {
        this.totalExperience = totalExperience;
    }

    // Adds experience points, filling the progress bar and taking up levels as they fill.
    public void giveExp(int amount) {
        totalExperience += amount;
        int points = Math.round(exp * getExpToLevel()) + amount;
        while (points >= getExpToLevel()) {
            points -= getExpToLevel();
            level++;
        }
        exp = (float) points / getExpToLevel();
    }

    // The points that the current level takes to fill.
    private int getExpToLevel() {
        if (level >= 30) {
            return 9 * level - 158;
        }
        return level >= 15 ? 5 * level - 38 : 2 * level + 7;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Does nothing here, unlike Bukkit, which resends the inventory to the client.
     */
    public void updateInventory() {
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        Bukkit.getPluginManager().callEvent(new EntityPotionEffectEvent(this));
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        if (effects.remove(type) != null) {
            Bukkit.getPluginManager().callEvent(new EntityPotionEffectEvent(this));
        }
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    public Location getLocation() {
        return new Location(0, 64, 0, 0, 0);
    }

    public World getWorld() {
        return world;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[to " + name + "] sound " + sound + " at " + location);
    }

    public AdvancementProgress getAdvancementProgress(Advancement advancement) {
        return advancements.computeIfAbsent(advancement.getKey().toString(), key -> new AdvancementProgress(this, advancement));
    }
}
