// Host part: the console a user runs the game from. Reads lines from standard input (typed or piped) and hands
// each to the host; what each player sees is printed with the player's name.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        Host host = Host.start(runDir);
        MinecraftServer.out("Ready. Type a command (without its slash) or a console line; 'stop' quits.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) continue;
            MinecraftServer.out("> " + line.trim());
            if (line.trim().equals("stop")) break;
            try {
                host.run(line);
            } catch (RuntimeException e) {
                MinecraftServer.out("Error: " + e.getMessage());
            }
        }
        host.stop();
        MinecraftServer.out("Stopped.");
        System.exit(0);
    }
}
