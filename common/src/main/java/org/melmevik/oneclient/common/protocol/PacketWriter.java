package org.melmevik.oneclient.common.protocol;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds one payload in the format {@link PacketReader} reads; each write returns this writer for chaining.
 */
public final class PacketWriter {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Example: 300 is written as AC 02, and -1 is written as FF FF FF FF 0F.
     */
    public PacketWriter writeVarInt(int value) {
        // Unsigned shift, so a negative value ends after five bytes like any other.
        while ((value & ~0x7F) != 0) {
            this.out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        // At this point value is below 0x80, so the single byte carries the last group with the
        // high bit clear.
        this.out.write(value);
        return this;
    }

    public PacketWriter writeString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The prefix counts UTF-8 bytes, not chars, which matches what readString expects.
        this.writeVarInt(bytes.length);
        this.out.write(bytes, 0, bytes.length);
        return this;
    }

    public byte[] toByteArray() {
        return this.out.toByteArray();
    }
}
