package org.melmevik.oneclient.common;

import java.util.UUID;

import org.melmevik.oneclient.api.OneClientPlayer;

/**
 * Server-side tracking state for a single connected OneClient player.
 *
 * <p>Downstream consumers only ever see it through the read-only {@link OneClientPlayer} view.
 */
final class ConnectedPlayer implements OneClientPlayer {
    /**
     * Every field is final and set at construction, so instances never change after the hello that
     * created them.
     */
    private final UUID uniqueId;
    private final String name;
    private final int protocolVersion;
    private final String clientVersion;
    private final String minecraftVersion;
    /**
     * Stamped when the object is built, which is before putIfAbsent decides whether it is kept; a
     * duplicate hello's object is discarded along with its timestamp.
     */
    private final long joinedAtMillis = System.currentTimeMillis();

    ConnectedPlayer(UUID uniqueId, String name, int protocolVersion, String clientVersion, String minecraftVersion) {
        this.uniqueId = uniqueId;
        this.name = name;
        this.protocolVersion = protocolVersion;
        this.clientVersion = clientVersion;
        this.minecraftVersion = minecraftVersion;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getProtocolVersion() {
        return protocolVersion;
    }

    @Override
    public String getClientVersion() {
        return clientVersion;
    }

    @Override
    public String getMinecraftVersion() {
        return minecraftVersion;
    }

    @Override
    public long getJoinedAtMillis() {
        return joinedAtMillis;
    }
}
