package org.melmevik.oneclient.common.protocol;

/**
 * A plugin-channel packet. Serverbound packets additionally provide a static {@code read} factory referenced from the
 * packet's {@link PacketRegistry} entry.
 */
public interface Packet {

    /**
     * Writes only the body. The registry writes the id first.
     */
    void write(PacketWriter writer);
}
