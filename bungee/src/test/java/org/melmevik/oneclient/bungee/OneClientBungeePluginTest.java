package org.melmevik.oneclient.bungee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.melmevik.oneclient.api.OneClient;
import org.melmevik.oneclient.stubs.bungee.StandInProxy;

/**
 * Through the built plugin jar as the API's PluginManager loads it on the stand-in proxy. The API allows one proxy
 * instance per JVM, so the tests share it, each with players of its own.
 */
class OneClientBungeePluginTest {
    /**
     * Hex of a well-formed hello, passed as the text argument of a "message" line.
     */
    private static final String HELLO = "000105312e302e3006312e32312e34";
    private static final Path CONFIG = Path.of("plugins", "OneClient", "config.yml");
    /**
     * Static because the proxy writes to this one stream for its whole life. run resets it, so
     * each call sees only its own lines.
     */
    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
    private static StandInProxy proxy;

    @BeforeAll
    static void enable() throws Exception {
        // Deleted before loading, so the plugin starts from its default config rather than from a
        // leftover node.
        Files.deleteIfExists(CONFIG);
        proxy = new StandInProxy(new PrintStream(OUTPUT, true, StandardCharsets.UTF_8), new File("plugins"));
        // Relative to the working directory. The name must match the jar the build produces.
        proxy.load(Path.of("oneclient-bungee-1.0.0.jar"));
    }

    @AfterAll
    static void disable() {
        proxy.stop();
    }

    private static List<String> run(String... lines) {
        OUTPUT.reset();
        for (String line : lines) {
            proxy.handle(line);
        }
        return OUTPUT.toString(StandardCharsets.UTF_8).lines().toList();
    }

    @Test
    void helloIsWelcomedAndMalformedBytesTrackNobody() {
        // Bob's payload is a cut-short start of the hello, so only Alice is welcomed and tracked.
        List<String> lines = run("join Alice", "join Bob", "message Alice " + HELLO, "message Bob 000105");

        assertTrue(lines.contains("Alice <- oneclient:api 000105312e302e30"), lines::toString);
        assertEquals(1, lines.stream().filter(line -> line.contains("oneclient:api")).count());
        assertTrue(OneClient.isOneClient(proxy.player("Alice").getUniqueId()));
        assertFalse(OneClient.isOneClient(proxy.player("Bob").getUniqueId()));
    }

    @Test
    void disconnectDropsThePlayer() {
        run("join Carol", "message Carol " + HELLO);
        // The player is looked up before quitting, so its UUID is still at hand once the
        // disconnect has gone through.
        ProxiedPlayer carol = proxy.player("Carol");
        run("quit Carol");

        assertFalse(OneClient.isOneClient(carol.getUniqueId()));
    }

    @Test
    void commandListsReloadsAndAnswersUnknownWithUsage() throws Exception {
        run("join Dave", "join Erin", "message Dave " + HELLO, "message Erin " + HELLO);
        List<String> list = run("command console oneclient list");
        assertTrue(list.contains("console <-  - Dave (PolyPlus 1.0.0, 1.21.4)"), list::toString);
        assertTrue(list.contains("console <-  - Erin (PolyPlus 1.0.0, 1.21.4)"), list::toString);

        // Dave and Erin are already tracked, so this reload grants them oneclient.player directly.
        Files.writeString(CONFIG, "permission: oneclient.player\n");
        run("command console oneclient reload");
        ProxiedPlayer dave = proxy.player("Dave");
        assertTrue(dave.hasPermission("oneclient.player"));
        // This second reload moves Dave from the old node to the new one. Its reply is the only
        // line printed.
        Files.writeString(CONFIG, "permission: oneclient.vip\n");
        assertEquals(List.of("console <- OneClient server API config reloaded."), run("command console oneclient reload"));
        assertFalse(dave.hasPermission("oneclient.player"));
        assertTrue(dave.hasPermission("oneclient.vip"));
        // Frank is accepted after the reload, so the join listener gives him the current node.
        run("join Frank", "message Frank " + HELLO);
        assertTrue(proxy.player("Frank").hasPermission("oneclient.vip"));

        assertEquals(List.of("console <- Usage: /oneclient [list|reload]"), run("command console oneclient bogus"));
    }
}
