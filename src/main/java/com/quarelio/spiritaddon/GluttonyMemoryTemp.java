/*
 * Stores a living entity's temporary memory level bonus in persistent data. Reads are floored at 0
 * and a null entity reads 0.
 */
package com.quarelio.spiritaddon;

import net.minecraft.world.entity.LivingEntity;

public final class GluttonyMemoryTemp {
    static final String KEY = "spiritaddon.gluttony.eat_memory_temp";

    private GluttonyMemoryTemp() {}

    public static int bonus(LivingEntity entity) {
        if (entity == null) return 0;
        return Math.max(0, entity.getPersistentData().getInt(KEY));
    }

    /**
     * Adds amount to the stored bonus under the player-target stacking rule and writes back the
     * total; a negative amount adds nothing.
     */
    public static int grantFromPlayer(LivingEntity eater, int amount) {
        int next = GluttonyEatRules.stackedMemoryTemp(bonus(eater), amount, true);
        eater.getPersistentData().putInt(KEY, next);
        return next;
    }
}
