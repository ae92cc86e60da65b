package org.melmevik.oneclient.common;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The logging the shared code needs from a platform: debug lines for dropped input, errors for failing listeners.
 */
public interface PlatformLogger {

    void debug(String message);

    void error(String message, Throwable throwable);

    /**
     * Adapts a JDK logger, as Bukkit and BungeeCord hand each plugin one: debug goes to FINE, errors to SEVERE.
     */
    static PlatformLogger of(Logger logger) {
        return new PlatformLogger() {
            @Override
            public void debug(String message) {
                // FINE is below the JDK default INFO level, so these lines stay hidden unless the
                // logger's level is lowered.
                logger.fine(message);
            }

            @Override
            public void error(String message, Throwable throwable) {
                logger.log(Level.SEVERE, message, throwable);
            }
        };
    }
}
