/*
 * Adapts the Bukkit plugin to the ServerPlatform interface that OneClientServer uses. Logging goes
 * through the plugin's logger, and the API version is the version in the plugin description.
 * Outgoing data is sent on the protocol channel to a player looked up by UUID.
 */
package org.melmevik.oneclient.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.melmevik.oneclient.common.PlatformLogger;
import org.melmevik.oneclient.common.ServerPlatform;
import org.melmevik.oneclient.common.protocol.Protocol;

final class BukkitPlatform implements ServerPlatform {
    private final JavaPlugin plugin;

    BukkitPlatform(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public PlatformLogger getLogger() {
        return PlatformLogger.of(plugin.getLogger());
    }

    @Override
    public String getApiVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public void sendPluginMessage(UUID uniqueId, byte[] data) {
        Player player = plugin.getServer().getPlayer(uniqueId);
        // If the player is not online, nothing is sent and the data is dropped without an error.
        if (player != null) {
            player.sendPluginMessage(plugin, Protocol.CHANNEL, data);
        }
    }
}
