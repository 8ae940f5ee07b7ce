/*
 * Keeps a spirit's natural or artificial kind in the player's persistent data, rolls one when it
 * is missing, and pushes kind, mana and rank progress to the owning client. For a spirit, sync and
 * apply pin the gate open, ensure a rank, refresh the personal mana pool when natural and send a
 * payload; apply also re-syncs the form, which grants or clears orb flight. tick repeats the gate
 * and mana upkeep and resends every 20 ticks. On a client-side level the kind checks answer
 * through registered predicates instead of stored data. The commands wrap apply and sync with chat
 * feedback.
 */
package com.quarelio.spiritaddon;

import com.quarelio.spiritaddon.network.SpiritKindPayload;

import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.HahUeuh;
import net.noiilive.hahueuh.ModAttachments;
import net.noiilive.hahueuh.network.GateStatus;

/**
 * Natural / artificial spirit classification and the personal mana pool
 * that natural spirits cast from. A spirit's gate is kept open.
 *
 * State lives in the persistent data bag. The KIND is only kept for actual
 * spirits (PlayerRace "spirit"); everyone else carries no kind.
 */
public final class SpiritKind {
    public static final String KEY = "spiritaddon.spirit.kind";

    /**
     * Both predicates answer false until a client registers its checks, and a null registration
     * restores that default.
     */
    private static Predicate<Player> clientNatural = p -> false;
    private static Predicate<Player> clientArtificial = p -> false;

    private SpiritKind() {}

    public static void setClientKindCheck(Predicate<Player> isNatural, Predicate<Player> isArtificial) {
        clientNatural = isNatural != null ? isNatural : p -> false;
        clientArtificial = isArtificial != null ? isArtificial : p -> false;
    }

    public static boolean hasKind(Player player) {
        // Empty covers both an unset key and a stored string that normalize does not recognize.
        return player != null && !kindOf(player).isEmpty();
    }

    public static String kindOf(Player player) {
        if (player == null) {
            return "";
        }
        // The value is normalized on read, so a stored alias such as "land" is reported as
        // "natural".
        return SpiritKindRules.normalize(player.getPersistentData().getString(KEY));
    }

    public static boolean isNatural(Player player) {
        if (player == null || !SpiritRace.is(player)) {
            return false;
        }
        if (player.level() != null && player.level().isClientSide()) {
            return clientNatural.test(player);
        }
        return SpiritKindRules.isNaturalId(kindOf(player));
    }

    /** True for a spirit whose kind is artificial or not yet set. */
    public static boolean isArtificial(Player player) {
        if (player == null || !SpiritRace.is(player)) {
            return false;
        }
        if (player.level() != null && player.level().isClientSide()) {
            return clientArtificial.test(player);
        }
        // On the server an unset kind counts as artificial, which matches the fallback that apply
        // stores.
        String kind = kindOf(player);
        return kind.isEmpty() || SpiritKindRules.isArtificialId(kind);
    }

    public static void sync(ServerPlayer player) {
        if (player == null) {
            return;
        }
        if (!SpiritRace.is(player)) {
            // A non-spirit loses its kind and rank, and the form sync that follows clears any orb
            // flight.
            clear(player);
            SpiritForm.sync(player);
            return;
        }
        keepGateOpen(player);
        SpiritRanks.ensure(player);
        // rollAndApply goes through apply, which already sends the payload and syncs the form, so
        // this path returns without its own send.
        if (!hasKind(player)) {
            // A spirit without a kind gets natural/artificial rolled at the
            // configured likelihood.
            rollAndApply(player, true);
            return;
        }
        if (isNatural(player)) {
            NaturalSpiritMana.refreshPersonalPool(player);
        }
        send(player);
    }

    /** Roll natural/artificial by the configured weights. */
    public static String rollAndApply(ServerPlayer player, boolean announce) {
        String kind = SpiritConfig.rollKind(player.getRandom());
        return apply(player, kind, announce);
    }

