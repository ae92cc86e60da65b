// Stand-in for the Paper API type of this name (not served here): only the members OneClient calls.
package org.bukkit.event;

public interface Listener {
}
