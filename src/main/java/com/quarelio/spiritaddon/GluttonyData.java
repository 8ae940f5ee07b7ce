/*
 * Keeps a player's gluttony authority in three persistent-data keys: an acquired flag, a
 * normalized variant string and a witch factor flag. Granting, stripping, copying to a respawned
 * player and revoking all write those keys. They also keep GluttonyPresence, VariantPool,
 * TrueGluttony and the client (through GluttonyDataSync) in step. The witch factor and variant
 * predicates all require acquired, so a leftover factor flag reads as false once acquired is
 * cleared. A static server reference lets the UUID lookup fall back to online players.
 */
package com.quarelio.spiritaddon;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.noiilive.hahueuh.ConfigMain;
import net.noiilive.hahueuh.DivineProtections;
import net.noiilive.hahueuh.OdLagna;

public final class GluttonyData {
    /**
     * Set by onServerStarting, cleared by onServerStopping, and filled lazily by refresh while
     * still null; only witchFactor(UUID) reads it.
     */
    private static MinecraftServer server;
    private GluttonyData() {}

    public static boolean acquired(ServerPlayer p) {
        return p.getPersistentData().getBoolean(ACQUIRED);
    }

    public static void setAcquired(ServerPlayer p, boolean v) {
        // On revoke, hands the held variant back to VariantPool so another holder can roll it.
        if (!v) VariantPool.unlockGluttony(variant(p));
        p.getPersistentData().putBoolean(ACQUIRED, v);
        if (!v) {
            TrueGluttony.forceOff(p);
            GluttonyCompatibility.clearStrain(p);
            // Runs after the acquired flag is cleared, so it always stores false and tells
            // presence the factor is off.
            setWitchFactor(p, false);
            GluttonyPresence.releasePlayer(p.getUUID());
            GluttonyWitchFactorEntity.ensureSpawn(p.getServer());
        } else {
            // On grant the presence claim carries the current factor, which can only read true now
            // that acquired is stored.
            GluttonyPresence.claimPlayer(p, witchFactor(p));
        }
    }

    /**
     * Unlike setAcquired(false), this leaves the variant locked in VariantPool and calls no spawn,
     * and it syncs the client itself.
     */
    public static void stripHolder(ServerPlayer p) {
        TrueGluttony.forceOff(p);
        p.getPersistentData().putBoolean(ACQUIRED, false);
        p.getPersistentData().putBoolean(WITCH_FACTOR, false);
        GluttonyCompatibility.clearStrain(p);
        GluttonyPresence.releasePlayer(p.getUUID());
        GluttonyDataSync.sync(p);
    }

    /**
     * Carries all three keys across unchanged, witch factor included; copyAuthorityOnDeath is the
     * path that drops the factor.
     */
    public static void copy(ServerPlayer old, ServerPlayer young) {
        young.getPersistentData().putBoolean(ACQUIRED, old.getPersistentData().getBoolean(ACQUIRED));
        young.getPersistentData().putString(VARIANT, old.getPersistentData().getString(VARIANT));
        young.getPersistentData().putBoolean(WITCH_FACTOR, old.getPersistentData().getBoolean(WITCH_FACTOR));
        TrueGluttony.copy(old, young, false);
    }

    /**
     * Authority and variant survive death but the witch factor is always cleared, and presence is
     * re-claimed without the factor or released to match.
     */
    public static void copyAuthorityOnDeath(ServerPlayer old, ServerPlayer young) {
        boolean held = old.getPersistentData().getBoolean(ACQUIRED);
        young.getPersistentData().putBoolean(ACQUIRED, held);
        young.getPersistentData().putString(VARIANT, old.getPersistentData().getString(VARIANT));
        young.getPersistentData().putBoolean(WITCH_FACTOR, false);
        TrueGluttony.copy(old, young, true);
        if (held) GluttonyPresence.claimPlayer(young, false);
        else GluttonyPresence.releasePlayer(young.getUUID());
    }

    /**
     * Keeps acquired and variant, turns the factor off and locks the variant so it stays reserved
     * for this holder.
     */
    public static void dropFactorKeepAuthority(ServerPlayer p) {
        setWitchFactor(p, false);
        VariantPool.lockGluttony(variant(p));
        GluttonyDataSync.sync(p);
    }