    public static String apply(ServerPlayer player, String rawKind, boolean announce) {
        String normalized = SpiritKindRules.normalize(rawKind);
        // Empty or unrecognized input is stored as artificial, so after apply the key always holds
        // one of the two ids, and that id is what apply returns.
        String kind = normalized.isEmpty() ? SpiritKindRules.ARTIFICIAL : normalized;
        player.getPersistentData().putString(KEY, kind);

        keepGateOpen(player);
        SpiritRanks.ensure(player);
        if (SpiritKindRules.isNaturalId(kind)) {
            NaturalSpiritMana.refreshPersonalPool(player);
        }
        send(player);
        // The form sync runs after the kind is stored because orb status is read from the kind and
        // the rank.
        SpiritForm.sync(player);
        if (announce) {
            announce(player, kind);
        }
        return kind;
    }

    /** Copy kind and rank from one player to another. */
    public static void copyKind(Player from, Player to) {
        if (from == null || to == null) {
            return;
        }
        String kind = kindOf(from);
        // An empty source kind leaves the target's own kind in place, but the rank is copied
        // either way.
        if (!kind.isEmpty()) {
            to.getPersistentData().putString(KEY, kind);
        }
        SpiritRanks.copyRank(from, to);
    }

    public static void clear(Player player) {
        if (player == null) {
            return;
        }
        player.getPersistentData().remove(KEY);
        SpiritRanks.clear(player);
        if (player instanceof ServerPlayer serverPlayer) {
            // Sends an empty kind and rank with every count at zero.
            sendPayload(serverPlayer, "", 0, 0, "", 0, 0, 0, 0);
        }
    }

    /**
     * Pins a spirit's gate open and resets any defective variant and strain
     * back to a clean OPEN state.
     */
    public static void keepGateOpen(ServerPlayer player) {
        if (player == null || !SpiritRace.is(player)) {
            return;
        }
        // Each attachment is written only when it differs from the open, unstrained state.
        if (player.getData(ModAttachments.PLAYER_GATE_STATUS.get()) != GateStatus.OPEN) {
            player.setData(ModAttachments.PLAYER_GATE_STATUS.get(), GateStatus.OPEN);
        }
        int variant = player.getData(ModAttachments.PLAYER_GATE_DEFECTIVE_VARIANT.get());
        // -1 stands for no defective variant, so any value of 0 or more is reset.
        if (variant >= 0) {
            player.setData(ModAttachments.PLAYER_GATE_DEFECTIVE_VARIANT.get(), -1);
        }
        int strain = player.getData(ModAttachments.PLAYER_GATE_STRAIN.get());
        if (strain != 0) {
            player.setData(ModAttachments.PLAYER_GATE_STRAIN.get(), 0);
        }
    }

    /** Per-tick upkeep for a spirit. */
    public static void tick(ServerPlayer player) {
        if (player == null || !SpiritRace.is(player)) {
            return;
        }
        keepGateOpen(player);
        if (isNatural(player)) {
            // The pool is not refreshed while a spell is being cast.
            if (!HahUeuh.SPELL_CASTING.isCasting(player)) {
                NaturalSpiritMana.refreshPersonalPool(player);
            }
        }
        // Resends once per 20 ticks, about once a second at the normal tick rate, rather than on
        // every tick.
        if (player.tickCount % 20 == 0) {
            send(player);
        }
    }

