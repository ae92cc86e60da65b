package org.melmevik.oneclient.common.protocol;

import java.nio.charset.StandardCharsets;

/**
 * Reads VarInts and length-prefixed UTF-8 strings from one payload. Every malformed input throws
 * {@link ProtocolException}, the only exception the server catches while decoding.
 */
public final class PacketReader {

    private final byte[] data;
    /**
     * Starts at 0 and only ever moves forward.
     */
    private int position;

    public PacketReader(byte[] data) {
        this.data = data;
    }

    public int readVarInt() {
        int value = 0;
        // Seven bits a byte, lowest group first; the high bit says another byte follows.
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = this.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
        throw new ProtocolException("VarInt is longer than 5 bytes");
    }

    public String readString(int maxLength) {
        // A five-byte VarInt can decode to a negative value, which the lower bound below rejects.
        int length = this.readVarInt();
        // Checked before anything is allocated, so a client cannot make the server reserve a huge buffer.
        if (length < 0 || length > maxLength) {
            throw new ProtocolException("String length " + length + " is outside 0.." + maxLength);
        }
        // Written as a subtraction so that a large length cannot overflow position + length.
        if (length > this.data.length - this.position) {
            throw new ProtocolException("String of " + length + " bytes runs past the end of the packet");
        }
        // Invalid UTF-8 becomes replacement characters rather than an exception.
        String value = new String(this.data, this.position, length, StandardCharsets.UTF_8);
        this.position += length;
        return value;
    }

    private byte readByte() {
        if (this.position >= this.data.length) {
            throw new ProtocolException("Packet ended early");
        }
        return this.data[this.position++];
    }
}
