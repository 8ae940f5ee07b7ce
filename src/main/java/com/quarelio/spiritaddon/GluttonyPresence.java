/*
 * Keeps process-wide static state for one spirit and mirrors it to a JSON file in the world root.
 * The state is four UUID sets (acquired players, Witch Factor players, mob holders, wanderers), a
 * boxed flag, a one-time initial-spawn flag and the last drop position. onServerStarting binds the
 * server and loads the file. Changes then rewrite the whole file through saveIfRunning, which does
 * nothing while no server is bound. onServerStopping saves and then resets everything, so the next
 * world in the same process starts empty. copyInto and restoreFrom move the same fields to and
 * from an AddonRewind.WorldStore.
 */
package com.quarelio.spiritaddon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

/**
 * Persists, across server restarts, who holds The Gluttony's Witch Factor, who holds his mob form, who has
 * acquired him, and whether he is wandering free in the world.
 *
 * <h3>States</h3>
 * <ul>
 *   <li><b>Claimed</b> – someone holds his living form ({@link #witchFactorPlayers()} or {@link #mobHolders()}),
 *       or he is boxed.</li>
 *   <li><b>Boxed</b> – his spirit is sealed away; nothing to spawn.</li>
 *   <li><b>Free / wandering</b> – neither claimed nor boxed.</li>
 * </ul>
 *
 * <p>This class exposes the claim/box/wandering predicate spawning gates on, the last drop position, and a
 * one-time initial-spawn flag. State is written to a JSON file in the world folder.
 */
public final class GluttonyPresence {
    /**
     * Resolved against the world root by file(), so each world keeps its own copy.
     */
    private static final String FILE_NAME = "spiritaddon_gluttony_presence.json";
    /**
     * Gson maps Snapshot fields to JSON keys by name, so renaming a Snapshot field makes older
     * files load that field as its default.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Players who have acquired him. */
    private static final Set<UUID> ACQUIRED_PLAYERS = ConcurrentHashMap.newKeySet();

    /** Players currently holding The Gluttony's Witch Factor. */
    private static final Set<UUID> WITCH_FACTOR_PLAYERS = ConcurrentHashMap.newKeySet();

    /** Entities currently holding his as their mob form. Persisted by UUID. */
    private static final Set<UUID> MOB_HOLDERS = ConcurrentHashMap.newKeySet();

    /** Living free spirits currently wandering. Persisted by UUID. */
    private static final Set<UUID> WANDERING = ConcurrentHashMap.newKeySet();

    /**
     * Volatile so a reader on another thread sees the latest value. A Witch Factor claim,
     * claimMob, registerWandering, clearBoxed and both revoke methods set it back to false.
     */
    private static volatile boolean boxed;
    /**
     * Once true, it stays true until a server stop, load or restoreFrom resets it. Claims, boxing
     * and wandering registration all set it.
     */
    private static volatile boolean initialSpawned;

    /**
     * Kept as the dimension id string, so it survives serialization and is resolved to a level
     * only when lastDropLevel is called. Null means no drop is known.
     */
    private static volatile String lastDropDimension;
    private static volatile double lastDropX;
    private static volatile double lastDropY;
    private static volatile double lastDropZ;
    /**
     * The three coordinates mean nothing while this is false. After a stop they keep their old
     * values, but this flag is reset.
     */
    private static volatile boolean hasLastDrop;

    /**
     * Null outside a running server. That turns every saveIfRunning into a no-op, so changes made
     * then stay in memory only.
     */
    private static MinecraftServer server;

    private GluttonyPresence() {
    }

    public static void onServerStarting(MinecraftServer srv) {
        server = srv;
        // Loads before the check below, so the check sees the state from disk rather than the
        // reset defaults.
        load(srv);
        // A world that already has him claimed, boxed or wandering counts as initialized.
        if (isClaimed() || boxed || !WANDERING.isEmpty()) {
            initialSpawned = true;
            // Persists the upgraded flag. For example, a file with a mob holder but initialSpawned
            // false is rewritten with true.
            saveIfRunning();
        }
    }

