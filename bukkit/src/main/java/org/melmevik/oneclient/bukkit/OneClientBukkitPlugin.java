/*
 * Entry point that wires OneClientServer into Bukkit. On enable it builds the server and the
 * session permission handler, and links OneClient join and quit events to granting and revoking
 * the configured node. It then applies the config, registers the plugin channel, the quit listener
 * and the oneclient command, and publishes the server through OneClient. Incoming channel messages
 * and player quits are forwarded to the server. Disable unregisters the server and strips every
 * granted attachment.
 */
package org.melmevik.oneclient.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.melmevik.oneclient.api.OneClient;
import org.melmevik.oneclient.api.OneClientPlayer;
import org.melmevik.oneclient.api.event.OneClientPlayerJoinEvent;
import org.melmevik.oneclient.api.event.OneClientPlayerQuitEvent;
import org.melmevik.oneclient.common.OneClientServer;
import org.melmevik.oneclient.common.protocol.Protocol;

public final class OneClientBukkitPlugin extends JavaPlugin implements Listener, PluginMessageListener {
    private OneClientServer server;
    private SessionPermissions permissions;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        this.server = new OneClientServer(new BukkitPlatform(this));
        this.permissions = new SessionPermissions(this, PlayerTasks.create(this));
        this.server.getEventBus().subscribe(OneClientPlayerJoinEvent.class,
            event -> this.permissions.grant(event.getPlayer().getUniqueId()));
        this.server.getEventBus().subscribe(OneClientPlayerQuitEvent.class,
            event -> this.permissions.revoke(event.getPlayer().getUniqueId()));
        // reload needs both server and permissions, so it can only run after they are assigned
        // above.
        reload();
        getServer().getMessenger().registerIncomingPluginChannel(this, Protocol.CHANNEL, this);
        getServer().getMessenger().registerOutgoingPluginChannel(this, Protocol.CHANNEL);
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("oneclient").setExecutor(new OneClientCommand(this));
        OneClient.register(this.server);
    }

    @Override
    public void onDisable() {
        // If onEnable never assigned a server, there is nothing to undo.
        if (this.server == null) {
            return;
        }
        OneClient.unregister();
        this.permissions.revokeAll();
        this.server = null;
    }

    /**
     * Rereads the config and reapplies the node to each player the OneClient server currently
     * tracks; setNode revokes the old node from everyone first.
     */
    void reload() {
        reloadConfig();
        List<UUID> holders = new ArrayList<>();
        for (OneClientPlayer player : server.getPlayers()) {
            holders.add(player.getUniqueId());
        }
        // A missing permission key gives an empty node, which grants nothing.
        permissions.setNode(getConfig().getString("permission", ""), holders);
    }

    OneClientServer server() {
        return this.server;
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        if (Protocol.CHANNEL.equals(channel)) {
            this.server.handlePluginMessage(player.getUniqueId(), player.getName(), message);
        }
    }

    /**
     * MONITOR priority makes this run after other handlers at lower priorities.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        this.server.handleQuit(event.getPlayer().getUniqueId());
    }
}
