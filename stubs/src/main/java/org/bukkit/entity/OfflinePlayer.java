// Stand-in for the Paper server API (not the real API): only what IxreRex calls.
package org.bukkit.entity;

import java.util.UUID;

/** A player the server knows by id; the name is null for one never seen. */
public class OfflinePlayer {
    private final UUID id;
    private final String name;

    public OfflinePlayer(UUID id, String name) { this.id = id; this.name = name; }

    public UUID getUniqueId() { return id; }
    public String getName() { return name; }
}
