/*
 * Runs a player-bound task on Folia: inline when the current thread owns the player's region,
 * otherwise on the player's entity scheduler.
 */
package org.melmevik.oneclient.bukkit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

final class FoliaPlayerTasks implements PlayerTasks {
    private final Plugin plugin;

    public FoliaPlayerTasks(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run(Player player, Runnable task) {
        if (Bukkit.isOwnedByCurrentRegion(player)) {
            task.run();
        } else if (plugin.isEnabled()) {
            // With a null retired callback, the task simply never runs if the player entity is
            // removed before it is scheduled.
            player.getScheduler().run(plugin, scheduled -> task.run(), null);
        }
    }
}
