// Stand-in for the Paper API type of this name (not served here): only the members OneClient calls.
package org.bukkit.command;

public interface CommandSender {
    String getName();

    void sendMessage(String message);

    boolean hasPermission(String name);
}
