/*
 * Registers the spiritcontract command tree and runs its subcommands. Offer checks the contract id
 * and duration, asks SpiritContracts to create an offer, and then messages the target with the
 * mechanics, the duration and a clickable prompt. The prompt's buttons run accept or decline with
 * the offer's UUID, and those handlers parse it and hand it back to SpiritContracts. List prints
 * each of the caller's contracts, with days left measured against overworld game time. Every
 * handler returns 0 when the command source is not a player and 1 on success.
 */
package com.quarelio.spiritaddon;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

/**
 * The {@code /spiritcontract} command.  The spirit offers with
 * {@code /spiritcontract offer <player> <contract>}; the target accepts or
 * declines from the clickable prompt, and {@code list} shows the caller's
 * active contracts.
 */
public final class ContractCommand {
    private ContractCommand() {
    }

    /**
     * Offer has three executable forms. A bare contract id and the "permanent" literal both call
     * offer with permanent true and 0 days. "temporary" needs a days argument, and Brigadier
     * already limits it to 1..100000. Accept and decline each take one word, the offer UUID that
     * the prompt buttons fill in.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("spiritcontract")
                .then(Commands.literal("offer")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("contract", StringArgumentType.word())
                                        .suggests((ctx, builder) -> suggestContracts(builder))
                                        // Bare `offer` defaults to a permanent contract.
                                        .executes(ctx -> offer(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player"),
                                                StringArgumentType.getString(ctx, "contract"), true, 0))
                                        .then(Commands.literal("permanent")
                                                .executes(ctx -> offer(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "player"),
                                                        StringArgumentType.getString(ctx, "contract"), true, 0)))
                                        .then(Commands.literal("temporary")
                                                .then(Commands.argument("days", IntegerArgumentType.integer(1, 100000))
                                                        .executes(ctx -> offer(ctx.getSource(),
                                                                EntityArgument.getPlayer(ctx, "player"),
                                                                StringArgumentType.getString(ctx, "contract"), false,
                                                                IntegerArgumentType.getInteger(ctx, "days"))))))))
                        .then(Commands.literal("accept")
                                .then(Commands.argument("offer", StringArgumentType.word())
                                        .executes(ctx -> accept(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "offer")))))
                        .then(Commands.literal("decline")
                                .then(Commands.argument("offer", StringArgumentType.word())
                                        .executes(ctx -> decline(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "offer")))))
                        .then(Commands.literal("list")
                                .executes(ctx -> list(ctx.getSource()))));
    }

    /**
     * Suggests every id in ContractDefinition.ALL, no matter who the target is.
     */
    private static CompletableFuture<Suggestions> suggestContracts(SuggestionsBuilder builder) {
        for (ContractDefinition def : ContractDefinition.ALL) {
            builder.suggest(def.id());
        }
        return builder.buildFuture();
    }

