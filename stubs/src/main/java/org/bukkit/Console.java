// Stand-in for the Paper server's console (not the real server): the project's start.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.bukkit.inventory.ItemStack;

/** Reads lines from standard input and plays the host: players, commands, drops and ticks. */
public final class Console {
    private static final String HELP = "Type one of: online NAME | offline NAME | NAME /race ARGS | /race ARGS"
            + " | hold NAME MATERIAL AMOUNT | drop NAME MATERIAL AMOUNT | tick N | bars | stop";

    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !(line = line.trim()).equals("stop")) {
            String[] w = line.split("\\s+");
            try {
                switch (w[0]) {
                    case "" -> { }
                    case "online" -> server.join(w[1]);
                    case "offline" -> server.quit(w[1]);
                    case "hold" -> server.player(w[1]).getInventory().setItemInMainHand(stack(w));
                    case "drop" -> System.out.println(server.drop(server.player(w[1]), stack(w)).isValid()
                            ? "The dropped item still lies on the ground." : "The dropped item was removed.");
                    case "tick" -> server.tick(Integer.parseInt(w[1]));
                    case "bars" -> server.bossBars.stream().filter(b -> !b.getPlayers().isEmpty())
                            .forEach(System.out::println);
                    default -> {
                        if (line.startsWith("/")) server.dispatch(server.console, line);
                        else if (w.length > 1 && w[1].startsWith("/"))
                            server.dispatch(server.player(w[0]), line.substring(w[0].length()).trim());
                        else System.out.println(HELP);
                    }
                }
            } catch (RuntimeException e) {
                System.out.println("Error: " + e.getMessage() + "\n" + HELP);
            }
        }
        // Stop here runs only the plug-in's onDisable, while Paper's stop also saves worlds and
        // players.
        server.shutdown();
    }

    private static ItemStack stack(String[] w) {
        return new ItemStack(Material.valueOf(w[2].toUpperCase()), Integer.parseInt(w[3]));
    }
}