    public static void onServerStopping(MinecraftServer srv) {
        // Saves before clearing, so the file holds the final state instead of the empty one.
        save(srv);
        // Unbinds only if this is the server that was bound, leaving any newer binding in place.
        if (server == srv) {
            server = null;
        }
        ACQUIRED_PLAYERS.clear();
        WITCH_FACTOR_PLAYERS.clear();
        MOB_HOLDERS.clear();
        WANDERING.clear();
        boxed = false;
        initialSpawned = false;
        hasLastDrop = false;
        lastDropDimension = null;
    }

    // -------------------------------------------------------------------------
    // Derived state
    // -------------------------------------------------------------------------

    /** The hunger is held by a player or by an entity, or is boxed. */
    public static boolean isClaimed() {
        // Boxed counts as claimed. Players in ACQUIRED_PLAYERS without the Witch Factor do not.
        return !WITCH_FACTOR_PLAYERS.isEmpty() || !MOB_HOLDERS.isEmpty() || boxed;
    }

    /** Re-spawning is allowed: he is neither claimed nor already wandering free. */
    public static boolean shouldSpawnFactor() {
        // For example, with empty holder sets, not boxed and one UUID in WANDERING, this returns
        // false, so a second free spirit is not spawned.
        return !isClaimed() && WANDERING.isEmpty();
    }

    public static boolean isBoxed() {
        return boxed;
    }

    // -------------------------------------------------------------------------
    // One-time initial spawn + last-known drop position
    // -------------------------------------------------------------------------

    public static boolean hasInitialSpawned() {
        return initialSpawned;
    }

    public static void markInitialSpawned() {
        if (initialSpawned) {
            // Returning early when already set skips a redundant file rewrite.
            return;
        }
        initialSpawned = true;
        saveIfRunning();
    }

    public static boolean hasLastDrop() {
        // Both are checked because restoreFrom or load can copy hasLastDrop true alongside a null
        // dimension.
        return hasLastDrop && lastDropDimension != null;
    }

    public static void rememberDrop(ServerLevel level, Vec3 pos) {
        lastDropDimension = level.dimension().location().toString();
        lastDropX = pos.x;
        lastDropY = pos.y;
        lastDropZ = pos.z;
        hasLastDrop = true;
        saveIfRunning();
    }

    public static Vec3 lastDropPos() {
        // Returns (0, 0, 0) when no drop was ever remembered, so check hasLastDrop first.
        return new Vec3(lastDropX, lastDropY, lastDropZ);
    }

    /** @return the dimension of the last remembered drop, or null if none / that dimension is not loaded. */
    public static ServerLevel lastDropLevel(MinecraftServer srv) {
        if (srv == null || lastDropDimension == null) {
            return null;
        }
        // tryParse yields null for a malformed id instead of throwing. getLevel below returns null
        // when that dimension is not loaded.
        ResourceLocation id = ResourceLocation.tryParse(lastDropDimension);
        if (id == null) {
            return null;
        }
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        return srv.getLevel(key);
    }

    // -------------------------------------------------------------------------
    // Player holders
    // -------------------------------------------------------------------------

    public static boolean playerAcquired(UUID uuid) {
        return ACQUIRED_PLAYERS.contains(uuid);
    }

    public static boolean playerHasWitchFactor(UUID uuid) {
        return WITCH_FACTOR_PLAYERS.contains(uuid);
    }

    public static boolean isMobHolder(UUID uuid) {
        return MOB_HOLDERS.contains(uuid);
    }

