package org.melmevik.oneclient.minestom.example;

import net.minestom.server.MinecraftServer;
import net.minestom.server.coordinate.Pos;
import net.minestom.server.event.player.AsyncPlayerConfigurationEvent;
import net.minestom.server.instance.InstanceContainer;
import net.minestom.server.instance.block.Block;

import org.melmevik.oneclient.minestom.OneClientMinestom;

/**
 * A Minestom server's part, as the Javadoc of {@link OneClientMinestom} shows it: one flat instance that players spawn
 * into, and OneClient listening. Arguments: address and port, 127.0.0.1 and 25565 unless given. A package of its own,
 * so that the entry's package comes from the jar and carries its Implementation-Version.
 */
public final class ExampleServer {
    public static void main(String[] args) {
        MinecraftServer server = MinecraftServer.init();
        // Comes after MinecraftServer.init, since it attaches its node to the global event
        // handler.
        OneClientMinestom.init();

        InstanceContainer instance = MinecraftServer.getInstanceManager().createInstanceContainer();
        // Grass fills the ground up to height 40, where the respawn point below stands.
        instance.setGenerator(unit -> unit.modifier().fillHeight(0, 40, Block.GRASS_BLOCK));
        // Without a spawning instance no player gets past configuration, so none ever spawns.
        MinecraftServer.getGlobalEventHandler().addListener(AsyncPlayerConfigurationEvent.class, event -> {
            event.setSpawningInstance(instance);
            event.getPlayer().setRespawnPoint(new Pos(0, 40, 0));
        });

        // A port that is not a number makes parseInt throw before the server starts.
        server.start(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 25565);
    }
}
