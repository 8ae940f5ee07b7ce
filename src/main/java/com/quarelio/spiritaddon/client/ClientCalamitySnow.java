/*
 * Mirrors the server's set of snowing chunks and, on each client tick, spawns snowflake particles
 * over those chunks. handle replaces the whole set from a payload, clear empties it, and tick
 * reads it together with the recorded dimension. The set is a concurrent key set, so tick's
 * iteration does not throw if the set changes while it runs.
 */
package com.quarelio.spiritaddon.client;

import com.quarelio.spiritaddon.CalamitySnowRules;
import com.quarelio.spiritaddon.network.CalamitySnowPayload;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Client side of calamity snow: each synced snowing chunk spawns snowflakes over that chunk's columns. */
@OnlyIn(Dist.CLIENT)
public final class ClientCalamitySnow {

    // Packed chunk coordinates synced from the server.
    private static final Set<Long> CHUNKS = ConcurrentHashMap.newKeySet();
    /**
     * Empty means the payload named no dimension, and tick then spawns flakes in whatever level
     * the client is in.
     */
    private static String dimension = "";

    private ClientCalamitySnow() {}

    public static void handle(CalamitySnowPayload payload) {
        // Each payload is a full snapshot: chunks missing from it stop snowing, and a null chunk
        // list leaves the set empty.
        CHUNKS.clear();
        dimension = payload.dimension() == null ? "" : payload.dimension();
        if (payload.chunks() == null) {
            return;
        }
        for (long packed : payload.chunks()) {
            CHUNKS.add(packed);
        }
    }

    public static void clear() {
        CHUNKS.clear();
        dimension = "";
    }

    /** Does the client mirror think this chunk snows? */
    public static boolean isSnowing(int chunkX, int chunkZ) {
        return CHUNKS.contains(CalamitySnowRules.pack(chunkX, chunkZ));
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        // An empty set skips all work, including the dimension check.
        if (player == null || level == null || CHUNKS.isEmpty()) {
            return;
        }
        // Keeps flakes from a snapshot for another dimension out of the current level.
        if (!dimension.isEmpty() && !dimension.equals(level.dimension().location().toString())) {
            return;
        }
        ChunkPos here = player.chunkPosition();
        RandomSource random = level.random;
        for (long packed : CHUNKS) {
            int cx = CalamitySnowRules.unpackX(packed);
            int cz = CalamitySnowRules.unpackZ(packed);
            // Only chunks within the sync radius around the player.
            if (!CalamitySnowRules.inSyncRadius(here.x, here.z, cx, cz, 3)) {
                // The player's chunk is the center passed to inSyncRadius with a radius of 3.
                continue;
            }
            // Four flakes per eligible chunk per tick.
            for (int i = 0; i < 4; i++) {
                // Shifting by 4 turns a chunk coordinate into its first block coordinate; for
                // example cx = -2 gives x in [-32, -16).
                double x = (cx << 4) + random.nextDouble() * 16.0;
                double z = (cz << 4) + random.nextDouble() * 16.0;
                // Spawn above the player so the flakes fall INTO the view.
                double y = player.getY() + 6.0 + random.nextDouble() * 8.0;
                // Zero horizontal speed and a downward speed of 0.15, so flakes drift straight
                // down from 6 to 14 blocks above the player.
                level.addParticle(ParticleTypes.SNOWFLAKE, x, y, z, 0.0, -0.15, 0.0);
            }
        }
    }
}
