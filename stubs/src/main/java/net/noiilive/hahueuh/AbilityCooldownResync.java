// Stand-in for the base mod's AbilityCooldownResync: wiping every base cooldown of a player, on the server and their client.
package net.noiilive.hahueuh;

import net.minecraft.server.level.ServerPlayer;

public final class AbilityCooldownResync {
    private AbilityCooldownResync() {
    }

    /** Clears the spell cooldowns (each sent to the client as 0) and the Vision of Danger's wait. */
    public static void clearAllFor(ServerPlayer player) {
        HahUeuh.SPELL_CASTING.clearCooldowns(player);
        player.getPersistentData().remove(VisionOfDanger.READY_AT);
    }
}
