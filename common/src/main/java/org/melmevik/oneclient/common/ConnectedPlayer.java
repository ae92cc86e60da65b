/*
 * Holds the details a client reported in its handshake, plus the time this object was created, and
 * exposes them read-only through the OneClientPlayer getters.
 */
package org.melmevik.oneclient.common;

import java.util.UUID;

import org.melmevik.oneclient.api.OneClientPlayer;

final class ConnectedPlayer implements OneClientPlayer {

    private final UUID uniqueId;
    private final String name;
    private final int protocolVersion;
    private final String clientVersion;
    private final String minecraftVersion;
    /**
     * Wall-clock time taken when the object is constructed; the server keeps only the first object
     * stored per id and drops later ones, so a repeated handshake does not reset it.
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
