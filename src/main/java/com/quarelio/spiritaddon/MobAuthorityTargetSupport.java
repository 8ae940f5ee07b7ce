/*
 * Reports whether a mob qualifies: alive, passing MobStats.eligible and, only while the config's
 * forced whitelist is on, of a type MobWitchFactor accepts.
 */
package com.quarelio.spiritaddon;

import net.minecraft.world.entity.Mob;
import net.noiilive.hahueuh.ConfigMain;
import net.noiilive.hahueuh.MobStats;
import net.noiilive.hahueuh.MobWitchFactor;

public final class MobAuthorityTargetSupport {
    private MobAuthorityTargetSupport() {
    }

    public static boolean isEligible(Mob mob) {
        return mob.isAlive()
                && MobStats.eligible(mob)
                && (!ConfigMain.MOB_WITCH_FACTOR_FORCE_WHITELIST_ENABLED.get() || MobWitchFactor.isEligibleMobType(mob));
    }
}
