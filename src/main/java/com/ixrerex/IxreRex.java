/*
 * Runs a two-player money race on a Bukkit server, where the /race command registers up to two
 * players, sets the goal and starts or stops a round. While a round is active the plugin is
 * registered as its own listener, so every item a registered player drops is removed and credited
 * at its PRICES value times the stack size. Two repeating scheduler tasks redraw one boss bar per
 * registered player and show the worth of each player's held item. The first balance to reach the
 * goal triggers the win, which unregisters the listeners and cancels the tasks, leaving balances
 * and bars in place until reset or the next start.
 */
package com.ixrerex;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * This plugin runs a race between two registered players. Each player earns money by dropping
 * items, which are sold at the prices in PRICES, and the first to reach the goal wins.
 */
public class IxreRex extends JavaPlugin implements Listener {

    // ── Configuration ─────────────────────────────────────────────────────────

    private long goal = 100_000L;

    // ── State ─────────────────────────────────────────────────────────────────

    private static final NumberFormat FMT        = NumberFormat.getInstance(Locale.US);
    /**
     * Set by start and cleared by stop; onDrop and onJoin return early while it is false.
     */
    private       boolean             active      = false;
    /**
     * Insertion order is join order, and position i in this map is paired with bossBars entry i
     * and BAR_COLORS entry i; the join command keeps it to at most two entries.
     */
    private final Map<UUID, Long>     balances    = new LinkedHashMap<>();
    /**
     * Filled by buildBossBars in the iteration order of balances, so the bar at index i belongs to
     * the i-th registered player.
     */
    private final List<BossBar>       bossBars    = new ArrayList<>();
    /**
     * Both task fields are null whenever no round is running, which lets stopTasks be called at
     * any time.
     */
    private BukkitTask                hudTask;
    private BukkitTask                heldTask;

    // ── Block prices ──────────────────────────────────────────────────────────

