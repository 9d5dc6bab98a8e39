// Stand-in for the Paper server API (not the real API): only what IxreRex calls.
package org.bukkit.plugin.java;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin {
    private Server server;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** Called by the server that loaded this plug-in, with the commands its plugin.yml declares. */
    public final void enable(Server server, Collection<String> commandNames) {
        this.server = server;
        for (String name : commandNames) commands.put(name, new PluginCommand());
        onEnable();
    }

    public Server getServer() { return server; }
    public PluginCommand getCommand(String name) { return commands.get(name); }
    public void onEnable() {}
    public void onDisable() {}
}
