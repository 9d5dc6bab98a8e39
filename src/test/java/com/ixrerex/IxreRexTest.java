/*
 * Drives the plug-in end to end through the stub server. Each test gets a fresh server from
 * enable, which loads the plug-in. The test then types commands as players or the console, drops
 * stacks and advances ticks. It checks the lines the server logged, the boss bars and how many
 * timers are still live. The helpers type and drop clear the shared log first, so afterwards it
 * holds only what that one action produced; after race it holds only the start's lines.
 */
package com.ixrerex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each job of the plug-in, on the stand-in server that loads it from plugin.yml as the console does. */
class IxreRexTest {
    /**
     * Expected reply to a bare /race and to any unknown first word, sent to whoever typed it.
     */
    private static final String USAGE = "§7Usage: /race <start|stop|reset|join|threshold>";
    private Server server;
    private Player alice;
    private Player bob;

    @BeforeEach
    void enable() throws Exception {
        // With null output, lines only go to server.log and nothing is printed.
        server = new Server(null);
        alice = server.join("Alice");
        bob = server.join("Bob");
    }

    /** What everyone received while the sender typed the line. */
    private List<String> type(CommandSender sender, String line) {
        server.log.clear();
        server.dispatch(sender, line);
        // The list returned is server.log itself, not a copy, so the next type or drop empties it.
        return server.log;
    }

    private Item drop(Player player, Material type, int amount) {
        server.log.clear();
        // The returned entity shows whether a listener sold the stack: a sold one is removed and
        // isValid turns false.
        return server.drop(player, new ItemStack(type, amount));
    }

    private void race() {
        type(alice, "/race join");
        type(bob, "/race join");
        type(server.console, "/race start");
    }

    /**
     * Bars are indexed in creation order; after one start, 0 is Alice's and 1 is Bob's, as the
     * titles checked below show.
     */
    private BossBar bar(int i) { return server.bossBars.get(i); }

    /**
     * getPendingTasks drops cancelled timers first, so this counts only live ones; a running race
     * holds two.
     */
    private int timers() { return server.getScheduler().getPendingTasks().size(); }

    @Test
    void enableRegistersRace() {
        assertEquals(List.of("console chat: " + USAGE), type(server.console, "/race"));
    }

    @Test
    void unknownWordShowsUsage() {
        assertEquals(List.of("Alice chat: " + USAGE), type(alice, "/race fly"));
    }

    @Test
    void joinRegistersAndAnnounces() {
        // The other players and the console see each join with the running count, (1/2) after the
        // first.
        assertTrue(type(alice, "/race join").contains("Bob chat: §e§lAlice §r§7joined the race! (1/2)"));
        List<String> got = type(bob, "/race join");
        assertTrue(got.contains("console chat: §e§lBob §r§7joined the race! (2/2)"));
        assertTrue(got.contains("Alice chat: §a§lBoth players ready! Use §e/race start §a§lto begin!"));
    }

    @Test
    void joinRefusesConsoleRepeatAndThird() {
        assertEquals(List.of("console chat: §cOnly players can join."), type(server.console, "/race join"));
        type(alice, "/race join");
        assertEquals(List.of("Alice chat: §eAlready registered!"), type(alice, "/race join"));
        type(bob, "/race join");
        assertEquals(List.of("Carol chat: §cAlready 2 players registered. /race reset to clear."),
                type(server.join("Carol"), "/race join"));
    }

    @Test
    void thresholdShowsAndSetsTheGoal() {
        // The default goal is 100,000, shown with thousands separators.
        assertEquals(List.of("console chat: §eCurrent threshold: §a$100,000"), type(server.console, "/race threshold"));
        assertEquals(List.of("console chat: §aThreshold set to $5,000"), type(server.console, "/race threshold 5000"));
        assertEquals(List.of("console chat: §eCurrent threshold: §a$5,000"), type(server.console, "/race threshold"));
    }

    @Test
    void thresholdRefusesZeroAndNonNumbers() {
        assertEquals(List.of("console chat: §cThreshold must be greater than 0."), type(server.console, "/race threshold 0"));
        assertEquals(List.of("console chat: §cInvalid number: abc"), type(server.console, "/race threshold abc"));
        // Rejected values leave the goal as it was.
        assertEquals(List.of("console chat: §eCurrent threshold: §a$100,000"), type(server.console, "/race threshold"));
    }

    @Test
    void startNeedsTwoPlayers() {
        type(alice, "/race join");
        assertEquals(List.of("console chat: §cNeed 2 players! Use /race join first."), type(server.console, "/race start"));
        assertEquals(0, timers());
    }

