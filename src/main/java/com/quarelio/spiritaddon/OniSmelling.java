/*
 * Runs the Oni smelling ability: use() checks race and cooldown, starts the cooldown, finds nearby
 * living entities that carry a Witch Factor, sends their ids to the client to glow, and reports
 * the finds and the current chunk's miasma to the player. Cooldown and glow end are kept in the
 * player's persistent data under separate keys, the first as wall-clock milliseconds and the
 * second as a server tick count. tick() must be called regularly per player so the glow is cleared
 * once that tick is reached, and clearCooldown() resets both states at once.
 */
package com.quarelio.spiritaddon;

import com.quarelio.spiritaddon.network.SmellingGlowPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.ChunkMiasmaData;
import net.noiilive.hahueuh.ConfigMagic;
import net.noiilive.hahueuh.HahUeuh;
import net.noiilive.hahueuh.MobWitchFactor;
import net.noiilive.hahueuh.WitchFactorEntity;
import net.noiilive.hahueuh.network.AbilityCooldownPayload;
import net.noiilive.hahueuh.network.WitchFactorAuthority;

/**
 * Smelling is an active Oni ability: 48 block range, 5 seconds cooldown, 100 ticks of glow on detected Witch Factors / gluttony holders / wrath
 * holders, and a chunk-miasma readout in chat.
 */
public final class OniSmelling {
    /**
     * Holds an epoch-millisecond deadline from System.currentTimeMillis, so the cooldown runs in
     * real time rather than in server ticks.
     */
    public static final String KEY_COOLDOWN_UNTIL = "spiritaddon.oni.smellingCooldownUntil";
    /**
     * Holds the server tick count at which the glow ends; absent means no glow is pending.
     */
    private static final String KEY_GLOW_UNTIL_TICK = "spiritaddon.oni.smellingGlowUntilTick";

    public static final int COOLDOWN_SECONDS = 5;
    public static final int GLOW_TICKS = 100;
    public static final double RANGE = 48.0D;

    private OniSmelling() {
    }

