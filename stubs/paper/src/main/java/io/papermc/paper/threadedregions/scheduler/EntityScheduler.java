// Stand-in for the Paper API type of this name (not served here): only the members OneClient calls.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public interface EntityScheduler {
    /**
     * Queues the task for the entity's next tick; returns null, and runs nothing, once the entity is gone.
     */
    ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired);
}
