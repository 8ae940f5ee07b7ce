package com.quarelio.spiritaddon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Carries the addon's state through the base mod's checkpoints and rewinds. The world-side state
 * is kept per checkpoint slot; the per-player state (every {@code spiritaddon.*} persistent key)
 * travels inside the base mod's player snapshot.
 */
public final class AddonRewind {
    /** Prefix of every addon persistent key, as SpiritContracts.copyAddonData treats them. */
    private static final String PREFIX = "spiritaddon.";

    /** The captured world state, by slot key. Lives in memory for this process. */
    private static final Map<String, WorldStore> WORLD = new ConcurrentHashMap<>();

    private AddonRewind() {
    }

    /** World-level addon state captured for one checkpoint slot. */
    static final class WorldStore {
        Set<String> acquiredPlayers = new HashSet<>();
        Set<String> witchFactorPlayers = new HashSet<>();
        Set<String> mobHolders = new HashSet<>();
        Set<String> wandering = new HashSet<>();
        boolean boxed;
        boolean initialSpawned;
        boolean hasLastDrop;
        String lastDropDimension;
        double lastDropX;
        double lastDropY;
        double lastDropZ;
        final Set<String> calamity = new HashSet<>();
        final Set<String> identityVoid = new HashSet<>();
        final Map<String, Integer> gluttonyScores = new HashMap<>();
        List<CalamitySnow.StoreStorm> storms = new ArrayList<>();
        UUID playerMabeast;
        Set<String> lockedGluttony = Set.of();
    }

    /** The same slot gives the same key at capture and at rollback. */
    public static String slotKey(Object slot) {
        return String.valueOf(slot);
    }

    /** Runs before the base mod builds its snapshot. The server may be null. */
    public static void captureWorld(String key, MinecraftServer server) {
        WorldStore store = new WorldStore();
        GluttonyPresence.copyInto(store);
        GreatSpiritData.copyInto(store.calamity, store.identityVoid);
        GluttonyCompatibility.copyInto(store.gluttonyScores);
        store.storms = CalamitySnow.copyStore();
        store.playerMabeast = MabeastData.playerMabeast();
        store.lockedGluttony = VariantPool.lockedGluttony();
        WORLD.put(key, store);
    }

    /** Runs after a successful rollback. A slot captured without the addon leaves its state alone. */
    public static void restoreWorld(String key, MinecraftServer server) {
        WorldStore store = WORLD.get(key);
        if (store == null) {
            return;
        }
        GluttonyPresence.restoreFrom(store);
        GreatSpiritData.restoreSnapshot(uuids(store.calamity), uuids(store.identityVoid));
        Map<UUID, Integer> scores = new HashMap<>();
        store.gluttonyScores.forEach((id, score) -> {
            UUID uuid = uuid(id);
            if (uuid != null) scores.put(uuid, score);
        });
        GluttonyCompatibility.restoreScores(scores);
        CalamitySnow.restoreStore(store.storms);
        MabeastData.restorePlayerSlot(store.playerMabeast);
        for (String variant : VariantPool.lockedGluttony()) {
            VariantPool.unlockGluttony(variant);
        }
        store.lockedGluttony.forEach(VariantPool::lockGluttony);
    }

    /** A detached copy of the player's addon persistent keys. */
    public static CompoundTag capturePlayerNbt(ServerPlayer player) {
        CompoundTag out = new CompoundTag();
        CompoundTag data = player.getPersistentData();
        for (String key : data.getAllKeys()) {
            if (key.startsWith(PREFIX)) {
                out.put(key, data.get(key).copy());
            }
        }
        return out;
    }

    /**
     * Puts the captured keys back in place of the current ones. A null tag comes from a snapshot
     * taken without the addon and leaves the player as is.
     */
    public static void restorePlayerNbt(ServerPlayer player, CompoundTag captured) {
        if (captured == null) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        UUID previousOwner = ServitudeData.owner(player);
        boolean wasForcedAlly = data.getBoolean("spiritaddon.overeating.forced_ally");
        for (String key : List.copyOf(data.getAllKeys())) {
            if (key.startsWith(PREFIX)) {
                data.remove(key);
            }
        }
        for (String key : captured.getAllKeys()) {
            Tag tag = captured.get(key);
            data.put(key, tag.copy());
        }
        if (data.contains("spiritaddon.wrath.compatibility")) {
            WrathCompatibility.set(player, data.getInt("spiritaddon.wrath.compatibility"));
        }
        ServitudeData.reconcileAfterRewind(player, previousOwner, wasForcedAlly);
        resync(player);
    }

    /** Runs after a player's deferred restore at login. */
    public static void reapplyPlayer(ServerPlayer player) {
        resync(player);
    }

    /** The resyncs the mod sends after a change. */
    private static void resync(ServerPlayer player) {
        SpiritKind.sync(player);
        SpiritForm.sync(player);
        OniRace.syncState(player);
        GluttonyDataSync.sync(player);
        WrathSirius.sync(player);
    }

    private static Set<UUID> uuids(Set<String> ids) {
        Set<UUID> out = new HashSet<>();
        for (String id : ids) {
            UUID uuid = uuid(id);
            if (uuid != null) out.add(uuid);
        }
        return out;
    }

    private static UUID uuid(String id) {
        try {
            return UUID.fromString(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
