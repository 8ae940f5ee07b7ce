// Stand-in for the base mod's SnapshotManager: world checkpoints of every player, rollbacks to them (Return by Death), and the authority records.
package net.noiilive.hahueuh.snapshot;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.network.AuthoritiesPayload;

public class SnapshotManager {
    public enum CheckpointSlot {
        PRIMARY, SECONDARY;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** A checkpoint: why and when it was made, and each captured player as NBT. */
    private record Checkpoint(String reason, long gameTime, Map<UUID, CompoundTag> players) {
    }

    private MinecraftServer server;
    private final PlayerAuthorityManager authorityManager = new PlayerAuthorityManager();
    private final Map<CheckpointSlot, Checkpoint> checkpoints = new EnumMap<>(CheckpointSlot.class);
    /** Snapshots of players who were offline at a rollback, restored when they next log in. */
    private final Map<UUID, CompoundTag> pendingRestores = new HashMap<>();
    private CheckpointSlot latest;

    public void onServerStarting(ServerStartingEvent event) {
        server = event.getServer();
        checkpoints.clear();
        pendingRestores.clear();
        latest = null;
        authorityManager.reset();
    }

    public void onServerStopped(ServerStoppedEvent event) {
        server = null;
    }

    public PlayerAuthorityManager getAuthorityManager() {
        return authorityManager;
    }

    public boolean hasCheckpoint(CheckpointSlot slot) {
        return checkpoints.containsKey(slot);
    }

    /** Captures every online player into {@code slot}. */
    public void createSnapshot(CheckpointSlot slot, String reason) {
        Map<UUID, CompoundTag> players = new LinkedHashMap<>();
        long time = 0;
        if (server != null) {
            time = server.overworld().getGameTime();
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                players.put(player.getUUID(), PlayerSnapshot.capture(player).toNbt());
            }
        }
        checkpoints.put(slot, new Checkpoint(reason, time, players));
        latest = slot;
    }

    /** Puts every captured player back: online ones now, offline ones at their next login. */
    public boolean performRollback(CheckpointSlot slot) {
        Checkpoint checkpoint = checkpoints.get(slot);
        if (checkpoint == null || server == null) {
            return false;
        }
        for (Map.Entry<UUID, CompoundTag> entry : checkpoint.players().entrySet()) {
            ServerPlayer online = server.getPlayerList().getPlayer(entry.getKey());
            if (online != null) {
                PlayerSnapshot.fromNbt(entry.getValue()).restore(online, server);
                online.sendSystemMessage(Component.translatable("hahueuh.message.rolled_back", checkpoint.reason())
                        .withStyle(ChatFormatting.DARK_PURPLE));
            } else {
                pendingRestores.put(entry.getKey(), entry.getValue().copy());
            }
        }
        latest = slot;
        return true;
    }

    /** A player held by the latest checkpoint does not die: the world returns to it instead. */
    public boolean isDeathCurrentlyProtected(UUID player) {
        return latest != null && checkpoints.get(latest).players().containsKey(player);
    }

    /** Return by Death: a protected player's death is cancelled and the latest checkpoint comes back. */
    public void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isDeathCurrentlyProtected(player.getUUID())) {
            return;
        }
        event.setCanceled(true);
        player.sendSystemMessage(Component.translatable("hahueuh.message.return_by_death").withStyle(ChatFormatting.DARK_PURPLE));
        performRollback(latest);
    }

    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        CompoundTag pending = pendingRestores.remove(player.getUUID());
        if (pending != null && server != null) {
            PlayerSnapshot.fromNbt(pending).restore(player, server);
        }
        sendAuthoritiesTo(player);
    }

    /** Tells the player's client which base authorities they own. */
    public void sendAuthoritiesTo(ServerPlayer player) {
        if (player.connection == null) {
            return;
        }
        PacketDistributor.sendToPlayer(player, AuthoritiesPayload.of(player));
    }
}