    public static void use(ServerPlayer player) {
        if (!OniRace.is(player)) return;
        if (onCooldown(player)) return;

        // The cooldown starts before the scan, so a use that finds nothing still costs the full
        // cooldown.
        startCooldown(player);

        // Inflating the bounding box gives a cube, whose corners reach further than RANGE.
        AABB box = player.getBoundingBox().inflate(RANGE);
        List<Integer> entityIds = new ArrayList<>();
        List<String> names = new ArrayList<>();

        for (LivingEntity entity : player.serverLevel().getEntitiesOfClass(LivingEntity.class, box,
                candidate -> candidate != player && candidate.isAlive())) {
            // Trims the cube to a sphere: an entity offset by 40 blocks on two axes is inside the
            // box but about 56.6 blocks away, so it is skipped.
            if (player.distanceTo(entity) > RANGE) continue;
            if (!isWitchFactorSource(entity)) continue;
            entityIds.add(entity.getId());
            names.add(displayName(entity));
        }

        PacketDistributor.sendToPlayer(player, new SmellingGlowPayload(List.copyOf(entityIds), GLOW_TICKS));
        // tick() compares against this value and sends the clearing packet once the server reaches
        // it.
        player.getPersistentData().putInt(KEY_GLOW_UNTIL_TICK, player.getServer().getTickCount() + GLOW_TICKS);

        // The second argument true shows the message on the action bar instead of in chat.
        if (entityIds.isEmpty()) {
            player.displayClientMessage(Component.translatable("spiritaddon.message.smelling_none")
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
        } else {
            player.displayClientMessage(Component.translatable("spiritaddon.message.smelling_found", String.join(", ", names))
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
        // Sent with sendSystemMessage, so the miasma readout goes to chat even when no entity was
        // found.
        tellChunkMiasma(player);
    }

    public static void tick(ServerPlayer player) {
        if (player == null || player.getServer() == null) return;
        int until = player.getPersistentData().getInt(KEY_GLOW_UNTIL_TICK);
        // getInt returns 0 for a missing key, so 0 means there is no glow to end.
        if (until == 0) return;
        if (player.getServer().getTickCount() >= until) {
            // Removing the key first makes the clearing packet go out only once per glow.
            player.getPersistentData().remove(KEY_GLOW_UNTIL_TICK);
            PacketDistributor.sendToPlayer(player, new SmellingGlowPayload(List.of(), 0));
        }
    }

    /**
     * Checks run from the dedicated factor entity types, through gluttony holders, to players and
     * finally the mob authority lookup.
     */
    public static boolean isWitchFactorSource(LivingEntity entity) {
        if (entity == null) return false;
        if (entity instanceof WitchFactorEntity || entity instanceof GluttonyWitchFactorEntity || entity instanceof WrathWitchFactorEntity) return true;
        if (GluttonyMobAuthority.isHolder(entity) || GluttonyPresence.isMobHolder(entity.getUUID())) return true;
        // Players return here, so the mob authority lookup is never consulted for them.
        if (entity instanceof ServerPlayer other) return hasWitchFactor(other);
        WitchFactorAuthority authority = MobWitchFactor.authorityOf(entity);
        return authority != null && authority != WitchFactorAuthority.NONE;
    }

    public static boolean hasWitchFactor(ServerPlayer player) {
        if (player == null) return false;
        if (GluttonyData.witchFactor(player) || GluttonyPresence.playerHasWitchFactor(player.getUUID())) return true;
        return HahUeuh.SNAPSHOT_MANAGER.getAuthorityManager().hasAnyWitchFactor(player.getUUID());
    }

    private static String displayName(LivingEntity entity) {
        // Gluttony and wrath factor entities are matched first and get fixed labels instead of
        // their entity names.
        if (entity instanceof GluttonyWitchFactorEntity) return Component.translatable("spiritaddon.message.smelling_gluttony_factor").getString();
        if (entity instanceof WrathWitchFactorEntity) return Component.translatable("spiritaddon.message.smelling_wrath_factor").getString();
        if (entity instanceof WitchFactorEntity factor) {
            // A generic factor entity is named after its assigned authority, falling back to a
            // plain factor label when that is null or NONE.
            WitchFactorAuthority authority = factor.getAssignedAuthority();
            if (authority != null && authority != WitchFactorAuthority.NONE) {
                return Component.translatable(authority.translationKey).getString();
            }
            return Component.translatable("spiritaddon.message.smelling_factor").getString();
        }
        return entity.getName().getString();
    }

    public static boolean onCooldown(ServerPlayer player) {
        // getLong returns 0 for a missing key, which is always in the past, so a player who never
        // used the ability is not on cooldown.
        long until = player.getPersistentData().getLong(KEY_COOLDOWN_UNTIL);
        return until > System.currentTimeMillis();
    }

    public static void startCooldown(ServerPlayer player) {
        player.getPersistentData().putLong(KEY_COOLDOWN_UNTIL, System.currentTimeMillis() + COOLDOWN_SECONDS * 1000L);
        // The client receives the duration in ticks, 5 seconds times 20 giving 100.
        PacketDistributor.sendToPlayer(player, new AbilityCooldownPayload(OniAbilities.SMELLING_ID, COOLDOWN_SECONDS * 20));
    }

    public static void clearCooldown(ServerPlayer player) {
        if (player == null) return;
        // Writing 0 makes onCooldown false straight away; the glow key is dropped too, so tick()
        // sends nothing further.
        player.getPersistentData().putLong(KEY_COOLDOWN_UNTIL, 0L);
        player.getPersistentData().remove(KEY_GLOW_UNTIL_TICK);
        PacketDistributor.sendToPlayer(player, new AbilityCooldownPayload(OniAbilities.SMELLING_ID, 0));
        PacketDistributor.sendToPlayer(player, new SmellingGlowPayload(List.of(), 0));
    }

    public static void tellChunkMiasma(ServerPlayer player) {
        // Uses the chunk containing the player's block position; the message carries that chunk's
        // x and z, its miasma amount and the configured cap.
        LevelChunk chunk = player.serverLevel().getChunkAt(player.blockPosition());
        int amount = ChunkMiasmaData.get(chunk);
        int cap = ConfigMagic.MIASMA_CAP.getAsInt();
        ChunkPos pos = chunk.getPos();
        player.sendSystemMessage(Component.translatable("hahueuh.command.chunk_miasma_get", pos.x, pos.z, amount, cap)
                .withStyle(ChatFormatting.LIGHT_PURPLE));
    }
}
