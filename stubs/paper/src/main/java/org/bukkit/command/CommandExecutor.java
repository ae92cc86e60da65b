// Stand-in for the Paper API type of this name (not served here): only the members OneClient calls.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
