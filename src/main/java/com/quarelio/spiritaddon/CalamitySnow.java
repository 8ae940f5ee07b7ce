/*
 * Tracks snowstorms as one Storm per Calamity UUID, each holding sets of packed chunk coordinates
 * keyed by dimension string, plus spread and announce timestamps and a last known position. The
 * server lifecycle calls onServerStarting to resolve the JSON file and load it, tick once per
 * server tick, and onServerStopping to save and clear. Once a second, tick grows the storms,
 * broadcasts due coordinates, adds snow blocks to loaded snowy chunks and pushes each player the
 * nearby snowy chunks. Storms are created by start or infect and removed by stop, or by spread
 * once their UUID no longer counts as a Calamity. snowLevelPenalty answers from this map on the
 * server or from a predicate installed with setClientSnowCheck on a client, and tickPlayer turns
 * its result into a persistent flag and a message.
 */
package com.quarelio.spiritaddon;

import com.quarelio.spiritaddon.network.CalamitySnowPayload;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.StatEffects;

/**
 * Server-authoritative snow state for the Calamity spirit's snowstorm.
 *
 * <p>Only <em>where</em> it is snowing is stored — a set of packed chunk coords
 * per dimension, one storm per Calamity — and persisted to a JSON file in the
 * world folder. Individual snow blocks are never persisted; they are sprinkled
 * into loaded snowy chunks on the fly.
 *
 * <p>Each sync sends a player only the snowy chunks near them.
 *
 * <p><b>Snow-level penalty:</b> non-Calamity players standing in a snowy chunk
 * get a penalty of 50.
 */
public final class CalamitySnow
{
    private static final String FILE_NAME = "spiritaddon_calamity_snow.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Gson needs this type token to read the Store back, with its nested generic lists.
     */
    private static final Type STORE_TYPE = new TypeToken<Store>() { }.getType();

    /**
     * One Storm per spirit; start and infect both use computeIfAbsent, so repeated calls reuse the
     * existing storm.
     */
    private static final Map<UUID, Storm> STORMS = new ConcurrentHashMap<>();
    /**
     * Null before onServerStarting and after onServerStopping; load and save do nothing while it
     * is null, so changes made then stay in memory only.
     */
    private static Path filePath;
    /**
     * Set by markDirty whenever storm contents or timers change and cleared only after a
     * successful write, so a failed save is retried at the next 200-tick check.
     */
    private static boolean dirty;

    private CalamitySnow()
    {
    }

    public static void onServerStarting(MinecraftServer server)
    {
        filePath = server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
        load();
    }

    public static void onServerStopping()
    {
        // Saving before clearing the map writes the final state; resetting the path afterwards
        // turns later save calls into no-ops.
        save();
        STORMS.clear();
        filePath = null;
        dirty = false;
    }

    /** Begin (or refresh) the snowstorm at whatever chunk the Calamity stands in. */
    public static void start(ServerPlayer spirit)
    {
        if (spirit == null)
        {
            return;
        }
        // An existing storm is kept, so calling start again does not reset its spread and announce
        // timers. For a non-Calamity, infect adds nothing and spread drops the storm on its next
        // pass.
        STORMS.computeIfAbsent(spirit.getUUID(), id -> new Storm(id, now()));
        // Mark her current chunk right away so the snow starts where she stands.
        infect(spirit);
        markDirty();
        // Syncing now lets her see the first chunk at once instead of waiting for the next
        // once-a-second syncPlayers.
        sync(spirit);
    }

    /**
     * Until a check is installed, the client side reports no snow and therefore no penalty.
     */
    private static Predicate<Player> clientSnow = player -> false;

    public static void setClientSnowCheck(Predicate<Player> check)
    {
        // A null check is replaced by the always-false predicate, so snowLevelPenalty never calls
        // a null predicate.
        clientSnow = check != null ? check : player -> false;
    }