    /**
     * A source that is not a player, such as the console, gets 0 and no message. For a
     * permanent-only contract the requested duration is overridden. For example, "offer Steve
     * great_spirit temporary 7" still creates a permanent offer with 0 days.
     */
    public static int offer(CommandSourceStack source, ServerPlayer target, String id, boolean permanent, int days) {
        ServerPlayer spirit = source.getPlayer();
        if (spirit == null) {
            return 0;
        }
        ContractDefinition def = ContractDefinition.byId(id);
        if (def == null) {
            source.sendFailure(Component.literal("Unknown contract: " + id));
            return 0;
        }
        if (def.permanentOnly()) {
            permanent = true;
            days = 0;
        }
        // The command tree never passes days below 1 for temporary offers, so this check only
        // matters when other code calls this public method directly.
        if (!permanent && days < 1) {
            source.sendFailure(Component.translatable("spiritaddon.message.invalid_days"));
            return 0;
        }
        // A null id means SpiritContracts refused this pairing, so the target receives nothing at
        // all.
        UUID offerId = SpiritContracts.createOffer(spirit, target, def, permanent, days);
        if (offerId == null) {
            source.sendFailure(Component.literal("That contract cannot be formed with this partner."));
            return 0;
        }
        // The target sees, in order, a header, the mechanics text, the duration label, the ally
        // note when the definition binds allies, and finally the accept prompt.
        target.sendSystemMessage(Component.literal(spirit.getGameProfile().getName() + " wishes to form a contract with you.")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        target.sendSystemMessage(Component.literal(def.mechanics()).withStyle(ChatFormatting.GRAY));
        target.sendSystemMessage(SpiritContracts.durationLabel(permanent, days).copy().withStyle(ChatFormatting.AQUA));
        if (def.bindsAllies()) {
            target.sendSystemMessage(Component.translatable("spiritaddon.message.gsp_ally_note")
                    .withStyle(ChatFormatting.YELLOW));
        }
        target.sendSystemMessage(acceptPrompt(offerId, spirit.getGameProfile().getName()));
        // The spirit is told the offer was sent only after every message has gone to the target.
        source.sendSuccess(() -> Component.translatable("spiritaddon.message.contract_sent",
                target.getGameProfile().getName()), false);
        return 1;
    }

    /** Clickable yes/no prompt sent to the offer's target. */
    private static Component acceptPrompt(UUID offerId, String spiritName) {
        // Each button embeds the offer UUID in its command, so a click from the target runs the
        // matching accept or decline subcommand for that offer.
        Component yes = button("spiritaddon.contract.yes", ChatFormatting.GREEN,
                "/spiritcontract accept " + offerId, "spiritaddon.contract.yes_hover", spiritName);
        Component no = button("spiritaddon.contract.no", ChatFormatting.RED,
                "/spiritcontract decline " + offerId, "spiritaddon.contract.no_hover", spiritName);
        return Component.translatable("spiritaddon.contract.accept_prompt")
                .withStyle(ChatFormatting.YELLOW)
                .append(Component.literal("  "))
                .append(yes)
                .append(Component.literal("    "))
                .append(no);
    }

    /**
     * The RUN_COMMAND click event runs the command as the player who clicks. The hover text is a
     * translation with the spirit's name passed as its argument.
     */
    private static Component button(String labelKey, ChatFormatting color, String command, String hoverKey, String spiritName) {
        Style style = Style.EMPTY.withColor(color).withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.translatable(hoverKey, spiritName)));
        return Component.translatable(labelKey).withStyle(style);
    }

    /**
     * UUID.fromString throws IllegalArgumentException on malformed text, and the catch turns that
     * into an "Invalid offer ID." failure. A false result from acceptOffer covers offers that are
     * unknown, expired or no longer possible.
     */
    public static int accept(CommandSourceStack source, String offerText) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            return 0;
        }
        try {
            UUID offer = UUID.fromString(offerText);
            if (!SpiritContracts.acceptOffer(player, offer)) {
                source.sendFailure(Component.literal("That contract offer is invalid, expired, or no longer possible."));
                return 0;
            }
            source.sendSuccess(() -> Component.literal("Contract accepted."), false);
            return 1;
        } catch (IllegalArgumentException e) {
            source.sendFailure(Component.literal("Invalid offer ID."));
            return 0;
        }
    }

    /**
     * Works like accept. A malformed UUID and an unknown or already removed offer get separate
     * failure messages.
     */
    public static int decline(CommandSourceStack source, String offerText) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            return 0;
        }
        try {
            UUID offer = UUID.fromString(offerText);
            if (!SpiritContracts.declineOffer(player, offer)) {
                source.sendFailure(Component.literal("That contract offer is invalid or already gone."));
                return 0;
            }
            source.sendSuccess(() -> Component.literal("Contract offer declined."), false);
            return 1;
        } catch (IllegalArgumentException e) {
            source.sendFailure(Component.literal("Invalid offer ID."));
            return 0;
        }
    }


    /**
     * An empty contract list still counts as success and returns 1.
     */
    private static int list(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            return 0;
        }
        List<SpiritContracts.ContractEntry> contracts = SpiritContracts.getContracts(player);
        if (contracts.isEmpty()) {
            source.sendSuccess(() -> Component.literal("You have no active spirit contracts."), false);
            return 1;
        }
        // Remaining days are computed from the overworld's game time, not from the player's
        // current dimension.
        long now = player.server.overworld().getGameTime();
        for (SpiritContracts.ContractEntry c : contracts) {
            ContractDefinition def = ContractDefinition.byId(c.id());
            // A contract whose id has no definition is shown under its raw id instead of a display
            // name.
            String name = def == null ? c.id() : def.name();
            MutableComponent duration = c.permanent()
                    ? Component.translatable("spiritaddon.contract.permanent")
                    : Component.translatable("spiritaddon.contract.days_left", c.daysRemaining(now));
            source.sendSuccess(() -> Component.literal("• " + name + " — " + c.partnerName() + " (")
                    .append(duration)
                    .append(Component.literal(")")), false);
        }
        return 1;
    }
}