    private static final Map<Material, Long> PRICES = new HashMap<>();
    /**
     * Uses HashMap.put, so a later call with the same material replaces the earlier price.
     */
    private static void p(long v, Material... ms) { for (Material m : ms) PRICES.put(m, v); }
    static {
        // Prices are per single item; any material absent from the table sells for 10. For
        // example, a dropped stack of 64 dirt earns 64 × 50 = 3,200.
        p(  50, Material.DIRT, Material.GRASS_BLOCK, Material.COARSE_DIRT,
                Material.ROOTED_DIRT, Material.PODZOL, Material.MYCELIUM,
                Material.MOSS_BLOCK, Material.MUD);
        p(  30, Material.GRAVEL, Material.CLAY);
        p(  80, Material.SAND, Material.RED_SAND, Material.SANDSTONE,
                Material.RED_SANDSTONE, Material.SMOOTH_SANDSTONE);
        p(  40, Material.SNOW_BLOCK, Material.POWDER_SNOW);
        p(  60, Material.ICE, Material.PACKED_ICE, Material.BLUE_ICE);
        p( 200, Material.STONE, Material.COBBLESTONE, Material.DEEPSLATE,
                Material.COBBLED_DEEPSLATE, Material.SMOOTH_STONE,
                Material.STONE_BRICKS, Material.CRACKED_STONE_BRICKS,
                Material.CHISELED_STONE_BRICKS, Material.MOSSY_STONE_BRICKS,
                Material.MOSSY_COBBLESTONE, Material.GRANITE, Material.DIORITE,
                Material.ANDESITE, Material.POLISHED_GRANITE, Material.POLISHED_DIORITE,
                Material.POLISHED_ANDESITE, Material.CALCITE, Material.TUFF,
                Material.DRIPSTONE_BLOCK);
        p( 300, Material.NETHERRACK, Material.BASALT, Material.BLACKSTONE,
                Material.POLISHED_BLACKSTONE, Material.GILDED_BLACKSTONE,
                Material.SOUL_SAND, Material.SOUL_SOIL, Material.MAGMA_BLOCK,
                Material.WARPED_NYLIUM, Material.CRIMSON_NYLIUM);
        p( 500, Material.OBSIDIAN, Material.CRYING_OBSIDIAN);
        p( 800, Material.END_STONE, Material.END_STONE_BRICKS, Material.PURPUR_BLOCK);
        p( 100, Material.OAK_LOG, Material.OAK_PLANKS, Material.OAK_WOOD,
                Material.STRIPPED_OAK_LOG, Material.BIRCH_LOG, Material.BIRCH_PLANKS,
                Material.SPRUCE_LOG, Material.SPRUCE_PLANKS);
        p( 150, Material.DARK_OAK_LOG, Material.DARK_OAK_PLANKS);
        p( 200, Material.MANGROVE_LOG, Material.MANGROVE_PLANKS,
                Material.WARPED_STEM, Material.CRIMSON_STEM,
                Material.WARPED_PLANKS, Material.CRIMSON_PLANKS);
        p( 250, Material.CHERRY_LOG, Material.CHERRY_PLANKS);
        p( 500, Material.COAL_ORE, Material.DEEPSLATE_COAL_ORE, Material.COAL_BLOCK);
        p( 800, Material.COPPER_ORE, Material.DEEPSLATE_COPPER_ORE, Material.COPPER_BLOCK);
        p( 400, Material.NETHER_QUARTZ_ORE, Material.QUARTZ_BLOCK, Material.SMOOTH_QUARTZ);
        p(3000, Material.IRON_ORE, Material.DEEPSLATE_IRON_ORE,
                Material.IRON_BLOCK, Material.RAW_IRON_BLOCK);
        p(1500, Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE, Material.REDSTONE_BLOCK);
        p(2000, Material.LAPIS_ORE, Material.DEEPSLATE_LAPIS_ORE, Material.LAPIS_BLOCK);
        p(5000, Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE, Material.NETHER_GOLD_ORE,
                Material.GOLD_BLOCK, Material.RAW_GOLD_BLOCK);
        p(3000, Material.AMETHYST_BLOCK, Material.BUDDING_AMETHYST, Material.AMETHYST_CLUSTER);
        // With the default goal of 100,000, two diamond ore (150,000) or a single emerald ore
        // (120,000) are enough to win at once.
        p(75000, Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE, Material.DIAMOND_BLOCK);
        p(120000, Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE, Material.EMERALD_BLOCK);
        p(400000, Material.ANCIENT_DEBRIS, Material.NETHERITE_BLOCK, Material.NETHERITE_SCRAP);
        p(10000, Material.GLOWSTONE, Material.SEA_LANTERN);
        p( 5000, Material.SPONGE, Material.WET_SPONGE);
        p( 2000, Material.BONE_BLOCK, Material.HAY_BLOCK, Material.HONEY_BLOCK, Material.SLIME_BLOCK);
        p(500000, Material.BEACON);
        p(1000000, Material.DRAGON_EGG);
        p( 30000, Material.DIAMOND);
        p( 50000, Material.EMERALD);
        p(200000, Material.NETHERITE_INGOT);
        p(  2000, Material.IRON_INGOT, Material.IRON_NUGGET);
        p(  4000, Material.GOLD_INGOT, Material.GOLD_NUGGET);
        p(   200, Material.COAL, Material.CHARCOAL);
        p( 3000, Material.ENDER_PEARL, Material.ENDER_EYE);
        p( 5000, Material.SHULKER_SHELL);
        p(10000, Material.NETHER_STAR);
        p( 2000, Material.BLAZE_ROD, Material.BLAZE_POWDER);
        p( 1000, Material.GHAST_TEAR, Material.MAGMA_CREAM, Material.SLIME_BALL);
        p(50000, Material.ENCHANTED_GOLDEN_APPLE);
    }

