// Stand-in for the Paper API type of this name (not served here): only the members OneClient calls.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
}
