// Stand-in for the base mod's OdLagna: the Blessing of Od Lagna, a protection whose holder turns witch factors away.
package net.noiilive.hahueuh;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class OdLagna {
    public static final ResourceLocation PROTECTION_ID = ResourceLocation.fromNamespaceAndPath("hahueuh", "od_lagna");

    private OdLagna() {
    }

    public static boolean heldBy(ServerPlayer player) {
        return DivineProtections.holds(player, PROTECTION_ID);
    }

    public static boolean refusesWitchFactor(ServerPlayer player) {
        return heldBy(player);
    }
}
