// Stand-in for the Paper server API (not the real API): only what IxreRex calls.
package org.bukkit.command;

/** A command that plugin.yml declares, run by the executor its plugin sets. */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
