// Stand-in for the Paper server API (not the real API): only what IxreRex calls.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