    @Test
    void startShowsBarsAnnouncesAndStartsTimers() {
        Player carol = server.join("Carol");
        race();
        List<String> got = server.log;
        // Carol, online but not racing, still gets the start lines, title and sound, and sees both
        // bars.
        assertTrue(got.stream().anyMatch(l -> l.startsWith("Carol chat: §7Thank you for watching")));
        assertTrue(got.contains("console chat: §6§l★ RACE TO $100,000 — GO! ★"));
        assertTrue(got.contains("Carol title: §6§l$100,000 RACE / §eDrop blocks to sell!"));
        assertTrue(got.contains("Carol sound: UI_TOAST_CHALLENGE_COMPLETE"));
        // Alice's bar starts blue and Bob's pink, and each title starts at $0 and 0%.
        assertEquals(List.of(BarColor.BLUE, BarColor.PINK), server.bossBars.stream().map(BossBar::getColor).toList());
        assertEquals("§lBob  §r$0  §80%", bar(1).getTitle());
        assertEquals(List.of(alice, bob, carol), bar(1).getPlayers());
        assertEquals(2, timers());
    }

    @Test
    void restartZeroesBalancesAndPaysADropOnce() {
        race();
        drop(alice, Material.DIRT, 1);
        // Starting again zeroes balances and cancels the old timers. The second dirt pays $50 with
        // a $50 total, the log holds a single payout, and two timers remain, not four.
        type(server.console, "/race start");
        drop(alice, Material.DIRT, 1);
        assertEquals(List.of("Alice title: §a§l+$50 / §7Total: §e$50", "Alice sound: ENTITY_EXPERIENCE_ORB_PICKUP"), server.log);
        assertEquals(2, timers());
    }

    @Test
    void dropSellsAtThePriceTable() {
        race();
        // Two diamonds at $30,000 each pay $60,000, and the stack is taken off the ground.
        assertFalse(drop(alice, Material.DIAMOND, 2).isValid());
        assertEquals(List.of("Alice title: §a§l+$60,000 / §7Total: §e$60,000", "Alice sound: ENTITY_EXPERIENCE_ORB_PICKUP"), server.log);
        drop(alice, Material.FEATHER, 3);
        // Three feathers add $30, so the total becomes $60,030.
        assertEquals("Alice title: §a§l+$30 / §7Total: §e$60,030", server.log.get(0));
    }

    @Test
    void dropIsLeftAloneOutsideARaceOrByAnOutsider() {
        type(alice, "/race join");
        type(bob, "/race join");
        // Before start, a racer's drop is not sold.
        assertTrue(drop(alice, Material.DIAMOND, 1).isValid());
        type(server.console, "/race start");
        // After start, an outsider's drop is not sold either, and nothing is logged.
        assertTrue(drop(server.join("Carol"), Material.DIAMOND, 1).isValid());
        assertTrue(server.log.isEmpty());
    }

    @Test
    void hudShowsBalanceAgainstGoalEveryFourTicks() {
        type(server.console, "/race threshold 200");
        race();
        // The first tick already refreshes the bars; the next refresh comes four ticks later, on
        // tick 5.
        server.tick(1);
        assertEquals("§lAlice  §r§e$0 §7/ §e$200    §f§l0%", bar(0).getTitle());
        drop(alice, Material.DIRT, 3);
        server.tick(3);
        // Ticks 2 to 4 leave the bar as drawn on tick 1, though Alice now has $150.
        assertEquals(0.0, bar(0).getProgress());
        server.tick(1);
        // On tick 5, $150 of $200 shows 75% with progress 0.75. Her bar turns green while Bob's,
        // still at $0, stays pink.
        assertEquals("§lAlice  §r§e$150 §7/ §e$200    §f§l75%", bar(0).getTitle());
        assertEquals(0.75, bar(0).getProgress());
        assertEquals(BarColor.GREEN, bar(0).getColor());
        assertEquals(BarColor.PINK, bar(1).getColor());
    }

