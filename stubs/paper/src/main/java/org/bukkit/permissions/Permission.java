// Stand-in for the Paper API type of this name (not served here): only the members OneClient calls.
package org.bukkit.permissions;

public class Permission {
    private final String name;
    private final PermissionDefault defaultValue;

    public Permission(String name, PermissionDefault defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return this.name;
    }

    public PermissionDefault getDefault() {
        return this.defaultValue;
    }
}
