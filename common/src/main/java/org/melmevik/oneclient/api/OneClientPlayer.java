package org.melmevik.oneclient.api;

import java.util.UUID;

/**
 * A view of a single player who has advertised OneClient support over the plugin-message channel.
 *
 * <p>Treat every player who has <em>not</em> advertised OneClient support as not running OneClient: the presence of a
 * {@link OneClientPlayer} in {@link OneClientApi#getPlayer(UUID)} is itself the signal.
 */
public interface OneClientPlayer {
    /**
     * Stable key under which the player is tracked; lookups in OneClientApi use this value.
     */
    UUID getUniqueId();

    /**
     * Taken from the platform at hello time and not refreshed for the rest of the session.
     */
    String getName();

    /**
     * The protocol version the player's client advertised during the handshake.
     */
    int getProtocolVersion();

    /**
     * The OneClient build version the player is running.
     */
    String getClientVersion();

    /**
     * The Minecraft version the player is running.
     */
    String getMinecraftVersion();

    /**
     * Unix millis at which the player's OneClient identity was first established for this session.
     */
    long getJoinedAtMillis();
}
