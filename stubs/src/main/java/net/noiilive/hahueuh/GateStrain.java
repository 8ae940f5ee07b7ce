// Stand-in for the base mod's GateStrain: strain on the gate from drawing on Od, and what too much of it does.
package net.noiilive.hahueuh;

import net.minecraft.server.level.ServerPlayer;
import net.noiilive.hahueuh.network.GateStatus;

public final class GateStrain {
    private GateStrain() {
    }

    public static void addStrain(ServerPlayer player, int delta) {
        setStrain(player, player.getData(ModAttachments.PLAYER_GATE_STRAIN.get()) + delta);
    }

    public static void setStrain(ServerPlayer player, int strain) {
        int value = Math.max(0, strain);
        player.setData(ModAttachments.PLAYER_GATE_STRAIN.get(), value);
        applyThresholds(player, value);
    }

    /** GATE_STRAIN_DESTROY destroys the gate; GATE_STRAIN_CRIPPLE cripples an open one. */
    public static void applyThresholds(ServerPlayer player, int strain) {
        GateStatus status = MagicGate.statusOf(player);
        if (strain >= ConfigMagic.GATE_STRAIN_DESTROY.getAsInt()) {
            if (status != GateStatus.DESTROYED) MagicGate.destroyFor(player);
        } else if (strain >= ConfigMagic.GATE_STRAIN_CRIPPLE.getAsInt() && status == GateStatus.OPEN) {
            MagicGate.crippleFor(player);
        }
    }
}
