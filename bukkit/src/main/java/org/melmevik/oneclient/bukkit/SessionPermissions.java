/*
 * Gives one configurable permission node to players for the length of their OneClient session,
 * using one Bukkit attachment per player kept in a concurrent map. Grants and removals run through
 * PlayerTasks on the thread that owns the player, while callers may arrive from other threads.
 * Changing the node first revokes all existing attachments, then grants the new node to the given
 * holders.
 */
package org.melmevik.oneclient.bukkit;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;

final class SessionPermissions {
    private final Plugin plugin;
    private final PlayerTasks tasks;
    private final Map<UUID, PermissionAttachment> attachments = new ConcurrentHashMap<>();
    private volatile String node = "";

    SessionPermissions(Plugin plugin, PlayerTasks tasks) {
        this.plugin = plugin;
        this.tasks = tasks;
    }

    void setNode(String node, Iterable<UUID> holders) {
        revokeAll();
        this.node = node == null ? "" : node.trim();
        // An unknown node is registered with default FALSE, so only players with an attachment
        // hold it.
        if (!this.node.isEmpty() && plugin.getServer().getPluginManager().getPermission(this.node) == null) {
            plugin.getServer().getPluginManager().addPermission(new Permission(this.node, PermissionDefault.FALSE));
        }
        for (UUID uniqueId : holders) {
            grant(uniqueId);
        }
    }

    void grant(UUID uniqueId) {
        Player player = plugin.getServer().getPlayer(uniqueId);
        // The node is captured here and compared again inside the task. If setNode changes it in
        // between, the stale grant is skipped.
        String node = this.node;
        if (player == null || node.isEmpty()) {
            return;
        }
        tasks.run(player, () -> {
            // The containsKey check stops a repeated grant from adding a second attachment for the
            // same player.
            if (player.isOnline() && node.equals(this.node) && !attachments.containsKey(uniqueId)) {
                attachments.put(uniqueId, player.addAttachment(plugin, node, true));
            }
        });
    }

    void revoke(UUID uniqueId) {
        // The entry leaves the map at once, so a later grant can attach again. For an offline
        // player the attachment is only forgotten, not removed.
        PermissionAttachment attachment = attachments.remove(uniqueId);
        Player player = plugin.getServer().getPlayer(uniqueId);
        if (attachment == null || player == null) {
            return;
        }
        tasks.run(player, attachment::remove);
    }

    void revokeAll() {
        // Loops over a copy of the keys because revoke removes entries from the map while the loop
        // runs.
        for (UUID uniqueId : new ArrayList<>(attachments.keySet())) {
            revoke(uniqueId);
        }
    }
}
