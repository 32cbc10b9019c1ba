// A plain stand-in for the server that loads the plug-in: it reads console lines and plays the server's part.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.yaml.snakeyaml.Yaml;

/**
 * The server folder holds plugins/NAME/ for each plug-in. In each console line a player acts: the
 * server fires the event the plug-in listens to, then makes the change itself.
 */
public class ServerConsole {
    private final File folder;
    private final Server server = new Server();
    private final World world = new World("world");
    private final Map<String, Advancement> advancements = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> commands;
    private final String name;
    private final JavaPlugin plugin;

    // Enables PlaceholderAPI and creates the plug-in that plugin.yml names, without enabling it.
    @SuppressWarnings("unchecked")
    public ServerConsole(File folder) throws ReflectiveOperationException {
        this.folder = folder;
        enable(new PlaceholderAPIPlugin(), "PlaceholderAPI");
        Map<String, Object> description = new Yaml().load(ServerConsole.class.getResourceAsStream("/plugin.yml"));
        name = (String) description.get("name");
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        ServerConsole console = new ServerConsole(new File("."));
        console.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                if (!line.isBlank()) {
                    console.execute(line);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                System.out.println("Error: too few words in '" + line + "'");
            } catch (Exception e) {
                System.out.println("Error: " + e.getMessage() + (e.getCause() == null ? "" : " (" + e.getCause() + ")"));
            }
        }
        console.stop();
    }

    public void start() {
        enable(plugin, name);
    }

    public void stop() {
        server.getPluginManager().disablePlugin(plugin);
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public Player player(String playerName) {
        for (Player player : server.getOnlinePlayers()) {
            if (player.getName().equals(playerName)) {
                return player;
            }
        }
        throw new IllegalArgumentException("no player " + playerName + " is online");
    }

    public void execute(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        PluginManager events = server.getPluginManager();
        switch (words[0]) {
            case "join":
                Player joining = new Player(words[1], words.length > 2 && words[2].equals("op"), world);
                server.getOnlinePlayers().add(joining);
                events.callEvent(new PlayerJoinEvent(joining));
                return;
            case "wait":
                server.getScheduler().advance(Long.parseLong(words[1]));
                return;
            case "cmd":
                dispatch(words);
                return;
            default:
                break;
        }
        Player player = player(words[1]);
        switch (words[0]) {
            case "quit":
                events.callEvent(new PlayerQuitEvent(player));
                server.getOnlinePlayers().remove(player);
                break;
            case "damage":
                double damage = Double.parseDouble(words[2]);
                events.callEvent(new EntityDamageEvent(player, EntityDamageEvent.DamageCause.valueOf(words[3].toUpperCase()), damage));
                // The line's damage is applied whatever listeners did with the event, whereas a
                // real server skips cancelled damage and applies the event's final damage.
                player.setHealth(Math.max(0, player.getHealth() - damage));
                break;
            case "heal":
                double amount = Double.parseDouble(words[2]);
                events.callEvent(new EntityRegainHealthEvent(player, amount, EntityRegainHealthEvent.RegainReason.valueOf(words[3].toUpperCase())));
                // The line's amount is added even if a listener changed or cancelled the event,
                // which a real server would honour.
                player.setHealth(Math.min(player.getMaxHealth(), player.getHealth() + amount));
                break;
            case "food":
                int foodLevel = Integer.parseInt(words[2]);
                events.callEvent(new FoodLevelChangeEvent(player, foodLevel));
                // The line's level is set regardless of the event, unlike a real server, which
                // keeps the old level on cancel and uses the event's level otherwise.
                player.setFoodLevel(foodLevel);
                break;
            case "exp":
                int points = Integer.parseInt(words[2]);
                events.callEvent(new PlayerExpChangeEvent(player, points));
                // The points come from the line, not from the event, so a listener's change to the
                // amount has no effect here, unlike on a real server.
                player.giveExp(points);
                break;
            case "effect":
                // Adding the effect fires EntityPotionEffectEvent.
                PotionEffectType type = PotionEffectType.valueOf(words[2].toUpperCase());
                player.addPotionEffect(new PotionEffect(type, Integer.parseInt(words[3]), Integer.parseInt(words[4]), false, true));
                break;
            case "item":
                Material material = Material.valueOf(words[3].toUpperCase());
                int count = words.length > 4 ? Integer.parseInt(words[4]) : 1;
                player.getInventory().setItem(Integer.parseInt(words[2]), new ItemStack(material, count));
                break;
            case "click":
                events.callEvent(new InventoryClickEvent(player));
                break;
            case "drag":
                events.callEvent(new InventoryDragEvent(player));
                break;
            case "craft":
                events.callEvent(new CraftItemEvent(player));
                break;
            case "drop":
                events.callEvent(new PlayerDropItemEvent(player));
                break;
            case "pickup":
                events.callEvent(new PlayerPickupItemEvent(player));
                break;
            case "consume":
                ItemStack food = usedItem(player, words);
                events.callEvent(new PlayerItemConsumeEvent(player, food));
                // One item is used up even if the event was cancelled, which on a real server
                // would leave the stack untouched; the same holds for place below.
                useOne(player, words, food);
                break;
            case "place":
                ItemStack block = usedItem(player, words);
                events.callEvent(new BlockPlaceEvent(player));
                useOne(player, words, block);
                break;
            case "break":
                events.callEvent(new BlockBreakEvent(player));
                break;
            case "advance":
                // Awarding the last criterion fires PlayerAdvancementDoneEvent.
                List<String> criteria = Arrays.asList(words).subList(3, words.length);
                Advancement advancement = advancements.computeIfAbsent(words[2], key -> new Advancement(new NamespacedKey("minecraft", key), criteria));
                AdvancementProgress progress = player.getAdvancementProgress(advancement);
                for (String criterion : progress.getRemainingCriteria()) {
                    progress.awardCriteria(criterion);
                }
                break;
            case "kill":
                player.setHealth(0);
                break;
            case "papi":
                System.out.println(PlaceholderAPI.setPlaceholders(player, line.trim().split("\\s+", 3)[2]));
                break;
            case "status":
                System.out.println(status(player));
                break;
            default:
                throw new IllegalArgumentException("unknown action " + words[0]);
        }
    }

    private void enable(JavaPlugin loaded, String pluginName) {
        loaded.init(server, pluginName, new File(folder, "plugins/" + pluginName));
        server.getPluginManager().enablePlugin(loaded);
    }

    // Runs a command of an enabled plug-in's plugin.yml as a player or the console; false from
    // onCommand shows its usage.
    private void dispatch(String[] words) {
        CommandSender sender = words[1].equals("console") ? server.getConsoleSender() : player(words[1]);
        Map<String, Object> command = commands.get(words[2].toLowerCase());
        if (command == null || !plugin.isEnabled()) {
            throw new IllegalArgumentException("unknown command " + words[2]);
        }
        String[] args = Arrays.copyOfRange(words, 3, words.length);
        if (!plugin.onCommand(sender, new Command(words[2].toLowerCase()), words[2], args)) {
            sender.sendMessage(String.valueOf(command.get("usage")).replace("<command>", words[2]));
        }
    }

    // The stack in the line's slot, slot 0 when the line names none.
    private ItemStack usedItem(Player player, String[] words) {
        ItemStack item = player.getInventory().getItem(slot(words));
        if (item == null) {
            throw new IllegalArgumentException("slot " + slot(words) + " of " + player.getName() + " is empty");
        }
        return item;
    }

    private void useOne(Player player, String[] words, ItemStack item) {
        ItemStack rest = item.getAmount() > 1 ? new ItemStack(item.getType(), item.getAmount() - 1) : null;
        player.getInventory().setItem(slot(words), rest);
    }

    private static int slot(String[] words) {
        return words.length > 2 ? Integer.parseInt(words[2]) : 0;
    }

    private String status(Player player) {
        StringJoiner done = new StringJoiner(", ", "[", "]");
        for (Advancement advancement : advancements.values()) {
            if (player.getAdvancementProgress(advancement).isDone()) {
                done.add(advancement.getKey().toString());
            }
        }
        return String.format("%s: health %.1f, food %d, saturation %.1f, level %d, exp %.2f, total experience %d,"
                + " inventory %s, armor %s, off-hand %s, effects %s, fire ticks %d, velocity %s, advancements %s",
                player.getName(), player.getHealth(), player.getFoodLevel(), player.getSaturation(), player.getLevel(),
                player.getExp(), player.getTotalExperience(), items(player.getInventory().getContents()),
                items(player.getInventory().getArmorContents()), player.getInventory().getItemInOffHand(),
                player.getActivePotionEffects(), player.getFireTicks(), player.getVelocity(), done);
    }

    // The stacks with their slot numbers, empty slots left out.
    private static String items(ItemStack[] items) {
        StringJoiner joined = new StringJoiner(", ", "[", "]");
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                joined.add(slot + ": " + items[slot]);
            }
        }
        return joined.toString();
    }
}
