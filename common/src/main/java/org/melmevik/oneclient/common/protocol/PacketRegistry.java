package org.melmevik.oneclient.common.protocol;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Maps VarInt packet ids to {@link Packet} types for one direction of a connection: serverbound registries hold
 * decoders, clientbound registries are used to encode only.
 */
public final class PacketRegistry {

    private final Map<Integer, Function<PacketReader, ? extends Packet>> decoders = new HashMap<>();
    private final Map<Class<? extends Packet>, Integer> ids = new HashMap<>();

    /**
     * Registers a packet type under the given id.
     *
     * @param id the VarInt packet id
     * @param type the packet class
     * @param decoder the decoder, or {@code null} for a clientbound-only packet
     * @param <P> the packet type
     * @return this registry, for chaining
     */
    public <P extends Packet> PacketRegistry register(int id, Class<P> type, Function<PacketReader, P> decoder) {
        // Ids must be unique within one registry. Registering the same class twice under a
        // different id overwrites its id mapping.
        if (this.ids.containsValue(id)) {
            throw new IllegalArgumentException("Packet id " + id + " is already registered");
        }
        this.ids.put(type, id);
        if (decoder != null) {
            this.decoders.put(id, decoder);
        }
        return this;
    }

    public Packet decode(byte[] data) {
        PacketReader reader = new PacketReader(data);
        // The VarInt id comes first, and the decoder reads the rest of the buffer. An unknown id,
        // or a clientbound-only id, returns null rather than throwing.
        Function<PacketReader, ? extends Packet> decoder = this.decoders.get(reader.readVarInt());
        return decoder == null ? null : decoder.apply(reader);
    }

    public byte[] encode(Packet packet) {
        // The lookup uses the exact runtime class, so subclasses of a registered type count as
        // unregistered.
        Integer id = this.ids.get(packet.getClass());
        if (id == null) {
            throw new IllegalArgumentException("Unregistered packet " + packet.getClass().getName());
        }
        PacketWriter writer = new PacketWriter().writeVarInt(id);
        packet.write(writer);
        return writer.toByteArray();
    }
}