    /** Records an acquisition by a player, with or without the Witch Factor. */
    public static void claimPlayer(ServerPlayer player, boolean witchFactor) {
        UUID id = player.getUUID();
        // The acquisition is recorded in both branches, so acquisition history outlives losing the
        // Witch Factor.
        ACQUIRED_PLAYERS.add(id);
        if (witchFactor) {
            WITCH_FACTOR_PLAYERS.add(id);
            // A Witch Factor holder claims him, so wanderers and the boxed state no longer apply.
            WANDERING.clear();
            boxed = false;
        } else {
            // An acquisition without the Witch Factor strips any Witch Factor bit this player held
            // before.
            WITCH_FACTOR_PLAYERS.remove(id);
        }
        // Marks the initial spawn done, so releasing him later does not count as a fresh,
        // never-seeded world.
        initialSpawned = true;
        saveIfRunning();
    }

    /** Removes every form of claim from a player. */
    public static void releasePlayer(UUID uuid) {
        // Leaves MOB_HOLDERS, WANDERING and boxed untouched. If this player was the last holder,
        // shouldSpawnFactor can turn true.
        ACQUIRED_PLAYERS.remove(uuid);
        WITCH_FACTOR_PLAYERS.remove(uuid);
        saveIfRunning();
    }

    /** Updates a player's Witch Factor bit without changing acquisition history. */
    public static void setPlayerWitchFactor(UUID uuid, boolean value) {
        // Has the same side effects as a Witch Factor claim, but records no acquisition and leaves
        // initialSpawned unchanged.
        if (value) {
            WITCH_FACTOR_PLAYERS.add(uuid);
            WANDERING.clear();
            boxed = false;
        } else {
            WITCH_FACTOR_PLAYERS.remove(uuid);
        }
        saveIfRunning();
    }

    // -------------------------------------------------------------------------
    // Mob holders
    // -------------------------------------------------------------------------

    public static void claimMob(UUID uuid) {
        // Taking a mob form claims him just like a Witch Factor player does, ending any wandering
        // or boxing.
        MOB_HOLDERS.add(uuid);
        WANDERING.clear();
        boxed = false;
        initialSpawned = true;
        saveIfRunning();
    }

    public static void releaseMob(UUID uuid) {
        // Does not touch the player sets, so he stays claimed while any player holder remains.
        MOB_HOLDERS.remove(uuid);
        saveIfRunning();
    }

    // -------------------------------------------------------------------------
    // Free wanderer registry
    // -------------------------------------------------------------------------

    public static void registerWandering(UUID uuid) {
        // Leaves holders in place. Wandering while a holder exists still makes shouldSpawnFactor
        // false.
        WANDERING.add(uuid);
        boxed = false;
        initialSpawned = true;
        saveIfRunning();
    }

    public static void unregisterWandering(UUID uuid) {
        // Writes only when the UUID was actually present, so an unknown UUID costs no file write.
        if (WANDERING.remove(uuid)) {
            saveIfRunning();
        }
    }

    // -------------------------------------------------------------------------
    // Boxed dormancy
    // -------------------------------------------------------------------------

    public static void markBoxed() {
        // Holder sets are kept. Boxed already makes isClaimed true regardless of them.
        boxed = true;
        WANDERING.clear();
        initialSpawned = true;
        saveIfRunning();
    }

    public static void clearBoxed() {
        // Leaves initialSpawned set, so clearing the box does not restore never-spawned status.
        boxed = false;
        saveIfRunning();
    }

    // -------------------------------------------------------------------------
    // Debug / admin
    // -------------------------------------------------------------------------

    /** Strips every claim not belonging to {@code keepUuid}, and clears wandering and boxed state. */
    public static void revokeOthers(UUID keepUuid) {
        // keepUuid is kept in whichever sets hold it. For example, with keep=A, MOB_HOLDERS {A,B}
        // becomes {A}. initialSpawned and the last drop are untouched.
        ACQUIRED_PLAYERS.removeIf(id -> !id.equals(keepUuid));
        WITCH_FACTOR_PLAYERS.removeIf(id -> !id.equals(keepUuid));
        MOB_HOLDERS.removeIf(id -> !id.equals(keepUuid));
        WANDERING.clear();
        boxed = false;
        saveIfRunning();
    }

