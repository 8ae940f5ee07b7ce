// Stand-in for Minecraft's ClientLevel: the client's copy of one server level. It shares that level's blocks,
// holds the client copies of the entities the player sees, and keeps the particles added since the last frame.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel server;
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private final List<Particle> particles = new ArrayList<>();

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), true, server.blockMap());
        this.server = server;
    }

    /** The server level this client level mirrors. */
    public ServerLevel mirrorOf() {
        return server;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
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
    public List<AbstractClientPlayer> players() {
        return players;
    }

    public void addEntity(Entity entity) {
        entity.setLevel(this);
        addFreshEntity(entity);
        if (entity instanceof AbstractClientPlayer player && !players.contains(player)) {
            players.add(player);
        }
    }

    @Override
    public void removeEntity(Entity entity, Entity.RemovalReason reason) {
        if (getEntity(entity.getId()) != entity) return;
        super.removeEntity(entity, reason);
        players.remove(entity);
    }

    /** The entities in id order, as the frame draws them. */
    public List<Entity> entitiesForRendering() {
        List<Entity> out = new ArrayList<>();
        getAllEntities().forEach(out::add);
        out.sort(Comparator.comparingInt(Entity::getId));
        return out;
    }

    public int getEntityCount() {
        return entities.size();
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new Particle(particle.name(), x, y, z, dx, dy, dz));
    }

    /** The particles added since the last call, which takes them. */
    public List<Particle> takeParticles() {
        List<Particle> out = List.copyOf(particles);
        particles.clear();
        return out;
    }

    public record Particle(String type, double x, double y, double z, double dx, double dy, double dz) {
    }
}
