// Stand-in for the base mod's PlayerReviveCompat: whether the PlayerRevive mod holds a player bleeding out (it is not loaded here).
package net.noiilive.hahueuh.compat;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.ModLoader;

public final class PlayerReviveCompat {
    private PlayerReviveCompat() {
    }

    /** Without the PlayerRevive mod nobody bleeds out. */
    public static boolean isBleeding(ServerPlayer player) {
        return ModLoader.mods().stream().anyMatch(m -> m.getModId().equals("playerrevive"))
                && player.getPersistentData().getBoolean("playerrevive:bleeding");
    }
}
