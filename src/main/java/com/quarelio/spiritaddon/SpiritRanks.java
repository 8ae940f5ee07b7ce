/*
 * Owns each player's spirit rank id, stored as a string in persistent data under KEY, and the
 * static clientRank that the client uses when nothing is stored. ensure gives spirits a rolled
 * rank and strips rank data from non-spirits. apply writes a rank, adjusts mana for the spirit's
 * kind, optionally announces it and syncs the form. The three command handlers check that the
 * target is a spirit, reuse these methods and report through the command source, returning 1 on
 * success and 0 on failure.
 */
package com.quarelio.spiritaddon;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.noiilive.hahueuh.BookOfLifeStats;
import net.noiilive.hahueuh.ModAttachments;

/**
 * Per-player spirit rank, stored in player persistent data; on the client the synced value is used
 * when nothing is stored.
 */
public final class SpiritRanks {
    public static final String KEY = "spiritaddon.spirit.rank";

    /**
     * A single static value shared across the process rather than kept per player; it is set by
     * setClientRank and reset when clear runs on the client side.
     */
    private static String clientRank = "";

    private SpiritRanks() {
    }

    public static void setClientRank(final String rank) {
        clientRank = SpiritRankRules.normalize(rank);
    }

    public static String clientRank() {
        return clientRank;
    }

    public static boolean hasRank(final Player player) {
        return player != null && !idOf(player).isEmpty();
    }

    /**
     * Stored data wins; only a client-side player falls back to clientRank, and a server-side
     * player with nothing stored gets an empty string.
     */
    public static String idOf(final Player player) {
        if (player == null) return "";
        final String stored = SpiritRankRules.normalize(player.getPersistentData().getString(KEY));
        if (!stored.isEmpty()) return stored;
        if (player.level() != null && player.level().isClientSide()) return clientRank;
        return "";
    }

    /**
     * Non-spirits have both rank and progress removed; a spirit without a valid rank gets one
     * rolled and announced.
     */
    public static void ensure(final ServerPlayer player) {
        if (player == null) return;
        if (!SpiritRace.is(player)) {
            clear(player);
            return;
        }
        if (!hasRank(player)) rollAndApply(player, true);
    }

    public static String rollAndApply(final ServerPlayer player, final boolean announce) {
        return apply(player, SpiritConfig.rollRank(player.getRandom()), announce);
    }

    /**
     * previous is read before the write so the artificial branch can compare the old and new
     * ranks; reading it afterwards would make them equal and skip rescaling. Empty or unknown
     * input becomes lesser. Natural spirits refresh their pool on every call, artificial ones only
     * when the rank actually changes.
     */
    public static String apply(final ServerPlayer player, final String raw, final boolean announce) {
        final String previous = idOf(player);
        String rank = SpiritRankRules.normalize(raw);
        if (rank.isEmpty()) rank = SpiritRankRules.LESSER;
        player.getPersistentData().putString(KEY, rank);
        if (SpiritKind.isNatural(player)) {
            NaturalSpiritMana.refreshPersonalPool(player);
        } else if (SpiritKind.isArtificial(player) && !previous.equals(rank)) {
            rescaleArtificialMana(player, previous, rank);
        }
        if (announce) announce(player, rank);
        SpiritForm.sync(player);
        return rank;
    }

    /** Scales current mana by the ratio of the two ranks' storage multipliers. */
    public static void rescaleArtificialMana(final ServerPlayer player, final String fromRank, final String toRank) {
        if (player == null) return;
        final int current = player.getData(ModAttachments.PLAYER_MANA_CURRENT.get());
        final int scaled = SpiritRankRules.scaleMana(current, fromRank, toRank);
        player.setData(ModAttachments.PLAYER_MANA_CURRENT.get(), scaled);
        BookOfLifeStats.clampToMax(player);
    }

    /**
     * The rank is written only when the source holds a valid one, but the progress counters are
     * copied either way.
     */
    public static void copyRank(final Player from, final Player to) {
        if (from == null || to == null) return;
        final String rank = SpiritRankRules.normalize(from.getPersistentData().getString(KEY));
        if (!rank.isEmpty()) {
            to.getPersistentData().putString(KEY, rank);
        }
        SpiritRankProgress.copy(from, to);
    }

    public static void clear(final Player player) {
        if (player == null) return;
        player.getPersistentData().remove(KEY);
        SpiritRankProgress.clear(player);
        // Because clientRank is static, clearing on the client also wipes the synced value that
        // idOf would otherwise fall back to.
        if (player.level() != null && player.level().isClientSide()) clientRank = "";
    }

