/*
 * Unit tests for OneClientServer against an in-memory platform. Outgoing plugin messages are
 * recorded in sent as "uuid hex", and log calls land in logged with their level. The platform
 * reports API version 1.0.0, which the welcome carries. Each test builds its own server. The
 * static API is unregistered after every test so that the registration test starts from nothing.
 */
package org.melmevik.oneclient.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.melmevik.oneclient.api.OneClient;
import org.melmevik.oneclient.api.event.EventBus;
import org.melmevik.oneclient.api.event.OneClientEvent;
import org.melmevik.oneclient.api.event.OneClientPlayerJoinEvent;
import org.melmevik.oneclient.api.event.OneClientPlayerQuitEvent;

class OneClientServerTest {
    // hello(1, "1.0.0", "1.21.4") and the welcome a plugin of version 1.0.0 answers it with.
    private static final byte[] HELLO = HexFormat.of().parseHex("000105312e302e3006312e32312e34");
    private static final byte[] WELCOME = HexFormat.of().parseHex("000105312e302e30");

    private final UUID alice = UUID.randomUUID();
    private final List<String> sent = new ArrayList<>();
    private final List<String> logged = new ArrayList<>();
    private final List<OneClientEvent> events = new ArrayList<>();
    /**
     * The platform only records: nothing reaches a network. getLogger builds a logger that writes
     * to the same list on every call.
     */
    private final OneClientServer server = new OneClientServer(new ServerPlatform() {
        @Override
        public PlatformLogger getLogger() {
            return new PlatformLogger() {
                @Override
                public void debug(String message) {
                    logged.add("debug " + message);
                }

                @Override
                public void error(String message, Throwable throwable) {
                    logged.add("error " + message);
                }
            };
        }

        @Override
        public String getApiVersion() {
            return "1.0.0";
        }

        @Override
        public void sendPluginMessage(UUID uniqueId, byte[] bytes) {
            sent.add(uniqueId + " " + HexFormat.of().formatHex(bytes));
        }
    });

    @AfterEach
    void unregister() {
        OneClient.unregister();
    }

    @Test
    void helloIsWelcomedTrackedAndAnnounced() {
        this.server.getEventBus().subscribe(OneClientPlayerJoinEvent.class, this.events::add);
        // A single hello must produce exactly the welcome to Alice, one join event naming her, and
        // a tracked player with the hello's Minecraft version.
        this.server.handlePluginMessage(this.alice, "Alice", HELLO);

        assertEquals(List.of(this.alice + " " + HexFormat.of().formatHex(WELCOME)), this.sent);
        assertEquals(1, this.events.size());
        assertEquals("Alice", ((OneClientPlayerJoinEvent) this.events.get(0)).getPlayer().getName());
        assertTrue(this.server.isOneClient(this.alice));
        assertEquals("1.21.4", this.server.getPlayer(this.alice).orElseThrow().getMinecraftVersion());
        assertEquals(1, this.server.getPlayers().size());
    }

    @Test
    void quitIsPostedOnceWithThePlayerAlreadyGone() {
        this.server.handlePluginMessage(this.alice, "Alice", HELLO);
        List<Boolean> trackedAtQuit = new ArrayList<>();
        // The listener records whether Alice is still tracked while her quit event is handled. The
        // single false shows she is removed first, and that the second handleQuit posts nothing.
        this.server.getEventBus().subscribe(OneClientPlayerQuitEvent.class,
            event -> trackedAtQuit.add(this.server.isOneClient(event.getPlayer().getUniqueId())));
        this.server.handleQuit(this.alice);
        this.server.handleQuit(this.alice);

        assertEquals(List.of(false), trackedAtQuit);
        assertTrue(this.server.getPlayers().isEmpty());
    }

    @Test
    void repeatedHelloGetsNoSecondWelcomeOrEvent() {
        // Subscribing to the base event type catches everything the server posts. The counts of 1
        // therefore show the repeated hello sends no second welcome and posts no event of any
        // kind.
        this.server.getEventBus().subscribe(OneClientEvent.class, this.events::add);
        this.server.handlePluginMessage(this.alice, "Alice", HELLO);
        this.server.handlePluginMessage(this.alice, "Alice", HELLO);

        assertEquals(1, this.sent.size());
        assertEquals(1, this.events.size());
    }

    @Test
    void malformedPayloadsAreLoggedAtDebugAndTrackNobody() {
        // Four payloads the reader rejects, the last one empty. Each must give exactly one debug
        // line, no reply and no tracked player.
        String tooLong = "00" + "01" + "41" + "61".repeat(65) + "00";
        for (String hex : List.of("000105312e30", "00ffffffffff01", tooLong, "")) {
            this.server.handlePluginMessage(this.alice, "Alice", HexFormat.of().parseHex(hex));
        }

        assertEquals(4, this.logged.size());
        assertTrue(this.logged.stream().allMatch(line -> line.startsWith("debug Ignoring malformed")), this.logged::toString);
        assertTrue(this.sent.isEmpty());
        assertFalse(this.server.isOneClient(this.alice));
    }

    @Test
    void apiIsAvailableOnlyBetweenOneRegisterAndUnregister() {
        // Before register getApi throws, after it getApi returns this server, and a second
        // register throws while one is in place.
        assertThrows(IllegalStateException.class, OneClient::getApi);
        OneClient.register(this.server);
        assertEquals(this.server, OneClient.getApi());
        assertThrows(IllegalStateException.class, () -> OneClient.register(this.server));
    }

    @Test
    void failingListenerIsLoggedAndOthersStillRunUntilUnsubscribed() {
        // Trace: the hello makes the throwing listener log one error while the second listener
        // records the join. The quit does the same, giving 2 events and 2 errors. After
        // unsubscribing, the next hello only adds a third error, so logged holds 3 lines.
        this.server.getEventBus().subscribe(OneClientEvent.class, event -> {
            throw new IllegalStateException("boom");
        });
        EventBus.Subscription subscription = this.server.getEventBus().subscribe(OneClientEvent.class, this.events::add);
        this.server.handlePluginMessage(this.alice, "Alice", HELLO);
        this.server.handleQuit(this.alice);
        subscription.unsubscribe();
        this.server.handlePluginMessage(this.alice, "Alice", HELLO);

        assertEquals(2, this.events.size());
        assertEquals(3, this.logged.size());
        assertTrue(this.logged.get(0).startsWith("error Listener for OneClientPlayerJoinEvent"));
    }
}
