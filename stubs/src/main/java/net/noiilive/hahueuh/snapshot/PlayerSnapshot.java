// Stand-in for the base mod's PlayerSnapshot: one player's place, health and base-mod data at a checkpoint.
package net.noiilive.hahueuh.snapshot;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.noiilive.hahueuh.HahUeuh;
import net.noiilive.hahueuh.ModAttachments;
import net.noiilive.hahueuh.StatEffects;
import net.noiilive.hahueuh.network.GateStatus;
import net.noiilive.hahueuh.network.PlayerRace;

public class PlayerSnapshot {
    private static final List<Supplier<AttachmentType<Integer>>> INTS = List.of(ModAttachments.PLAYER_OD_CURRENT,
            ModAttachments.PLAYER_MANA_CURRENT, ModAttachments.PLAYER_GATE_STRAIN, ModAttachments.PLAYER_GATE_DEFECTIVE_VARIANT,
            ModAttachments.PLAYER_NAMED_SPIRITS, ModAttachments.PLAYER_LIFESPAN, ModAttachments.PLAYER_MAGIC_SCHOOLS);
    private static final List<Supplier<AttachmentType<CompoundTag>>> TAGS = List.of(ModAttachments.PLAYER_DIVINE_PROTECTIONS,
            ModAttachments.ENTITY_STATS, ModAttachments.PLAYER_SPIRITS);

    private final UUID playerId;
    private final String dimension;
    private final double x, y, z;
    private final float yRot, xRot, health;
    private final CompoundTag data;

    private PlayerSnapshot(UUID playerId, String dimension, double x, double y, double z, float yRot, float xRot, float health, CompoundTag data) {
        this.playerId = playerId;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        this.health = health;
        this.data = data;
    }

    private static String key(Supplier<? extends AttachmentType<?>> type) {
        return type.get().id().toString();
    }

    public static PlayerSnapshot capture(ServerPlayer player) {
        CompoundTag data = new CompoundTag();
        for (Supplier<AttachmentType<Integer>> type : INTS) data.putInt(key(type), player.getData(type.get()));
        for (Supplier<AttachmentType<CompoundTag>> type : TAGS) data.put(key(type), player.getData(type.get()).copy());
        data.putString(key(ModAttachments.PLAYER_RACE), player.getData(ModAttachments.PLAYER_RACE.get()).id);
        data.putString(key(ModAttachments.PLAYER_GATE_STATUS), player.getData(ModAttachments.PLAYER_GATE_STATUS.get()).name());
        data.putBoolean(key(ModAttachments.PLAYER_OD_DEPLETED), player.getData(ModAttachments.PLAYER_OD_DEPLETED.get()));
        return new PlayerSnapshot(player.getUUID(), player.level().dimension().location().toString(), player.getX(), player.getY(),
                player.getZ(), player.getYRot(), player.getXRot(), player.getHealth(), data);
    }

    public UUID playerId() {
        return playerId;
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Player", playerId);
        tag.putString("Dimension", dimension);
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        tag.putFloat("Health", health);
        tag.put("Data", data.copy());
        return tag;
    }

    public static PlayerSnapshot fromNbt(CompoundTag tag) {
        return new PlayerSnapshot(tag.getUUID("Player"), tag.getString("Dimension"), tag.getDouble("X"), tag.getDouble("Y"),
                tag.getDouble("Z"), tag.getFloat("YRot"), tag.getFloat("XRot"), tag.getFloat("Health"), tag.getCompound("Data").copy());
    }

    /** Puts the player back where and as they were, alive again if they had died since. */
    public void restore(ServerPlayer player, MinecraftServer server) {
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimension)));
        if (player.isDeadOrDying()) {
            player.clearDeath();
            player.setPose(Pose.STANDING);
        }
        player.teleportTo(level != null ? level : server.overworld(), x, y, z, Set.of(), yRot, xRot);
        player.fallDistance = 0;
        for (Supplier<AttachmentType<Integer>> type : INTS) player.setData(type.get(), data.getInt(key(type)));
        for (Supplier<AttachmentType<CompoundTag>> type : TAGS) player.setData(type.get(), data.getCompound(key(type)).copy());
        PlayerRace race = PlayerRace.byId(data.getString(key(ModAttachments.PLAYER_RACE)));
        player.setData(ModAttachments.PLAYER_RACE.get(), race != null ? race : PlayerRace.HUMAN);
        player.setData(ModAttachments.PLAYER_GATE_STATUS.get(), GateStatus.valueOf(data.getString(key(ModAttachments.PLAYER_GATE_STATUS))));
        player.setData(ModAttachments.PLAYER_OD_DEPLETED.get(), data.getBoolean(key(ModAttachments.PLAYER_OD_DEPLETED)));
        StatEffects.applyAttributes(player);
        player.setHealth(Math.max(1.0F, health));
        HahUeuh.SNAPSHOT_MANAGER.sendAuthoritiesTo(player);
    }
}
