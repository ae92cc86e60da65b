/*
 * Runs OneClientMinestom in Minestom's test environment. Each test calls init, connects players,
 * and puts client plugin messages into a player's packet queue. It then checks the packets sent
 * back and the static API. Queued packets are handled only when interpretPacketQueue runs, so each
 * queue is drained before asserting. The API that init registers is unregistered after every test.
 */
package org.melmevik.oneclient.minestom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import net.minestom.server.coordinate.Pos;
import net.minestom.server.entity.Player;
import net.minestom.server.instance.Instance;
import net.minestom.server.network.packet.client.common.ClientPluginMessagePacket;
import net.minestom.server.network.packet.server.common.PluginMessagePacket;
import net.minestom.testing.Collector;
import net.minestom.testing.Env;
import net.minestom.testing.EnvTest;
import net.minestom.testing.TestConnection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.melmevik.oneclient.api.OneClient;
import org.melmevik.oneclient.api.event.OneClientPlayerQuitEvent;
import org.melmevik.oneclient.common.protocol.PacketWriter;

@EnvTest
class OneClientMinestomTest {
    private static final byte[] HELLO = HexFormat.of().parseHex("000105312e302e3006312e32312e34");

    @AfterEach
    void unregister() {
        OneClient.unregister();
    }

    /**
     * The collector gathers every plugin message the client received, and this keeps only those on
     * the given channel.
     */
    private static List<PluginMessagePacket> on(Collector<PluginMessagePacket> messages, String channel) {
        return messages.collect().stream().filter(packet -> packet.channel().equals(channel)).toList();
    }

    @Test
    void channelIsRegisteredOnFirstSpawn(Env env) {
        OneClientMinestom.init();
        Instance instance = env.createFlatInstance();
        TestConnection connection = env.createConnection();
        Collector<PluginMessagePacket> messages = connection.trackIncoming(PluginMessagePacket.class);
        // The collector is attached before connecting, so the register packet sent on the first
        // spawn is caught.
        Player player = connection.connect(instance, new Pos(0, 40, 0));
        // Moving to another instance spawns the player again, which must not announce the channel twice.
        player.setInstance(env.createFlatInstance(), new Pos(0, 40, 0)).join();

        List<PluginMessagePacket> register = on(messages, "minecraft:register");
        assertEquals(1, register.size());
        // The register payload is the channel name in UTF-8.
        assertEquals("oneclient:api", new String(register.get(0).data(), StandardCharsets.UTF_8));
    }

    @Test
    void helloIsWelcomedAndOtherChannelsAreIgnored(Env env) {
        OneClientMinestom.init();
        TestConnection connection = env.createConnection();
        Collector<PluginMessagePacket> messages = connection.trackIncoming(PluginMessagePacket.class);
        Player player = connection.connect(env.createFlatInstance(), new Pos(0, 40, 0));

        // The same bytes on another channel must be ignored, so the player is still untracked
        // after the queue is drained.
        player.addPacketToQueue(new ClientPluginMessagePacket("other:channel", HELLO));
        player.interpretPacketQueue();
        assertFalse(OneClient.isOneClient(player.getUuid()));

        player.addPacketToQueue(new ClientPluginMessagePacket("oneclient:api", HELLO));
        player.interpretPacketQueue();
        // Outside a packaged jar the manifest has no version, so the entry names it "unknown".
        byte[] welcome = new PacketWriter().writeVarInt(0).writeVarInt(1).writeString("unknown").toByteArray();
        List<PluginMessagePacket> replies = on(messages, "oneclient:api");
        // Exactly one reply shows the hello was handled once and answered only with the welcome.
        assertEquals(1, replies.size());
        assertArrayEquals(welcome, replies.get(0).data());
        assertTrue(OneClient.isOneClient(player.getUuid()));
    }

    @Test
    void disconnectDropsThePlayerAndPostsQuit(Env env) {
        OneClientMinestom.init();
        List<OneClientPlayerQuitEvent> quits = new ArrayList<>();
        OneClient.getApi().getEventBus().subscribe(OneClientPlayerQuitEvent.class, quits::add);
        // createPlayer gives a player without a tracked connection, since only the API state and
        // quit events are checked here.
        Player player = env.createPlayer(env.createFlatInstance(), new Pos(0, 40, 0));
        player.addPacketToQueue(new ClientPluginMessagePacket("oneclient:api", HELLO));
        player.interpretPacketQueue();
        assertTrue(OneClient.isOneClient(player.getUuid()));

        // Removing the player must both drop it from tracking and post exactly one quit event.
        player.remove();

        assertFalse(OneClient.isOneClient(player.getUuid()));
        assertEquals(1, quits.size());
    }
}
