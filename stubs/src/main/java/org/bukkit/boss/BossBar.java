// Stand-in for the Paper server API (not the real API): only what IxreRex calls.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/** A bar at the top of the screen of each player who sees it. */
public class BossBar {
    private String title;
    private BarColor color;
    private double progress = 1.0;
    private final List<Player> players = new ArrayList<>();

    public BossBar(String title, BarColor color) { this.title = title; this.color = color; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public double getProgress() { return progress; }
    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0");
        this.progress = progress;
    }
    public BarColor getColor() { return color; }
    public void setColor(BarColor color) { this.color = color; }
    public List<Player> getPlayers() { return List.copyOf(players); }
    public void addPlayer(Player player) { if (!players.contains(player)) players.add(player); }
    public void removePlayer(Player player) { players.remove(player); }
    public void removeAll() { players.clear(); }

    @Override
    public String toString() {
        return title + " | progress " + progress + " | " + color + " | seen by "
                + players.stream().map(Player::getName).toList();
    }
}
