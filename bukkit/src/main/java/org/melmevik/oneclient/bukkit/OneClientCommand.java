/*
 * Handles /oneclient for the Bukkit plugin. No argument or "list" prints how many OneClient
 * players the plugin's shared server tracks, then one line per player with the client and
 * Minecraft versions. "reload" asks the plugin to re-read its config, and anything else gets the
 * usage line. The subcommand is lower-cased first, so "LIST" or "Reload" match too.
 */
package org.melmevik.oneclient.bukkit;

import java.util.Collection;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.melmevik.oneclient.api.OneClientPlayer;

final class OneClientCommand implements CommandExecutor {
    private final OneClientBukkitPlugin plugin;

    OneClientCommand(OneClientBukkitPlugin plugin) {
        // plugin.yml puts "/oneclient" behind the "oneclient.admin" permission, checked by the
        // server before onCommand runs.
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no argument the command falls back to "list". So bare /oneclient shows the players,
        // as the test expecting "OneClient players online: 2" relies on.
        String sub = args.length == 0 ? "list" : args[0].toLowerCase();
        switch (sub) {
            case "list":
                Collection<OneClientPlayer> players = plugin.server().getPlayers();
                sender.sendMessage(ChatColor.AQUA + "OneClient players online: " + ChatColor.WHITE + players.size());
                for (OneClientPlayer player : players) {
                    sender.sendMessage(ChatColor.GRAY + " - " + ChatColor.WHITE + player.getName() + ChatColor.GRAY
                            + " (PolyPlus " + player.getClientVersion() + ", " + player.getMinecraftVersion() + ")");
                }
                break;
            case "reload":
                // The reply is sent only after reload returns. An exception from reading the
                // config therefore leaves the sender without the success line.
                plugin.reload();
                sender.sendMessage(ChatColor.AQUA + "OneClient server API config reloaded.");
                break;
            default:
                sender.sendMessage(ChatColor.RED + "Usage: /oneclient [list|reload]");
                break;
        }
        // The usage line is sent above, so the server never needs to print plugin.yml's usage.
        return true;
    }
}