    // Bar colors: up to 2 players
    private static final BarColor[] BAR_COLORS = {
        BarColor.BLUE,
        BarColor.PINK,
    };

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public void onEnable() {
        // Every branch returns true, so Bukkit never prints the command's own usage text; the
        // lambda's s is the sender and args excludes the label.
        getCommand("race").setExecutor((s, c, l, args) -> {
            if (args.length < 1) {
                s.sendMessage("§7Usage: /race <start|stop|reset|join|threshold>");
                return true;
            }
            // The subcommand is matched case-insensitively, so "/race START" behaves like "/race
            // start".
            switch (args[0].toLowerCase()) {
                case "start" -> {
                    // Because join caps registrations at two, this check means a round starts only
                    // with exactly two players.
                    if (balances.size() < 2) {
                        s.sendMessage("§cNeed 2 players! Use /race join first.");
                        return true;
                    }
                    start();
                }
                case "stop"   -> stop();
                case "reset"  -> { balances.clear(); clearBossBars(); s.sendMessage("§aReset. Both players use /race join again."); }
                case "threshold" -> {
                    if (args.length < 2) {
                        s.sendMessage("§eCurrent threshold: §a$" + FMT.format(goal));
                        return true;
                    }
                    try {
                        // Text that is not a whole number, or that lies outside the long range,
                        // throws NumberFormatException and is reported below; zero and negative
                        // values are rejected so the goal stays positive.
                        long newGoal = Long.parseLong(args[1]);
                        if (newGoal > 0) {
                            goal = newGoal;
                            s.sendMessage("§aThreshold set to $" + FMT.format(goal));
                        } else {
                            s.sendMessage("§cThreshold must be greater than 0.");
                        }
                    } catch (NumberFormatException e) {
                        s.sendMessage("§cInvalid number: " + args[1]);
                    }
                }
                case "join" -> {
                    if (!(s instanceof Player p)) { s.sendMessage("§cOnly players can join."); return true; }
                    // The full check runs before the duplicate check, so with two players
                    // registered even one of them gets the "Already 2 players" reply.
                    if (balances.size() >= 2) { s.sendMessage("§cAlready 2 players registered. /race reset to clear."); return true; }
                    if (balances.containsKey(p.getUniqueId())) { s.sendMessage("§eAlready registered!"); return true; }
                    // A new player starts at zero; start zeroes every balance again anyway.
                    balances.put(p.getUniqueId(), 0L);
                    broadcast("§e§l" + p.getName() + " §r§7joined the race! (" + balances.size() + "/2)");
                    if (balances.size() == 2) {
                        broadcast("§a§lBoth players ready! Use §e/race start §a§lto begin!");
                    }
                }
                default -> s.sendMessage("§7Usage: /race <start|stop|reset|join|threshold>");
            }
            return true;
        });
    }

    @Override
    public void onDisable() {
        // Cancelling the tasks and detaching the bars keeps no timer or boss bar alive after the
        // plugin unloads.
        stopTasks();
        clearBossBars();
    }

    // ── Start / Stop ──────────────────────────────────────────────────────────