    @Test
    void hudTruncatesPercentCapsProgressAndBandsColours() {
        type(server.console, "/race threshold 300");
        race();
        drop(alice, Material.DIRT, 4);
        drop(bob, Material.DIRT, 3);
        server.tick(1);
        // Alice has $200 of $300, or 66.67%, shown as 66, so the percent is truncated. Bob has
        // $150 of $300, or 50%, and both bars are yellow.
        assertTrue(bar(0).getTitle().endsWith("§f§l66%"));
        assertEquals(BarColor.YELLOW, bar(0).getColor());
        assertEquals(BarColor.YELLOW, bar(1).getColor());
        type(server.console, "/race threshold 600");
        // Four ticks reach the next refresh, where $200 of $600 is 33% and the bar is expected
        // blue.
        server.tick(4);
        assertEquals(BarColor.BLUE, bar(0).getColor());
        type(server.console, "/race threshold 100");
        server.tick(4);
        // $200 of $100 would be 200%, but the title stops at 100% and progress at 1.0.
        assertTrue(bar(0).getTitle().endsWith("§f§l100%"));
        assertEquals(1.0, bar(0).getProgress());
    }

    @Test
    void heldItemHintEveryTenTicks() {
        server.join("Carol");
        alice.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND, 3));
        bob.getInventory().setItemInMainHand(new ItemStack(Material.GOLD_INGOT, 1));
        race();
        server.log.clear();
        // Both lines come from tick 1, and ticks 2 to 10 add nothing. Carol, not racing, gets
        // none. Alice's three diamonds add a stack total of $90,000, while Bob's single ingot
        // shows only the price each.
        server.tick(10);
        assertEquals(List.of("Alice actionbar: §7Holding: §e$30,000 each  §7| Stack: §a§l$90,000  §8(drop to sell)",
                "Bob actionbar: §7Holding: §e$4,000 each  §8(drop to sell)"), server.log);
        server.tick(1);
        // The log is not cleared here, so tick 11's second round of two lines makes four.
        assertEquals(4, server.log.size());
    }

    @Test
    void reachingTheGoalExactlyWins() {
        Player carol = server.join("Carol");
        type(server.console, "/race threshold 60000");
        race();
        // Two diamonds give exactly $60,000, equal to the goal, which counts as a win.
        drop(alice, Material.DIAMOND, 2);
        List<String> got = server.log;
        assertTrue(got.contains("console chat: §6§l★ Alice WON THE RACE! ★"));
        assertTrue(got.contains("Bob chat: §e§lAlice §r§7— §e$60,000"));
        assertTrue(got.contains("Bob chat: §7Bob §r§7— §e$0"));
        assertTrue(got.contains("Alice title: §6§l★ YOU WON! ★ / §eFirst to $60,000!"));
        assertTrue(got.contains("Alice sound: UI_TOAST_CHALLENGE_COMPLETE"));
        assertTrue(got.contains("Bob title: §c§lYOU LOST / §7Alice got there first!"));
        assertTrue(got.contains("Carol sound: ENTITY_VILLAGER_NO"));
        assertEquals(1.0, bar(1).getProgress());
        assertEquals(List.of(alice, bob, carol), bar(1).getPlayers());
        // A win cancels both timers, and Bob's later drop is not sold.
        assertEquals(0, timers());
        assertTrue(drop(bob, Material.DIAMOND, 2).isValid());
    }

    @Test
    void midRaceJoinAndQuitChangeTheViewers() {
        race();
        Player carol = server.join("Carol");
        server.quit("Bob");
        // Carol, joining mid-race, is added to both bars and Bob, quitting, is removed.
        assertEquals(List.of(alice, carol), bar(0).getPlayers());
        assertEquals(List.of(alice, carol), bar(1).getPlayers());
    }

    @Test
    void stopEndsSellingAndTimers() {
        race();
        type(server.console, "/race stop");
        assertEquals(0, timers());
        assertTrue(drop(alice, Material.DIAMOND, 1).isValid());
    }

    @Test
    void resetClearsPlayersAndBarsButNotTheRace() {
        race();
        assertEquals(List.of("console chat: §aReset. Both players use /race join again."), type(server.console, "/race reset"));
        assertTrue(server.bossBars.stream().allMatch(b -> b.getPlayers().isEmpty()));
        // Reset only clears registrations and bar viewers. Both timers keep running, and a drop
        // still pays with just one player registered.
        assertEquals(2, timers());
        assertTrue(type(alice, "/race join").contains("Alice chat: §e§lAlice §r§7joined the race! (1/2)"));
        drop(alice, Material.DIRT, 1);
        assertEquals("Alice title: §a§l+$50 / §7Total: §e$50", server.log.get(0));
    }

    @Test
    void disableCancelsTimersAndRemovesBars() {
        race();
        server.shutdown();
        // Disabling cancels both timers and removes every viewer from the bars.
        assertEquals(0, timers());
        assertTrue(server.bossBars.stream().allMatch(b -> b.getPlayers().isEmpty()));
    }
}
