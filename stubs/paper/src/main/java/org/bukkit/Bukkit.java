// Stand-in for the Paper API type of this name (not served here): only the members OneClient calls.
package org.bukkit;

import org.bukkit.entity.Entity;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /**
     * Bukkit refuses a second server, but this overwrites it.
     */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    /**
     * The stand-in runs every region on its one primary thread, so that thread owns every entity.
     */
    public static boolean isOwnedByCurrentRegion(Entity entity) {
        return server.isPrimaryThread();
    }
}
