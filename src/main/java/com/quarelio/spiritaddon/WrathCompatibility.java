/*
 * Tracks a Wrath compatibility score for each entity in the range 0..MAX. The score is cached in a
 * map keyed by UUID and mirrored into the entity's persistent data. ensureRolled gives a new
 * entity a random start from WrathConfig's range and queues the announcement for players, which
 * flushStartAnnounce prints later. reroll discards the old score and announces the new one at
 * once. add raises the score up to MAX and tells players what they gained, and onKill feeds add
 * with kill credit.
 */
package com.quarelio.spiritaddon;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * Wrath attunement score.
 */
public final class WrathCompatibility {

    private static final String SCORE_KEY = "spiritaddon.wrath.compatibility";
    /**
     * Persisted flag, so the start score is shown once even after the cache is lost.
     */
    private static final String ANNOUNCED_KEY = "spiritaddon.wrath.compat_announced";

    /** Cached scores; persisted entity data is the fallback. */
    private static final Map<UUID, Integer> SCORES = new HashMap<>();

    /** Players whose start-score line has not been shown yet. */
    private static final Set<UUID> PENDING_START = ConcurrentHashMap.newKeySet();

    public static final int MAX = 1000;

    /** Kill credit magnitudes. */
    public static final int PLAYER_KILL_POINTS = 50;
    public static final int VILLAGER_KILL_POINTS = 5;
    public static final int GOLEM_KILL_POINTS = 50;

    private WrathCompatibility() {
    }

    public static int get(LivingEntity entity) {
        UUID id = entity.getUUID();
        // The cache is read first. Otherwise the persisted value is used, and a missing key reads
        // as 0.
        if (SCORES.containsKey(id)) {
            return Math.min(MAX, SCORES.get(id));
        }
        return Math.min(MAX, Math.max(0, entity.getPersistentData().getInt(SCORE_KEY)));
    }

    public static void set(LivingEntity entity, int value) {
        // Writes the clamped value to both the cache and the persisted data, so they stay in
        // agreement.
        int clamped = Math.max(0, Math.min(MAX, value));
        SCORES.put(entity.getUUID(), clamped);
        entity.getPersistentData().putInt(SCORE_KEY, clamped);
    }

    /** Rolls a random score if this entity has none yet; otherwise caches the stored one. */
    public static void ensureRolled(LivingEntity entity) {
        // A score is rolled only when neither store has one. Otherwise the current value is copied
        // into the cache.
        if (!SCORES.containsKey(entity.getUUID())
                && !entity.getPersistentData().contains(SCORE_KEY)) {
            rollInto(entity, false);
            return;
        }
        SCORES.put(entity.getUUID(), get(entity));
    }

    public static void reroll(LivingEntity entity) {
        // Clears the stored score, the announced flag and the cache before rolling, so the new
        // roll starts fresh.
        entity.getPersistentData().remove(SCORE_KEY);
        entity.getPersistentData().remove(ANNOUNCED_KEY);
        SCORES.remove(entity.getUUID());
        rollInto(entity, true);
    }

    private static void rollInto(LivingEntity entity, boolean showNow) {
        int min = WrathConfig.startMin();
        int max = WrathConfig.startMax();
        // With min 1 and max 500, nextInt(500) yields 0..499, so the roll is 1..500. Math.max
        // keeps the bound positive.
        int roll = min + entity.getRandom().nextInt(Math.max(1, max - min + 1));
        set(entity, roll);
        if (entity instanceof ServerPlayer player) {
            if (showNow) {
                player.getPersistentData().putBoolean(ANNOUNCED_KEY, true);
                // The stored score is shown: a roll above MAX was clamped by set.
                announceStart(player, get(player));
            } else {
                PENDING_START.add(player.getUUID());
            }
        }
    }

    /** Announces the start score if it is pending or was never shown. */
    public static void flushStartAnnounce(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // The remove call both consumes the pending mark and reports whether there was one.
        boolean pending = PENDING_START.remove(player.getUUID());
        boolean neverTold = !player.getPersistentData().getBoolean(ANNOUNCED_KEY);
        if (!pending && !neverTold) {
            return;
        }
        player.getPersistentData().putBoolean(ANNOUNCED_KEY, true);
        announceStart(player, get(player));
    }

    private static void announceStart(ServerPlayer player, int score) {
        Component line = Component.translatable("spiritaddon.message.wrath_compat_start", score, MAX)
                .withStyle(ChatFormatting.DARK_PURPLE);
        player.sendSystemMessage(line);
        // Sends the line to chat and also shows it as an action-bar overlay.
        player.displayClientMessage(line, true);
    }

    /** Adds compatibility and prints a DARK_PURPLE attunement line for players. */
    public static int add(LivingEntity entity, int amount) {
        // Zero or negative amounts never lower the score. At MAX no message is sent.
        if (amount <= 0) {
            return get(entity);
        }
        int old = get(entity);
        if (old >= MAX) {
            return old;
        }
        // An old score of 980 plus 50 caps at 1000, so 20 is reported as gained.
        int next = Math.min(MAX, old + amount);
        SCORES.put(entity.getUUID(), next);
        entity.getPersistentData().putInt(SCORE_KEY, next);
        int gained = next - old;
        if (gained > 0 && entity instanceof ServerPlayer player) {
            Component line = Component.translatable("spiritaddon.message.wrath_attunement",
                    gained, next, MAX).withStyle(ChatFormatting.DARK_PURPLE);
            player.sendSystemMessage(line);
            player.displayClientMessage(line, true);
        }
        return next;
    }

    /** Kill credit for slain players, villagers and iron golems. */
    public static void onKill(ServerPlayer killer, LivingEntity victim) {
        // Self-kills and null arguments earn nothing, and so do victims of any other type.
        if (killer == null || victim == null || killer == victim) {
            return;
        }
        if (victim instanceof Player) {
            add(killer, PLAYER_KILL_POINTS);
        } else if (victim instanceof Villager) {
            add(killer, VILLAGER_KILL_POINTS);
        } else if (victim instanceof IronGolem) {
            add(killer, GOLEM_KILL_POINTS);
        }
    }
}
