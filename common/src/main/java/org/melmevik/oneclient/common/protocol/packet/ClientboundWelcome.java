package org.melmevik.oneclient.common.protocol.packet;

import org.melmevik.oneclient.common.protocol.Packet;
import org.melmevik.oneclient.common.protocol.PacketWriter;

/**
 * The server's reply to a valid handshake, carrying the protocol version and the server's API version.
 */
public final class ClientboundWelcome implements Packet {

    private final int protocolVersion;
    private final String serverApiVersion;

    public ClientboundWelcome(int protocolVersion, String serverApiVersion) {
        this.protocolVersion = protocolVersion;
        this.serverApiVersion = serverApiVersion;
    }

    @Override
    public void write(PacketWriter writer) {
        // The field order must match the client's reader: VarInt version first, then the string.
        writer.writeVarInt(this.protocolVersion).writeString(this.serverApiVersion);
    }
}