    public static void revokeAll() {
        // Only claims are wiped. initialSpawned and the last drop survive, so hasInitialSpawned
        // stays true afterwards.
        ACQUIRED_PLAYERS.clear();
        WITCH_FACTOR_PLAYERS.clear();
        MOB_HOLDERS.clear();
        WANDERING.clear();
        boxed = false;
        saveIfRunning();
    }

    public static Set<UUID> acquiredPlayers() {
        // Returns an unmodifiable snapshot, so later changes are not reflected and callers cannot
        // mutate the live set.
        return Set.copyOf(ACQUIRED_PLAYERS);
    }

    public static Set<UUID> witchFactorPlayers() {
        return Set.copyOf(WITCH_FACTOR_PLAYERS);
    }

    public static Set<UUID> mobHolders() {
        return Set.copyOf(MOB_HOLDERS);
    }

    public static Set<UUID> wandering() {
        return Set.copyOf(WANDERING);
    }

    // -------------------------------------------------------------------------
    // World save snapshot support
    // -------------------------------------------------------------------------

    static void copyInto(AddonRewind.WorldStore store) {
        // A null store is a no-op, leaving live state unchanged.
        if (store == null) {
            return;
        }
        // stringify builds fresh sets, so the store never shares the live concurrent sets.
        store.acquiredPlayers = stringify(ACQUIRED_PLAYERS);
        store.witchFactorPlayers = stringify(WITCH_FACTOR_PLAYERS);
        store.mobHolders = stringify(MOB_HOLDERS);
        store.wandering = stringify(WANDERING);
        store.boxed = boxed;
        store.initialSpawned = initialSpawned;
        store.lastDropDimension = lastDropDimension;
        store.lastDropX = lastDropX;
        store.lastDropY = lastDropY;
        store.lastDropZ = lastDropZ;
        store.hasLastDrop = hasLastDrop;
    }

    static void restoreFrom(AddonRewind.WorldStore store) {
        // Resets first, so anything the store lacks falls back to defaults instead of keeping
        // current values.
        ACQUIRED_PLAYERS.clear();
        WITCH_FACTOR_PLAYERS.clear();
        MOB_HOLDERS.clear();
        WANDERING.clear();
        boxed = false;
        initialSpawned = false;
        hasLastDrop = false;
        lastDropDimension = null;
        if (store == null) {
            // A null store wipes everything and persists that empty state.
            saveIfRunning();
            return;
        }
        parseUuids(store.acquiredPlayers, ACQUIRED_PLAYERS);
        parseUuids(store.witchFactorPlayers, WITCH_FACTOR_PLAYERS);
        parseUuids(store.mobHolders, MOB_HOLDERS);
        parseUuids(store.wandering, WANDERING);
        boxed = store.boxed;
        initialSpawned = store.initialSpawned;
        lastDropDimension = store.lastDropDimension;
        lastDropX = store.lastDropX;
        lastDropY = store.lastDropY;
        lastDropZ = store.lastDropZ;
        hasLastDrop = store.hasLastDrop;
        // Writes the restored state to disk, so the JSON file matches what was rewound.
        saveIfRunning();
    }

    // -------------------------------------------------------------------------
    // Persistence to disk
    // -------------------------------------------------------------------------

    private static void saveIfRunning() {
        if (server != null) {
            // Writes synchronously on the calling thread each time.
            save(server);
        }
    }

    private static Path file(MinecraftServer srv) {
        return srv.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
    }

