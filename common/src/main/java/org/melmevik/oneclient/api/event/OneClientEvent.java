package org.melmevik.oneclient.api.event;

/**
 * Marker interface for events posted onto a server's {@link EventBus}.
 *
 * <p>Subscribe with {@link EventBus#subscribe} to react to OneClient lifecycle changes, for example:
 * <pre>{@code
 * OneClient.getApi().getEventBus()
 *     .subscribe(OneClientPlayerJoinEvent.class,
 *         event -> System.out.println(event.getPlayer().getName() + " joined with OneClient"));
 * }</pre>
 */
public interface OneClientEvent {
}
