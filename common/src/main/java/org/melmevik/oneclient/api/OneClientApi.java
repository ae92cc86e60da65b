package org.melmevik.oneclient.api;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import org.melmevik.oneclient.api.event.EventBus;

/**
 * The public, downstream-facing surface of OneClient's server-side API.
 *
 * <p>Consumers obtain an instance through {@link OneClient#getApi()}. The wire protocol and packet codecs stay behind
 * the {@code common} module.
 */
public interface OneClientApi {
    /**
     * Looks up a currently-tracked OneClient player by their unique id, if one is registered.
     *
     * @param uniqueId the player's unique id
     * @return the player, or empty if that player isn't a known OneClient session
     */
    Optional<OneClientPlayer> getPlayer(UUID uniqueId);

    /**
     * Whether the given player is currently known to be running OneClient.
     *
     * @param uniqueId the player's unique id
     * @return {@code true} if the player has advertised OneClient support, otherwise {@code false}
     */
    boolean isOneClient(UUID uniqueId);

    /**
     * Every OneClient player currently registered with the server-side bridge.
     */
    Collection<OneClientPlayer> getPlayers();

    /**
     * The bus on which {@link org.melmevik.oneclient.api.event.OneClientPlayerJoinEvent OneClient lifecycle events} are
     * posted.
     */
    EventBus getEventBus();
}
