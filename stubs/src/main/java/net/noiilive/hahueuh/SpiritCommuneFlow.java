// Stand-in for the base mod's SpiritCommuneFlow: communing calls a lesser spirit, whose offer the player then accepts or declines.
package net.noiilive.hahueuh;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class SpiritCommuneFlow {
    private static final Map<UUID, SpiritRecord> PENDING = new HashMap<>();

    private SpiritCommuneFlow() {
    }

    /** A spirit answers: a lesser or quasi spirit of a random school offers itself. */
    public static void attempt(ServerPlayer caller) {
        MagicSchool school = MagicSchool.values()[caller.getRandom().nextInt(MagicSchool.values().length)];
        SpiritRank rank = caller.getRandom().nextInt(4) == 0 ? SpiritRank.QUASI : SpiritRank.LESSER;
        SpiritRecord offer = SpiritRecord.create(school, rank, UUID.randomUUID());
        PENDING.put(caller.getUUID(), offer);
        caller.sendSystemMessage(Component.translatable("hahueuh.message.commune_offer",
                        Component.translatable(rank.translationKey()), Component.translatable(school.translationKey()))
                .withStyle(ChatFormatting.AQUA)
                .append(Component.literal(" [+]").withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/rezero spirit commune accept"))))
                .append(Component.literal(" [-]").withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/rezero spirit commune decline")))));
    }

    /** Accepting adds the offered spirit to the roster and grants its school; either way the offer ends. */
    public static void resolve(ServerPlayer accepter, boolean accept) {
        SpiritRecord offer = PENDING.remove(accepter.getUUID());
        if (offer == null) {
            accepter.displayClientMessage(Component.translatable("hahueuh.message.commune_none").withStyle(ChatFormatting.RED), true);
            return;
        }
        if (!accept) {
            accepter.sendSystemMessage(Component.translatable("hahueuh.message.commune_declined"));
            return;
        }
        var roster = new java.util.ArrayList<>(SpiritData.roster(accepter));
        roster.add(offer);
        SpiritData.setRoster(accepter, roster);
        offer.school().grant(accepter, true);
        accepter.sendSystemMessage(Component.translatable("hahueuh.message.commune_accepted",
                Component.translatable(offer.rank().translationKey()), Component.translatable(offer.school().translationKey()))
                .withStyle(ChatFormatting.AQUA));
    }

    public static boolean hasPending(UUID player) {
        return PENDING.containsKey(player);
    }

    public static void clear(UUID player) {
        PENDING.remove(player);
    }
}
