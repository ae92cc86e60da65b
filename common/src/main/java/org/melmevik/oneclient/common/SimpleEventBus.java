package org.melmevik.oneclient.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.melmevik.oneclient.api.event.EventBus;
import org.melmevik.oneclient.api.event.OneClientEvent;

/**
 * A simple thread-safe {@link EventBus}. Listeners registered for a supertype also receive its subtypes, and a
 * listener that throws is logged rather than allowed to break other listeners.
 */
public final class SimpleEventBus implements EventBus {

    /**
     * Copy-on-write lets post iterate while listeners subscribe or unsubscribe, including from
     * inside a listener. This suits the case where registrations are rare and posts are frequent.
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
        // Removes this exact entry. Calling it more than once is harmless, and other registrations
        // of the same consumer stay in place.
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
            } catch (Throwable t) {
                this.logger.error("Listener for " + event.getClass().getSimpleName() + " threw an exception", t);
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
            // isInstance is what makes a listener for a supertype also receive its subtypes.
            // Listeners for unrelated types are skipped silently.
            if (this.type.isInstance(event)) {
                this.consumer.accept(this.type.cast(event));
            }
        }
    }
}
