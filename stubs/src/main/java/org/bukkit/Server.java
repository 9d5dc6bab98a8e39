// Stand-in for the Paper server (not the real server): only what IxreRex calls, and the host's part.
package org.bukkit;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/** Runs the plug-in that plugin.yml names, and logs all that a player or the console receives. */
public class Server {
    /** Each line received, as "NAME kind: text". */
    public final List<String> log = new ArrayList<>();
    public final List<BossBar> bossBars = new ArrayList<>();
    public final CommandSender console = message -> deliver("console", "chat", message);
    private final PrintStream out;
    private final Map<String, Player> seen = new HashMap<>();
    private final List<Player> online = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final JavaPlugin plugin;

    /** Loads and enables the plug-in; out, when not null, prints each line received as it comes. */
    @SuppressWarnings("unchecked")
    public Server(PrintStream out) throws Exception {
        this.out = out;
        Map<String, Object> yml;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.enable(this, ((Map<String, Object>) yml.get("commands")).keySet());
    }

    public void deliver(String name, String kind, String text) {
        String line = name + " " + kind + ": " + text;
        log.add(line);
        if (out != null) out.println(line);
    }

    public void broadcastMessage(String message) {
        online.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
    }

    public List<Player> getOnlinePlayers() { return List.copyOf(online); }

    public Player getPlayer(UUID id) {
        OfflinePlayer p = getOfflinePlayer(id);
        return online.contains(p) ? (Player) p : null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : seen.values()) if (p.getUniqueId().equals(id)) return p;
        return new OfflinePlayer(id, null);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }

    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title, color);
        bossBars.add(bar);
        return bar;
    }

    // ── The host's part, played by the console and the tests ──────────────────

    /** The player of that name comes online: the same player when seen before. */
    public Player join(String name) {
        Player p = seen.computeIfAbsent(name, n -> new Player(this, n));
        if (!online.contains(p)) {
            online.add(p);
            HandlerList.call(new PlayerJoinEvent(p));
        }
        return p;
    }

    public void quit(String name) {
        Player p = player(name);
        HandlerList.call(new PlayerQuitEvent(p));
        online.remove(p);
    }

    public Player player(String name) {
        Player p = seen.get(name);
        if (!online.contains(p)) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    /** The sender types a line such as "/race join". */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.substring(1).trim().split("\\s+");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) sender.sendMessage("Unknown command: /" + words[0]);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The player drops that stack: a new item entity on the ground, handed to the listeners. */
    public Item drop(Player player, ItemStack stack) {
        Item item = new Item(stack);
        HandlerList.call(new PlayerDropItemEvent(player, item));
        return item;
    }

    public void tick(int ticks) { for (int i = 0; i < ticks; i++) scheduler.tick(); }

    public void shutdown() { plugin.onDisable(); }
}
