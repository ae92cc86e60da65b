// Stand-in for the Paper API type of this name (not served here): only the members OneClient calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Player getPlayer(UUID uniqueId);

    PluginManager getPluginManager();

    Messenger getMessenger();

    BukkitScheduler getScheduler();

    boolean isPrimaryThread();
}
