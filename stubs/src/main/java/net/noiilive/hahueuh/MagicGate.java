// Stand-in for the base mod's MagicGate: a player's gate status (open, defective, destroyed) and the changes to it.
package net.noiilive.hahueuh;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.noiilive.hahueuh.network.GateStatus;

public final class MagicGate {
    public static final int DEFECTIVE_VARIANTS = 3;

    private MagicGate() {
    }

    public static GateStatus statusOf(Player player) {
        return player.getData(ModAttachments.PLAYER_GATE_STATUS.get());
    }

    /** The gate turns defective (with a random variant) and holds only half its mana. */
    public static void crippleFor(ServerPlayer player) {
        player.setData(ModAttachments.PLAYER_GATE_STATUS.get(), GateStatus.DEFECTIVE);
        if (player.getData(ModAttachments.PLAYER_GATE_DEFECTIVE_VARIANT.get()) < 0) {
            player.setData(ModAttachments.PLAYER_GATE_DEFECTIVE_VARIANT.get(), player.getRandom().nextInt(DEFECTIVE_VARIANTS));
        }
        BookOfLifeStats.clampToMax(player);
        player.displayClientMessage(Component.translatable("hahueuh.message.gate_crippled").withStyle(ChatFormatting.RED), true);
    }

    /** The gate is whole and open again, without strain. */
    public static void openFor(ServerPlayer player) {
        player.setData(ModAttachments.PLAYER_GATE_STATUS.get(), GateStatus.OPEN);
        player.setData(ModAttachments.PLAYER_GATE_DEFECTIVE_VARIANT.get(), -1);
        player.setData(ModAttachments.PLAYER_GATE_STRAIN.get(), 0);
        BookOfLifeStats.clampToMax(player);
        player.displayClientMessage(Component.translatable("hahueuh.message.gate_opened").withStyle(ChatFormatting.AQUA), true);
    }

    /** The gate breaks: no mana can be held any more. */
    public static void destroyFor(ServerPlayer player) {
        player.setData(ModAttachments.PLAYER_GATE_STATUS.get(), GateStatus.DESTROYED);
        BookOfLifeStats.clampToMax(player);
        player.displayClientMessage(Component.translatable("hahueuh.message.gate_destroyed").withStyle(ChatFormatting.DARK_RED), true);
    }
}