    public static int snowLevelPenalty(Player player)
    {
        // The Calamity is exempt from her own storm; everyone else gets
        // CalamitySnowRules.LEVEL_PENALTY or 0.
        if (player == null || GreatSpiritPact.isCalamity(player))
        {
            return 0;
        }
        if (player.level() != null && player.level().isClientSide())
        {
            // On a client the storm map is not consulted; only the installed predicate decides.
            return clientSnow.test(player) ? CalamitySnowRules.LEVEL_PENALTY : 0;
        }
        return isSnowing(player.level(), player.blockPosition()) ? CalamitySnowRules.LEVEL_PENALTY : 0;
    }

    public static void tickPlayer(ServerPlayer player)
    {
        // Runs on every tenth tick of the player's own tickCount, not the server's.
        if (player == null || player.tickCount % 10 != 0)
        {
            return;
        }
        boolean drain = snowLevelPenalty(player) > 0;
        CompoundTag data = player.getPersistentData();
        // getBoolean yields false when the key is absent, so a player with no flag who stands
        // outside the snow takes the early return.
        boolean was = data.getBoolean(SNOW_DRAIN);
        // Work happens only on a transition, so the stat refresh and message fire once on entering
        // the snow and once on leaving it, not every ten ticks.
        if (drain == was)
        {
            return;
        }
        // The flag is written before StatEffects.refresh runs.
        data.putBoolean(SNOW_DRAIN, drain);
        StatEffects.refresh(player);
        if (drain)
        {
            // The true argument shows the message in the action bar rather than in chat.
            player.displayClientMessage(Component.translatable("spiritaddon.message.gsp_calamity_snow_drain")
                .withStyle(ChatFormatting.AQUA), true);
        }
        else
        {
            player.displayClientMessage(Component.translatable("spiritaddon.message.gsp_calamity_snow_drain_end")
                .withStyle(ChatFormatting.GREEN), true);
        }
    }

    /**
     * Key in the player's persistent data holding whether the snow drain was on at the last check.
     */
    private static final String SNOW_DRAIN = "spiritaddon.calamity.snowDrain";

    public static void stop(UUID spirit)
    {
        // Without a server, clients are not resynced here; they get the change at the next
        // once-a-second syncPlayers from tick.
        stop(spirit, null);
    }

    /** Stop the storm, save, and resync players when a server is given. */
    public static void stop(UUID spirit, MinecraftServer server)
    {
        if (spirit == null)
        {
            return;
        }
        // Only an actual removal marks dirty and saves, and the save is immediate rather than
        // waiting for the 200-tick check; an unknown UUID changes nothing.
        if (STORMS.remove(spirit) != null)
        {
            markDirty();
            save();
            if (server != null)
            {
                syncPlayers(server);
            }
        }
    }

    /**
     * Mark the chunk the Calamity stands in as snowy and record her position
     * for the coordinate broadcast. Does nothing for non-Calamities.
     */
    public static void infect(ServerPlayer spirit)
    {
        // The Calamity check here is by UUID through GreatSpiritData, whereas snowLevelPenalty
        // asks GreatSpiritPact with the player.
        if (spirit == null || !GreatSpiritData.isCalamity(spirit.getUUID()))
        {
            return;
        }
        Storm storm = STORMS.computeIfAbsent(spirit.getUUID(), id -> new Storm(id, now()));
        // The last position is updated on every call, so an offline broadcast uses the latest
        // place infect saw her.
        storm.remember(spirit);
        ChunkPos pos = spirit.chunkPosition();
        // Set.add returns false for a chunk already snowy, so dirty is set only for a new chunk; a
        // position change alone is written with the next save that something else triggers.
        if (storm.chunks(dimId(spirit.serverLevel())).add(CalamitySnowRules.pack(pos.x, pos.z)))
        {
            markDirty();
        }
    }

