// Stand-in for a Paper server, or a Folia one when Folia's marker class is on the class path: a plain host that
// loads a plugin jar through its plugin.yml and drives it from console lines. Not a Minecraft server.
package org.melmevik.oneclient.stubs.paper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.plugin.messaging.PluginMessageListenerRegistration;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Acts as the server, plugin manager, messenger and scheduler all at once. load reads plugin.yml,
 * registers its permissions and commands, then enables the plugin. handle runs one console line.
 * Every public entry point then drains the queued tasks in tick. stop disables the enabled plugins
 * and clears handlers, channels and commands.
 */
public final class StandInServer implements Server, PluginManager, Messenger, BukkitScheduler {
    private static final Logger LOGGER = Logger.getLogger("Server");

    final PrintStream out;
    /**
     * One region: the thread that built the server runs console lines and ticks, and owns every entity.
     */
    private final Thread primaryThread = Thread.currentThread();
    final Queue<Runnable> nextTick = new ConcurrentLinkedQueue<>();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    private final Map<String, Permission> permissions = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final List<PluginMessageListenerRegistration> incoming = new CopyOnWriteArrayList<>();
    private final Set<String> outgoing = ConcurrentHashMap.newKeySet();
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "console";
        }

        @Override
        public void sendMessage(String message) {
            out.println("console <- " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String name) {
            // Always true here, while on Bukkit the console, as an operator, is still refused
            // permissions whose default is false.
            return true;
        }
    };

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
    }

    public StandInServer(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(System.out);
        server.out.println("Stand-in " + (isFolia() ? "Folia" : "Paper") + " server; plugin: " + args[0]);
        server.load(Path.of(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                server.out.println("> " + line.trim());
                server.handle(line);
            }
        }
        server.stop();
    }

    private static boolean isFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Loads a plugin from its jar (or classes folder) as a server does, through its plugin.yml, and enables it. Its
     * data folder is plugins/NAME in the working directory.
     */
    public JavaPlugin load(Path source) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toUri().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(new Yaml().load(in));
        }
        description.getPermissions().forEach((name, values) -> addPermission(new Permission(name, PermissionDefault
                .valueOf(String.valueOf(values.getOrDefault("default", "op")).toUpperCase(Locale.ROOT).replace(' ', '_')))));
        JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
                .getConstructor().newInstance();
        description.getCommands().forEach((name, values) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            command.setPermission(values == null ? null : (String) values.get("permission"));
            this.commands.put(name.toLowerCase(Locale.ROOT), command);
        });
        plugin.init(this, description, Path.of("plugins", description.getName()), loader,
                name -> this.commands.get(name.toLowerCase(Locale.ROOT)));
        this.plugins.add(plugin);
        this.out.println("Enabling " + description.getName() + " v" + description.getVersion());
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "Error enabling " + description.getName(), e);
            plugin.setEnabled(false);
        }
        tick();
        return plugin;
    }

    /**
     * Runs one console line (join, message, quit, command, has), then one tick.
     */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+", 3);
        try {
            switch (words[0]) {
                case "join" -> join(words[1]);
                case "message" -> message(player(words[1]), "oneclient:api", HexFormat.of().parseHex(words[2]));
                case "quit" -> quit(player(words[1]));
                case "command" -> dispatch(words[1].equals("console") ? this.console : player(words[1]), words[2]);
                case "has" -> {
                    CommandSender sender = words[1].equals("console") ? this.console : player(words[1]);
                    this.out.println(sender.getName() + " has " + words[2] + ": " + sender.hasPermission(words[2]));
                }
                default -> this.out.println("Unknown console line; use join, message, quit, command, has or stop");
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            this.out.println("Cannot run '" + line.trim() + "': " + e.getMessage());
        }
        tick();
    }

    public void tick() {
        // A task queued by another task during this loop runs in the same drain, unlike Paper,
        // which runs it on the following tick.
        for (Runnable task = this.nextTick.poll(); task != null; task = this.nextTick.poll()) {
            task.run();
        }
    }

    public void stop() {
        for (JavaPlugin plugin : this.plugins) {
            if (plugin.isEnabled()) {
                this.out.println("Disabling " + plugin.getDescription().getName());
                plugin.setEnabled(false);
            }
        }
        tick();
        this.handlers.clear();
        this.incoming.clear();
        this.commands.clear();
    }

    public StandInPlayer join(String name) {
        UUID uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInPlayer player = new StandInPlayer(this, name, uniqueId);
        if (this.players.putIfAbsent(name.toLowerCase(Locale.ROOT), player) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        this.out.println(name + " joined (" + uniqueId + ")");
        return player;
    }

    public StandInPlayer player(String name) {
        StandInPlayer player = this.players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    public void message(Player player, String channel, byte[] data) {
        for (PluginMessageListenerRegistration registration : this.incoming) {
            if (registration.getChannel().equals(channel) && registration.getPlugin().isEnabled()) {
                registration.getListener().onPluginMessageReceived(channel, player, data);
            }
        }
    }

    public void quit(StandInPlayer player) {
        // As on a server, the quit event runs while the player is still online.
        callEvent(new PlayerQuitEvent(player));
        this.players.remove(player.getName().toLowerCase(Locale.ROOT));
        player.online = false;
        this.out.println(player.getName() + " left");
    }

    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = this.commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command: /" + words[0]);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void callEvent(Event event) {
        // Handlers marked ignoreCancelled still receive cancelled events here, unlike Bukkit,
        // which skips them.
        this.handlers.stream()
                .sorted(Comparator.comparing(handler -> handler.annotation().priority()))
                .filter(handler -> handler.plugin().isEnabled() && handler.method().getParameterTypes()[0].isInstance(event))
                .forEach(handler -> {
                    try {
                        handler.method().invoke(handler.listener(), event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        LOGGER.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to "
                                + handler.plugin().getDescription().getName(), e);
                    }
                });
    }

    boolean outgoing(Plugin plugin, String channel) {
        return this.outgoing.contains(plugin.getDescription().getName() + " " + channel);
    }

    @Override
    public Player getPlayer(UUID uniqueId) {
        return this.players.values().stream().filter(player -> player.getUniqueId().equals(uniqueId)).findFirst()
                .orElse(null);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Messenger getMessenger() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == this.primaryThread;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here, unlike Bukkit, which also registers private and
        // other declared @EventHandler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                this.handlers.add(new Handler(plugin, listener, method, annotation));
            }
        }
    }

    @Override
    public Permission getPermission(String name) {
        return this.permissions.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public void addPermission(Permission permission) {
        if (this.permissions.putIfAbsent(permission.getName().toLowerCase(Locale.ROOT), permission) != null) {
            throw new IllegalArgumentException("The permission " + permission.getName() + " is already defined");
        }
    }

    @Override
    public PluginMessageListenerRegistration registerIncomingPluginChannel(Plugin plugin, String channel,
            PluginMessageListener listener) {
        // The channel name is not checked here, unlike Bukkit's messenger, which rejects invalid
        // or reserved channels.
        PluginMessageListenerRegistration registration = new PluginMessageListenerRegistration(plugin, channel, listener);
        this.incoming.add(registration);
        return registration;
    }

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        this.outgoing.add(plugin.getDescription().getName() + " " + channel);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // Folia has no global main thread, so its Bukkit scheduler refuses work.
        if (isFolia()) {
            throw new UnsupportedOperationException("The Bukkit scheduler is not supported on Folia");
        }
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException here rather than IllegalStateException.
            throw new IllegalStateException(plugin.getDescription().getName() + " tried to schedule a task while disabled");
        }
        this.nextTick.add(task);
        return new BukkitTask() {
        };
    }
}