    public static void send(ServerPlayer player) {
        if (!SpiritForm.playReady(player)) {
            return;
        }
        // A non-spirit sends an empty kind and zero counts, as clear does.
        String kind = SpiritRace.is(player) ? kindOf(player) : "";
        int available = 0;
        int cap = 0;
        String rank = "";
        // Mana figures are filled only for natural spirits; artificial ones report 0 of 0.
        if (SpiritKindRules.isNaturalId(kind)) {
            available = NaturalSpiritMana.available(player);
            cap = NaturalSpiritMana.reservoirCap(player);
        }
        if (SpiritRace.is(player)) {
            rank = SpiritRanks.idOf(player);
        }
        boolean natural = SpiritKindRules.isNaturalId(kind);
        int spells = SpiritRace.is(player) ? SpiritRankProgress.spells(player) : 0;
        int charge = SpiritRace.is(player) ? SpiritRankProgress.charge(player) : 0;
        // The requirements depend on both the rank and the kind.
        int spellNeed = SpiritRace.is(player) ? SpiritConfig.spellsRequired(rank, natural) : 0;
        int chargeNeed = SpiritRace.is(player) ? SpiritConfig.chargeRequired(rank, natural) : 0;
        sendPayload(player, kind, available, cap, rank, spells, spellNeed, charge, chargeNeed);
    }

    private static void sendPayload(ServerPlayer player, String kind, int available, int cap,
                                     String rank, int spells, int spellNeed, int charge,
                                     int chargeNeed) {
        if (!SpiritForm.playReady(player)) {
            return;
        }
        // Send failures are swallowed so that tick and sync carry on.
        try {
            PacketDistributor.sendToPlayer(player, new SpiritKindPayload(
                    kind, available, cap, rank, spells, spellNeed, charge, chargeNeed));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns 1 on success and 0 when the target is not a spirit, as the command's result count.
     */
    public static int rerollCommand(CommandSourceStack source, ServerPlayer target) {
        if (!SpiritRace.is(target)) {
            source.sendFailure(Component.translatable("spiritaddon.message.not_spirit", target.getName()));
            return 0;
        }
        // announce is false here and called just below, so the player gets the message once.
        String kind = rollAndApply(target, false);
        announce(target, kind);
        source.sendSuccess(() -> Component.translatable("spiritaddon.command.spirit_kind_set",
                target.getName(), Component.translatable("spiritaddon.kind." + kind))
                .withStyle(ChatFormatting.AQUA), true);
        return 1;
    }

    public static int setCommand(CommandSourceStack source, ServerPlayer target, String rawKind) {
        if (!SpiritRace.is(target)) {
            source.sendFailure(Component.translatable("spiritaddon.message.not_spirit", target.getName()));
            return 0;
        }
        // apply normalizes rawKind, so the success message names the stored kind, which is
        // artificial for unknown input.
        String kind = apply(target, rawKind, false);
        announce(target, kind);
        source.sendSuccess(() -> Component.translatable("spiritaddon.command.spirit_kind_set",
                target.getName(), Component.translatable("spiritaddon.kind." + kind))
                .withStyle(ChatFormatting.AQUA), true);
        return 1;
    }

    public static int showCommand(CommandSourceStack source, ServerPlayer target) {
        if (!SpiritRace.is(target)) {
            source.sendFailure(Component.translatable("spiritaddon.message.not_spirit", target.getName()));
            return 0;
        }
        // The sync runs first so a spirit without a kind gets one rolled before it is shown.
        sync(target);
        String kind = kindOf(target);
        if (kind.isEmpty()) {
            // This fallback keeps the message from naming an empty kind.
            kind = SpiritKindRules.ARTIFICIAL;
        }
        // The lambda needs an effectively final copy of the kind.
        String shown = kind;
        source.sendSuccess(() -> Component.translatable("spiritaddon.command.spirit_kind",
                target.getName(), Component.translatable("spiritaddon.kind." + shown))
                .withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    private static void announce(ServerPlayer player, String kind) {
        String key = SpiritKindRules.isNaturalId(kind)
                ? "spiritaddon.message.spirit_kind_natural"
                : "spiritaddon.message.spirit_kind_artificial";
        player.sendSystemMessage(Component.translatable(key)
                .withStyle(SpiritKindRules.isNaturalId(kind) ? ChatFormatting.AQUA : ChatFormatting.LIGHT_PURPLE));
        // A natural kind gets a second message about the orb form.
        if (SpiritKindRules.isNaturalId(kind)) {
            player.sendSystemMessage(Component.translatable("spiritaddon.message.spirit_form_orb")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
