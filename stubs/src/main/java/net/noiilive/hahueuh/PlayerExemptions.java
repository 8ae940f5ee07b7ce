// Stand-in for the base mod's PlayerExemptions: players in creative pay no casting costs and wait for no cooldowns.
package net.noiilive.hahueuh;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerExemptions {
    private PlayerExemptions() {
    }

    public static boolean skipsCosts(ServerPlayer player) {
        return player.isCreative();
    }

    public static boolean skipsCooldowns(ServerPlayer player) {
        return player.isCreative();
    }
}
