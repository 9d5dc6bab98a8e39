// Stand-in for the Paper server API (not the real API): only what IxreRex calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
