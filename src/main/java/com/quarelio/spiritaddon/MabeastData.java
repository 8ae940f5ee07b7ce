/*
 * Holds at most one player UUID, the world's player Mabeast, in a static field mirrored to a JSON
 * file in the world root. onServerStarting sets the path and loads it; while filePath is null,
 * before start or after stop, saves do nothing. claimPlayer fills only an empty slot, while
 * restorePlayerSlot overwrites it (null frees it) and always saves. reload rereads the file,
 * discarding in-memory changes that were not saved.
 */
package com.quarelio.spiritaddon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/** World-persistent marker for the player Mabeast. */
public final class MabeastData {
    private static final String FILE_NAME = "spiritaddon_mabeast.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Null means the slot is free.
     */
    private static UUID playerMabeast;
    private static Path filePath;

    private MabeastData() {
    }

    public static void onServerStarting(MinecraftServer server) {
        filePath = server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
        load();
    }

    public static void onServerStopping() {
        save();
        playerMabeast = null;
        filePath = null;
    }

    public static boolean playerSlotTaken() {
        return playerMabeast != null;
    }

    public static UUID playerMabeast() {
        return playerMabeast;
    }

    /** A player Mabeast is exclusive: only the bound player may bind again. */
    public static boolean canBindPlayer(UUID target) {
        // A null target is refused, a free slot accepts anyone, and a taken slot accepts only the
        // UUID it holds.
        return MabeastRules.canBindPlayer(playerSlotTaken(), playerMabeast, target);
    }

    public static void claimPlayer(UUID target) {
        // The first claim wins; any later claim, for the same or another player, changes nothing
        // and writes nothing.
        if (target != null && playerMabeast == null) {
            playerMabeast = target;
            save();
        }
    }

    /**
     * Behaves exactly like claimPlayer.
     */
    public static void claimIfEmpty(UUID target) {
        claimPlayer(target);
    }

    public static void restorePlayerSlot(UUID target) {
        playerMabeast = target;
        save();
    }

    public static void reload() {
        load();
    }

    private static void load() {
        playerMabeast = null;
        if (filePath == null || !Files.exists(filePath)) {
            return;
        }
        try {
            Store raw = GSON.fromJson(Files.readString(filePath, StandardCharsets.UTF_8), Store.class);
            // A missing, null or blank string leaves the slot free.
            if (raw == null || raw.playerMabeast == null || raw.playerMabeast.isBlank()) {
                return;
            }
            playerMabeast = UUID.fromString(raw.playerMabeast);
        } catch (RuntimeException | IOException ignored) {
            playerMabeast = null;
        }
    }

    private static void save() {
        if (filePath == null) {
            return;
        }
        try {
            Store raw = new Store();
            // Gson omits null fields by default, so a free slot is written as an empty object.
            raw.playerMabeast = playerMabeast == null ? null : playerMabeast.toString();
            Files.writeString(filePath, GSON.toJson(raw), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    private static final class Store {
        String playerMabeast;
    }
}
