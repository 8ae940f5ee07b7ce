// Stand-in for Minecraft's ClientPacketListener: the client end of one player's connection to the integrated
// server. It handles the payloads and particles the server sends, keeps the client level's entities in step with
// what the server says this player tracks (spawns, moves, riding, removals, synced attachments), and sends
// payloads and chat commands to the server.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.network.payload.SyncAttachmentsPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PacketFlow;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final ServerGamePacketListenerImpl server;
    private final GameProfile profile;
    /** The last shared flags (invisible, glowing) the server had per entity id, so only changes are applied. */
    private final Map<Integer, boolean[]> lastFlags = new HashMap<>();
    /** The server player object the local player copies (a respawn makes a new one). */
    private ServerPlayer mirroredSelf;

    public ClientPacketListener(Minecraft minecraft, ServerGamePacketListenerImpl server) {
        this.minecraft = minecraft;
        this.server = server;
        this.profile = server.player.getGameProfile();
    }

    public GameProfile getLocalGameProfile() {
        return profile;
    }

    /** The server's connection object for this player. */
    public ServerGamePacketListenerImpl serverConnection() {
        return server;
    }

    /** The player on the server this client plays (a new object after a respawn). */
    public ServerPlayer serverPlayer() {
        return server.player;
    }

    public boolean isConnected() {
        ServerPlayer player = server.player;
        return player != null && server.isAcceptingMessages() && player.connection == server && !player.isRemoved();
    }

    // ---- client to server ----

    /** A chat command typed by the player (without the slash), run on the server as this player. */
    public void sendCommand(String command) {
        minecraft.out("sends command: /" + command);
        ServerPlayer player = server.player;
        player.server.getCommands().performPrefixedCommand(CommandSourceStack.of(player), command);
    }

    /** A serverbound payload: encoded and decoded with its codec, then handled on the server as this player. */
    public void send(CustomPacketPayload payload) {
        minecraft.out("sends " + payload.type().id() + " " + payload);
        CustomPacketPayload received = NetworkRegistry.transfer(payload, PacketFlow.SERVERBOUND);
        NetworkRegistry.handle(received, PacketFlow.SERVERBOUND, server.player);
    }

    // ---- server to client ----

    /** A clientbound payload, already decoded: runs its client handler with the local player. */
    public void handlePayload(CustomPacketPayload payload) {
        if (minecraft.player == null) {
            return;
        }
        NetworkRegistry.handle(payload, PacketFlow.CLIENTBOUND, minecraft.player);
    }

    /** Other packets from the server; particles are added to the level as vanilla spreads them. */
    public void handlePacket(Object packet) {
        if (packet instanceof ClientboundLevelParticlesPacket p && minecraft.level != null) {
            ClientLevel level = minecraft.level;
            RandomSource random = level.random;
            if (p.count() == 0) {
                level.addParticle(p.particle(), p.x(), p.y(), p.z(),
                        p.maxSpeed() * p.xDist(), p.maxSpeed() * p.yDist(), p.maxSpeed() * p.zDist());
                return;
            }
            for (int i = 0; i < p.count(); i++) {
                level.addParticle(p.particle(),
                        p.x() + random.nextGaussian() * p.xDist(),
                        p.y() + random.nextGaussian() * p.yDist(),
                        p.z() + random.nextGaussian() * p.zDist(),
                        random.nextGaussian() * p.maxSpeed(), random.nextGaussian() * p.maxSpeed(), random.nextGaussian() * p.maxSpeed());
            }
        }
    }

    /** NeoForge's attachment sync: the new value of one synced attachment of one entity. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void handleSyncAttachments(SyncAttachmentsPayload payload) {
        if (minecraft.level == null) return;
        Entity entity = minecraft.level.getEntity(payload.entityId());
        AttachmentType type = NeoForgeRegistries.ATTACHMENT_TYPES.get(payload.attachment());
        if (entity == null || type == null || !type.isSynced()) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(payload.data()));
        entity.setData(type, ((StreamCodec<RegistryFriendlyByteBuf, Object>) type.syncCodec()).decode(buf));
    }

    // ---- entity tracking ----

    /**
     * Brings the client level in line with the server: the local player and every entity the server player
     * tracks get a client copy (same id and UUID, synced attachments copied in), copies are moved to where the
     * server has them, and copies of entities no longer tracked are removed. Returns false once disconnected.
     */
    public boolean syncEntities() {
        if (!isConnected()) {
            return false;
        }
        ServerPlayer self = server.player;
        ServerLevel serverLevel = self.serverLevel();
        if (minecraft.level == null || minecraft.level.mirrorOf() != serverLevel) {
            minecraft.level = new ClientLevel(serverLevel);
            minecraft.player = null;
            lastFlags.clear();
        }
        ClientLevel level = minecraft.level;
        if (minecraft.player == null || mirroredSelf != self || minecraft.player.getId() != self.getId() || minecraft.player.isRemoved()) {
            if (minecraft.player != null) {
                minecraft.player.remove(Entity.RemovalReason.DISCARDED);
            }
            LocalPlayer local = new LocalPlayer(minecraft, level, this);
            spawnCopy(self, local, level);
            minecraft.player = local;
            mirroredSelf = self;
            lastFlags.remove(self.getId());
        }

        Map<Entity, Entity> pairs = new HashMap<>();
        pairs.put(self, minecraft.player);
        for (Entity entity : serverLevel.getTrackedBy(self)) {
            if (entity == self || entity.isRemoved()) continue;
            Entity copy = level.getEntity(entity.getId());
            if (copy == null || copy.getType() != entity.getType() || !copy.getUUID().equals(entity.getUUID())) {
                if (copy != null) copy.remove(Entity.RemovalReason.DISCARDED);
                copy = entity instanceof Player player ? new RemotePlayer(level, player.getGameProfile())
                        : entity.getType().create(level);
                if (copy == null) continue;
                spawnCopy(entity, copy, level);
            }
            pairs.put(entity, copy);
        }
        pairs.forEach((source, copy) -> move(source, copy, copy == minecraft.player));
        pairs.forEach((source, copy) -> {
            Entity vehicle = source.getVehicle() == null ? null : level.getEntity(source.getVehicle().getId());
            if (copy.getVehicle() != vehicle) {
                if (vehicle == null) {
                    copy.stopRiding();
                } else {
                    copy.startRiding(vehicle, true);
                }
            }
        });
        Set<Integer> kept = new HashSet<>();
        pairs.values().forEach(copy -> kept.add(copy.getId()));
        for (Entity copy : List.copyOf(level.entitiesForRendering())) {
            if (!kept.contains(copy.getId())) {
                copy.remove(Entity.RemovalReason.DISCARDED);
                lastFlags.remove(copy.getId());
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void spawnCopy(Entity source, Entity copy, ClientLevel level) {
        copy.setId(source.getId());
        copy.setUUID(source.getUUID());
        copy.moveTo(source.getX(), source.getY(), source.getZ(), source.getYRot(), source.getXRot());
        copy.setLevel(level);
        for (AttachmentType type : NeoForgeRegistries.ATTACHMENT_TYPES) {
            if (type.isSynced() && source.hasData(type)) {
                StreamCodec<RegistryFriendlyByteBuf, Object> codec = (StreamCodec<RegistryFriendlyByteBuf, Object>) type.syncCodec();
                RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
                codec.encode(buf, source.getData(type));
                copy.setData(type, codec.decode(buf));
            }
        }
        level.addEntity(copy);
    }

    /** Copies what the server sends of an entity each tick: position, rotation, pose, flags, equipment. */
    private void move(Entity source, Entity copy, boolean local) {
        double dx = source.getX() - copy.getX(), dz = source.getZ() - copy.getZ();
        copy.setPos(source.getX(), source.getY(), source.getZ());
        copy.xo = source.xo;
        copy.yo = source.yo;
        copy.zo = source.zo;
        copy.setYRot(source.getYRot());
        copy.setXRot(source.getXRot());
        copy.yRotO = source.yRotO;
        copy.xRotO = source.xRotO;
        copy.setDeltaMovement(source.getDeltaMovement());
        copy.setOnGround(source.onGround());
        if (copy.isShiftKeyDown() != source.isShiftKeyDown()) copy.setShiftKeyDown(source.isShiftKeyDown());
        if (copy.getPose() != source.getPose()) copy.setPose(source.getPose());
        copy.setCustomName(source.getCustomName());
        copy.setCustomNameVisible(source.isCustomNameVisible());
        boolean[] flags = {source.isInvisible(), source.hasGlowingTag()};
        boolean[] last = lastFlags.put(source.getId(), flags);
        if (last == null || last[0] != flags[0]) copy.setInvisible(flags[0]);
        if (last == null || last[1] != flags[1]) copy.setGlowingTag(flags[1]);
        if (!local) copy.tickCount = source.tickCount;
        if (source instanceof LivingEntity from && copy instanceof LivingEntity to) {
            to.yBodyRot = from.yBodyRot;
            to.yBodyRotO = from.yBodyRotO;
            to.yHeadRot = from.yHeadRot;
            to.yHeadRotO = from.yHeadRotO;
            to.hurtTime = from.hurtTime;
            to.setHealth(from.getHealth());
            // The game syncs attributes: the copy takes the entity's size.
            if (to.getScale() != from.getScale()) {
                to.getAttribute(Attributes.SCALE).setBaseValue(from.getScale());
                to.refreshDimensions();
            }
            if (!local) {
                to.swinging = from.swinging;
                to.swingTime = from.swingTime;
            }
            to.walkAnimation.update((float) Math.sqrt(dx * dx + dz * dz));
            if (from instanceof Player fromPlayer && to instanceof Player toPlayer) {
                toPlayer.getInventory().selected = fromPlayer.getInventory().selected;
            }
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                to.setItemSlot(slot, from.getItemBySlot(slot).copy());
            }
        }
        if (source instanceof ServerPlayer player && copy instanceof AbstractClientPlayer clientPlayer) {
            clientPlayer.setGameMode(player.gameMode.getGameModeForPlayer());
        }
    }
}
