/*
 * Tracks a spirit player's progress toward the next rank as two counters in the player's
 * persistent data: spells cast and mana charged. Spell use and mana charging raise the counters
 * through add, then tryPromote asks ready, which passes the current rank, both counts and every
 * configured threshold to SpiritRankProgressRules.readyToPromote. Each promotion subtracts its
 * requirement, so any surplus carries over, then applies the next rank through SpiritRanks and
 * syncs through SpiritKind.send. hint shows the running totals on the action bar.
 */
package com.quarelio.spiritaddon;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class SpiritRankProgress {
    public static final String KEY_SPELLS = "spiritaddon.spirit.rank_spells";
    public static final String KEY_CHARGE = "spiritaddon.spirit.rank_charge";

    private SpiritRankProgress() {
    }

    /**
     * A missing key reads as 0, a negative stored value is clamped to 0, and a null player also
     * gives 0.
     */
    public static int spells(Player player) {
        if (player == null) return 0;
        return Math.max(0, player.getPersistentData().getInt(KEY_SPELLS));
    }

    public static int charge(Player player) {
        if (player == null) return 0;
        return Math.max(0, player.getPersistentData().getInt(KEY_CHARGE));
    }

    public static void clear(Player player) {
        if (player == null) return;
        CompoundTag tag = player.getPersistentData();
        tag.remove(KEY_SPELLS);
        tag.remove(KEY_CHARGE);
    }

    /**
     * Only keys present on the source are written, so a missing counter leaves the target's own
     * value in place; copied values are clamped to at least 0.
     */
    public static void copy(Player from, Player to) {
        if (from == null || to == null) return;
        CompoundTag src = from.getPersistentData();
        CompoundTag dst = to.getPersistentData();
        if (src.contains(KEY_SPELLS)) dst.putInt(KEY_SPELLS, Math.max(0, src.getInt(KEY_SPELLS)));
        if (src.contains(KEY_CHARGE)) dst.putInt(KEY_CHARGE, Math.max(0, src.getInt(KEY_CHARGE)));
    }

    /**
     * ensure runs before counting so that a spirit with no stored rank gets one rolled first;
     * promotion is checked before the hint, so the hint shows the totals left after any rank-up.
     */
    public static void onSpellUsed(ServerPlayer player) {
        if (player == null || !SpiritRace.is(player)) return;
        SpiritRanks.ensure(player);
        add(player, KEY_SPELLS, 1);
        tryPromote(player);
        hint(player, false);
        SpiritKind.send(player);
    }

    public static void onManaCharged(ServerPlayer player, int amount) {
        if (player == null || amount <= 0 || !SpiritKind.isArtificial(player)) return;
        SpiritRanks.ensure(player);
        add(player, KEY_CHARGE, amount);
        tryPromote(player);
        // Charging can be reported every tick, so the hint and the sync go out only on ticks
        // divisible by 20, while the counter and the promotion check still run on every call.
        if (player.tickCount % 20 == 0) hint(player, true);
        if (player.tickCount % 20 == 0) SpiritKind.send(player);
    }

    public static void tryPromote(ServerPlayer player) {
        if (player == null || !SpiritRace.is(player)) return;
        boolean natural = SpiritKind.isNatural(player);
        int guard = 0;
        // guard++ < 4 allows at most four passes, enough to climb from lesser through quasi and
        // normal to great when a large surplus is banked at once.
        while (guard++ < 4 && ready(player, natural)) {
            String rank = SpiritRanks.idOf(player);
            int needSpells = SpiritConfig.spellsRequired(rank, natural);
            int needCharge = SpiritConfig.chargeRequired(rank, natural);
            // Requirements are subtracted rather than the counters reset, so surplus carries into
            // the next rank; for example, 120 spells against a requirement of 50 leaves 70.
            add(player, KEY_SPELLS, -needSpells);
            // A zero charge requirement skips the write and leaves the charge counter as it is.
            if (needCharge > 0) add(player, KEY_CHARGE, -needCharge);
            String next = SpiritRankRules.nextRank(rank);
            if (next.isEmpty()) return;
            SpiritRanks.apply(player, next, false);
            player.sendSystemMessage(Component.translatable(
                    "spiritaddon.message.spirit_rank_up",
                    Component.translatable(SpiritRankRules.displayKey(next))
            ).withStyle(ChatFormatting.GOLD));
            SpiritRanks.announce(player, next);
            SpiritKind.send(player);
        }
    }

    public static boolean ready(ServerPlayer player, boolean natural) {
        return SpiritRankProgressRules.readyToPromote(
                SpiritRanks.idOf(player),
                natural,
                spells(player),
                charge(player),
                SpiritConfig.NATURAL_SPELLS_QUASI.getAsInt(),
                SpiritConfig.NATURAL_SPELLS_NORMAL.getAsInt(),
                SpiritConfig.NATURAL_SPELLS_GREAT.getAsInt(),
                SpiritConfig.ARTIFICIAL_SPELLS_QUASI.getAsInt(),
                SpiritConfig.ARTIFICIAL_SPELLS_NORMAL.getAsInt(),
                SpiritConfig.ARTIFICIAL_SPELLS_GREAT.getAsInt(),
                SpiritConfig.ARTIFICIAL_CHARGE_QUASI.getAsInt(),
                SpiritConfig.ARTIFICIAL_CHARGE_NORMAL.getAsInt(),
                SpiritConfig.ARTIFICIAL_CHARGE_GREAT.getAsInt()
        );
    }

    /**
     * Works in long so that adding to a value near Integer.MAX_VALUE cannot wrap: 2147483000 +
     * 1000 saturates at 2147483647, and a negative delta larger than the count stops at 0.
     */
    private static void add(Player player, String key, int delta) {
        long now = (long) Math.max(0, player.getPersistentData().getInt(key)) + delta;
        if (now < 0L) now = 0L;
        if (now > Integer.MAX_VALUE) now = Integer.MAX_VALUE;
        player.getPersistentData().putInt(key, (int) now);
    }

    /**
     * Returns without a message at the top rank, where nextRank is empty; the final true argument
     * of displayClientMessage puts the text on the action bar instead of in chat.
     */
    static void hint(ServerPlayer player, boolean fromCharge) {
        if (player == null || !SpiritRace.is(player)) return;
        String rank = SpiritRanks.idOf(player);
        String next = SpiritRankRules.nextRank(rank);
        if (next.isEmpty()) return;
        boolean natural = SpiritKind.isNatural(player);
        int needSpells = SpiritConfig.spellsRequired(rank, natural);
        Component nextName = Component.translatable(SpiritRankRules.displayKey(next));
        if (natural) {
            player.displayClientMessage(Component.translatable(
                    "spiritaddon.message.spirit_rank_xp_natural",
                    spells(player),
                    needSpells,
                    nextName
            ).withStyle(ChatFormatting.AQUA), true);
            return;
        }
        // Artificial spirits see both counters, each against its own requirement.
        player.displayClientMessage(Component.translatable(
                "spiritaddon.message.spirit_rank_xp_artificial",
                spells(player),
                needSpells,
                charge(player),
                SpiritConfig.chargeRequired(rank, false),
                nextName
        ).withStyle(ChatFormatting.AQUA), true);
    }
}
