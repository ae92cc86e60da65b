/*
 * BungeeCord plugin that connects the shared OneClientServer to the proxy. Players' plugin
 * messages on the OneClient channel go to the server, disconnects go to its quit handling, and the
 * server is registered as the OneClient API while the plugin is enabled. It also grants one
 * configurable permission node to every player the server accepts. The join listener grants
 * whatever node is current, and reload moves every tracked player from the old node to the new
 * one. The node field is shared between that listener and reload.
 */
package org.melmevik.oneclient.bungee;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.UUID;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

import org.melmevik.oneclient.api.OneClient;
import org.melmevik.oneclient.api.OneClientPlayer;
import org.melmevik.oneclient.api.event.OneClientPlayerJoinEvent;
import org.melmevik.oneclient.common.OneClientServer;
import org.melmevik.oneclient.common.protocol.Protocol;

public final class OneClientBungeePlugin extends Plugin implements Listener {
    private OneClientServer server;
    /**
     * The configured node, granted to every OneClient player; empty grants nothing.
     */
    private volatile String node = "";

    @Override
    public void onEnable() {
        this.server = new OneClientServer(new BungeePlatform(this));
        // The lambda reads this.node when the event fires, not when it subscribes. A player
        // accepted after a reload therefore gets the new node, as Frank does in the test.
        this.server.getEventBus().subscribe(OneClientPlayerJoinEvent.class,
            event -> this.setNode(event.getPlayer().getUniqueId(), this.node, true));
        // Runs before reload, so that a fresh data folder has a config.yml to read.
        saveDefaultConfig();
        reload();
        getProxy().registerChannel(Protocol.CHANNEL);
        getProxy().getPluginManager().registerListener(this, this);
        getProxy().getPluginManager().registerCommand(this, new OneClientCommand(this));
        // Registered last, once listeners and the command are in place. OneClient.register throws
        // IllegalStateException while another API is registered, so onDisable must unregister.
        OneClient.register(this.server);
    }

    @Override
    public void onDisable() {
        OneClient.unregister();
    }

    private void saveDefaultConfig() {
        File file = new File(getDataFolder(), "config.yml");
        // An existing file is never overwritten, so edits to it survive restarts.
        if (file.exists()) {
            return;
        }
        try (InputStream in = getResourceAsStream("config.yml")) {
            Files.createDirectories(getDataFolder().toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void reload() {
        String node;
        try {
            // A missing key gives "", and trim turns a blank value into "" too. Either way setNode
            // then grants nothing. For example, " oneclient.vip " becomes "oneclient.vip".
            node = ConfigurationProvider.getProvider(YamlConfiguration.class)
                    .load(new File(getDataFolder(), "config.yml")).getString("permission", "").trim();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The old node is taken back from the current holders before the new one is granted.
        String old = this.node;
        this.node = node;
        // For example, moving from oneclient.player to oneclient.vip sets oneclient.player false
        // and then oneclient.vip true on each tracked player. If the node is unchanged, revoking
        // before granting leaves it set.
        for (OneClientPlayer player : this.server.getPlayers()) {
            this.setNode(player.getUniqueId(), old, false);
            this.setNode(player.getUniqueId(), node, true);
        }
    }

    private void setNode(UUID uniqueId, String node, boolean value) {
        ProxiedPlayer player = getProxy().getPlayer(uniqueId);
        // Players the proxy no longer knows and the empty node are skipped silently.
        if (player != null && !node.isEmpty()) {
            player.setPermission(node, value);
        }
    }

    OneClientServer server() {
        return this.server;
    }

    @EventHandler
    public void onPluginMessage(PluginMessageEvent event) {
        // Messages on other channels, and messages whose sender is not a player (such as a backend
        // server), are not handled.
        if (Protocol.CHANNEL.equals(event.getTag()) && event.getSender() instanceof ProxiedPlayer player) {
            this.server.handlePluginMessage(player.getUniqueId(), player.getName(), event.getData());
        }
    }

    @EventHandler
    public void onDisconnect(PlayerDisconnectEvent event) {
        this.server.handleQuit(event.getPlayer().getUniqueId());
    }
}
