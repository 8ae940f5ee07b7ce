// Stand-in for the base mod's BookOfLifeStats: a holder's maximum mana (from its gate and Magic stat) and fitting mana to it.
package net.noiilive.hahueuh;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.noiilive.hahueuh.network.GateStatus;
import net.noiilive.hahueuh.network.PlayerStat;

public final class BookOfLifeStats {
    private BookOfLifeStats() {
    }

    /**
     * Open gate: BASE_MAX_MANA + MANA_PER_MAGIC_LEVEL per effective Magic level; a defective gate holds half;
     * a closed or destroyed gate holds none.
     */
    public static int maxMana(IAttachmentHolder holder) {
        GateStatus gate = holder.getData(ModAttachments.PLAYER_GATE_STATUS.get());
        if (gate == GateStatus.CLOSED || gate == GateStatus.DESTROYED) return 0;
        int magic = holder instanceof LivingEntity living ? StatEffects.effectiveLevel(living, PlayerStat.MAGIC) : 0;
        int max = ConfigMagic.BASE_MAX_MANA.getAsInt() + ConfigMagic.MANA_PER_MAGIC_LEVEL.getAsInt() * magic;
        return gate == GateStatus.DEFECTIVE ? max / 2 : max;
    }

    /** Lowers current mana to the maximum and records the maximum for the client. */
    public static void clampToMax(ServerPlayer player) {
        int max = maxMana(player);
        if (player.getData(ModAttachments.PLAYER_MANA_MAX.get()) != max) {
            player.setData(ModAttachments.PLAYER_MANA_MAX.get(), max);
        }
        if (player.getData(ModAttachments.PLAYER_MANA_CURRENT.get()) > max) {
            player.setData(ModAttachments.PLAYER_MANA_CURRENT.get(), max);
        }
    }
}
