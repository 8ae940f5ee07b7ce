package com.quarelio.spiritaddon;

import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * A whole-body lock on a target: maximum slowness, mining fatigue and weakness, blindness, and no AI for
 * a mob. The end time is kept in the entity's persistent data so the stun survives reloads; a per-tick
 * pass holds motion at zero and restores the mob's AI once it lapses.
 */
public final class GluttonyStun {
    /**
     * Stored in persistent data, which is saved with the entity. That is how the stun survives
     * unload and reload.
     */
    private static final String UNTIL = "spiritaddon.gluttony.stun_until";
    private static final String NOAI = "spiritaddon.gluttony.stun_noai";

    /** UUIDs of stunned living entities, checked every server tick. */
    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();

    private GluttonyStun() {
    }

    /** Stuns the target for {@code ticks} from now and stops its motion. */
    public static void apply(LivingEntity target, int ticks) {
        // Zero or negative lengths become 1 tick.
        int d = Math.max(1, ticks);
        long until = target.level().getGameTime() + d;
        target.getPersistentData().putLong(UNTIL, until);
        // Amplifier 255 is the ceiling effectively; the explicit zeroing below is the guarantee.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, d, 255, false, false, true));
        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, d, 255, false, false, true));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, d, 255, false, false, true));
        target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, d, 0, false, false, true));
        // Zero out any momentum and flag it for a motion sync.
        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;
        // Only mobs whose AI this stun turned off are flagged. A mob already set to no AI keeps it
        // when the stun ends.
        if (target instanceof Mob mob && !mob.isNoAi()) {
            target.getPersistentData().putBoolean(NOAI, true);
            mob.setNoAi(true);
        }
        ACTIVE.add(target.getUUID());
    }

    public static boolean isStunned(LivingEntity entity) {
        long until = entity.getPersistentData().getLong(UNTIL);
        // getLong returns 0 when the key is absent, so 0 means not stunned.
        return until > 0L && until > entity.level().getGameTime();
    }

    /** Re-registers a still-stunned entity on join, or restores its AI if the stun has lapsed. */
    public static void onJoin(LivingEntity entity) {
        if (isStunned(entity)) {
            ACTIVE.add(entity.getUUID());
            // Freezes motion right away instead of waiting for the next server tick.
            tickOne(entity);
        } else {
            // A mob that lapsed while unloaded gets its AI back here, since the tick pass cannot
            // find unloaded entities.
            releaseAi(entity);
        }
    }

    /** Per-tick safety net: force motion to zero while stunned, restore AI when it lapses. */
    public static void onServerTick(MinecraftServer server) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        // The iterator of a ConcurrentHashMap key set supports remove and tolerates adds made
        // during the loop.
        Iterator<UUID> it = ACTIVE.iterator();
        while (it.hasNext()) {
            UUID id = it.next();
            LivingEntity entity = find(server, id);
            // Entities not currently loaded stay registered.
            if (entity != null && !tickOne(entity)) {
                it.remove();
            }
        }
    }

    private static boolean tickOne(LivingEntity entity) {
        if (!isStunned(entity)) {
            releaseAi(entity);
            // Clearing the key keeps a later join from treating the old time as a stun.
            entity.getPersistentData().remove(UNTIL);
            return false;
        }
        // Hard safety net: nothing moves except downward fall.
        Vec3 m = entity.getDeltaMovement();
        // Keeps only downward y, so falling still works but jumps and knockback upward are
        // cancelled.
        entity.setDeltaMovement(0.0d, Math.min(0.0d, m.y), 0.0d);
        entity.hurtMarked = true;
        return true;
    }

    private static void releaseAi(LivingEntity entity) {
        if (entity.getPersistentData().getBoolean(NOAI) && entity instanceof Mob mob) {
            mob.setNoAi(false);
            entity.getPersistentData().remove(NOAI);
        }
    }

    private static LivingEntity find(MinecraftServer server, UUID id) {
        // Players are checked first. Otherwise every level is searched, and null means the entity
        // is not loaded anywhere.
        ServerPlayer player = server.getPlayerList().getPlayer(id);
        if (player != null) {
            return player;
        }
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(id);
            if (e instanceof LivingEntity living) {
                return living;
            }
        }
        return null;
    }
}