    private static void load(MinecraftServer srv) {
        // Resets first, so a missing, empty or unreadable file leaves a clean default state.
        ACQUIRED_PLAYERS.clear();
        WITCH_FACTOR_PLAYERS.clear();
        MOB_HOLDERS.clear();
        WANDERING.clear();
        boxed = false;
        initialSpawned = false;
        hasLastDrop = false;
        lastDropDimension = null;
        Path path = file(srv);
        if (!Files.exists(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            // Gson returns null for an empty file. A malformed file throws into the catch below,
            // leaving the cleared defaults.
            Snapshot snap = GSON.fromJson(reader, Snapshot.class);
            if (snap == null) {
                return;
            }
            parseUuids(snap.acquiredPlayers, ACQUIRED_PLAYERS);
            parseUuids(snap.witchFactorPlayers, WITCH_FACTOR_PLAYERS);
            parseUuids(snap.mobHolders, MOB_HOLDERS);
            parseUuids(snap.wandering, WANDERING);
            boxed = snap.boxed;
            initialSpawned = snap.initialSpawned;
            lastDropDimension = snap.lastDropDimension;
            lastDropX = snap.lastDropX;
            lastDropY = snap.lastDropY;
            lastDropZ = snap.lastDropZ;
            hasLastDrop = snap.hasLastDrop;
        } catch (Exception ignored) {
        }
    }

    private static void save(MinecraftServer srv) {
        Path path = file(srv);
        // Every save writes the complete state, replacing the previous file. A write failure is
        // ignored and memory keeps the current values.
        Snapshot snap = new Snapshot(
                stringify(ACQUIRED_PLAYERS), stringify(WITCH_FACTOR_PLAYERS),
                stringify(MOB_HOLDERS), stringify(WANDERING),
                boxed, initialSpawned, lastDropDimension, lastDropX, lastDropY, lastDropZ, hasLastDrop);
        try (Writer writer = Files.newBufferedWriter(path)) {
            GSON.toJson(snap, writer);
        } catch (Exception ignored) {
        }
    }

    /**
     * A null set means the key was absent from the JSON and adds nothing.
     */
    private static void parseUuids(Set<String> raw, Set<UUID> dest) {
        if (raw == null) {
            return;
        }
        for (String id : raw) {
            try {
                // Each bad entry is skipped on its own. For example, {"x", "<valid uuid>"} adds
                // only the valid one, and duplicates collapse in the set.
                dest.add(UUID.fromString(id));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    private static Set<String> stringify(Set<UUID> ids) {
        // A plain HashSet of canonical UUID strings is what Gson serializes as a JSON array.
        Set<String> raw = new HashSet<>();
        for (UUID id : ids) {
            raw.add(id.toString());
        }
        return raw;
    }

    /**
     * The on-disk JSON shape, with each field matched by name to the same-named static field
     * above.
     */
    private static final class Snapshot {
        Set<String> acquiredPlayers;
        Set<String> witchFactorPlayers;
        Set<String> mobHolders;
        Set<String> wandering;
        boolean boxed;
        boolean initialSpawned;
        String lastDropDimension;
        double lastDropX;
        double lastDropY;
        double lastDropZ;
        boolean hasLastDrop;

        /**
         * Gson can use this no-arg constructor to create an instance when load parses the file.
         */
        Snapshot() {
        }

        Snapshot(Set<String> acquiredPlayers, Set<String> witchFactorPlayers, Set<String> mobHolders,
                 Set<String> wandering, boolean boxed, boolean initialSpawned, String lastDropDimension,
                 double lastDropX, double lastDropY, double lastDropZ, boolean hasLastDrop) {
            // Stores the given sets directly. save passes freshly built sets from stringify, so no
            // live set is serialized.
            this.acquiredPlayers = acquiredPlayers;
            this.witchFactorPlayers = witchFactorPlayers;
            this.mobHolders = mobHolders;
            this.wandering = wandering;
            this.boxed = boxed;
            this.initialSpawned = initialSpawned;
            this.lastDropDimension = lastDropDimension;
            this.lastDropX = lastDropX;
            this.lastDropY = lastDropY;
            this.lastDropZ = lastDropZ;
            this.hasLastDrop = hasLastDrop;
        }
    }
}
