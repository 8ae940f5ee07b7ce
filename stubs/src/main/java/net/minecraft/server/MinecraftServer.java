// Stand-in for Minecraft's MinecraftServer: three plain levels, the player list, commands, and a tick that posts
// NeoForge's server events. The game time is kept in the world's level.dat across runs.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypeRegistry;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private static PrintStream out = System.out;
    private static MinecraftServer current;
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final DamageTypeRegistry damageTypes = new DamageTypeRegistry();
    private final DamageSources damageSources = new DamageSources(damageTypes);
    private Commands commands;
    private int tickCount;
    private long gameTime;
    private boolean running;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    /** Where what players see is printed. */
    public static void setOutput(PrintStream stream) {
        out = stream;
    }

    public static void out(String line) {
        out.println(line);
    }

    /** The running server, if any. */
    public static MinecraftServer current() {
        return current;
    }

    public void start() {
        BuiltInRegistries.bootstrap();
        damageTypes.load();
        try {
            java.nio.file.Files.createDirectories(worldDir);
            Path levelData = getWorldPath(LevelResource.LEVEL_DATA_FILE);
            if (java.nio.file.Files.exists(levelData)) {
                gameTime = NbtIo.readCompressed(levelData).getCompound("Data").getLong("Time");
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        // Only these three dimensions are created here, whereas Minecraft's server creates a level
        // for every dimension in the registry, including any added by data packs.
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
        current = this;
        commands = new Commands();
        // Unlike NeoForge on a real server, no ServerAboutToStartEvent is posted first; starting
        // and started are the only start events here.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        running = true;
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public void stop() {
        if (!running) return;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
        // Only the game time is written back to level.dat, whereas Minecraft's server saves the
        // full level data, the players and the chunks when it stops.
        CompoundTag data = new CompoundTag();
        data.putLong("Time", gameTime);
        CompoundTag level = new CompoundTag();
        level.put("Data", data);
        try {
            NbtIo.writeCompressed(level, getWorldPath(LevelResource.LEVEL_DATA_FILE));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        if (current == this) current = null;
    }

    public boolean isRunning() {
        return running;
    }

    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        gameTime++;
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        playerList.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public int getTickCount() { return tickCount; }
    public long getGameTime() { return gameTime; }
    public PlayerList getPlayerList() { return playerList; }
    public int getPlayerCount() { return playerList.getPlayerCount(); }
    public GameProfileCache getProfileCache() { return profileCache; }
    public Commands getCommands() { return commands; }
    public DamageSources damageSources() { return damageSources; }
    public DamageTypeRegistry damageTypes() { return damageTypes; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public boolean isDedicatedServer() { return false; }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public int getProfilePermissions(GameProfile profile) {
        return playerList.isOp(profile) ? 4 : 0;
    }

    public void sendSystemMessage(Component message) {
        out("[Server] " + message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        return new CommandSourceStack(this, null, Vec3.atBottomCenterOf(overworld.getSharedSpawnPos()), overworld, 4, "Server");
    }
}
