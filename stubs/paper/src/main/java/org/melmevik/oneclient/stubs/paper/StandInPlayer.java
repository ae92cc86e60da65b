// Stand-in for a player on a Paper or Folia server: keeps permission attachments and prints what it is sent.
package org.melmevik.oneclient.stubs.paper;

import java.util.HexFormat;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

public final class StandInPlayer implements Player, EntityScheduler {
    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final List<PermissionAttachment> attachments = new CopyOnWriteArrayList<>();
    volatile boolean online = true;

    StandInPlayer(StandInServer server, String name, UUID uniqueId) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public UUID getUniqueId() {
        return this.uniqueId;
    }

    @Override
    public boolean isOnline() {
        return this.online;
    }

    @Override
    public void sendMessage(String message) {
        this.server.out.println(this.name + " <- " + ChatColor.stripColor(message));
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!this.server.outgoing(source, channel)) {
            throw new IllegalArgumentException(source.getDescription().getName() + " did not register " + channel);
        }
        // Unlike Paper, which sends only on channels the client has registered and silently drops
        // the rest, this prints every message while the player is online.
        if (this.online) {
            this.server.out.println(this.name + " <- " + channel + " " + HexFormat.of().formatHex(message));
        }
    }

    /**
     * The newest attachment that sets the node decides; otherwise the node's default, and an unknown node is for
     * operators only. Stand-in players are not operators.
     */
    @Override
    public boolean hasPermission(String node) {
        for (int i = this.attachments.size() - 1; i >= 0; i--) {
            Boolean value = this.attachments.get(i).getPermissions().get(node);
            if (value != null) {
                return value;
            }
        }
        Permission permission = this.server.getPermission(node);
        return permission != null && permission.getDefault().getValue(false);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String node, boolean value) {
        if (!plugin.isEnabled()) {
            throw new IllegalArgumentException(plugin.getDescription().getName() + " is disabled");
        }
        PermissionAttachment[] attachment = new PermissionAttachment[1];
        attachment[0] = new PermissionAttachment(plugin, () -> this.attachments.remove(attachment[0]));
        attachment[0].setPermission(node, value);
        this.attachments.add(attachment[0]);
        return attachment[0];
    }

    @Override
    public EntityScheduler getScheduler() {
        return this;
    }

    @Override
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        if (!plugin.isEnabled()) {
            throw new IllegalArgumentException(plugin.getDescription().getName() + " is disabled");
        }
        if (!this.online) {
            return null;
        }
        ScheduledTask scheduled = new ScheduledTask() {
        };
        this.server.nextTick.add(() -> {
            // The player may have left before the tick: then the retired callback runs instead.
            if (this.online) {
                task.accept(scheduled);
            } else if (retired != null) {
                retired.run();
            }
        });
        return scheduled;
    }
}