    /**
     * ensure runs first so a spirit without a rank gets one before being reported. At the top rank
     * only the current rank is shown; otherwise natural spirits see spell progress, and artificial
     * spirits also see charge progress.
     */
    public static int showCommand(final CommandSourceStack source, final ServerPlayer target) {
        if (!SpiritRace.is(target)) {
            source.sendFailure(Component.translatable("spiritaddon.message.not_spirit", target.getName()));
            return 0;
        }
        ensure(target);
        final String rank = idOf(target);
        final Component rankName = Component.translatable(SpiritRankRules.displayKey(rank));
        final String next = SpiritRankRules.nextRank(rank);
        if (next.isEmpty()) {
            source.sendSuccess(
                    () -> Component.translatable("spiritaddon.command.spirit_rank_max", target.getName(), rankName)
                            .withStyle(ChatFormatting.AQUA),
                    false
            );
            return 1;
        }
        final boolean natural = SpiritKind.isNatural(target);
        final int needSpells = SpiritConfig.spellsRequired(rank, natural);
        final Component nextName = Component.translatable(SpiritRankRules.displayKey(next));
        if (natural) {
            source.sendSuccess(
                    () -> Component.translatable(
                                    "spiritaddon.command.spirit_rank_progress_natural",
                                    target.getName(),
                                    rankName,
                                    SpiritRankProgress.spells(target),
                                    needSpells,
                                    nextName
                            )
                            .withStyle(ChatFormatting.AQUA),
                    false
            );
        } else {
            final int needCharge = SpiritConfig.chargeRequired(rank, false);
            source.sendSuccess(
                    () -> Component.translatable(
                                    "spiritaddon.command.spirit_rank_progress_artificial",
                                    target.getName(),
                                    rankName,
                                    SpiritRankProgress.spells(target),
                                    needSpells,
                                    SpiritRankProgress.charge(target),
                                    needCharge,
                                    nextName
                            )
                            .withStyle(ChatFormatting.AQUA),
                    false
            );
        }
        return 1;
    }

    /**
     * Progress is cleared before applying so counters earned at the old rank do not count toward
     * the new one. apply is told not to announce and announce is then called directly, so the
     * player gets the rank messages once. The true passed to sendSuccess also broadcasts the
     * change to other operators.
     */
    public static int setCommand(final CommandSourceStack source, final ServerPlayer target, final String raw) {
        if (!SpiritRace.is(target)) {
            source.sendFailure(Component.translatable("spiritaddon.message.not_spirit", target.getName()));
            return 0;
        }
        SpiritRankProgress.clear(target);
        final String rank = apply(target, raw, false);
        announce(target, rank);
        SpiritKind.send(target);
        source.sendSuccess(
                () -> Component.translatable("spiritaddon.command.spirit_rank_set", target.getName(), Component.translatable(SpiritRankRules.displayKey(rank)))
                        .withStyle(ChatFormatting.AQUA),
                true
        );
        return 1;
    }

    /**
     * Follows the same flow as setCommand with a weighted roll in place of a given rank, so the
     * result can equal the old rank.
     */
    public static int rerollCommand(final CommandSourceStack source, final ServerPlayer target) {
        if (!SpiritRace.is(target)) {
            source.sendFailure(Component.translatable("spiritaddon.message.not_spirit", target.getName()));
            return 0;
        }
        SpiritRankProgress.clear(target);
        final String rank = rollAndApply(target, false);
        announce(target, rank);
        SpiritKind.send(target);
        source.sendSuccess(
                () -> Component.translatable("spiritaddon.command.spirit_rank_set", target.getName(), Component.translatable(SpiritRankRules.displayKey(rank)))
                        .withStyle(ChatFormatting.AQUA),
                true
        );
        return 1;
    }

    /**
     * Natural spirits get chunk-count and cooldown-reduction lines, plus an extra line at great;
     * artificial spirits get their mana multiplier. A player of neither kind sees only the rank
     * line.
     */
    public static void announce(final ServerPlayer player, final String rank) {
        player.sendSystemMessage(
                Component.translatable("spiritaddon.message.spirit_rank", Component.translatable(SpiritRankRules.displayKey(rank)))
                        .withStyle(ChatFormatting.AQUA)
        );
        if (SpiritKind.isNatural(player)) {
            player.sendSystemMessage(
                    Component.translatable("spiritaddon.message.spirit_rank_chunks", SpiritRankRules.chunksForRank(rank))
                            .withStyle(ChatFormatting.GRAY)
            );
            player.sendSystemMessage(
                    Component.translatable("spiritaddon.message.spirit_rank_cd", SpiritConfig.naturalCooldownReductionPercent())
                            .withStyle(ChatFormatting.GRAY)
            );
            if (SpiritRankRules.GREAT.equals(rank)) {
                player.sendSystemMessage(
                        Component.translatable("spiritaddon.message.spirit_rank_great_vessel")
                                .withStyle(ChatFormatting.LIGHT_PURPLE)
                );
            }
        } else if (SpiritKind.isArtificial(player)) {
            player.sendSystemMessage(
                    Component.translatable("spiritaddon.message.spirit_rank_mana", formatMultiplier(SpiritRankRules.manaMultiplier(rank)))
                            .withStyle(ChatFormatting.GRAY)
            );
        }
    }

    /**
     * Whole numbers print without a decimal part, so 2.0 becomes "2" while 1.5 stays "1.5"; the
     * 1e-9 tolerance absorbs floating-point noise.
     */
    private static String formatMultiplier(final double mul) {
        if (Math.abs(mul - Math.round(mul)) < 1.0e-9) {
            return Integer.toString((int) Math.round(mul));
        }
        return Double.toString(mul);
    }
}
