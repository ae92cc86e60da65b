package org.melmevik.oneclient.api;

import java.util.UUID;

/**
 * Static access to the OneClient server API.
 *
 * <p>A platform implementation of this API registers itself once at startup, and every other consumer calls
 * {@link #getApi()} (or {@link #isOneClient(UUID)} for the common case).
 *
 * <pre>{@code
 * if (OneClient.isOneClient(playerUuid)) {
 *     OneClient.getApi().getPlayer(playerUuid).ifPresent(player -> ...);
 * }
 * }</pre>
 */
public final class OneClient {
    /**
     * Volatile so the lock-free reads in getApi and isOneClient see a registration made on another
     * thread without taking the class lock.
     */
    private static volatile OneClientApi api;

    /**
     * Obtains the registered API.
     *
     * @throws IllegalStateException if no implementation has been registered yet
     */
    public static OneClientApi getApi() {
        // Read the field once into a local so the null check and the return see the same value
        // even if unregister runs concurrently.
        OneClientApi current = api;
        if (current == null) {
            throw new IllegalStateException("The OneClient server API has not been loaded yet");
        }
        return current;
    }

    /**
     * Whether {@code uniqueId} is currently known to run OneClient.
     *
     * <p>Returns {@code false} when the API is not loaded.
     */
    public static boolean isOneClient(UUID uniqueId) {
        // Single read for the same reason as getApi: a concurrent unregister cannot null the field
        // between the check and the call.
        OneClientApi current = api;
        return current != null && current.isOneClient(uniqueId);
    }

    // Called by the platform module once it has finished wiring itself up.
    public static synchronized void register(OneClientApi implementation) {
        // A second registration is rejected rather than replacing the first; call unregister
        // before registering a new implementation.
        if (api != null) {
            throw new IllegalStateException("The OneClient server API is already registered");
        }
        api = implementation;
    }

    /**
     * Clears unconditionally; calling it when nothing is registered is a no-op, and afterwards
     * getApi throws again.
     */
    public static synchronized void unregister() {
        api = null;
    }
}
