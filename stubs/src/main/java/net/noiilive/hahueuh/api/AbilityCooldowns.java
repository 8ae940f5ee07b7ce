// Stand-in for the base mod's AbilityCooldowns: the client's remaining cooldown of each ability, counted in client ticks.
package net.noiilive.hahueuh.api;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class AbilityCooldowns {
    private static final Map<ResourceLocation, Integer> REMAINING = new HashMap<>();

    private AbilityCooldowns() {
    }

    /** Starts a cooldown of {@code seconds}; 0 or less clears it. */
    public static void startCooldown(ResourceLocation id, int seconds) {
        startCooldownTicks(id, seconds * 20);
    }

    public static synchronized void startCooldownTicks(ResourceLocation id, int ticks) {
        if (ticks <= 0) {
            REMAINING.remove(id);
        } else {
            REMAINING.put(id, ticks);
        }
    }

    public static synchronized int remainingTicks(ResourceLocation id) {
        return REMAINING.getOrDefault(id, 0);
    }

    public static boolean isOnCooldown(ResourceLocation id) {
        return remainingTicks(id) > 0;
    }

    /** One client tick: every running cooldown counts down by one. */
    public static synchronized void tick() {
        REMAINING.replaceAll((id, ticks) -> ticks - 1);
        REMAINING.values().removeIf(ticks -> ticks <= 0);
    }

    public static synchronized void clearAll() {
        REMAINING.clear();
    }
}