    /**
     * The variant is captured before setAcquired so it can be unlocked again explicitly before the
     * client is synced.
     */
    public static void wipe(ServerPlayer p) {
        String v = variant(p);
        setAcquired(p, false);
        VariantPool.unlockGluttony(v);
        GluttonyDataSync.sync(p);
    }

    /**
     * Reads the stored string without checking acquired, so a player who lost authority still
     * reports the last variant.
     */
    public static String variant(ServerPlayer p) {
        return TrueGluttonyRules.normalizeVariant(p.getPersistentData().getString(VARIANT));
    }

    public static void setVariant(ServerPlayer p, String variant) {
        p.getPersistentData().putString(VARIANT, TrueGluttonyRules.normalizeVariant(variant));
        // Moving to any variant other than "true", or holding no authority, forces True Gluttony
        // off.
        if (!trueGluttony(p)) TrueGluttony.forceOff(p);
    }

    /**
     * eclipse and overeating compare case-insensitively, while trueGluttony below needs the exact
     * string "true".
     */
    public static boolean eclipse(ServerPlayer p) {
        return acquired(p) && "eclipse".equalsIgnoreCase(variant(p));
    }

    public static boolean overeating(ServerPlayer p) {
        return acquired(p) && "overeating".equalsIgnoreCase(variant(p));
    }

    public static boolean trueGluttony(ServerPlayer p) {
        return acquired(p) && "true".equals(variant(p));
    }

    public static boolean witchFactor(ServerPlayer p) {
        return acquired(p) && p.getPersistentData().getBoolean(WITCH_FACTOR);
    }

    public static void setWitchFactor(ServerPlayer p, boolean v) {
        // A factor is stored only on an acquired player; asking for true on a non-holder stores
        // and reports false.
        boolean on = v && acquired(p);
        p.getPersistentData().putBoolean(WITCH_FACTOR, on);
        GluttonyPresence.setPlayerWitchFactor(p.getUUID(), on);
    }

    /**
     * Other holders are revoked before this player's keys are written, so their variants are
     * unlocked before the roll and the revoke skips only this UUID. The rolled variant is then
     * locked and presence claimed with the factor.
     */
    public static boolean grantAuthority(ServerPlayer p) {
        // Returns false with nothing changed when OdLagna refuses the factor.
        if (OdLagna.refusesWitchFactor(p)) return false;
        if (ConfigMain.SINGLE_AUTHORITY_HOLDER.get()) revokeOtherHolders(p.getServer(), p.getUUID(), p.getName());
        setVariant(p, GluttonyConfig.rollAvailableVariant(p.getRandom()));
        p.getPersistentData().putBoolean(ACQUIRED, true);
        p.getPersistentData().putBoolean(WITCH_FACTOR, true);
        VariantPool.lockGluttony(variant(p));
        GluttonyPresence.claimPlayer(p, true);
        GluttonyCompatibility.ensureRolled(p);
        DivineProtections.stripForWitchFactor(p);
        GluttonyDataSync.sync(p);
        return true;
    }

    /**
     * Keeps the current variant and only adds the factor, so the player must already hold
     * authority.
     */
    public static boolean grantWitchFactor(ServerPlayer p) {
        if (!acquired(p)) return false;
        if (OdLagna.refusesWitchFactor(p)) return false;
        if (ConfigMain.SINGLE_AUTHORITY_HOLDER.get()) revokeOtherHolders(p.getServer(), p.getUUID(), p.getName());
        setWitchFactor(p, true);
        DivineProtections.stripForWitchFactor(p);
        GluttonyDataSync.sync(p);
        return true;
    }

