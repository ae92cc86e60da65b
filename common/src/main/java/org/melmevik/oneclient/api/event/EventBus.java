package org.melmevik.oneclient.api.event;

import java.util.function.Consumer;

/**
 * A minimal, thread-safe publish/subscribe bus for {@link OneClientEvent OneClientEvents}.
 *
 * <p>Listeners are invoked synchronously on the thread that posted the event, so they should be quick; long-running
 * work should be offloaded to the consumer's own scheduler.
 */
public interface EventBus {
    /**
     * Subscribes to events of the given type.
     *
     * @param type     the event class to listen for; only events assignable to this type are delivered
     * @param listener invoked for each matching event
     * @param <E>      the event type
     * @return a handle that unsubscribes this listener when {@linkplain Subscription#unsubscribe() invoked}
     */
    <E extends OneClientEvent> Subscription subscribe(Class<E> type, Consumer<? super E> listener);

    /**
     * Handle for a listener registered with {@link #subscribe}.
     */
    interface Subscription {
        /**
         * Removes only this listener; calling it again after the first time has no further effect.
         */
        void unsubscribe();
    }
}