    private void start() {
        getServer().broadcastMessage("§7Thank you for watching §bPixelHarbor§7!");
        getServer().getOnlinePlayers().forEach(p ->
            p.sendTitle("§bPixelHarbor", "§7Thank you for watching!", 10, 60, 20));
        // A running round is stopped first so its listener registration and repeating tasks are
        // not doubled.
        if (active) stop();
        active = true;
        // Only the values are reset; the registered players and their join order stay the same.
        balances.replaceAll((id, v) -> 0L);
        // Registration happens per round and stop undoes it, so the drop, join and quit handlers
        // only fire between start and stop.
        getServer().getPluginManager().registerEvents(this, this);
        // Bars are built before the timers are scheduled so the first HUD update already finds
        // them.
        buildBossBars();
        broadcast("§6§l★ RACE TO $" + FMT.format(goal) + " — GO! ★");
        broadcast("§7Drop blocks to sell. First to §e§l$" + FMT.format(goal) + " §r§7wins!");
        // The delay is 0 ticks and the periods are 4 and 10 ticks, which at 20 ticks per second is
        // five HUD refreshes and two hint refreshes each second.
        hudTask  = getServer().getScheduler().runTaskTimer(this, this::updateBossBars,      0L,  4L);
        heldTask = getServer().getScheduler().runTaskTimer(this, this::updateHeldItemHint,  0L, 10L);
        getServer().getOnlinePlayers().forEach(p -> {
            p.sendTitle("§6§l$" + FMT.format(goal) + " RACE", "§eDrop blocks to sell!", 5, 60, 20);
            p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 0.6f);
        });
    }

    /**
     * Balances and boss bars are deliberately left untouched, so the final standings stay visible
     * after a round ends.
     */
    private void stop() {
        active = false;
        // Removes every event handler this plugin registered, which here means onJoin, onQuit and
        // onDrop.
        HandlerList.unregisterAll(this);
        stopTasks();
    }

    private void stopTasks() {
        // Each field is nulled after cancelling so a second call does nothing.
        if (hudTask  != null) { hudTask.cancel();  hudTask  = null; }
        if (heldTask != null) { heldTask.cancel(); heldTask = null; }
    }

    // ── Boss bars ─────────────────────────────────────────────────────────────

    private void buildBossBars() {
        clearBossBars();
        // Copying the entries into a list allows indexing by position, matching the order
        // updateBossBars reads them in.
        List<Map.Entry<UUID, Long>> entries = new ArrayList<>(balances.entrySet());
        for (int i = 0; i < entries.size(); i++) {
            String name = playerName(entries.get(i).getKey());
            BossBar bar = getServer().createBossBar(
                "§l" + name + "  §r$0  §80%",
                BAR_COLORS[i % BAR_COLORS.length],
                BarStyle.SOLID);
            bar.setProgress(0.0);
            // Only players online right now are added; players who log in later are added in
            // onJoin.
            for (Player p : getServer().getOnlinePlayers()) bar.addPlayer(p);
            bossBars.add(bar);
        }
    }

    private void clearBossBars() {
        // removeAll detaches every viewer so the bars disappear from screens before the list
        // forgets them.
        for (BossBar bar : bossBars) bar.removeAll();
        bossBars.clear();
    }

    private void updateBossBars() {
        List<Map.Entry<UUID, Long>> entries = new ArrayList<>(balances.entrySet());
        // The loop stops at the shorter of the two lists, so an entry without a bar is skipped
        // rather than causing an index error.
        for (int i = 0; i < entries.size() && i < bossBars.size(); i++) {
            long bal = entries.get(i).getValue();
            String name = playerName(entries.get(i).getKey());
            // The value is capped at 1.0 because BossBar progress must stay within 0 to 1. For
            // example, a balance of 150,000 against a goal of 100,000 gives 1.5, which shows as
            // 1.0. The goal is never zero because the threshold command only accepts values above 0.
            double pct = Math.min(1.0, (double) bal / goal);
            // The cast truncates, so a progress of 0.999 shows as 99% and the bar reads 100% only
            // at or past the goal.
            int percent = (int)(pct * 100);
            BossBar bar = bossBars.get(i);
            bar.setProgress(pct);
            // compactNum shortens both amounts; a balance of 75,000 against the default goal shows
            // as "$75.0K / $100.0K" and 75%.
            bar.setTitle("§l" + name + "  §r§e$" + compactNum(bal) + " §7/ §e$" + compactNum(goal) + "    §f§l" + percent + "%");
            // Shift color as progress grows
            if (pct >= 0.75) bar.setColor(BarColor.GREEN);
            else if (pct >= 0.50) bar.setColor(BarColor.YELLOW);
            else if (pct >= 0.25) bar.setColor(BAR_COLORS[i % BAR_COLORS.length]);
            else                  bar.setColor(BAR_COLORS[i % BAR_COLORS.length]);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (!active) return;
        // Every bar is shown to the newcomer, including spectators who are not racing.
        for (BossBar bar : bossBars) bar.addPlayer(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Detaches the leaving player as a viewer from each bar; their balance and registration
        // are kept.
        for (BossBar bar : bossBars) bar.removePlayer(event.getPlayer());
    }

    // ── Sell on drop ──────────────────────────────────────────────────────────

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        if (!active) return;
        Player p = event.getPlayer();
        // Drops by players who are not registered are left alone and fall to the ground normally.
        if (!balances.containsKey(p.getUniqueId())) return;

        Item entity = event.getItemDrop();
        ItemStack item = entity.getItemStack();
        long price = PRICES.getOrDefault(item.getType(), 10L);
        // For example, a stack of 64 iron ore earns 3,000 × 64 = 192,000.
        long earned = price * item.getAmount();
        // The dropped entity is removed instead of cancelling the event, so the items leave the
        // inventory and are consumed.
        entity.remove();

        // merge adds earned to the stored balance and returns the new total, which drives the
        // title and the win check.
        long newBal = balances.merge(p.getUniqueId(), earned, Long::sum);

        p.sendTitle("§a§l+$" + FMT.format(earned),
                "§7Total: §e$" + FMT.format(newBal), 0, 25, 8);
        p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.2f);

        // triggerWin calls stop, so no later drop is counted once a player has reached the goal.
        if (newBal >= goal) triggerWin(p);
    }

    // ── Win ───────────────────────────────────────────────────────────────────

    private void triggerWin(Player winner) {
        // Fill all bars instantly before stopping
        for (BossBar bar : bossBars) bar.setProgress(1.0);
        // The bars are filled before stop because once the HUD task is cancelled nothing else
        // updates them.
        stop();

        broadcast("§6§l★ " + winner.getName() + " WON THE RACE! ★");
        // The results are listed in join order, one line per registered player.
        for (Map.Entry<UUID, Long> e : balances.entrySet()) {
            Player p = getServer().getPlayer(e.getKey());
            // getPlayer returns null for offline players, so their name falls back to playerName's
            // offline lookup.
            String label = p != null ? p.getName() : playerName(e.getKey());
            // Only the winner's line is highlighted, and only when the winner is online.
            broadcast(((p != null && p.equals(winner)) ? "§e§l" : "§7") + label
                    + " §r§7— §e$" + FMT.format(e.getValue()));
        }

        getServer().getOnlinePlayers().forEach(p -> {
            if (p.equals(winner)) {
                p.sendTitle("§6§l★ YOU WON! ★", "§eFirst to $" + FMT.format(goal) + "!", 5, 100, 20);
                p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.2f);
            } else {
                p.sendTitle("§c§lYOU LOST", "§7" + winner.getName() + " got there first!", 5, 100, 20);
                p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 0.8f);
            }
        });
    }

    // ── Held item hint ────────────────────────────────────────────────────────

    private void updateHeldItemHint() {
        for (Player p : getServer().getOnlinePlayers()) {
            ItemStack held = p.getInventory().getItemInMainHand();
            // Skips an empty main hand so no hint is shown for air.
            if (held == null || held.getType().isAir()) continue;
            long price = PRICES.getOrDefault(held.getType(), 10L);
            // For example, holding 10 gold ingots shows $4,000 each and a stack worth of $40,000;
            // the stack part appears only when more than one item is held.
            long stackVal = price * held.getAmount();
            p.sendActionBar(Component.text(
                    "§7Holding: §e$" + FMT.format(price) + " each"
                    + (held.getAmount() > 1 ? "  §7| Stack: §a§l$" + FMT.format(stackVal) : "")
                    + "  §8(drop to sell)"
            ));
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private String playerName(UUID uid) {
        // The online player is checked first, then the server's offline player record, and
        // "Player" is returned when neither knows a name.
        Player p = getServer().getPlayer(uid);
        if (p != null) return p.getName();
        String name = getServer().getOfflinePlayer(uid).getName();
        return name != null ? name : "Player";
    }

    private String compactNum(long n) {
        // One decimal is kept, so 1,500,000 becomes "1.5M", 75,000 becomes "75.0K" and values
        // below 1,000 such as 999 are shown unchanged.
        if (n >= 1_000_000) return String.format("%.1fM", n / 1_000_000.0);
        if (n >= 1_000)     return String.format("%.1fK", n / 1_000.0);
        return String.valueOf(n);
    }

    private void broadcast(String msg) {
        // Sends the message to every online player and to the console.
        getServer().broadcastMessage(msg);
    }
}
