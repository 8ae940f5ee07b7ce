package com.quarelio.spiritaddon;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.noiilive.hahueuh.HahUeuhAbilities;
import net.noiilive.hahueuh.ModAttachments;
import net.noiilive.hahueuh.network.PlayerRace;

/** Small shared predicate for "this player is actually a spirit". */
public final class SpiritRace {
    private SpiritRace() {}

    public static boolean is(PlayerRace race) {
        // The race id is compared case-insensitively. A null race is not a spirit.
        return race != null && "spirit".equalsIgnoreCase(race.id);
    }

    public static boolean is(Player player) {
        return player != null && is(player.getData(ModAttachments.PLAYER_RACE.get()));
    }

    /** Core spirit abilities that are refused to NPC spirit use. */
    public static boolean blocksNpcSpiritAbility(ResourceLocation abilityId) {
        // A null id blocks nothing.
        if (abilityId == null) {
            return false;
        }
        return abilityId.equals(HahUeuhAbilities.SPIRIT_COMMUNE)
                || abilityId.equals(HahUeuhAbilities.SPIRIT_MANAGE)
                || abilityId.equals(HahUeuhAbilities.TEMPORARY_CONTRACT)
                || abilityId.equals(HahUeuhAbilities.ANCHOR_SPIRIT);
    }

    /** Print the refusal for an NPC spirit cast to a spirit player. */
    public static boolean refuseNpcSpiritArts(ServerPlayer player) {
        // Returns true only when the refusal was shown. Non-spirits get false and no message.
        if (!is(player)) {
            return false;
        }
        // true shows the message on the action bar instead of in chat.
        player.displayClientMessage(Component.translatable("spiritaddon.message.no_npc_spirits")
                .withStyle(ChatFormatting.RED), true);
        return true;
    }
}
