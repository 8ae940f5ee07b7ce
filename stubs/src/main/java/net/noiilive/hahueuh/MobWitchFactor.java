// Stand-in for the base mod's MobWitchFactor: the witch factor a mob (or a free witch factor) carries, and which mobs can take one.
package net.noiilive.hahueuh;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.noiilive.hahueuh.network.WitchFactorAuthority;

public final class MobWitchFactor {
    private static final String KEY = "hahueuh.witch_factor";
    /** Mob types a witch factor can be forced into while the whitelist is on. */
    private static final Set<ResourceLocation> WHITELIST = Set.of(
            ResourceLocation.withDefaultNamespace("zombie"),
            ResourceLocation.withDefaultNamespace("villager"),
            ResourceLocation.withDefaultNamespace("iron_golem"));

    private MobWitchFactor() {
    }

    /** A free witch factor's authority, or the one stored on a mob; NONE for anything else. */
    public static WitchFactorAuthority authorityOf(LivingEntity entity) {
        if (entity instanceof WitchFactorEntity factor) return factor.getAssignedAuthority();
        if (!(entity instanceof Mob) || !entity.getPersistentData().contains(KEY)) return WitchFactorAuthority.NONE;
        try {
            return WitchFactorAuthority.valueOf(entity.getPersistentData().getString(KEY));
        } catch (IllegalArgumentException e) {
            return WitchFactorAuthority.NONE;
        }
    }

    public static void set(Mob mob, WitchFactorAuthority authority) {
        if (authority == null || authority == WitchFactorAuthority.NONE) {
            mob.getPersistentData().remove(KEY);
        } else {
            mob.getPersistentData().putString(KEY, authority.name());
            mob.setPersistenceRequired();
        }
    }

    public static boolean isEligibleMobType(Mob mob) {
        return WHITELIST.contains(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()));
    }
}
