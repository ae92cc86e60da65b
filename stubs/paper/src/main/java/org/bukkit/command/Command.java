// Stand-in for the Paper API type of this name (not served here): only the members OneClient calls.
package org.bukkit.command;

public abstract class Command {
    private final String name;
    private String permission;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String getPermission() {
        return this.permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
