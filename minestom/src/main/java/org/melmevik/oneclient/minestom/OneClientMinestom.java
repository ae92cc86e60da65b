package org.melmevik.oneclient.minestom;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minestom.server.MinecraftServer;
import net.minestom.server.entity.Player;
import net.minestom.server.event.EventFilter;
import net.minestom.server.event.EventNode;
import net.minestom.server.event.player.PlayerDisconnectEvent;
import net.minestom.server.event.player.PlayerPluginMessageEvent;
import net.minestom.server.event.player.PlayerSpawnEvent;
import net.minestom.server.event.trait.PlayerEvent;

import org.melmevik.oneclient.api.OneClient;
import org.melmevik.oneclient.api.OneClientApi;
import org.melmevik.oneclient.common.OneClientServer;
import org.melmevik.oneclient.common.PlatformLogger;
import org.melmevik.oneclient.common.ServerPlatform;
import org.melmevik.oneclient.common.protocol.Protocol;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point for running the OneClient API on a Minestom server.
 *
 * <p>OneClient hooks in by registering an event node. Call {@link #init()} once, during your server's startup.
 *
 * <pre>{@code
 * public static void main(String[] args) {
 *     MinecraftServer server = MinecraftServer.init();
 *     OneClientApi api = OneClientMinestom.init();
 *     server.start("0.0.0.0", 25565);
 * }
 * }</pre>
 */
public final class OneClientMinestom {
    private OneClientMinestom() {
    }

    /**
     * Starts listening for OneClient players on this Minestom server.
     *
     * @return the running API instance, already registered with {@link OneClient}
     */
    public static OneClientApi init() {
        // The engine is created and its listeners attached before register, so the API can already
        // process messages by the time other code obtains it.
        OneClientServer server = new OneClientServer(new MinestomPlatform());
        EventNode<PlayerEvent> node = EventNode.type("oneclient", EventFilter.PLAYER)
            .addListener(PlayerPluginMessageEvent.class, event -> {
                // Only handle messages on the OneClient channel.
                if (!Protocol.CHANNEL.equals(event.getIdentifier())) return;

                Player player = event.getPlayer();
                server.handlePluginMessage(player.getUuid(), player.getUsername(), event.getMessage());
            })
            .addListener(PlayerSpawnEvent.class, event -> {
                // Announce the channel to the client on first spawn only, not on every respawn.
                if (event.isFirstSpawn()) {
                    // Registering the channel tells the client it may send on oneclient:api;
                    // without this the client is not expected to send its hello.
                    event.getPlayer().sendPluginMessage("minecraft:register", Protocol.CHANNEL.getBytes(StandardCharsets.UTF_8));
                }
            })
            .addListener(PlayerDisconnectEvent.class, event -> server.handleQuit(event.getPlayer().getUuid()));

        MinecraftServer.getGlobalEventHandler().addChild(node);

        // Throws if another implementation is already registered, so calling init twice fails
        // after a second node has already been attached.
        OneClient.register(server);
        return server;
    }

    private static final class MinestomPlatform implements ServerPlatform {
        private static final Logger LOGGER = LoggerFactory.getLogger("OneClient");
        private static final PlatformLogger PLATFORM_LOGGER = new PlatformLogger() {
            @Override
            public void debug(String message) {
                LOGGER.debug(message);
            }

            @Override
            public void error(String message, Throwable throwable) {
                LOGGER.error(message, throwable);
            }
        };

        @Override
        public PlatformLogger getLogger() {
            return PLATFORM_LOGGER;
        }

        @Override
        public String getApiVersion() {
            String version = OneClientMinestom.class.getPackage().getImplementationVersion();
            // Implementation version comes from the jar manifest and is null when it is missing,
            // for example when running outside a packaged jar.
            return version == null ? "unknown" : version;
        }

        @Override
        public void sendPluginMessage(UUID uniqueId, byte[] data) {
            Player player = MinecraftServer.getConnectionManager().getOnlinePlayerByUuid(uniqueId);

            // Players still in the configuration phase are not yet online.
            if (player == null) {
                // Linear scan over configuration-phase players, used only when the id is not among
                // the online players.
                player = MinecraftServer.getConnectionManager().getConfigPlayers().stream()
                    .filter(candidate -> candidate.getUuid().equals(uniqueId))
                    .findFirst()
                    .orElse(null);
            }

            // If the player is neither online nor configuring, the packet is dropped without any
            // error.
            if (player != null) {
                player.sendPluginMessage(Protocol.CHANNEL, data);
            }
        }
    }
}
