package com.quarelio.spiritaddon;

import com.quarelio.spiritaddon.network.WrathStatePayload;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Wrath's Sirius aura. A player holding Wrath's authority can toggle it. While active, damage
 * taken by any other player is raised to x1.5; that amount is also dealt to the living entities
 * within the Sirius radius of the holder (except the victim) and to the holder. Damage taken by
 * the holder stays unchanged and is dealt at x2 to everything else within the radius. Effects a
 * player gains are copied one level stronger to the entities within the radius.
 */
public final class WrathSirius {
    /**
     * Both flags live in the player's persistent data, so they survive relogging; sync pushes them
     * to the client.
     */
    private static final String ACTIVE = "spiritaddon.wrath.sirius_active";
    private static final String HAS_AUTHORITY = "spiritaddon.wrath.has_authority";

    private WrathSirius() {
    }

    public static boolean hasAuthority(ServerPlayer player) {
        return player.getPersistentData().getBoolean(HAS_AUTHORITY);
    }

    public static void grant(ServerPlayer player) {
        player.getPersistentData().putBoolean(HAS_AUTHORITY, true);
        sync(player);
    }

    public static void revoke(ServerPlayer player) {
        player.getPersistentData().putBoolean(HAS_AUTHORITY, false);
        // Clearing ACTIVE as well means a later grant starts with the aura off.
        player.getPersistentData().putBoolean(ACTIVE, false);
        sync(player);
    }

    public static boolean isActive(ServerPlayer player) {
        // Authority is also required, so a stale ACTIVE flag alone never counts.
        return hasAuthority(player) && player.getPersistentData().getBoolean(ACTIVE);
    }

    public static void toggle(ServerPlayer player) {
        if (!hasAuthority(player)) return;
        boolean now = !isActive(player);
        player.getPersistentData().putBoolean(ACTIVE, now);
        player.displayClientMessage(Component.literal(now ? "Sirius activated" : "Sirius deactivated"), true);
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new WrathStatePayload(hasAuthority(player), isActive(player)));
    }

    /** Set while Sirius itself deals damage or copies an effect, so its own hits and copies do not spread again. */
    private static boolean spreading;

    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (spreading || !(event.getEntity() instanceof ServerPlayer victim)) return;
        // Only the first active holder in player-list order is used, even if several exist.
        ServerPlayer wrath = findWrathHolder(victim.level().getServer());
        if (wrath == null || !isActive(wrath)) return;

        // The holder's own hurt call below has the holder as source entity, so it stops here and
        // is not raised again.
        if (event.getSource().getEntity() == victim) return; // self-inflicted damage is ignored

        boolean hitWrath = victim.getUUID().equals(wrath.getUUID());
        float original = event.getAmount();
        double radius = WrathConfig.siriusRadius();

        spreading = true;
        try {
            if (hitWrath) {
                // Wrath holder is hit directly: the hit itself is unchanged, and the configured
                // multiple of the damage is dealt to everything else around them.
                event.setAmount(original);
                // With the default multiplier of 2, a hit of 4 on the holder deals 8 to every other
                // entity in range.
                reflectToOthers(wrath, (float) (original * WrathConfig.damageMultiplier()), radius, wrath);
            } else {
                // A hit of 4 becomes 6 on the victim; 6 goes to those in range and 6 to the holder.
                event.setAmount((float) (original * 1.5));
                reflectToOthers(wrath, original * 1.5f, radius, victim);
                // The holder is harmed by the same raised amount.
                if (!victim.getUUID().equals(wrath.getUUID())) {
                    wrath.hurt(wrath.damageSources().playerAttack(wrath), (float) (original * 1.5));
                }
            }
        } finally {
            spreading = false;
        }
    }

    /**
     * A null server yields null, which callers treat as no active holder.
     */
    private static ServerPlayer findWrathHolder(MinecraftServer server) {
        if (server == null) return null;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (hasAuthority(p) && isActive(p)) {
                return p;
            }
        }
        return null;
    }

    private static void reflectToOthers(ServerPlayer wrath, float amount, double radius, ServerPlayer exclude) {
        // The inflated box is a cube; the distance check below trims it to a sphere around the
        // holder.
        AABB box = wrath.getBoundingBox().inflate(radius);
        DamageSource source = wrath.damageSources().playerAttack(wrath);
        for (LivingEntity target : wrath.level().getEntitiesOfClass(LivingEntity.class, box, e -> e != wrath && e != exclude && e.isAlive())) {
            if (target.distanceToSqr(wrath) > radius * radius) continue;
            target.hurt(source, amount);
        }
    }

    /**
     * Fires for any player gaining an effect, the holder included. Range is measured from the
     * holder, not from that player.
     */
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (spreading || !(event.getEntity() instanceof ServerPlayer source)) return;
        ServerPlayer wrath = findWrathHolder(source.level().getServer());
        if (wrath == null || !isActive(wrath)) return;

        MobEffectInstance effect = event.getEffectInstance();
        if (effect == null) return;
        // Amplifier 0 (level I) is copied as 1 (level II).
        int upgraded = effect.getAmplifier() + 1;
        double radius = WrathConfig.siriusRadius();
        AABB box = wrath.getBoundingBox().inflate(radius);

        // The player gaining the effect is excluded, but the holder is not unless they are that
        // player.
        spreading = true;
        try {
            for (LivingEntity target : wrath.level().getEntitiesOfClass(LivingEntity.class, box, e -> e != source && e.isAlive())) {
                if (target.distanceToSqr(wrath) > radius * radius) continue;
                target.addEffect(new MobEffectInstance(effect.getEffect(), effect.getDuration(), upgraded,
                        effect.isAmbient(), effect.isVisible(), effect.showIcon()));
            }
        } finally {
            spreading = false;
        }
    }
}