    /**
     * Clears every holder but keepUuid: presence first, then online players (variant unlocked,
     * both flags cleared, client synced, red action-bar message naming the new holder), then
     * holder mobs and witch factor entities in every loaded level.
     */
    public static void revokeOtherHolders(MinecraftServer srv, UUID keepUuid, Component newHolderName) {
        if (srv == null) return;
        GluttonyPresence.revokeOthers(keepUuid);
        for (ServerPlayer op : srv.getPlayerList().getPlayers()) {
            if (op.getUUID().equals(keepUuid)) continue;
            // witchFactor(op) already implies acquired(op), so only acquired players are touched.
            if (witchFactor(op) || acquired(op)) {
                if (acquired(op)) VariantPool.unlockGluttony(variant(op));
                op.getPersistentData().putBoolean(WITCH_FACTOR, false);
                if (!op.getUUID().equals(keepUuid)) op.getPersistentData().putBoolean(ACQUIRED, false);
                GluttonyDataSync.sync(op);
                op.displayClientMessage(Component.translatable("hahueuh.message.witch_factor_reassigned",
                                Component.translatable("spiritaddon.authority.gluttony"), newHolderName)
                        .withStyle(ChatFormatting.RED), true);
            }
        }
        for (ServerLevel level : srv.getAllLevels()) {
            for (Entity e : level.getAllEntities()) {
                if (e instanceof Mob mob && GluttonyMobAuthority.isHolder(mob)
                        && !mob.getUUID().equals(keepUuid)) GluttonyMobAuthority.clear(mob);
                if (e instanceof GluttonyWitchFactorEntity ghost && !ghost.getUUID().equals(keepUuid)) ghost.discard();
            }
        }
    }

    /**
     * The same sweep as revokeOtherHolders with no one exempt and no variants unlocked.
     */
    public static void revokeAllForRelease(MinecraftServer srv) {
        if (srv == null) return;
        GluttonyPresence.revokeAll();
        for (ServerPlayer op : srv.getPlayerList().getPlayers()) {
            if (!acquired(op) && !witchFactor(op)) continue;
            op.getPersistentData().putBoolean(ACQUIRED, false);
            op.getPersistentData().putBoolean(WITCH_FACTOR, false);
            GluttonyDataSync.sync(op);
            op.displayClientMessage(Component.translatable("hahueuh.message.witch_factor_revoked_for_release",
                            Component.translatable("spiritaddon.authority.gluttony"))
                    .withStyle(ChatFormatting.RED), true);
        }
        for (ServerLevel level : srv.getAllLevels()) {
            for (Entity e : level.getAllEntities()) {
                if (e instanceof Mob mob && GluttonyMobAuthority.isHolder(mob)) GluttonyMobAuthority.clear(mob);
                if (e instanceof GluttonyWitchFactorEntity ghost) ghost.discard();
            }
        }
    }

    public static void onServerStarting(MinecraftServer s) {
        server = s;
    }

    public static void onServerStopping() {
        server = null;
    }

    /**
     * Reconciles stored flags with presence. If this player is marked acquired but presence is
     * claimed by someone else, the player's flags are cleared; otherwise the claim is
     * re-registered. A non-holder whom presence still lists is released.
     */
    public static void refresh(ServerPlayer p) {
        if (server == null) server = p.getServer();
        UUID uuid = p.getUUID();
        if (acquired(p)) {
            if (!GluttonyPresence.playerAcquired(uuid) && GluttonyPresence.isClaimed()) {
                p.getPersistentData().putBoolean(ACQUIRED, false);
                p.getPersistentData().putBoolean(WITCH_FACTOR, false);
                GluttonyPresence.releasePlayer(uuid);
            } else {
                GluttonyPresence.claimPlayer(p, witchFactor(p));
            }
        } else if (GluttonyPresence.playerAcquired(uuid)) {
            GluttonyPresence.releasePlayer(uuid);
        }
    }

    /**
     * Presence is checked first, so a holder it records counts even when offline; otherwise the
     * online player's stored flag decides, and unknown UUIDs or no server give false.
     */
    public static boolean witchFactor(UUID uuid) {
        if (GluttonyPresence.playerHasWitchFactor(uuid)) return true;
        if (server == null) return false;
        ServerPlayer p = server.getPlayerList().getPlayer(uuid);
        return p != null && witchFactor(p);
    }

    /**
     * VARIANT uses the same key string GluttonyMobAuthority uses on mobs.
     */
    private static final String ACQUIRED = "spiritaddon.gluttony.acquired";
    private static final String VARIANT = "spiritaddon.gluttony.variant";
    private static final String WITCH_FACTOR = "spiritaddon.gluttony.witch_factor";
}
