// Stand-in for the Paper server API (not the real API): only what IxreRex calls.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/** A player: all it receives goes to the server's log, naming it. */
public class Player extends OfflinePlayer implements CommandSender {
    private final Server server;
    private final Location location = new Location();
    private final PlayerInventory inventory = new PlayerInventory();

    public Player(Server server, String name) {
        super(UUID.randomUUID(), name);
        this.server = server;
    }

    public Location getLocation() { return location; }
    public PlayerInventory getInventory() { return inventory; }

    @Override
    public void sendMessage(String message) { server.deliver(getName(), "chat", message); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The fade and stay times are ignored, unlike Paper, which shows the title for them.
        server.deliver(getName(), "title", title + " / " + subtitle);
    }

    public void sendActionBar(Component message) {
        // Only a TextComponent's own text is kept, while Paper renders the whole component,
        // children included.
        server.deliver(getName(), "actionbar", ((TextComponent) message).content());
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.deliver(getName(), "sound", sound.name());
    }
}
