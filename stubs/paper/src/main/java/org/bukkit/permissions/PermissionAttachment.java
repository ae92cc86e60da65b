// Stand-in for the Paper API type of this name (not served here): only the members OneClient calls.
package org.bukkit.permissions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;

/**
 * Permissions one plugin set on one holder; the holder drops the attachment when it is removed.
 */
public class PermissionAttachment {
    private final Plugin plugin;
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final Runnable onRemove;

    public PermissionAttachment(Plugin plugin, Runnable onRemove) {
        this.plugin = plugin;
        this.onRemove = onRemove;
    }

    public Map<String, Boolean> getPermissions() {
        return this.permissions;
    }

    public void setPermission(String name, boolean value) {
        this.permissions.put(name, value);
    }

    public boolean remove() {
        this.onRemove.run();
        // This always returns true, while Bukkit returns false when the attachment was already
        // removed.
        return true;
    }
}
