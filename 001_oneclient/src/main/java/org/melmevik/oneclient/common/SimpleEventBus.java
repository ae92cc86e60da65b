package org.melmevik.oneclient.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.melmevik.oneclient.api.event.EventBus;
import org.melmevik.oneclient.api.event.OneClientEvent;

/**
 * A minimal, thread-safe {@link EventBus} backed by a copy-on-write list.
 *
 * <p>A copy-on-write list gives lock-free iteration on the post path at the cost of a copy on
 * subscribe/unsubscribe.
 */
public final class SimpleEventBus implements EventBus {
    /**
     * Iteration works on a snapshot, so listeners that subscribe or unsubscribe during post
     * neither break the loop nor alter delivery of the current event.
     */
    private final List<Listener<?>> listeners = new CopyOnWriteArrayList<>();
    private final PlatformLogger logger;

    public SimpleEventBus(PlatformLogger logger) {
        this.logger = logger;
    }

    @Override
    public <E extends OneClientEvent> Subscription subscribe(Class<E> type, Consumer<? super E> listener) {
        Listener<E> entry = new Listener<>(type, listener);
        this.listeners.add(entry);
        // Removes by identity of this entry, so subscribing the same consumer twice yields two
        // independent handles.
        return () -> this.listeners.remove(entry);
    }

    /**
     * Posts an event to every subscriber whose type accepts it. A failure in one listener is logged and does not prevent
     * the remaining listeners from receiving the event.
     */
    public void post(OneClientEvent event) {
        for (Listener<?> listener : this.listeners) {
            try {
                listener.accept(event);
            } catch (Throwable throwable) {
                this.logger.error("Listener for " + event.getClass().getSimpleName() + " threw an exception", throwable);
            }
        }
    }

    private static final class Listener<E extends OneClientEvent> {
        private final Class<E> type;
        private final Consumer<? super E> consumer;

        Listener(Class<E> type, Consumer<? super E> consumer) {
            this.type = type;
            this.consumer = consumer;
        }

        void accept(OneClientEvent event) {
            // Type check by isInstance, so subscribing to a supertype such as OneClientEvent
            // receives every subtype; non-matching events are skipped silently.
            if (this.type.isInstance(event)) {
                this.consumer.accept(this.type.cast(event));
            }
        }
    }
}
