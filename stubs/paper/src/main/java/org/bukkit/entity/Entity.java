// Stand-in for the Paper API type of this name (not served here): only the members OneClient calls.
package org.bukkit.entity;

import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

public interface Entity {
    UUID getUniqueId();

    EntityScheduler getScheduler();
}
