/*
 * Carries the client's handshake fields and maps them to and from the wire as a VarInt protocol
 * version followed by the client and Minecraft version strings; read and write must keep that same
 * field order.
 */
package org.melmevik.oneclient.common.protocol.packet;

import org.melmevik.oneclient.common.protocol.Packet;
import org.melmevik.oneclient.common.protocol.PacketReader;
import org.melmevik.oneclient.common.protocol.PacketWriter;

/**
 * The client's handshake: announces presence and reports the wire, client, and Minecraft versions.
 */
public final class ServerboundHello implements Packet {

    /**
     * Length limit handed to the reader for each version string on decode; write passes no limit.
     */
    private static final int MAX_VERSION_LENGTH = 64;

    private final int protocolVersion;
    private final String clientVersion;
    private final String minecraftVersion;

    public ServerboundHello(int protocolVersion, String clientVersion, String minecraftVersion) {
        this.protocolVersion = protocolVersion;
        this.clientVersion = clientVersion;
        this.minecraftVersion = minecraftVersion;
    }

    public static ServerboundHello read(PacketReader reader) {
        // Java evaluates constructor arguments left to right, so the three reads consume the bytes
        // in wire order.
        return new ServerboundHello(reader.readVarInt(),
                reader.readString(MAX_VERSION_LENGTH),
                reader.readString(MAX_VERSION_LENGTH));
    }

    @Override
    public void write(PacketWriter writer) {
        writer.writeVarInt(this.protocolVersion).writeString(this.clientVersion).writeString(this.minecraftVersion);
    }

    public int getProtocolVersion() {
        return this.protocolVersion;
    }

    public String getClientVersion() {
        return this.clientVersion;
    }

    public String getMinecraftVersion() {
        return this.minecraftVersion;
    }
}
