// Stand-in for Minecraft's PlayerList: joins (PlayerLoggedInEvent), leaves with the player's data kept for the
// next join (under the world's playerdata/, for this run and the next), respawns (a new ServerPlayer and
// PlayerEvent.Clone), ops and broadcasts.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> savedObjects = new HashMap<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player joins: loaded from what was saved when they left, added to the level, then logged in. */
    public ServerPlayer join(String name) {
        GameProfile profile = new GameProfile(offlineId(name), name);
        // Throws on a second join with the same name, whereas Minecraft disconnects the player
        // already online with that profile.
        if (getPlayer(profile.getId()) != null) {
            throw new IllegalStateException(name + " is already online");
        }
        server.getProfileCache().add(profile);
        ServerPlayer previous = savedObjects.remove(profile.getId());
        CompoundTag saved = null;
        Path file = playerFile(profile.getId());
        if (Files.exists(file)) {
            try {
                saved = NbtIo.readCompressed(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        ServerLevel level = server.overworld();
        if (saved != null) {
            ServerLevel savedLevel = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(saved.getString("Dimension"))));
            if (savedLevel != null) level = savedLevel;
        }
        ServerPlayer player = new ServerPlayer(server, level, profile);
        if (saved != null) {
            player.load(saved);
            if (previous != null) player.copyAttachmentsFrom(previous, false);
            player.setHealth(saved.getFloat("Health"));
            // Inventory and game mode are taken from the object kept at logout in this run,
            // whereas Minecraft reads both from the saved player data.
            if (previous != null) {
                player.getInventory().replaceWith(previous.getInventory());
                player.setGameMode(previous.gameMode.getGameModeForPlayer());
            }
        } else {
            Vec3 spawn = Vec3.atBottomCenterOf(level.getSharedSpawnPos());
            player.moveTo(spawn.x, spawn.y, spawn.z, 0, 0);
        }
        // NeoForge posts this from the player data storage's load, before the connection exists.
        NeoForge.EVENT_BUS.post(new PlayerEvent.LoadFromFile(player));
        player.connection = new ServerGamePacketListenerImpl(player);
        level.addNewPlayer(player);
        players.add(player);
        broadcastSystemMessage(Component.translatable("multiplayer.player.joined", player.getDisplayName()), false);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** A player leaves: logged out, saved for the next join, taken out of the level. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        CompoundTag saved = player.saveWithoutId(new CompoundTag());
        saved.putString("Dimension", player.level().dimension().location().toString());
        saved.putFloat("Health", player.getHealth());
        savedObjects.put(player.getUUID(), player);
        Path file = playerFile(player.getUUID());
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(saved, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        player.stopRiding();
        player.ejectPassengers();
        player.connection.disconnect();
        player.serverLevel().removeEntity(player, net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        broadcastSystemMessage(Component.translatable("multiplayer.player.left", player.getDisplayName()), false);
    }

    private Path playerFile(UUID id) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(id + ".dat");
    }

    public void removeAll() {
        for (ServerPlayer player : List.copyOf(players)) {
            remove(player);
        }
    }

    /** The respawn: a new player object, NeoForge's copy (PlayerEvent.Clone), then PlayerRespawnEvent. */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        // Ignores any bed or respawn anchor and uses the overworld's shared spawn, or the old
        // level and position when keepEverything is set; Minecraft respawns at the player's valid
        // respawn position when there is one.
        ServerLevel level = keepEverything ? old.serverLevel() : server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.connection = old.connection;
        fresh.connection.player = fresh;
        fresh.setId(old.getId());
        fresh.restoreFrom(old, keepEverything);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepEverything));
        old.serverLevel().removeEntity(old, net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        Vec3 spawn = keepEverything ? old.position() : Vec3.atBottomCenterOf(level.getSharedSpawnPos());
        fresh.moveTo(spawn.x, spawn.y, spawn.z, 0, 0);
        players.set(players.indexOf(old), fresh);
        level.addNewPlayer(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
        return fresh;
    }

    public void tick() {
        // Players are ticked here, skipping any removed earlier in the same pass, whereas in
        // Minecraft each player is ticked from its connection and PlayerList.tick never calls
        // doTick.
        for (ServerPlayer player : List.copyOf(players)) {
            if (players.contains(player)) {
                player.doTick();
            }
        }
    }

    public List<ServerPlayer> getPlayers() { return players; }
    public int getPlayerCount() { return players.size(); }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    /**
     * Ops are a plain in-memory set with no permission levels and no ops.json, unlike Minecraft's
     * op list.
     */
    public void op(GameProfile profile) { ops.add(profile.getId()); }
    public void deop(GameProfile profile) { ops.remove(profile.getId()); }
    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer player : List.copyOf(players)) {
            player.sendSystemMessage(message, overlay);
        }
    }
}
