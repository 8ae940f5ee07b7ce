package com.quarelio.spiritaddon;

import net.minecraft.world.entity.LivingEntity;
import net.noiilive.hahueuh.network.PlayerStat;

/**
 * Admin-granted stat-level bonuses, stored per stat in the entity's persistent
 * data.
 */
public final class AdminTempLevels
{
    private static final String KEY_PREFIX = "spiritaddon.admin_temp.";

    private AdminTempLevels()
    {
    }

    private static String key(PlayerStat stat)
    {
        // The key comes from the enum constant name, so renaming a PlayerStat constant orphans
        // bonuses already stored under the old name.
        return KEY_PREFIX + stat.name();
    }

    /** Current admin-granted bonus in {@code stat} (0 if none). */
    public static int bonus(LivingEntity entity, PlayerStat stat)
    {
        if (entity == null || stat == null)
        {
            return 0;
        }
        // A missing key reads as 0, which is how "no bonus" is represented.
        return entity.getPersistentData().getInt(key(stat));
    }

    /**
     * Add {@code amount} levels in {@code stat} (negative values subtract).
     * Returns the new total bonus.
     */
    public static int grant(LivingEntity entity, PlayerStat stat, int amount)
    {
        // Precondition: entity and stat must be non-null. bonus() tolerates null, but putInt below
        // dereferences entity directly.
        int next = bonus(entity, stat) + amount;
        entity.getPersistentData().putInt(key(stat), next);
        return next;
    }
}
