/*
 * Keeps one shared set of survival stats for all online players: health, hunger, experience,
 * inventory, potion effects, advancements and death. Bukkit event handlers take the change one
 * player just made, store it in this class's shared fields and write it to each other online
 * player, while joining players receive the stored values through applySharedState. Boolean flags
 * for health, hunger, XP, inventory and effects make a handler return early if its own write-back
 * raises the same event mid-loop. Inventory and effect syncs are also throttled by timestamps
 * shared between the methods that use them. A running death count lives in a SQLite key-value
 * table, which onEnable opens before any listener is registered.
 */
package com.garroza.sharedsoul;

import com.garroza.sharedsoul.placeholders.SharedSoulPlaceholderExpansion;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class SharedSoulSurvival extends JavaPlugin implements Listener {
    
    // Shared state variables
    private double sharedHealth = 20.0;
    /**
     * Hunger and saturation are copied together, but saturation is only refreshed when the food
     * level itself changes.
     */
    private int sharedHunger = 20;
    private float sharedSaturation = 5.0f;
    private int sharedLevel = 0;
    private float sharedExp = 0.0f;
    private int sharedTotalExp = 0;
    /**
     * Holds either a player name or the literal Environment; each sync path overwrites it, and it
     * is exposed through getLastChangeSource.
     */
    private String lastChangeSource = "Environment";
    /**
     * Snapshot of the main contents, armour and off-hand; joiners receive it, and it is replaced
     * each time a sync copies a player's inventory.
     */
    private ItemStack[] sharedInventory = new ItemStack[36];
    private ItemStack[] sharedArmor = new ItemStack[4];
    /**
     * Null until the first inventory sync, so applySharedInventory leaves a joining player's
     * off-hand alone until then.
     */
    private ItemStack sharedOffHand = null;
    
    // Database
    private Connection connection;
    
    // Reentrancy guards to prevent event loops
    private boolean syncingHealth = false;
    /**
     * Each flag is set only while its handler writes to other players on the server thread, so a
     * nested event for the same stat returns at once instead of broadcasting again.
     */
    private boolean syncingHunger = false;
    private boolean syncingExp = false;
    private boolean syncingInventory = false;
    private boolean syncingPotionEffects = false;
    
    // Configuration
    private boolean debugMode = false;
    
    private Map<String, Object> cachedValues = new HashMap<>();
    
    // Performance optimization
    private long lastInventorySync = 0;
    /**
     * Wall-clock millis of the last accepted sync; lastInventorySync is read and written by both
     * inventory sync methods, lastEffectSync by syncPotionEffects only.
     */
    private long lastEffectSync = 0;
    /**
     * A sync 60 ms after the previous accepted one is refused because 60 < 100; at 100 ms or more
     * it proceeds.
     */
    private static final long SYNC_COOLDOWN = 100; // 100ms cooldown
    
    /**
     * Order matters: the config is read first so debugMode governs logging during database setup,
     * and the database must open before registerEvents, because a failure disables the plugin and
     * returns before any handler or player state is touched.
     */
    @Override
    public void onEnable() {
        ConsoleCommandSender console = Bukkit.getConsoleSender();
        console.sendMessage("§c");
        console.sendMessage("§c   ▄▀▀▀▄");
        console.sendMessage("§c  █     █  SharedSoul v1.0.0");
        console.sendMessage("§c   ▀▄▄▄▀   Running on " + Bukkit.getName() + " - " + Bukkit.getVersion());
        console.sendMessage("§c  Developed by Example Works");
        console.sendMessage("§c");
        
        // Save default config
        saveDefaultConfig();
        debugMode = getConfig().getBoolean("debug", false);
        
        // Initialize database
        if (!initializeDatabase()) {
            getLogger().severe("Failed to initialize database! Disabling plugin...");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        
        // Register events
        getServer().getPluginManager().registerEvents(this, this);
        
        // Apply shared state to players already online
        for (Player player : Bukkit.getOnlinePlayers()) {
            // With the initial field values this gives each online player 20 health (or their max
            // if lower), food 20 and level 0.
            applySharedState(player);
        }
        
        // Register PlaceholderAPI if available
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // The expansion receives this plugin instance, through which the public getters below
            // can be read.
            new SharedSoulPlaceholderExpansion(this).register();
            if (debugMode) {
                getLogger().info("PlaceholderAPI integration enabled");
            }
        }
        
        if (debugMode) {
            getLogger().info("SharedSoulSurvival debug mode enabled");
        }
    }
    
    /**
     * Closes the single JDBC connection; a failure is logged and shutdown continues.
     */
    @Override
    public void onDisable() {
        // Close database connection
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                getLogger().warning("Failed to close database connection: " + e.getMessage());
            }
        }
        
        ConsoleCommandSender console = Bukkit.getConsoleSender();
        console.sendMessage(" §cSharedSoulSurvival has been disabled!");
    }
    
    /**
     * Creates the data folder and the SQLite file sharedsoul.db inside it, opens the one
     * connection the class keeps, makes sure the plugin_data table exists and seeds total_deaths
     * with 0 when no readable value is present. Returns false on any SQLException so onEnable can
     * disable the plugin.
     */
    private boolean initializeDatabase() {
        try {
            File dataFolder = getDataFolder();
            if (!dataFolder.exists()) {
                dataFolder.mkdirs();
            }
            
            File databaseFile = new File(dataFolder, "sharedsoul.db");
            String url = "jdbc:sqlite:" + databaseFile.getAbsolutePath();
            connection = DriverManager.getConnection(url);
            
            // Create plugin_data table for key-value storage
            String createPluginDataTable = "CREATE TABLE IF NOT EXISTS plugin_data (key TEXT PRIMARY KEY, value TEXT NOT NULL)";
            
            // IF NOT EXISTS lets this statement run on every enable without error once the table
            // exists.
            try (Statement stmt = connection.createStatement()) {
                stmt.execute(createPluginDataTable);
            }
            
            // Initialize total deaths if it doesn't exist
            if (getTotalDeaths() == -1) {
                setTotalDeaths(0);
            }
            
            return true;
            
        } catch (SQLException e) {
            getLogger().severe("Failed to initialize database: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Reads the single total_deaths row and parses its text value. Returns -1 without throwing
     * when the row is absent, the query fails or the value is not an integer; callers treat -1 as
     * unknown. The ResultSet is closed along with the statement at the end of the try block.
     */
    public int getTotalDeaths() {
        String sql = "SELECT value FROM plugin_data WHERE key = 'total_deaths'";
        
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                return Integer.parseInt(rs.getString("value"));
            }
        } catch (SQLException | NumberFormatException e) {
            if (debugMode) {
                getLogger().warning("Failed to get total deaths: " + e.getMessage());
            }
        }
        return -1;
    }
    
    /**
     * INSERT OR REPLACE on the primary key keeps at most one total_deaths row, inserting it the
     * first time and overwriting it after. The count is stored as text to match the TEXT column,
     * and errors are logged only in debug mode.
     */
    private void setTotalDeaths(int deaths) {
        String sql = "INSERT OR REPLACE INTO plugin_data (key, value) VALUES ('total_deaths', ?)";
        
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, String.valueOf(deaths));
            pstmt.executeUpdate();
        } catch (SQLException e) {
            if (debugMode) {
                getLogger().warning("Failed to set total deaths: " + e.getMessage());
            }
        }
    }
    
    /**
     * Read then write: when the read returns -1 nothing is written, so a failed read never resets
     * the counter. Example: a stored 4 becomes 5.
     */
    private void incrementTotalDeaths() {
        int currentDeaths = getTotalDeaths();
        if (currentDeaths >= 0) {
            setTotalDeaths(currentDeaths + 1);
        }
    }
    
    /**
     * Writes every stored stat onto one player; used on join and on enable. Health is capped at
     * the player's own max, so with sharedHealth 20 a player whose max is 10 gets 10 while the
     * field stays 20. Inventory goes last through applySharedInventory, which has its own guard.
     */
    private void applySharedState(Player player) {
        // Set health (capped at max health)
        player.setHealth(Math.min(sharedHealth, player.getMaxHealth()));
        
        // Set hunger
        player.setFoodLevel(sharedHunger);
        player.setSaturation(sharedSaturation);
        
        // Set XP
        player.setLevel(sharedLevel);
        player.setExp(sharedExp);
        player.setTotalExperience(sharedTotalExp);
        
        // Set inventory
        applySharedInventory(player);
    }
    
    private void applySharedInventory(Player player) {
        // Shares the flag with both sync methods, so nothing is applied while one of them is
        // writing.
        if (syncingInventory) return;
        syncingInventory = true;
        
        // Apply stored contents
        if (sharedInventory != null) {
            player.getInventory().setContents(sharedInventory);
        }
        
        if (sharedArmor != null) {
            player.getInventory().setArmorContents(sharedArmor);
        }
        
        if (sharedOffHand != null) {
            player.getInventory().setItemInOffHand(sharedOffHand);
        }
        
        // Sends the updated slots to the client after all three writes.
        player.updateInventory();
        syncingInventory = false;
    }
    
    /**
     * Copies the source player's inventory into the snapshot and onto each other online player.
     * Unlike syncInventoryToAll it does not retry: a call inside the 100 ms cooldown is simply
     * dropped.
     */
    private void syncInventoryFromPlayer(Player sourcePlayer) {
        if (syncingInventory) return;
        
        // Check cooldown to prevent spam
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastInventorySync < SYNC_COOLDOWN) {
            return;
        }
        // The timestamp is set before copying, so this call also blocks a syncInventoryToAll
        // within the next 100 ms, and the reverse holds too.
        lastInventorySync = currentTime;
        
        syncingInventory = true;
        lastChangeSource = sourcePlayer.getName();
        
        // Store current inventory
        sharedInventory = sourcePlayer.getInventory().getContents();
        sharedArmor = sourcePlayer.getInventory().getArmorContents();
        sharedOffHand = sourcePlayer.getInventory().getItemInOffHand();
        
        // Apply to all other players
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.equals(sourcePlayer)) {
                player.getInventory().setContents(sharedInventory);
                player.getInventory().setArmorContents(sharedArmor);
                player.getInventory().setItemInOffHand(sharedOffHand);
                player.updateInventory();
            }
        }
        
        syncingInventory = false;
        
        if (debugMode) {
            getLogger().info("Inventory synced by " + sourcePlayer.getName());
        }
    }
    
    /**
     * Makes each other online player's effects match the given collection: every active type is
     * removed first, so effects the source no longer has disappear, then each given effect is
     * added. Calls within 100 ms of the last accepted one are dropped, not retried.
     */
    private void syncPotionEffects(Player sourcePlayer, Collection<PotionEffect> effects) {
        if (syncingPotionEffects) return;
        
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastEffectSync < SYNC_COOLDOWN) {
            return;
        }
        lastEffectSync = currentTime;
        
        // While the flag is set, any EntityPotionEffectEvent raised by these removals and
        // additions reaches onEntityPotionEffect and returns there, so the write-back schedules no
        // further syncs.
        syncingPotionEffects = true;
        lastChangeSource = sourcePlayer.getName();
        
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.equals(sourcePlayer)) {
                // Remove all current effects
                for (PotionEffect effect : player.getActivePotionEffects()) {
                    player.removePotionEffect(effect.getType());
                }
                
                // Apply new effects
                for (PotionEffect effect : effects) {
                    player.addPotionEffect(effect);
                }
            }
        }
        
        syncingPotionEffects = false;
        
        if (debugMode) {
            getLogger().info("Potion effects synced by " + sourcePlayer.getName());
        }
    }
    
    // Event Handlers
    
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Runs at MONITOR so the stored state is written after other plugins have handled the
        // join.
        Player player = event.getPlayer();
        applySharedState(player);
        
        if (debugMode) {
            getLogger().info("Applied shared state to " + player.getName());
        }
    }
    
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
    }
    
    // Health Events
    
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        // Damage is handled before it lands, so the handler computes the health the player will
        // have after this hit, stores it and sets it on the others; the damaged player gets that
        // value from the event itself.
        if (!(event.getEntity() instanceof Player)) return;
        if (syncingHealth) return;
        
        Player player = (Player) event.getEntity();
        
        syncingHealth = true;
        
        // Example: health 20 and final damage 4.5 give 15.5; damage larger than the current health
        // clamps at 0 instead of going negative.
        double newHealth = Math.max(0, player.getHealth() - event.getFinalDamage());
        
        // Changes of 0.1 or less are ignored; with sharedHealth 20, a 0.05 hit gives 19.95, which
        // is neither stored nor sent.
        if (Math.abs(sharedHealth - newHealth) > 0.1) {
            sharedHealth = newHealth;
            
            // Determine damage source
            switch (event.getCause()) {
                // Only melee and projectile hits record a name, and it is the damaged player's;
                // every other cause records Environment.
                case ENTITY_ATTACK:
                case PROJECTILE:
                    lastChangeSource = player.getName();
                    break;
                default:
                    lastChangeSource = "Environment";
                    break;
            }
            
            // Apply to all players and effects
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.equals(player)) {
                    p.setHealth(Math.min(sharedHealth, p.getMaxHealth()));
                    // The cause and final damage are passed on so each receiver gets the matching
                    // sound, particles and cause-specific side effect.
                    applyDamageEffects(p, event.getCause(), event.getFinalDamage());
                }
            }
            
            if (debugMode) {
                getLogger().info("Health synced to " + sharedHealth + " by " + lastChangeSource);
            }
        }
        
        syncingHealth = false;
    }
    
    /**
     * Adds feedback to a player who receives shared damage instead of taking it directly.
     * Durations are in ticks: 100 ticks of poison or wither is five seconds at 20 ticks per
     * second, and those effects are added only when the type is absent, so repeated hits do not
     * restart them. Every cause, unlisted ones included, plays the hurt sound and five damage
     * particles.
     */
    private void applyDamageEffects(Player player, EntityDamageEvent.DamageCause cause, double damage) {
        // Apply different effects based on damage cause
        switch (cause) {
            case FIRE:
            case FIRE_TICK:
            case LAVA:
                player.setFireTicks(20); // Set on fire for 1 second
                break;
            case DROWNING:
                // Amplifier 1 is level II slowness for one second; the two false arguments turn
                // off the ambient flag and particle display.
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 20, 1, false, false));
                break;
            case POISON:
                if (!player.hasPotionEffect(PotionEffectType.POISON)) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 100, 0, false, false));
                }
                break;
            case WITHER:
                if (!player.hasPotionEffect(PotionEffectType.WITHER)) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 0, false, false));
                }
                break;
            case ENTITY_ATTACK:
            case PROJECTILE:
                // Add knockback
                Vector knockback = player.getLocation().getDirection().multiply(-0.3);
                knockback.setY(0.1);
                player.setVelocity(knockback);
                break;
            case FALL:
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 10, 0, false, false));
                break;
            default:
                break;
        }
        
        // Visual effects
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_HURT, 1.0f, 1.0f);
        player.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR, player.getLocation().add(0, 1, 0), 5, 0.5, 0.5, 0.5, 0.1);
    }
    
    /**
     * Healing handler that mirrors onEntityDamage: the pending amount is added to current health,
     * the total is capped at 20.0, and the others are set to it, each capped at their own max
     * health.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityRegainHealth(EntityRegainHealthEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        if (syncingHealth) return;
        
        Player player = (Player) event.getEntity();
        
        syncingHealth = true;
        
        // Example: 18.5 plus 4 is capped to 20.0; if sharedHealth is already 20 the difference is
        // 0 and nothing is sent.
        double newHealth = Math.min(20.0, player.getHealth() + event.getAmount());
        
        if (Math.abs(sharedHealth - newHealth) > 0.1) {
            sharedHealth = newHealth;
            
            // Determine regeneration source
            switch (event.getRegainReason()) {
                // Heals from eating and magic are credited to the player; natural regeneration and
                // any other reason count as Environment.
                case EATING:
                case MAGIC:
                    lastChangeSource = player.getName();
                    break;
                default:
                    lastChangeSource = "Environment";
                    break;
            }
            
            // Apply to all players
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.equals(player)) {
                    p.setHealth(Math.min(sharedHealth, p.getMaxHealth()));
                }
            }
            
            if (debugMode) {
                getLogger().info("Health regenerated to " + sharedHealth + " by " + lastChangeSource);
            }
        }
        
        syncingHealth = false;
    }
    
    // Hunger Events
    
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        // The event carries the new food level, which is compared with the stored one. Saturation
        // is not in the event, so it is read from the player as it stands while the event is
        // handled and sent along with the food level.
        if (!(event.getEntity() instanceof Player)) return;
        if (syncingHunger) return;
        
        Player player = (Player) event.getEntity();
        
        syncingHunger = true;
        
        int newHunger = event.getFoodLevel();
        
        // Only a food-level change triggers a sync: going from 20 to 19 sends 19, while an event
        // that keeps 19 sends nothing, even if saturation moved.
        if (sharedHunger != newHunger) {
            sharedHunger = newHunger;
            sharedSaturation = player.getSaturation();
            lastChangeSource = player.getName();
            
            // Apply to all players
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.equals(player)) {
                    p.setFoodLevel(sharedHunger);
                    p.setSaturation(sharedSaturation);
                }
            }
            
            if (debugMode) {
                getLogger().info("Hunger synced to " + sharedHunger + " by " + player.getName());
            }
        }
        
        syncingHunger = false;
    }
    
    // Experience Events
    
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerExpChange(PlayerExpChangeEvent event) {
        // Adds the gained amount to the player's current total, turns that total into a level and
        // a 0 to 1 progress fraction, and sends all three values to the other players.
        if (syncingExp) return;
        
        Player player = event.getPlayer();
        
        syncingExp = true;
        
        // Get total experience points
        int totalExp = player.getTotalExperience() + event.getAmount();
        int newLevel = calculateLevelFromTotalExp(totalExp);
        float newExp = calculateExpProgressFromTotalExp(totalExp, newLevel);
        
        // A sync happens when the level changes or progress moves by more than 0.01; a gain that
        // leaves both unchanged, such as 0 points, sends nothing.
        if (sharedLevel != newLevel || Math.abs(sharedExp - newExp) > 0.01f) {
            sharedLevel = newLevel;
            sharedExp = newExp;
            sharedTotalExp = totalExp;
            lastChangeSource = player.getName();
            
            // Apply to all players
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.equals(player)) {
                    p.setLevel(sharedLevel);
                    p.setExp(sharedExp);
                    // The total is shared too, as the next gain of any player is counted from it.
                    p.setTotalExperience(sharedTotalExp);
                }
            }
            
            if (debugMode) {
                getLogger().info("XP synced to level " + sharedLevel + " by " + player.getName());
            }
        }
        
        syncingExp = false;
    }
    
    // Advancement Events - sync advancement completion
    
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerAdvancementDone(PlayerAdvancementDoneEvent event) {
        // Completes the same advancement for each other online player by awarding every criterion
        // they still lack.
        Player player = event.getPlayer();
        Advancement advancement = event.getAdvancement();
        
        // Skip recipe advancements to avoid notification spam
        if (advancement.getKey().getKey().startsWith("recipes/")) {
            return;
        }
        
        lastChangeSource = player.getName();
        
        // Grant the same advancement to all other players
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!p.equals(player)) {
                AdvancementProgress progress = p.getAdvancementProgress(advancement);
                // Players who already have it are skipped, including any player completed by a
                // nested call of this handler if awarding the last criterion raises the event
                // again.
                if (!progress.isDone()) {
                    // Award all remaining criteria
                    for (String criteria : progress.getRemainingCriteria()) {
                        progress.awardCriteria(criteria);
                    }
                    
                    if (debugMode) {
                        getLogger().info("Granted advancement '" + advancement.getKey().getKey() + 
                                       "' to " + p.getName());
                    }
                }
            }
        }
        
        if (debugMode) {
            getLogger().info("Advancement '" + advancement.getKey().getKey() + 
                           "' synced from " + player.getName());
        }
    }
    
    // Death Events
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        // Runs at HIGHEST: broadcasts the death, bumps the stored counter, and one tick later sets
        // health to 0 on each other online player who still has health.
        Player player = event.getEntity();
        lastChangeSource = player.getName();
        
        // Broadcast death message
        String deathMessage = ChatColor.RED + player.getName() + " has died! All souls fall together...";
        Bukkit.broadcastMessage(deathMessage);
        
        // Increment total deaths counter
        incrementTotalDeaths();
        
        // Make all other players die too (if they're not already dead)
        getServer().getScheduler().runTaskLater(this, () -> {
            // Deferred by one tick so this death finishes processing before the others are killed;
            // the health check skips players who are already dead.
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.equals(player) && p.getHealth() > 0) {
                    p.setHealth(0);
                }
            }
            // Everyone respawns with full health, so a player who joins now is not killed at once.
            sharedHealth = 20.0;
        }, 1L);
        
        if (debugMode) {
            // getTotalDeaths queries the database again just for this log line and prints -1 if
            // the read fails.
            getLogger().info("Player " + player.getName() + " died, triggering shared death. Total deaths: " + getTotalDeaths());
        }
    }
    
    // Inventory Events
    
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks are handled before any items move, so the copy is scheduled one tick later to
        // read the result.
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) event.getWhoClicked();
        
        // Sync after any inventory interaction
        getServer().getScheduler().runTaskLater(this, () -> {
            syncInventoryToAll(player);
        }, 1L);
    }
    
    /**
     * LOWEST priority with ignoreCancelled false means this runs even for placements another
     * plugin later cancels; the sync then copies whatever the player holds three ticks later. With
     * one player online nothing is scheduled, so blocks placed alone leave the snapshot for the
     * next inventory event to update.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        
        // Don't sync if only one player online
        if (Bukkit.getOnlinePlayers().size() <= 1) return;
        
        // Sync inventory after block placement (in case items are consumed)
        getServer().getScheduler().runTaskLater(this, () -> {
            syncInventoryToAll(player);
            
            if (debugMode) {
                getLogger().info("Block placed by " + player.getName() + " - inventory synced");
            }
        }, 3L); // Slightly longer delay for block placement
    }
    
    /**
     * Same scheduling and one-player skip as onBlockPlace, applied to broken blocks.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        
        // Don't sync if only one player online
        if (Bukkit.getOnlinePlayers().size() <= 1) return;
        
        // Sync inventory after block breaking (when items are added)
        getServer().getScheduler().runTaskLater(this, () -> {
            syncInventoryToAll(player);
            
            if (debugMode) {
                getLogger().info("Block broken by " + player.getName() + " - inventory synced");
            }
        }, 3L); // Slightly longer delay for block breaking
    }
    
    /**
     * Inventory sync used by every inventory-related handler: copies the source's contents, armour
     * and off-hand into the snapshot, then clears each other player and writes those three parts.
     * Unlike syncInventoryFromPlayer, a call that hits the cooldown is retried rather than
     * dropped.
     */
    private void syncInventoryToAll(Player sourcePlayer) {
        // Prevent recursive sync
        if (syncingInventory) {
            if (debugMode) {
                getLogger().info("Skipping inventory sync - already in progress");
            }
            return;
        }
        
        // Check cooldown
        long currentTime = System.currentTimeMillis();
        // One tick is 50 ms at 20 TPS, so a sync scheduled in the tick after another sync (about
        // 50 ms later, under the 100 ms limit) is skipped and run again two ticks later, so the
        // latest change is not lost. lastInventorySync is shared with syncInventoryFromPlayer.
        if (currentTime - lastInventorySync < SYNC_COOLDOWN) {
            if (debugMode) {
                getLogger().info("Skipping inventory sync - cooldown active");
            }
            // Each retry checks the guard and the cooldown again, so it reschedules itself every 2
            // ticks until 100 ms have passed since the last accepted sync.
            getServer().getScheduler().runTaskLater(this, () -> syncInventoryToAll(sourcePlayer), 2L);
            return;
        }
        
        lastInventorySync = currentTime;
        syncingInventory = true;
        lastChangeSource = sourcePlayer.getName();
        
        try {
            // Get current inventory state
            sharedInventory = sourcePlayer.getInventory().getContents().clone(); // Clone to avoid reference issues
            sharedArmor = sourcePlayer.getInventory().getArmorContents().clone();
            sharedOffHand = sourcePlayer.getInventory().getItemInOffHand().clone();
            
            // Apply to all other players
            for (Player player : Bukkit.getOnlinePlayers()) {
                // clear() runs before the writes, so any slot the three writes do not cover ends
                // up empty on the receiver.
                if (!player.equals(sourcePlayer)) {
                    // Clear existing inventory first
                    player.getInventory().clear();
                    
                    // Set new inventory contents
                    player.getInventory().setContents(sharedInventory);
                    player.getInventory().setArmorContents(sharedArmor);
                    player.getInventory().setItemInOffHand(sharedOffHand);
                    
                    // Force inventory update
                    player.updateInventory();
                }
            }
            
            if (debugMode) {
                getLogger().info("Inventory synced from " + sourcePlayer.getName() + 
                               " to " + (Bukkit.getOnlinePlayers().size() - 1) + " other players");
            }
            
        } catch (Exception e) {
            // An exception stops the remaining receivers; the snapshot keeps whatever was assigned
            // before it, and the finally block releases the flag so later syncs still run.
            getLogger().severe("Error during inventory sync: " + e.getMessage());
            if (debugMode) {
                e.printStackTrace();
            }
        } finally {
            // Always reset the sync flag
            syncingInventory = false;
        }
    }
    
    /**
     * Consuming changes the inventory, so it is synced after 2 ticks; for potions and edible items
     * the player's full active effect list is also pushed after 3 ticks. The two syncs use
     * separate cooldown timestamps, so one does not block the other.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerItemConsume(PlayerItemConsumeEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        
        // Sync inventory
        getServer().getScheduler().runTaskLater(this, () -> {
            syncInventoryToAll(player);
        }, 2L);
        
        // Handle potion effects from potions and food
        if (item.getType() == Material.POTION || 
            item.getType() == Material.SPLASH_POTION || 
            item.getType() == Material.LINGERING_POTION ||
            item.getType().isEdible()) {
            
            getServer().getScheduler().runTaskLater(this, () -> {
                Collection<PotionEffect> effects = player.getActivePotionEffects();
                syncPotionEffects(player, effects);
            }, 3L);
        }
    }
    
    /**
     * Crafting moves ingredients and the result after the event, so the copy runs one tick later.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCraftItem(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) event.getWhoClicked();
        
        getServer().getScheduler().runTaskLater(this, () -> {
            syncInventoryToAll(player);
        }, 1L);
    }
    
    /**
     * The dropped item leaves the inventory once the event completes, so the sync runs a tick
     * later.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        
        // Sync any item drops
        getServer().getScheduler().runTaskLater(this, () -> {
            syncInventoryToAll(player);
        }, 1L);
    }
    
    /**
     * The picked-up item enters the inventory after the event, so the sync runs a tick later.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerPickupItem(PlayerPickupItemEvent event) {
        Player player = event.getPlayer();
        
        // Sync after picking up items
        getServer().getScheduler().runTaskLater(this, () -> {
            syncInventoryToAll(player);
        }, 1L);
    }
    
    /**
     * Drag distribution is applied after the event, hence the one-tick delay.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) event.getWhoClicked();
        
        // Sync after drag operations
        getServer().getScheduler().runTaskLater(this, () -> {
            syncInventoryToAll(player);
        }, 1L);
    }
    
    // Potion Effect Events
    
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityPotionEffect(EntityPotionEffectEvent event) {
        // Any effect change on a player, not only one from consumables, schedules a full effect
        // sync a tick later, after the change has taken effect. Events raised by
        // syncPotionEffects' own writes stop at the flag check.
        if (!(event.getEntity() instanceof Player)) return;
        if (syncingPotionEffects) return;
        
        Player player = (Player) event.getEntity();
        
        getServer().getScheduler().runTaskLater(this, () -> {
            Collection<PotionEffect> effects = player.getActivePotionEffects();
            syncPotionEffects(player, effects);
        }, 1L);
    }
    
    // XP Calculation Methods
    
    private int calculateLevelFromTotalExp(int totalExp) {
        // Turns total XP into a level by subtracting each level's cost in turn: 7 at level 0, then
        // 2L+7 up to level 15, 5L-38 from 16 to 30 and 9L-158 beyond, where L is the level just
        // reached. Example: 20 loses 7 (level 1, next cost 9), then 9 (level 2, next cost 11),
        // leaving 4 < 11, so level 2. Negative totals give 0.
        if (totalExp < 0) return 0;
        
        int level = 0;
        int expForNextLevel = 7;
        
        while (totalExp >= expForNextLevel) {
            totalExp -= expForNextLevel;
            level++;
            
            if (level <= 15) {
                expForNextLevel = 2 * level + 7;
            } else if (level <= 30) {
                expForNextLevel = 5 * level - 38;
            } else {
                expForNextLevel = 9 * level - 158;
            }
        }
        
        return level;
    }
    
    /**
     * Returns the share of the current level already earned: the costs of levels 0 through level-1
     * are summed with the same three formulas, subtracted from the total and divided by the
     * current level's cost, then clamped to 0..1. Example: total 20 at level 2 sums 7+9=16, leaves
     * 4, and 4/11 gives about 0.364. Level 0 returns 0 whatever the total.
     */
    private float calculateExpProgressFromTotalExp(int totalExp, int level) {
        if (level == 0) return 0.0f;
        
        // Calculate exp needed to reach current level
        int expToLevel = 0;
        for (int i = 0; i < level; i++) {
            if (i <= 15) {
                expToLevel += 2 * i + 7;
            } else if (i <= 30) {
                expToLevel += 5 * i - 38;
            } else {
                expToLevel += 9 * i - 158;
            }
        }
        
        // Calculate exp needed for next level
        int expForNextLevel;
        if (level <= 15) {
            expForNextLevel = 2 * level + 7;
        } else if (level <= 30) {
            expForNextLevel = 5 * level - 38;
        } else {
            expForNextLevel = 9 * level - 158;
        }
        
        // Calculate current level progress
        int expInCurrentLevel = totalExp - expToLevel;
        return Math.max(0.0f, Math.min(1.0f, (float) expInCurrentLevel / expForNextLevel));
    }
    
    // Public API methods
    
    public double getSharedHealth() { return sharedHealth; }
    public int getSharedHunger() { return sharedHunger; }
    public int getSharedLevel() { return sharedLevel; }
    public float getSharedExp() { return sharedExp; }
    public String getLastChangeSource() { return lastChangeSource; }
    /**
     * Counts non-null slots in the main contents only; armour and off-hand are not included.
     * Example: a snapshot with three stacks and 33 null slots gives 3.
     */
    public int getInventorySize() { 
        return sharedInventory != null ? (int) Arrays.stream(sharedInventory).filter(item -> item != null).count() : 0; 
    }
    
    // Command handling
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only soulreload is handled; any other command name returns false. A sender without
        // sharedsoul.admin gets a message and true is returned. The reload re-reads the config and
        // refreshes debugMode only, leaving shared state and the database connection as they are.
        switch (command.getName().toLowerCase()) {
            case "soulreload":
                if (!sender.hasPermission("sharedsoul.admin")) {
                    sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                    return true;
                }
                
                reloadConfig();
                debugMode = getConfig().getBoolean("debug", false);
                sender.sendMessage(ChatColor.GREEN + "SharedSoulSurvival reloaded successfully!");
                
                return true;
                
            default:
                return false;
        }
    }
}
