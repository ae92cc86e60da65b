package org.melmevik.oneclient.api.event;

import org.melmevik.oneclient.api.OneClientPlayer;

/**
 * Posted when a tracked OneClient player disconnects from the server.
 */
public final class OneClientPlayerQuitEvent implements OneClientEvent {
    private final OneClientPlayer player;

    /**
     * The player has already been removed from the registry when this is posted, so lookups by its
     * id return empty.
     */
    public OneClientPlayerQuitEvent(OneClientPlayer player) {
        this.player = player;
    }

    /**
     * The player who disconnected.
     */
    public OneClientPlayer getPlayer() {
        return player;
    }
}
