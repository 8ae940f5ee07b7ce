/*
 * Pushes a player's gluttony state to that player's client. Each call sends one state payload with
 * the three variant flags, the witch factor and whether True Gluttony is active, plus a cooldown
 * payload when one is pending.
 */
package com.quarelio.spiritaddon;

import com.quarelio.spiritaddon.network.GluttonyStatePayload;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.network.AbilityCooldownPayload;

public final class GluttonyDataSync {
    private GluttonyDataSync() {}

    public static void sync(ServerPlayer p) {
        PacketDistributor.sendToPlayer(p, new GluttonyStatePayload(
                GluttonyData.eclipse(p),
                GluttonyData.overeating(p),
                GluttonyData.trueGluttony(p),
                GluttonyData.witchFactor(p),
                TrueGluttony.isActive(p)
        ));
        int cd = TrueGluttony.cooldownTicksRemaining(p);
        // Sent only when ticks remain and the ability is inactive, so an active or ready ability
        // sends the state payload alone.
        if (cd > 0 && !TrueGluttony.isActive(p)) {
            PacketDistributor.sendToPlayer(p, new AbilityCooldownPayload(GluttonyAbilities.TRUE_GLUTTONY_ID, cd));
        }
    }
}
