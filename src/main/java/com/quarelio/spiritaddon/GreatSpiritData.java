/*
 * Keeps two in-memory sets of spirit UUIDs, calamity and identity void, and mirrors both to one
 * pretty-printed JSON file in the world root. onServerStarting must run first: it sets filePath
 * and loads, and while filePath is null (before start or after onServerStopping) every save does
 * nothing. setCalamity, setIdentityVoid and clearSpirit rewrite the file only when a set actually
 * changed, while restoreSnapshot always saves and copyInto fills caller buffers with string forms.
 * Load and save swallow I/O and parse errors, so a missing, corrupt or unwritable file gives empty
 * or unsaved sets instead of an exception.
 */
package com.quarelio.spiritaddon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/** World-persistent store of the spirits flagged as calamity or identity void. */
public final class GreatSpiritData {
    private static final String FILE_NAME = "spiritaddon_great_spirit.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * One Type drives both fromJson and toJson, so reading and writing agree on the Store shape.
     */
    private static final Type STORE_TYPE = new TypeToken<Store>() {
    }.getType();

    /**
     * Concurrent key sets give weakly consistent iterators, so save and copyInto can iterate while
     * another thread adds or removes without a ConcurrentModificationException.
     */
    private static final Set<UUID> CALAMITY = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> IDENTITY_VOID = ConcurrentHashMap.newKeySet();

    /**
     * Null means no server is running; load and save then return without touching disk.
     */
    private static Path filePath;

    private GreatSpiritData() {
    }

    public static void onServerStarting(MinecraftServer server) {
        filePath = server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
        load();
    }

    /**
     * Saves before clearing so the current flags reach disk; afterwards every query returns false
     * until the next start reloads.
     */
    public static void onServerStopping() {
        save();
        CALAMITY.clear();
        IDENTITY_VOID.clear();
        filePath = null;
    }

    public static boolean isCalamity(UUID spirit) {
        return CALAMITY.contains(spirit);
    }

    public static boolean isIdentityVoid(UUID spirit) {
        return IDENTITY_VOID.contains(spirit);
    }

    public static void setCalamity(UUID spirit, boolean value) {
        // add and remove report whether the set changed, so calling setCalamity(id, true) twice
        // writes the file only once.
        boolean changed = value ? CALAMITY.add(spirit) : CALAMITY.remove(spirit);
        if (changed) {
            save();
        }
    }

    public static void setIdentityVoid(UUID spirit, boolean value) {
        boolean changed = value ? IDENTITY_VOID.add(spirit) : IDENTITY_VOID.remove(spirit);
        if (changed) {
            save();
        }
    }

    public static void clearSpirit(UUID spirit) {
        // The non-short-circuit | runs both removals; with || a spirit found in CALAMITY would
        // keep its identity-void flag.
        boolean changed = CALAMITY.remove(spirit) | IDENTITY_VOID.remove(spirit);
        if (changed) {
            save();
        }
    }

    /** Replaces both stored sets with the given UUIDs and saves. */
    public static void restoreSnapshot(Set<UUID> calamity, Set<UUID> identityVoid) {
        // Both sets are cleared first so the snapshot replaces rather than merges; a null argument
        // leaves that set empty.
        CALAMITY.clear();
        IDENTITY_VOID.clear();
        if (calamity != null) {
            CALAMITY.addAll(calamity);
        }
        if (identityVoid != null) {
            IDENTITY_VOID.addAll(identityVoid);
        }
        save();
    }

    /** Populate snapshot buffers with stored UUIDs. */
    public static void copyInto(Set<String> calamityOut, Set<String> identityVoidOut) {
        // A null buffer is skipped, and each buffer is cleared first so it ends up holding exactly
        // the current set.
        if (calamityOut != null) {
            calamityOut.clear();
            for (UUID id : CALAMITY) {
                calamityOut.add(id.toString());
            }
        }
        if (identityVoidOut != null) {
            identityVoidOut.clear();
            for (UUID id : IDENTITY_VOID) {
                identityVoidOut.add(id.toString());
            }
        }
    }

    /**
     * Clearing first means a missing file or a failed read leaves both sets empty.
     */
    private static void load() {
        CALAMITY.clear();
        IDENTITY_VOID.clear();
        if (filePath == null || !Files.exists(filePath)) {
            return;
        }
        try {
            // Gson returns null for an empty file, which the next check treats as no data.
            Store raw = GSON.fromJson(Files.readString(filePath, StandardCharsets.UTF_8), STORE_TYPE);
            if (raw == null) {
                return;
            }
            parse(raw.calamity, CALAMITY);
            parse(raw.identityVoid, IDENTITY_VOID);
        } catch (IOException | JsonParseException ignored) {
        }
    }

    /**
     * Each string is parsed on its own, so one bad entry such as "not-a-uuid" is dropped while the
     * valid ones still load; a null list (JSON null) is skipped.
     */
    private static void parse(Set<String> src, Set<UUID> dest) {
        if (src == null) {
            return;
        }
        for (String s : src) {
            try {
                dest.add(UUID.fromString(s));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Rebuilds the whole Store from the current sets and overwrites the file; a failed write is
     * ignored and leaves memory unchanged.
     */
    private static void save() {
        if (filePath == null) {
            return;
        }
        try {
            Store raw = new Store();
            for (UUID id : CALAMITY) {
                raw.calamity.add(id.toString());
            }
            for (UUID id : IDENTITY_VOID) {
                raw.identityVoid.add(id.toString());
            }
            Files.writeString(filePath, GSON.toJson(raw, STORE_TYPE), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    /**
     * JSON shape: two string arrays keyed calamity and identityVoid. Storing strings rather than
     * UUIDs lets parse reject bad entries one by one.
     */
    private static final class Store {
        Set<String> calamity = new HashSet<>();
        Set<String> identityVoid = new HashSet<>();
    }
}
