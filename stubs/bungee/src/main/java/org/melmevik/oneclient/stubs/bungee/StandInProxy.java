// Stand-in for a BungeeCord proxy (not served here), on the real bungeecord-api: the API's own PluginManager detects,
// loads and enables plugin jars from plugins/ and dispatches their events and commands; players come from console
// lines. Members that neither the plugin nor the PluginManager uses throw. Not a Minecraft proxy.
package org.melmevik.oneclient.stubs.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public final class StandInProxy extends ProxyServer {
    private final PrintStream out;
    private final File pluginsFolder;
    private final Logger logger = Logger.getLogger("Proxy");
    private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
    private final Set<String> channels = ConcurrentHashMap.newKeySet();
    private final CommandSender console;
    private final PluginManager pluginManager;

    public StandInProxy(PrintStream out, File pluginsFolder) {
        this.out = out;
        this.pluginsFolder = pluginsFolder;
        this.console = StandInConnection.create(CommandSender.class, "console", null, out);
        ProxyServer.setInstance(this);
        this.pluginManager = new PluginManager(this);
    }

    public static void main(String[] args) throws IOException {
        StandInProxy proxy = new StandInProxy(System.out, new File("plugins"));
        proxy.out.println("Stand-in BungeeCord proxy; plugin: " + args[0]);
        proxy.load(Path.of(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                proxy.out.println("> " + line.trim());
                proxy.handle(line);
            }
        }
        proxy.stop();
    }

    /**
     * Installs the plugin jar into the plugins folder, then detects, loads and enables what is there, as a proxy does
     * at start.
     */
    public void load(Path jar) throws IOException {
        Files.createDirectories(this.pluginsFolder.toPath());
        Files.copy(jar, this.pluginsFolder.toPath().resolve(jar.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        this.pluginManager.detectPlugins(this.pluginsFolder);
        this.pluginManager.loadPlugins();
        this.pluginManager.enablePlugins();
    }

    /**
     * Runs one console line: join, message, quit, command or has.
     */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+", 3);
        try {
            switch (words[0]) {
                case "join" -> join(words[1]);
                // The event's receiver is null and its tag is always oneclient:api, whereas a
                // proxy passes the connection the message is travelling to and the tag it arrived
                // on.
                case "message" -> this.pluginManager.callEvent(
                        new PluginMessageEvent(player(words[1]), null, "oneclient:api", HexFormat.of().parseHex(words[2])));
                case "quit" -> quit(player(words[1]));
                case "command" -> {
                    CommandSender sender = words[1].equals("console") ? this.console : player(words[1]);
                    if (!this.pluginManager.dispatchCommand(sender, words[2].replaceFirst("^/", ""))) {
                        sender.sendMessage("Unknown command: /" + words[2]);
                    }
                }
                case "has" -> {
                    CommandSender sender = words[1].equals("console") ? this.console : player(words[1]);
                    this.out.println(sender.getName() + " has " + words[2] + ": " + sender.hasPermission(words[2]));
                }
                default -> this.out.println("Unknown console line; use join, message, quit, command, has or stop");
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            this.out.println("Cannot run '" + line.trim() + "': " + e.getMessage());
        }
    }

    /**
     * Unlike a proxy, this calls no PreLoginEvent, LoginEvent or PostLoginEvent before listing the
     * player. The UUID is built the way BungeeCord builds offline-mode UUIDs, so the same name
     * always gives the same UUID.
     */
    public ProxiedPlayer join(String name) {
        UUID uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ProxiedPlayer player = StandInConnection.create(ProxiedPlayer.class, name, uniqueId, this.out);
        if (this.players.putIfAbsent(name.toLowerCase(Locale.ROOT), player) != null) {
            throw new IllegalArgumentException(name + " is already connected");
        }
        this.out.println(name + " joined (" + uniqueId + ")");
        return player;
    }

    public ProxiedPlayer player(String name) {
        ProxiedPlayer player = getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not connected");
        }
        return player;
    }

    public void quit(ProxiedPlayer player) {
        // As on a proxy, the disconnect event runs while the player is still listed.
        this.pluginManager.callEvent(new PlayerDisconnectEvent(player));
        this.players.remove(player.getName().toLowerCase(Locale.ROOT));
        this.out.println(player.getName() + " left");
    }

    @Override
    public void stop() {
        // Only the plugins are shut down here: connected players stay listed and are not kicked,
        // whereas a proxy disconnects them first. An exception thrown from one onDisable ends the
        // loop, whereas a proxy logs it and goes on to the next plugin.
        for (Plugin plugin : this.pluginManager.getPlugins()) {
            this.out.println("Disabling " + plugin.getDescription().getName());
            plugin.onDisable();
            this.pluginManager.unregisterListeners(plugin);
            this.pluginManager.unregisterCommands(plugin);
        }
    }

    @Override
    public void stop(String reason) {
        // The reason is ignored, whereas a proxy kicks every player with it.
        stop();
    }

    @Override
    public String getName() {
        return "StandInProxy";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    /**
     * The PluginManager asks for "no_permission"; other keys come back as they are.
     */
    @Override
    public String getTranslation(String name, Object... args) {
        String pattern = name.equals("no_permission") ? "You do not have permission to run this command." : name;
        return MessageFormat.format(pattern, args);
    }

    @Override
    public Logger getLogger() {
        return this.logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return List.copyOf(this.players.values());
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return this.players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uniqueId) {
        return this.players.values().stream().filter(player -> player.getUniqueId().equals(uniqueId)).findFirst()
                .orElse(null);
    }

    @Override
    public PluginManager getPluginManager() {
        return this.pluginManager;
    }

    @Override
    public void registerChannel(String channel) {
        this.channels.add(channel);
    }

    @Override
    public void unregisterChannel(String channel) {
        this.channels.remove(channel);
    }

    @Override
    public Collection<String> getChannels() {
        return Set.copyOf(this.channels);
    }

    @Override
    public CommandSender getConsole() {
        return this.console;
    }

    @Override
    public File getPluginsFolder() {
        return this.pluginsFolder;
    }

    @Override
    public int getOnlineCount() {
        return this.players.size();
    }

    @Override
    public Collection<String> getDisabledCommands() {
        // Always empty, whereas a proxy returns the disabled commands from its config, so the
        // PluginManager blocks no command here.
        return List.of();
    }

    /**
     * The PluginManager reads isLogCommands only; the stand-in logs no commands.
     */
    @Override
    public ProxyConfig getConfig() {
        return (ProxyConfig) Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(), new Class<?>[] {ProxyConfig.class},
                (self, method, args) -> {
                    if (method.getName().equals("isLogCommands")) {
                        return false;
                    }
                    throw new UnsupportedOperationException("The stand-in proxy has no " + method.getName());
                });
    }

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("Not part of the stand-in proxy");
    }

    // Neither the plugin nor the PluginManager uses what follows.

    @Override
    public Map<String, ServerInfo> getServers() {
        throw unsupported();
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        throw unsupported();
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        throw unsupported();
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        throw unsupported();
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        throw unsupported();
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
        throw unsupported();
    }

    @Override
    public String getGameVersion() {
        throw unsupported();
    }

    @Override
    public int getProtocolVersion() {
        throw unsupported();
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        throw unsupported();
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        throw unsupported();
    }

    @Override
    public TaskScheduler getScheduler() {
        throw unsupported();
    }

    @Override
    public void broadcast(String message) {
        throw unsupported();
    }

    @Override
    public void broadcast(BaseComponent... message) {
        throw unsupported();
    }

    @Override
    public void broadcast(BaseComponent message) {
        throw unsupported();
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String partialName) {
        throw unsupported();
    }

    @Override
    public Title createTitle() {
        throw unsupported();
    }

    @Override
    public Unsafe unsafe() {
        throw unsupported();
    }
}
