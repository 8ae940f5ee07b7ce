// Stand-in for the base mod's MagicSchool: the schools of magic a player can be granted (a bit per school).
package net.noiilive.hahueuh;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public enum MagicSchool {
    FIRE, WATER, WIND, EARTH, YIN, YANG;

    public String translationKey() {
        return "hahueuh.school." + name().toLowerCase(java.util.Locale.ROOT);
    }

    public boolean heldBy(Player player) {
        return (player.getData(ModAttachments.PLAYER_MAGIC_SCHOOLS.get()) & (1 << ordinal())) != 0;
    }

    /** Grants the school; does nothing (and says nothing) when the player already has it. */
    public void grant(ServerPlayer player, boolean announce) {
        int schools = player.getData(ModAttachments.PLAYER_MAGIC_SCHOOLS.get());
        if ((schools & (1 << ordinal())) != 0) return;
        player.setData(ModAttachments.PLAYER_MAGIC_SCHOOLS.get(), schools | (1 << ordinal()));
        if (announce) {
            player.sendSystemMessage(Component.translatable("hahueuh.message.school_granted",
                    Component.translatable(translationKey())).withStyle(ChatFormatting.AQUA));
        }
    }
}
