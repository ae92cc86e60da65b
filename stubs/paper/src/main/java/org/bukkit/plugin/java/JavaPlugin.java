// Stand-in for the Paper API type of this name (not served here): only the members OneClient calls.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * The base of a plugin's main class. The stand-in server calls {@link #init} after constructing it, where a real
 * server's class loader hands the same things in.
 */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private Path dataFolder;
    private Logger logger;
    private ClassLoader classLoader;
    private Function<String, PluginCommand> commands;
    private FileConfiguration config;
    private boolean enabled;

    public final void init(Server server, PluginDescriptionFile description, Path dataFolder, ClassLoader classLoader,
            Function<String, PluginCommand> commands) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(description.getName());
        this.classLoader = classLoader;
        this.commands = commands;
    }

    @Override
    public Server getServer() {
        return this.server;
    }

    @Override
    public Logger getLogger() {
        return this.logger;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return this.description;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    public PluginCommand getCommand(String name) {
        return this.commands.apply(name);
    }

    /**
     * Copies config.yml out of the plugin jar into the data folder, unless it is there already.
     */
    public void saveDefaultConfig() {
        Path target = this.dataFolder.resolve("config.yml");
        if (Files.exists(target)) {
            return;
        }
        try (InputStream in = this.classLoader.getResourceAsStream("config.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            }
            Files.createDirectories(this.dataFolder);
            Files.copy(in, target);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Unlike Bukkit, which also sets the config.yml packed in the plugin jar as defaults, only the
     * data folder copy is read. A key missing from that file, or a file that is absent or fails to
     * load, therefore yields the caller's default from getString and never the jar's value.
     */
    public void reloadConfig() {
        this.config = new FileConfiguration();
        Path file = this.dataFolder.resolve("config.yml");
        try {
            if (Files.exists(file)) {
                this.config.load(file);
            }
        } catch (IOException e) {
            this.logger.severe("Cannot load " + file + ": " + e);
        }
    }

    public FileConfiguration getConfig() {
        if (this.config == null) {
            reloadConfig();
        }
        return this.config;
    }
}
