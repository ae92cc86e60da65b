// Stand-in for the Paper API type of this name (not served here): only the members OneClient calls.
package org.bukkit.event;

/**
 * Handlers run in this order, LOWEST first and MONITOR last.
 */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
