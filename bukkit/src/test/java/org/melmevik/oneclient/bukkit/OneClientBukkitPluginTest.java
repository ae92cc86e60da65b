package org.melmevik.oneclient.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.melmevik.oneclient.api.OneClient;
import org.melmevik.oneclient.stubs.paper.StandInPlayer;
import org.melmevik.oneclient.stubs.paper.StandInServer;

/**
 * Through the plugin as the stand-in Paper server loads it from target/classes (Surefire runs in target/, so the data
 * folder is target/plugins/OneClient).
 */
class OneClientBukkitPluginTest {
    /**
     * Hex of a well-formed hello, passed as the text argument of a "message" line.
     */
    private static final String HELLO = "000105312e302e3006312e32312e34";
    /**
     * Relative to the working directory target/, so this is the plugin's own config.yml. It is
     * deleted first so that no test inherits another test's permission node.
     */
    private static final Path CONFIG = Path.of("plugins", "OneClient", "config.yml");

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;
    private JavaPlugin plugin;

    @BeforeEach
    void enable() throws Exception {
        Files.deleteIfExists(CONFIG);
        // The print stream autoflushes, so each output line is already in the buffer when run
        // reads it back.
        this.server = new StandInServer(new PrintStream(this.output, true, StandardCharsets.UTF_8));
        this.plugin = this.server.load(Path.of("classes"));
    }

    @AfterEach
    void disable() {
        this.server.stop();
    }

    private List<String> run(String... lines) {
        // Clearing the buffer first means the returned lines hold only what these commands
        // printed, in the order printed.
        this.output.reset();
        for (String line : lines) {
            this.server.handle(line);
        }
        return this.output.toString(StandardCharsets.UTF_8).lines().toList();
    }

    private void configure(String node) throws Exception {
        // Only the permission key is written, and the plugin sees it only on the next reload
        // command.
        Files.writeString(CONFIG, "permission: " + node + "\n");
    }

    @Test
    void helloIsWelcomedAndMalformedBytesTrackNobody() {
        List<String> lines = run("join Alice", "join Bob", "message Alice " + HELLO, "message Bob 0001ff");

        assertTrue(lines.contains("Alice <- oneclient:api 000105312e302e30"), lines::toString);
        assertTrue(OneClient.isOneClient(this.server.player("Alice").getUniqueId()));
        assertFalse(OneClient.isOneClient(this.server.player("Bob").getUniqueId()));
        assertEquals(1, lines.stream().filter(line -> line.contains("oneclient:api")).count());
    }

    @Test
    void permissionNodeFollowsSessionAndReload() throws Exception {
        configure("oneclient.player");
        // The reload runs before anyone joins. Alice gets the node when her hello makes her a
        // OneClient player, while Bob sends none and gets nothing.
        run("command console oneclient reload", "join Alice", "join Bob", "message Alice " + HELLO);
        StandInPlayer alice = this.server.player("Alice");
        assertTrue(alice.hasPermission("oneclient.player"));
        assertFalse(this.server.player("Bob").hasPermission("oneclient.player"));

        // Alice keeps her node until the reload. The reload then takes oneclient.player back and
        // grants oneclient.vip, and its reply is the only line printed.
        configure("oneclient.vip");
        assertEquals(List.of("console <- OneClient server API config reloaded."), run("command console oneclient reload"));
        assertFalse(alice.hasPermission("oneclient.player"));
        assertTrue(alice.hasPermission("oneclient.vip"));

        // The StandInPlayer object is kept after quitting, so the test can show the node is taken
        // away when the session ends.
        run("quit Alice");
        assertFalse(alice.hasPermission("oneclient.vip"));
    }

    @Test
    void commandListsPlayersAndAnswersUnknownWithUsage() {
        run("join Alice", "join Bob", "message Alice " + HELLO, "message Bob " + HELLO);

        List<String> list = run("command console oneclient");
        assertEquals("console <- OneClient players online: 2", list.get(0));
        assertTrue(list.contains("console <-  - Bob (PolyPlus 1.0.0, 1.21.4)"), list::toString);
        assertEquals(List.of("console <- Usage: /oneclient [list|reload]"), run("command console oneclient bogus"));
        // Bob holds no admin permission, so the command never runs and the server's refusal is the
        // only line.
        assertEquals(List.of("Bob <- You do not have permission to use /oneclient."), run("command Bob oneclient"));
    }

    @Test
    void disablingUnregistersTheApi() {
        // Called first to show the API is registered while the plugin is enabled, before stop
        // takes it away.
        OneClient.getApi();
        this.server.stop();
        assertThrows(IllegalStateException.class, OneClient::getApi);
    }

    @Test
    void foliaTasksRunInlineOnTheOwningThreadQueueOtherwiseAndStopWithThePlugin() throws Exception {
        // The test thread counts as Alice's owning thread, so the first task runs at once. A task
        // posted from another thread waits for the next tick. A task posted after the plugin stops
        // never runs, even after a tick.
        FoliaPlayerTasks tasks = new FoliaPlayerTasks(this.plugin);
        StandInPlayer alice = this.server.join("Alice");
        List<String> ran = new ArrayList<>();
        tasks.run(alice, () -> ran.add("inline"));
        assertEquals(List.of("inline"), ran);

        Thread other = new Thread(() -> tasks.run(alice, () -> ran.add("queued")));
        other.start();
        other.join();
        assertEquals(List.of("inline"), ran);
        this.server.tick();
        assertEquals(List.of("inline", "queued"), ran);

        this.server.stop();
        other = new Thread(() -> tasks.run(alice, () -> ran.add("after disable")));
        other.start();
        other.join();
        this.server.tick();
        assertEquals(List.of("inline", "queued"), ran);
    }
}
