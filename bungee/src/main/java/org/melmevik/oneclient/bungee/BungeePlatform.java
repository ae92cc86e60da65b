/*
 * Adapts a BungeeCord plugin to the ServerPlatform interface. The logger is wrapped once at
 * construction, and the API version comes from the plugin description. Outgoing plugin messages
 * find the player by UUID on the proxy and are sent on the Protocol channel.
 */
package org.melmevik.oneclient.bungee;

import java.util.UUID;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

import org.melmevik.oneclient.common.PlatformLogger;
import org.melmevik.oneclient.common.ServerPlatform;
import org.melmevik.oneclient.common.protocol.Protocol;

final class BungeePlatform implements ServerPlatform {
    private final Plugin plugin;
    private final PlatformLogger logger;

    BungeePlatform(Plugin plugin) {
        this.plugin = plugin;
        this.logger = PlatformLogger.of(plugin.getLogger());
    }

    @Override
    public PlatformLogger getLogger() {
        return logger;
    }

    @Override
    public String getApiVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public void sendPluginMessage(UUID uniqueId, byte[] data) {
        ProxiedPlayer player = plugin.getProxy().getPlayer(uniqueId);
        // A UUID with no connected player gives null here, so the message is silently dropped
        // rather than queued.
        if (player != null) {
            player.sendData(Protocol.CHANNEL, data);
        }
    }
}
