package org.melmevik.oneclient.common.protocol;

import org.melmevik.oneclient.common.protocol.packet.ClientboundWelcome;
import org.melmevik.oneclient.common.protocol.packet.ServerboundHello;

/**
 * The OneClient plugin-channel wire protocol: the channel name, the protocol version, and the packet registries for
 * each direction.
 */
public final class Protocol {

    /**
     * The plugin channel OneClient uses.
     */
    public static final String CHANNEL = "oneclient:api";

    /**
     * The wire protocol version.
     */
    public static final int VERSION = 1;

    /**
     * Each direction has its own id space. That is why id 0x00 can mean hello in one direction and
     * welcome in the other.
     */
    public static final PacketRegistry SERVERBOUND = new PacketRegistry()
            .register(0x00, ServerboundHello.class, ServerboundHello::read);

    /**
     * The decoder is null because this side only sends these packets and never reads them.
     */
    public static final PacketRegistry CLIENTBOUND = new PacketRegistry()
            .register(0x00, ClientboundWelcome.class, null);
}
