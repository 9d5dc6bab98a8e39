// Stand-in for the Paper server API (not the real API): only what IxreRex calls.
package org.bukkit.plugin;

import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    public void registerEvents(Listener listener, JavaPlugin plugin) { HandlerList.register(listener); }
}
