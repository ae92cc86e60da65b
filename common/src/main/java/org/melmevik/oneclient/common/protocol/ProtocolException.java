package org.melmevik.oneclient.common.protocol;

/**
 * Thrown when a packet cannot be decoded from the wire.
 */
public final class ProtocolException extends RuntimeException {

    /**
     * Unchecked, so callers that decode bytes must catch it explicitly, as the server does.
     */
    public ProtocolException(String message) {
        super(message);
    }
}
