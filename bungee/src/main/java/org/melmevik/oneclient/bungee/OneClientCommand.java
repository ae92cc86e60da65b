/*
 * Handles the proxy's /oneclient command, which needs the oneclient.admin permission. It either
 * lists the OneClient players held by the plugin's server object or reloads the config. Replies
 * are built as legacy colour-coded strings and turned into chat components before sending.
 */
package org.melmevik.oneclient.bungee;

import java.util.Collection;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

import org.melmevik.oneclient.api.OneClientPlayer;

final class OneClientCommand extends Command {
    private final OneClientBungeePlugin plugin;

    OneClientCommand(OneClientBungeePlugin plugin) {
        super("oneclient", "oneclient.admin");
        this.plugin = plugin;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // With no arguments the command defaults to "list". The first argument is lowercased, so
        // "RELOAD" matches, and any further arguments are ignored.
        String sub = args.length == 0 ? "list" : args[0].toLowerCase();
        switch (sub) {
            case "list":
                Collection<OneClientPlayer> players = plugin.server().getPlayers();
                send(sender, ChatColor.AQUA + "OneClient players online: " + ChatColor.WHITE + players.size());
                for (OneClientPlayer player : players) {
                    send(sender, ChatColor.GRAY + " - " + ChatColor.WHITE + player.getName() + ChatColor.GRAY
                            + " (PolyPlus " + player.getClientVersion() + ", " + player.getMinecraftVersion() + ")");
                }
                break;
            case "reload":
                plugin.reload();
                send(sender, ChatColor.AQUA + "OneClient server API config reloaded.");
                break;
            default:
                send(sender, ChatColor.RED + "Usage: /oneclient [list|reload]");
                break;
        }
    }

    private static void send(CommandSender sender, String message) {
        // fromLegacy parses the colour codes that the ChatColor constants embed in the
        // concatenated string.
        sender.sendMessage(TextComponent.fromLegacy(message));
    }
}
