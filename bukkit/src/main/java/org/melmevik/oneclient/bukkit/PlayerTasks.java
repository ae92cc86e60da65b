/*
 * Hides which thread may touch a given player. create picks a strategy once, by checking whether a
 * Folia-only class exists: plain Bukkit uses the main thread, and Folia uses per-player region
 * scheduling.
 */
package org.melmevik.oneclient.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

interface PlayerTasks {
    void run(Player player, Runnable task);
    static PlayerTasks create(Plugin plugin) {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
        } catch (ClassNotFoundException unavailable) {
            // On plain Bukkit the main thread owns every player. The task runs inline there and is
            // otherwise queued for the next tick.
            return (player, task) -> {
                if (plugin.getServer().isPrimaryThread()) {
                    task.run();
                } else {
                    plugin.getServer().getScheduler().runTask(plugin, task);
                }
            };
        }
        // Loaded reflectively so Folia-only classes are never touched on other servers
        try {
            return (PlayerTasks) Class.forName("org.melmevik.oneclient.bukkit.FoliaPlayerTasks")
                    .getConstructor(Plugin.class)
                    .newInstance(plugin);
        } catch (ReflectiveOperationException exception) {
            // This point is reached only when the Folia marker class exists but the Folia
            // implementation could not be built, so setup cannot fall back.
            throw new IllegalStateException("Failed to set up Folia scheduling", exception);
        }
    }

}
