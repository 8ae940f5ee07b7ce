package com.quarelio.spiritaddon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.Host;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.noiilive.hahueuh.ConfigMagic;
import net.noiilive.hahueuh.ConfigMain;

/**
 * Starts the stand-in server with the mods loaded, in a fresh world, and drives it the way the
 * console does. What players see is captured for the assertions.
 */
final class Game implements AutoCloseable {
    private final ByteArrayOutputStream out;
    final Host host;

    private Game(Host host, ByteArrayOutputStream out) {
        this.host = host;
        this.out = out;
    }

    static Game start() {
        Path dir = Path.of("game");
        Path world = dir.resolve("world");
        if (Files.exists(world)) {
            try (Stream<Path> files = Files.walk(world)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MinecraftServer.setOutput(new PrintStream(out, true, StandardCharsets.UTF_8));
        Game game = new Game(Host.start(dir), out);
        // The base mod rolls divine protections and defective gates at random; tests start without them.
        ConfigMain.DIVINE_PROTECTION_CHANCE.set(0);
        ConfigMagic.GATE_DEFECTIVE_CHANCE.set(0);
        return game;
    }

    /** Runs console lines in order. */
    Game run(String... lines) {
        for (String line : lines) {
            host.run(line);
        }
        return this;
    }

    ServerPlayer player(String name) {
        return host.player(name);
    }

    /** Everything printed since the last call. */
    String output() {
        String text = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return text;
    }

    List<String> lines() {
        return output().lines().toList();
    }

    @Override
    public void close() {
        host.stop();
    }
}
