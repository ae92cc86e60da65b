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
 * The server-side OneClient API implementation. Construct it with the platform adapter and delegate the
 * plugin-channel messages and disconnects to it.
 */
public final class OneClientServer implements OneClientApi {

    private final ServerPlatform platform;
    private final SimpleEventBus eventBus;
    private final Map<UUID, ConnectedPlayer> players = new ConcurrentHashMap<>();

    public OneClientServer(ServerPlatform platform) {
        this.platform = platform;
        this.eventBus = new SimpleEventBus(platform.getLogger());
    }

    /**
     * Dispatches a plugin-channel message received from a client.
     *
     * @param uniqueId the sender's unique id, from the player
     * @param name the sender's name, from the player
     * @param data the raw packet bytes
     */
    public void handlePluginMessage(UUID uniqueId, String name, byte[] data) {
        // A malformed packet is logged at debug level and dropped, and the player stays
        // unregistered. A decode that returns null for an unknown id falls through the instanceof
        // check and is ignored.
        Packet packet;
        try {
            packet = Protocol.SERVERBOUND.decode(data);
        } catch (ProtocolException e) {
            this.platform.getLogger().debug("Ignoring malformed OneClient packet from " + name + ": " + e.getMessage());
            return;
        }
        if (packet instanceof ServerboundHello hello) {
            this.handleHello(uniqueId, name, hello);
        }
    }

    /**
     * Removes the player and posts {@link OneClientPlayerQuitEvent} if they had completed the handshake.
     *
     * @param uniqueId the disconnecting player's unique id
     */
    public void handleQuit(UUID uniqueId) {
        // Removing the player and then checking for null means the quit event fires at most once
        // per handshake. Players who never sent a hello produce no event.
        ConnectedPlayer leaving = this.players.remove(uniqueId);
        if (leaving != null) {
            this.eventBus.post(new OneClientPlayerQuitEvent(leaving));
        }
    }

    public void sendPacket(UUID uniqueId, Packet packet) {
        this.platform.sendPluginMessage(uniqueId, Protocol.CLIENTBOUND.encode(packet));
    }

    private void handleHello(UUID uniqueId, String name, ServerboundHello hello) {
        ConnectedPlayer player = new ConnectedPlayer(uniqueId, name, hello.getProtocolVersion(),
                hello.getClientVersion(), hello.getMinecraftVersion());
        // putIfAbsent makes the first hello win. A repeated hello is ignored, and it gets no
        // second welcome or join event, even when it arrives concurrently.
        if (this.players.putIfAbsent(uniqueId, player) != null) {
            return;
        }
        // The welcome is sent before the join event is posted. Listeners can therefore assume the
        // client has already been answered.
        this.sendPacket(uniqueId, new ClientboundWelcome(Protocol.VERSION, this.platform.getApiVersion()));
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
        // A read-only live view of the map's values. It reflects later joins and quits and is not
        // a snapshot.
        return Collections.unmodifiableCollection(this.players.values());
    }

    @Override
    public EventBus getEventBus() {
        return this.eventBus;
    }
}
