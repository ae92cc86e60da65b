package org.melmevik.oneclient.api.event;

import org.melmevik.oneclient.api.OneClientPlayer;

/**
 * Posted when a player's OneClient identity is established, i.e. they send their first hello this session.
 */
public final class OneClientPlayerJoinEvent implements OneClientEvent {
    /**
     * Final and set once, so every listener receiving this event sees the same player view.
     */
    private final OneClientPlayer player;

    public OneClientPlayerJoinEvent(OneClientPlayer player) {
        this.player = player;
    }

    /**
     * The player whose OneClient identity was established.
     */
    public OneClientPlayer getPlayer() {
        return player;
    }
}
