// Stand-in for Minecraft's ServerLevel: ticks its entities (NeoForge's EntityTickEvent), posts
// EntityJoinLevelEvent/EntityLeaveLevelEvent, and keeps which players track which entities (StartTracking).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerLevel extends Level {
    /** Chunks kept loaded around each player, as a view distance. */
    public static final int LOADED_RADIUS = 3;
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<Entity, Set<ServerPlayer>> trackers = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, null);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public DamageSources damageSources() {
        return server.damageSources();
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        return players.stream().filter(filter).map(p -> (ServerPlayer) p).toList();
    }

    public Entity getEntity(UUID id) {
        return getEntityByUuid(id);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        return super.addFreshEntity(entity);
    }

    /** A player joining or arriving: added with NeoForge's join event. */
    public void addNewPlayer(ServerPlayer player) {
        player.revive();
        player.setLevel(this);
        players.add(player);
        entities.put(player.getId(), player);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this));
    }

    public void addDuringTeleport(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            addNewPlayer(player);
        } else {
            addFreshEntity(entity);
        }
    }

    public void removePlayerImmediately(ServerPlayer player) {
        removeEntity(player, Entity.RemovalReason.CHANGED_DIMENSION);
    }

    @Override
    public void removeEntity(Entity entity, Entity.RemovalReason reason) {
        if (entities.get(entity.getId()) != entity) return;
        super.removeEntity(entity, reason);
        players.remove(entity);
        Set<ServerPlayer> watching = trackers.remove(entity);
        if (watching != null) {
            for (ServerPlayer watcher : watching) {
                NeoForge.EVENT_BUS.post(new PlayerEvent.StopTracking(watcher, entity));
            }
        }
        for (Map.Entry<Entity, Set<ServerPlayer>> e : trackers.entrySet()) {
            if (e.getValue().remove(entity)) {
                NeoForge.EVENT_BUS.post(new PlayerEvent.StopTracking((ServerPlayer) entity, e.getKey()));
            }
        }
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    /** The players that currently see this entity. */
    public Set<ServerPlayer> getTrackingPlayers(Entity entity) {
        return Set.copyOf(trackers.getOrDefault(entity, Set.of()));
    }

    /** The entities this player currently sees. */
    public List<Entity> getTrackedBy(ServerPlayer player) {
        List<Entity> out = new ArrayList<>();
        trackers.forEach((entity, watching) -> {
            if (watching.contains(player)) out.add(entity);
        });
        return out;
    }

    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        ClientboundLevelParticlesPacket packet = new ClientboundLevelParticlesPacket(particle, x, y, z,
                (float) dx, (float) dy, (float) dz, (float) speed, count);
        int sent = 0;
        for (ServerPlayer player : players) {
            if (player.connection != null && player.distanceToSqr(x, y, z) < 32 * 32) {
                player.connection.sendPacket(packet);
                sent++;
            }
        }
        return sent;
    }

    public void tick() {
        for (ServerPlayer player : players) {
            int cx = player.getBlockX() >> 4, cz = player.getBlockZ() >> 4;
            for (int x = -LOADED_RADIUS; x <= LOADED_RADIUS; x++) {
                for (int z = -LOADED_RADIUS; z <= LOADED_RADIUS; z++) {
                    getChunk(cx + x, cz + z);
                }
            }
        }
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved() && entities.get(entity.getId()) == entity) {
                entity.tickFromLevel();
            }
        }
        updateTracking();
    }

    private void updateTracking() {
        for (Entity entity : getAllEntities()) {
            Set<ServerPlayer> watching = trackers.computeIfAbsent(entity, k -> new LinkedHashSet<>());
            // The range is capped at ten chunks and checked only as a straight distance to the
            // player, whereas Minecraft caps it by the server's view distance and scales it by the
            // entity distance setting.
            double range = Math.min(entity.getType().clientTrackingRange(), 10) * 16.0;
            for (ServerPlayer player : List.copyOf(players)) {
                if (player == entity) continue;
                boolean sees = player.distanceToSqr(entity) <= range * range;
                if (sees && watching.add(player)) {
                    NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
                } else if (!sees && watching.remove(player)) {
                    NeoForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, entity));
                }
            }
        }
    }
}
