package org.melmevik.oneclient.common;

import java.util.UUID;

/**
 * The platform seam between the shared server-side OneClient logic and a concrete server: the shared code only needs
 * to log, report its API version, and send plugin-channel messages.
 */
public interface ServerPlatform {

    /**
     * A logger for the platform.
     *
     * @return the platform logger
     */
    PlatformLogger getLogger();

    /**
     * The API version of this plugin, advertised to the client on handshake.
     *
     * @return the API version
     */
    String getApiVersion();

    /**
     * Sends raw bytes to a player on the OneClient plugin channel.
     *
     * @param uniqueId the target player's unique id
     * @param bytes the packet bytes
     */
    void sendPluginMessage(UUID uniqueId, byte[] bytes);
}