    /**
     * Once a second: expand the storms, announce due coordinates, sprinkle snow
     * and sync players. Every 10 seconds, save if anything changed.
     */
    public static void tick(MinecraftServer server)
    {
        if (server == null)
        {
            return;
        }
        int tick = server.getTickCount();
        // With 20 server ticks per second, this runs once a second.
        if (tick % 20 == 0)
        {
            spread(server);
            announce(server);
            placeSnow(server);
            syncPlayers(server);
        }
        // A change is saved at the next multiple of 200 ticks, so one made at tick 201 is written
        // at tick 400.
        if (dirty && tick % 200 == 0)
        {
            save();
        }
    }

    /**
     * Scans every storm in turn and returns on the first that holds the chunk, so overlapping
     * storms count once.
     */
    public static boolean isSnowing(ResourceLocation dimension, int chunkX, int chunkZ)
    {
        if (dimension == null)
        {
            return false;
        }
        long packed = CalamitySnowRules.pack(chunkX, chunkZ);
        String dim = dimension.toString();
        for (Storm storm : STORMS.values())
        {
            Set<Long> chunks = storm.byDim.get(dim);
            if (chunks != null && chunks.contains(packed))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isSnowing(Level level, BlockPos pos)
    {
        if (level == null || pos == null)
        {
            return false;
        }
        // Shifting right by 4 turns a block coordinate into a chunk coordinate and rounds
        // negatives down: block 15 is chunk 0, block -1 is chunk -1.
        return isSnowing(level.dimension().location(), pos.getX() >> 4, pos.getZ() >> 4);
    }

    public static List<StoreStorm> copyStore()
    {
        // Builds fresh StoreStorm snapshots from the live storms; save serializes this list.
        List<StoreStorm> out = new ArrayList<>();
        for (Storm storm : STORMS.values())
        {
            out.add(storm.toStore());
        }
        return out;
    }

    /**
     * Replaces every in-memory storm with the given list and saves at once; entries that fromStore
     * rejects are dropped, and players see the result at the next syncPlayers.
     */
    public static void restoreStore(List<StoreStorm> storms)
    {
        STORMS.clear();
        if (storms != null)
        {
            for (StoreStorm raw : storms)
            {
                Storm storm = Storm.fromStore(raw);
                if (storm != null)
                {
                    STORMS.put(storm.spirit, storm);
                }
            }
        }
        markDirty();
        save();
    }

    private static void spread(MinecraftServer server)
    {
        long now = now();
        boolean any = false;
        // Iterating over a snapshot of the keys keeps the removals inside the loop from changing
        // which ids are visited.
        for (UUID id : List.copyOf(STORMS.keySet()))
        {
            // This is how storms end once their spirit stops being a Calamity, even while she is
            // offline.
            if (!GreatSpiritData.isCalamity(id))
            {
                STORMS.remove(id);
                any = true;
                continue;
            }
            Storm storm = STORMS.get(id);
            if (storm == null)
            {
                continue;
            }
            // The number of spread generations owed since lastSpreadMs is capped at
            // MAX_EXPAND_PER_TICK; because the time below advances only by the applied count, any
            // remainder stays due and is worked off on later seconds.
            int due = CalamitySnowRules.generationsDue(storm.lastSpreadMs, now);
            if (due <= 0)
            {
                continue;
            }
            int apply = Math.min(due, CalamitySnowRules.MAX_EXPAND_PER_TICK);
            int before = storm.chunkCount();
            for (Map.Entry<String, Set<Long>> entry : storm.byDim.entrySet())
            {
                // Each dimension's set is replaced by the set expandTimes returns.
                entry.setValue(CalamitySnowRules.expandTimes(entry.getValue(), apply));
            }
            storm.lastSpreadMs = CalamitySnowRules.advanceSpreadTime(storm.lastSpreadMs, apply);
            // Marked as changed even if no chunk was added, because lastSpreadMs moved and must be
            // persisted.
            any = true;
            // The spirit is told only when the total chunk count grew and she is online.
            if (storm.chunkCount() > before)
            {
                ServerPlayer spirit = server.getPlayerList().getPlayer(id);
                if (spirit != null)
                {
                    spirit.sendSystemMessage(Component.translatable("spiritaddon.message.gsp_calamity_snow_spread"));
                }
            }
        }
        if (any)
        {
            markDirty();
        }
    }

    /**
     * Every 30 minutes, broadcast each Calamity's coordinates. A single message
     * covers all intervals that came due; the announce time then advances by
     * those intervals, never past now.
     */
    private static void announce(MinecraftServer server)
    {
        long now = now();
        boolean any = false;
        for (Storm storm : STORMS.values())
        {
            if (!GreatSpiritData.isCalamity(storm.spirit))
            {
                continue;
            }
            // Counts how many whole announce intervals have passed since lastAnnounceMs.
            int due = CalamitySnowRules.intervalsDue(storm.lastAnnounceMs, now,
                CalamitySnowRules.ANNOUNCE_INTERVAL_MS);
            if (due <= 0)
            {
                continue;
            }
            // The broadcast goes out even when she is offline, using the stored position; when
            // online, her position is refreshed first.
            ServerPlayer online = server.getPlayerList().getPlayer(storm.spirit);
            if (online != null)
            {
                storm.remember(online);
            }
            broadcastCoords(server, storm, online);
            storm.lastAnnounceMs = CalamitySnowRules.advanceTime(
                storm.lastAnnounceMs, due, CalamitySnowRules.ANNOUNCE_INTERVAL_MS);
            // Advancing by whole intervals could land past now, and the clamp stops that from
            // pushing the next announcement further out.
            if (storm.lastAnnounceMs > now)
            {
                storm.lastAnnounceMs = now;
            }
            any = true;
        }
        if (any)
        {
            markDirty();
        }
    }

    /** Broadcast the spirit's current position to the whole server. */
    public static void broadcastCoords(ServerPlayer spirit)
    {
        if (spirit == null)
        {
            return;
        }
        Storm storm = STORMS.get(spirit.getUUID());
        if (storm != null)
        {
            storm.remember(spirit);
        }
        // With no storm, a temporary one is built only to carry the UUID; it is not stored, and
        // because online is non-null the live position is used.
        broadcastCoords(spirit.server, storm != null ? storm : new Storm(spirit.getUUID(), now()), spirit);
    }

    private static void broadcastCoords(MinecraftServer server, Storm storm, ServerPlayer online)
    {
        if (server == null || storm == null)
        {
            return;
        }
        String name = nameOf(server, storm.spirit, online);
        // Online: use her live position; otherwise the last recorded one.
        int x = online != null ? online.getBlockX() : storm.lastX;
        int y = online != null ? online.getBlockY() : storm.lastY;
        int z = online != null ? online.getBlockZ() : storm.lastZ;
        String dim = dimLabel(online != null ? dimId(online.serverLevel()) : storm.lastDim);
        server.getPlayerList().broadcastSystemMessage(
            Component.translatable("spiritaddon.message.gsp_calamity_coords",
                    name, x, y, z, dim)
                .withStyle(ChatFormatting.AQUA),
            false);
    }

    /**
     * The name comes from the live profile if online, otherwise from the server profile cache; a
     * missing entry or any throwable gives "Unknown".
     */
    private static String nameOf(MinecraftServer server, UUID id, ServerPlayer online)
    {
        if (online != null)
        {
            return online.getGameProfile().getName();
        }
        try
        {
            return server.getProfileCache().get(id)
                .map(profile -> profile.getName())
                .orElse("Unknown");
        }
        catch (Throwable ignored)
        {
            return "Unknown";
        }
    }

    /**
     * Turns a dimension id into a label: "minecraft:the_nether" gives path "the_nether",
     * underscores become spaces, and the first letter is capitalised to "The nether". The
     * namespace is dropped, and an id that cannot be parsed is returned unchanged.
     */
    private static String dimLabel(String id)
    {
        if (id == null || id.isBlank())
        {
            return "Unknown";
        }
        ResourceLocation loc = ResourceLocation.tryParse(id);
        if (loc == null)
        {
            return id;
        }
        String path = loc.getPath().replace('_', ' ');
        if (path.isEmpty())
        {
            return loc.toString();
        }
        return Character.toUpperCase(path.charAt(0)) + path.substring(1);
    }

    /**
     * In every loaded snowy chunk, place snow on a few random top tiles or add a
     * layer to snow already there, up to three layers. Skipped in the
     * Nether/End.
     */
    private static void placeSnow(MinecraftServer server)
    {
        for (Storm storm : STORMS.values())
        {
            for (Map.Entry<String, Set<Long>> entry : storm.byDim.entrySet())
            {
                // Dimension keys that no longer parse, or name no loaded level, are skipped rather
                // than removed.
                ResourceLocation dim = ResourceLocation.tryParse(entry.getKey());
                if (dim == null)
                {
                    continue;
                }
                ServerLevel level = levelOf(server, dim);
                if (level == null || level.dimension() == Level.NETHER
                    || level.dimension() == Level.END)
                {
                    continue;
                }
                for (long packed : entry.getValue())
                {
                    int cx = CalamitySnowRules.unpackX(packed);
                    int cz = CalamitySnowRules.unpackZ(packed);
                    // getChunkNow returns null for chunks not currently loaded, so snow placement
                    // never loads or generates chunks.
                    if (level.getChunkSource().getChunkNow(cx, cz) == null)
                    {
                        continue;
                    }
                    sprinkle(level, cx, cz);
                }
            }
        }
    }

    private static ServerLevel levelOf(MinecraftServer server, ResourceLocation dim)
    {
        for (ServerLevel candidate : server.getAllLevels())
        {
            if (candidate.dimension().location().equals(dim))
            {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Tries PLACE_COLUMNS random columns in the chunk; a column can be picked twice in one pass,
     * stacking two layers there.
     */
    private static void sprinkle(ServerLevel level, int chunkX, int chunkZ)
    {
        RandomSource random = level.random;
        for (int i = 0; i < CalamitySnowRules.PLACE_COLUMNS; i++)
        {
            // Shifting left by 4 gives the chunk's lowest block coordinate, and nextInt(16) picks
            // one of its 16 columns on that axis.
            int x = (chunkX << 4) + random.nextInt(16);
            int z = (chunkZ << 4) + random.nextInt(16);
            // Takes the position the MOTION_BLOCKING heightmap reports for the column and acts
            // only when it holds air or a snow layer.
            BlockPos top = level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING,
                new BlockPos(x, 0, z));
            BlockState state = level.getBlockState(top);
            if (state.isAir())
            {
                BlockPos below = top.below();
                // New snow needs a block below whose top face is sturdy and that is not a liquid,
                // so water surfaces get none.
                if (level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                    && !level.getBlockState(below).liquid())
                {
                    level.setBlockAndUpdate(top, Blocks.SNOW.defaultBlockState());
                }
            }
            else if (state.is(Blocks.SNOW))
            {
                // An existing layer grows by one per hit, 1 to 2 to 3 and so on, until it reaches
                // MAX_SNOW_LAYERS, after which the block is left alone.
                int layers = state.getValue(SnowLayerBlock.LAYERS);
                if (layers < CalamitySnowRules.MAX_SNOW_LAYERS)
                {
                    level.setBlockAndUpdate(top, state.setValue(SnowLayerBlock.LAYERS, layers + 1));
                }
            }
        }
    }

    private static void syncPlayers(MinecraftServer server)
    {
        // Every online player gets a payload each second, including ones with an empty chunk list.
        for (ServerPlayer player : server.getPlayerList().getPlayers())
        {
            sync(player);
        }
    }

    /**
     * Send this player only the snowy chunks within 8 chunks of them in their
     * dimension.
     */
    public static void sync(ServerPlayer player)
    {
        // Players without a live connection that accepts messages are skipped.
        if (player == null || player.connection == null || !player.connection.isAcceptingMessages())
        {
            return;
        }
        ResourceLocation dim = player.serverLevel().dimension().location();
        ChunkPos here = player.chunkPosition();
        List<Long> nearby = new ArrayList<>();
        String dimKey = dim.toString();
        for (Storm storm : STORMS.values())
        {
            Set<Long> chunks = storm.byDim.get(dimKey);
            if (chunks == null)
            {
                continue;
            }
            for (long packed : chunks)
            {
                int x = CalamitySnowRules.unpackX(packed);
                int z = CalamitySnowRules.unpackZ(packed);
                // Only chunks within SYNC_RADIUS of the player's current chunk are sent, in the
                // player's own dimension only.
                if (CalamitySnowRules.inSyncRadius(here.x, here.z, x, z, CalamitySnowRules.SYNC_RADIUS))
                {
                    nearby.add(packed);
                }
            }
        }
        // The payload takes a primitive long array, so the boxed list is copied into one.
        long[] packedChunks = new long[nearby.size()];
        for (int i = 0; i < nearby.size(); i++)
        {
            packedChunks[i] = nearby.get(i);
        }
        // A failed send is ignored; the next once-a-second sync sends a full fresh list.
        try
        {
            PacketDistributor.sendToPlayer(player,
                new CalamitySnowPayload(dimKey, packedChunks));
        }
        catch (Throwable ignored)
        {
        }
    }

    private static String dimId(ServerLevel level)
    {
        return level.dimension().location().toString();
    }

    private static long now()
    {
        // Wall-clock time, and the timestamps are saved, so spread and announce intervals keep
        // counting while the server is down.
        return System.currentTimeMillis();
    }

    private static void markDirty()
    {
        dirty = true;
    }

    /**
     * Clears first, so a missing file, an empty document or a parse failure all leave no storms.
     */
    private static void load()
    {
        STORMS.clear();
        if (filePath == null || !Files.exists(filePath))
        {
            return;
        }
        try
        {
            // A JSON or IO failure is thrown before the loop, leaving the map empty; a bad storm
            // entry is dropped by fromStore alone.
            Store raw = GSON.fromJson(Files.readString(filePath, StandardCharsets.UTF_8), STORE_TYPE);
            if (raw == null || raw.storms == null)
            {
                return;
            }
            for (StoreStorm storm : raw.storms)
            {
                Storm parsed = Storm.fromStore(storm);
                if (parsed != null)
                {
                    STORMS.put(parsed.spirit, parsed);
                }
            }
        }
        catch (IOException | JsonParseException ignored)
        {
        }
    }

    /**
     * Overwrites the whole file with a snapshot of all storms; on an IOException dirty stays set.
     */
    private static void save()
    {
        if (filePath == null)
        {
            return;
        }
        try
        {
            Store raw = new Store();
            raw.storms = copyStore();
            Files.writeString(filePath, GSON.toJson(raw, STORE_TYPE), StandardCharsets.UTF_8);
            dirty = false;
        }
        catch (IOException ignored)
        {
        }
    }

    static final class Storm
    {
        final UUID spirit;
        /**
         * Keys are dimension ids in the form dimId produces; sets are added lazily through chunks.
         */
        final Map<String, Set<Long>> byDim = new ConcurrentHashMap<>();
        long lastSpreadMs;
        long lastAnnounceMs;
        // Last recorded position of the spirit, used for the coordinate broadcast
        // while she is offline. Defaults to 0 0 0 in the Overworld.
        int lastX;
        int lastY;
        int lastZ;
        String lastDim = "minecraft:overworld";

        /**
         * Both timers start at creation, so the first spread and the first announcement each come
         * one full interval later.
         */
        Storm(UUID spirit, long startedMs)
        {
            this.spirit = spirit;
            this.lastSpreadMs = startedMs;
            this.lastAnnounceMs = startedMs;
        }

        void remember(ServerPlayer player)
        {
            this.lastX = player.getBlockX();
            this.lastY = player.getBlockY();
            this.lastZ = player.getBlockZ();
            this.lastDim = dimId(player.serverLevel());
        }

        Set<Long> chunks(String dimension)
        {
            // Creates an empty concurrent set the first time a dimension is used, so callers can
            // add to the result directly.
            return this.byDim.computeIfAbsent(dimension, key -> ConcurrentHashMap.newKeySet());
        }

        int chunkCount()
        {
            int total = 0;
            for (Set<Long> chunks : this.byDim.values())
            {
                total += chunks.size();
            }
            return total;
        }

        /**
         * Converts packed chunks to string keys with CalamitySnowRules.key and writes only
         * regions, leaving the dimension and chunks fields null.
         */
        StoreStorm toStore()
        {
            StoreStorm raw = new StoreStorm();
            raw.spirit = this.spirit.toString();
            raw.lastSpreadMs = this.lastSpreadMs;
            raw.lastAnnounceMs = this.lastAnnounceMs;
            raw.lastX = this.lastX;
            raw.lastY = this.lastY;
            raw.lastZ = this.lastZ;
            raw.lastDim = this.lastDim;
            raw.regions = new ArrayList<>();
            for (Map.Entry<String, Set<Long>> entry : this.byDim.entrySet())
            {
                StoreRegion region = new StoreRegion();
                region.dimension = entry.getKey();
                region.chunks = new HashSet<>();
                for (long packed : entry.getValue())
                {
                    region.chunks.add(CalamitySnowRules.key(CalamitySnowRules.unpackX(packed),
                        CalamitySnowRules.unpackZ(packed)));
                }
                raw.regions.add(region);
            }
            return raw;
        }

        /**
         * Rebuilds a Storm from its stored form; a missing spirit gives null.
         */
        static Storm fromStore(StoreStorm raw)
        {
            if (raw == null || raw.spirit == null)
            {
                return null;
            }
            try
            {
                Storm storm = new Storm(UUID.fromString(raw.spirit), raw.lastSpreadMs);
                // A stored announce time of zero or less keeps the constructor value, which is
                // lastSpreadMs.
                if (raw.lastAnnounceMs > 0L)
                {
                    storm.lastAnnounceMs = raw.lastAnnounceMs;
                }
                storm.lastX = raw.lastX;
                storm.lastY = raw.lastY;
                storm.lastZ = raw.lastZ;
                if (raw.lastDim != null && !raw.lastDim.isBlank())
                {
                    storm.lastDim = raw.lastDim;
                }
                if (raw.regions != null)
                {
                    for (StoreRegion region : raw.regions)
                    {
                        if (region == null || region.dimension == null)
                        {
                            continue;
                        }
                        Set<Long> chunks = storm.chunks(region.dimension);
                        if (region.chunks != null)
                        {
                            for (String key : region.chunks)
                            {
                                chunks.add(CalamitySnowRules.parseKey(key));
                            }
                        }
                    }
                }
                else if (raw.dimension != null && raw.chunks != null)
                {
                    Set<Long> chunks = storm.chunks(raw.dimension);
                    for (String key : raw.chunks)
                    {
                        chunks.add(CalamitySnowRules.parseKey(key));
                    }
                }
                return storm;
            }
            catch (IllegalArgumentException ignored)
            {
                return null;
            }
        }
    }

    static final class Store
    {
        List<StoreStorm> storms = new ArrayList<>();
    }

    /**
     * Gson maps these public fields one-to-one to the JSON; dimension and chunks are read only
     * when regions is null.
     */
    public static final class StoreStorm
    {
        public String spirit;
        public String dimension;
        public Set<String> chunks;
        public List<StoreRegion> regions = new ArrayList<>();
        public long lastSpreadMs;
        public long lastAnnounceMs;
        public int lastX;
        public int lastY;
        public int lastZ;
        public String lastDim;
    }

    public static final class StoreRegion
    {
        public String dimension;
        public Set<String> chunks = new HashSet<>();
    }
}
