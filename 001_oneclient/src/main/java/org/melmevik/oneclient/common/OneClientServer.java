package org.melmevik.oneclient.common;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.melmevik.oneclient.api.OneClientApi;
import org.melmevik.oneclient.api.OneClientPlayer;
import org.melmevik.oneclient.api.event.EventBus;
import org.melmevik.oneclient.api.event.OneClientPlayerJoinEvent;
import org.melmevik.oneclient.api.event.OneClientPlayerQuitEvent;
import org.melmevik.oneclient.common.protocol.Packet;
import org.melmevik.oneclient.common.protocol.Protocol;
import org.melmevik.oneclient.common.protocol.ProtocolException;
import org.melmevik.oneclient.common.protocol.packet.ClientboundWelcome;
import org.melmevik.oneclient.common.protocol.packet.ServerboundHello;

/**
 * The platform-independent server-side engine behind the OneClient API.
 *
 * <p>It owns the registry of tracked players, decodes plugin-message bytes into typed {@link Packet Packets}, and posts
 * the resulting lifecycle events onto the event bus. Each platform module wires this engine to its own platform.
 */
public final class OneClientServer implements OneClientApi {
    private final ServerPlatform platform;
    private final SimpleEventBus eventBus;
    /**
     * Concurrent map because hellos, quits and API lookups can arrive on different threads;
     * putIfAbsent and remove are the atomic points that decide join and quit.
     */
    private final Map<UUID, ConnectedPlayer> players = new ConcurrentHashMap<>();

    public OneClientServer(ServerPlatform platform) {
        this.platform = platform;
        this.eventBus = new SimpleEventBus(platform.getLogger());
    }

    /**
     * Feeds an inbound plugin-message payload into the bridge. Called from each platform's plugin-message listener.
     *
     * @param uniqueId the sender's unique id
     * @param name     the sender's name, for logging
     * @param data     the raw channel payload
     */
    public void handlePluginMessage(UUID uniqueId, String name, byte[] data) {
        Packet packet;

        try {
            // Any bytes that fail to decode are logged at debug level and dropped, so a bad
            // payload never disturbs the registry or throws to the platform listener.
            packet = Protocol.SERVERBOUND.decode(data);
        } catch (ProtocolException exception) {
            this.platform.getLogger().debug("Ignoring malformed OneClient packet from " + name + ": " + exception.getMessage());
            return;
        }

        // Other decoded packet types are currently accepted and ignored.
        if (packet instanceof ServerboundHello) {
            handleHello(uniqueId, name, (ServerboundHello) packet);
        }
    }

    /**
     * Drops a player from the registry and announces their departure.
     */
    public void handleQuit(UUID uniqueId) {
        // Remove returns null for players who never sent a hello or whose quit was already
        // handled, so a quit event is posted at most once per join.
        ConnectedPlayer player = this.players.remove(uniqueId);

        if (player != null) {
            this.eventBus.post(new OneClientPlayerQuitEvent(player));
        }
    }

    /**
     * Sends a (client-bound) packet to a player over the channel.
     *
     * @param uniqueId the recipient's unique id
     * @param packet   the packet to send
     */
    public void sendPacket(UUID uniqueId, Packet packet) {
        this.platform.sendPluginMessage(uniqueId, Protocol.CLIENTBOUND.encode(packet));
    }

    private void handleHello(UUID uniqueId, String name, ServerboundHello hello) {
        ConnectedPlayer player = new ConnectedPlayer(uniqueId, name, hello.getProtocolVersion(), hello.getClientVersion(), hello.getMinecraftVersion());

        // Atomic check-and-insert: of two racing hellos for one id only the first wins, so the
        // welcome and join event are sent exactly once per session.
        if (this.players.putIfAbsent(uniqueId, player) != null) {
            // Already known this session; ignore repeated hellos.
            return;
        }

        // The welcome goes out before the join event so listeners that send packets from the event
        // reach a client that has already been welcomed.
        sendPacket(uniqueId, new ClientboundWelcome(1, this.platform.getApiVersion()));
        this.eventBus.post(new OneClientPlayerJoinEvent(player));
    }

    @Override
    public Optional<OneClientPlayer> getPlayer(UUID uniqueId) {
        return Optional.ofNullable(this.players.get(uniqueId));
    }

    @Override
    public boolean isOneClient(UUID uniqueId) {
        return this.players.containsKey(uniqueId);
    }

    @Override
    public Collection<OneClientPlayer> getPlayers() {
        // Read-only live view over the map's values; it reflects later joins and quits instead of
        // being a snapshot.
        return Collections.unmodifiableCollection(this.players.values());
    }

    @Override
    public EventBus getEventBus() {
        return this.eventBus;
    }
}
