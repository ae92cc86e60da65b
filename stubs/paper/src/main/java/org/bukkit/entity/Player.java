// Stand-in for the Paper API type of this name (not served here): only the members OneClient calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

public interface Player extends Entity, CommandSender {
    boolean isOnline();

    void sendPluginMessage(Plugin source, String channel, byte[] message);

    PermissionAttachment addAttachment(Plugin plugin, String name, boolean value);
}
