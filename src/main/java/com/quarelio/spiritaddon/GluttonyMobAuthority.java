/*
 * Marks a mob as the gluttony holder with a holder flag and a variant in persistent data, and
 * keeps GluttonyPresence agreeing with that mark. grant revokes other holders when a single holder
 * is configured, rolls stats and compatibility, stores the variant and stops the mob despawning.
 * clear removes the mark, and onJoin checks a loaded mob's mark against presence.
 */
package com.quarelio.spiritaddon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.noiilive.hahueuh.ConfigMain;
import net.noiilive.hahueuh.MobStats;
import net.noiilive.hahueuh.StatEffects;

public final class GluttonyMobAuthority {
    private static final String HOLDER = "spiritaddon.gluttony.witch_factor_holder";
    private static final String VARIANT = "spiritaddon.gluttony.variant";

    private GluttonyMobAuthority() {}

    public static boolean isHolder(LivingEntity entity) {
        return entity.getPersistentData().getBoolean(HOLDER);
    }

    /**
     * Ineligible mobs are ignored. A null or empty variant is drawn with
     * GluttonyConfig.rollVariant, not the rollAvailableVariant used for players.
     */
    public static void grant(Mob mob, String variant) {
        if (!MobAuthorityTargetSupport.isEligible(mob)) return;
        // Revocation runs before the mark is set and keeps this mob's UUID, so the grant does not
        // clear itself.
        if (ConfigMain.SINGLE_AUTHORITY_HOLDER.get() && mob.level() instanceof ServerLevel level)
            GluttonyData.revokeOtherHolders(level.getServer(), mob.getUUID(), mob.getName());
        MobStats.ensureRolled(mob);
        GluttonyCompatibility.ensureRolled(mob);
        mob.getPersistentData().putBoolean(HOLDER, true);
        String rolled = variant == null || variant.isEmpty()
                ? GluttonyConfig.rollVariant(mob.getRandom())
                : TrueGluttonyRules.normalizeVariant(variant);
        mob.getPersistentData().putString(VARIANT, rolled);
        GluttonyPresence.claimMob(mob.getUUID());
        StatEffects.applyAttributes(mob);
        mob.setPersistenceRequired();
    }

    /**
     * Persistence stays required after clearing, so a former holder still does not despawn.
     */
    public static void clear(Mob mob) {
        mob.getPersistentData().remove(HOLDER);
        mob.getPersistentData().remove(VARIANT);
        GluttonyPresence.releaseMob(mob.getUUID());
        mob.setPersistenceRequired();
    }

    /**
     * Compatibility is rolled for every joining mob, holder or not. A marked mob absent from
     * presence keeps its mark only when nobody holds the authority; otherwise the stale mark is
     * dropped without touching presence.
     */
    public static void onJoin(Mob mob) {
        GluttonyCompatibility.ensureRolled(mob);
        if (!isHolder(mob)) return;
        if (GluttonyPresence.isMobHolder(mob.getUUID())) return;
        if (GluttonyPresence.isClaimed()) {
            mob.getPersistentData().remove(HOLDER);
            mob.getPersistentData().remove(VARIANT);
            return;
        }
        GluttonyPresence.claimMob(mob.getUUID());
    }

    /**
     * Reads the stored variant without checking isHolder.
     */
    public static String variant(LivingEntity entity) {
        return TrueGluttonyRules.normalizeVariant(entity.getPersistentData().getString(VARIANT));
    }
}
