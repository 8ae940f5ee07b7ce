package com.quarelio.spiritaddon;

import net.minecraft.server.level.ServerPlayer;

/**
 * Resets the cooldowns of every addon ability for a player.
 */
public final class AddonCooldowns
{
    private AddonCooldowns()
    {
    }

    /**
     * Clears every addon ability's cooldown for {@code player}. Does nothing for
     * a null player.
     */
    public static void clearAll(ServerPlayer player)
    {
        // Guard first so none of the per-ability clears below is ever handed a null player.
        if (player == null)
        {
            return;
        }
        GluttonyCompatibility.clearEatCooldown(player);
        TrueGluttony.clearCooldown(player);
        Mabeast.clearCooldown(player);
        OniRace.clearCooldowns(player);
        SwordExplosion.clearCooldown(player);
        SwordSaintCombat.clearCooldowns(player);
    }
}
