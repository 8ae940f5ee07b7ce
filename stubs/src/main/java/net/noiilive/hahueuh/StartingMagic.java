// Stand-in for the base mod's StartingMagic: the gate a player is born with.
package net.noiilive.hahueuh;

import net.minecraft.server.level.ServerPlayer;
import net.noiilive.hahueuh.network.GateStatus;

public final class StartingMagic {
    private StartingMagic() {
    }

    /** Closed when born without magic; otherwise open, or defective with GATE_DEFECTIVE_CHANCE percent. */
    public static void rollGate(ServerPlayer player, boolean bornWithoutMagic) {
        player.setData(ModAttachments.PLAYER_GATE_STRAIN.get(), 0);
        player.setData(ModAttachments.PLAYER_GATE_DEFECTIVE_VARIANT.get(), -1);
        if (bornWithoutMagic) {
            player.setData(ModAttachments.PLAYER_GATE_STATUS.get(), GateStatus.CLOSED);
        } else if (player.getRandom().nextInt(100) < ConfigMagic.GATE_DEFECTIVE_CHANCE.getAsInt()) {
            player.setData(ModAttachments.PLAYER_GATE_STATUS.get(), GateStatus.DEFECTIVE);
            player.setData(ModAttachments.PLAYER_GATE_DEFECTIVE_VARIANT.get(), player.getRandom().nextInt(MagicGate.DEFECTIVE_VARIANTS));
        } else {
            player.setData(ModAttachments.PLAYER_GATE_STATUS.get(), GateStatus.OPEN);
        }
        BookOfLifeStats.clampToMax(player);
    }
}
