/*
 * Grafts Oni stat administration subcommands onto an existing /rezero command tree when commands
 * are registered, instead of registering a new root. onRegisterCommands finds the rezero node and
 * hands each casing of the oni child to attach, which adds a set branch, per-stat proficiency and
 * capacity branches and a stats branch, skipping any name that already has a child. Every executor
 * follows the same order: requireOni validates the target and initialises its Oni data, a
 * server-maximum check runs where one applies, the OniRace setter is called, and its returned
 * value is echoed back. Executors return 1 on success and 0 on any rejection.
 */
package com.quarelio.spiritaddon;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.noiilive.hahueuh.network.StatEntry;

/**
 * Adds Oni stat administration subcommands under Hahueuh's existing {@code /rezero oni} node:
 *
 * <pre>
 * /rezero oni set &lt;player&gt; &lt;potential|proficiency|capacity|level|progress&gt; &lt;value&gt;
 * /rezero oni &lt;proficiency|capacity&gt; set &lt;player&gt; &lt;value&gt;
 * /rezero oni stats &lt;player&gt;
 * </pre>
 *
 * The stat setters require permission level 2. Subcommands are attached to both the {@code oni}
 * and {@code Oni} nodes when present, and only where a child of the same name does not exist yet.
 */
@EventBusSubscriber(modid = "spiritaddon")
public final class OniCommands {
    private OniCommands() {
    }

    /**
     * Runs automatically through the EventBusSubscriber annotation; if no rezero root node exists
     * on the dispatcher, it returns without adding anything.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        CommandNode<CommandSourceStack> rezero = dispatcher.getRoot().getChild("rezero");
        if (rezero == null) {
            return;
        }
        // Both casings are tried because attach quietly returns when its node is missing, so
        // having only one of them is harmless.
        attach(rezero, "oni");
        attach(rezero, "Oni");
    }

    private static void attach(CommandNode<CommandSourceStack> rezero, String name) {
        CommandNode<CommandSourceStack> oni = rezero.getChild(name);
        if (oni == null) {
            return;
        }

        // Only builds the branch when no set child exists; an existing set node keeps its own tree
        // and gets none of these setters. The permission-2 check sits on the set literal, so it
        // guards every stat beneath it, and Brigadier rejects values outside each argument's range
        // (1 to 1000, 0 to 100000 for level, 0 to 1000000 for progress) before an executor runs.
        if (oni.getChild("set") == null) {
            LiteralArgumentBuilder<CommandSourceStack> set = Commands.literal("set")
                    .requires(source -> source.hasPermission(2))
                    .then(Commands.argument("player", EntityArgument.player())
                            .then(Commands.literal("potential")
                                    .then(Commands.argument("value", IntegerArgumentType.integer(1, 1000))
                                            .executes(ctx -> setPotential(ctx.getSource(),
                                                    EntityArgument.getPlayer(ctx, "player"),
                                                    IntegerArgumentType.getInteger(ctx, "value")))))
                            .then(Commands.literal("proficiency")
                                    .then(Commands.argument("value", IntegerArgumentType.integer(1, 1000))
                                            .executes(ctx -> setProficiency(ctx.getSource(),
                                                    EntityArgument.getPlayer(ctx, "player"),
                                                    IntegerArgumentType.getInteger(ctx, "value")))))
                            .then(Commands.literal("capacity")
                                    .then(Commands.argument("value", IntegerArgumentType.integer(1, 1000))
                                            .executes(ctx -> setCapacity(ctx.getSource(),
                                                    EntityArgument.getPlayer(ctx, "player"),
                                                    IntegerArgumentType.getInteger(ctx, "value")))))
                            .then(Commands.literal("level")
                                    .then(Commands.argument("value", IntegerArgumentType.integer(0, 100_000))
                                            .executes(ctx -> setLevel(ctx.getSource(),
                                                    EntityArgument.getPlayer(ctx, "player"),
                                                    IntegerArgumentType.getInteger(ctx, "value")))))
                            .then(Commands.literal("progress")
                                    .then(Commands.argument("value", IntegerArgumentType.integer(0, 1_000_000))
                                            .executes(ctx -> setProgress(ctx.getSource(),
                                                    EntityArgument.getPlayer(ctx, "player"),
                                                    IntegerArgumentType.getInteger(ctx, "value"))))));
            oni.addChild(set.build());
        }

        // Gives the alternate form /rezero oni proficiency set <player> <value>, which calls the
        // same executor as the set branch.
        if (oni.getChild("proficiency") == null) {
            oni.addChild(statNode("proficiency", OniCommands::setProficiency).build());
        }
        if (oni.getChild("capacity") == null) {
            oni.addChild(statNode("capacity", OniCommands::setCapacity).build());
        }
        // The stats branch has no requires clause of its own, so it needs no permission level
        // beyond whatever the parent nodes demand.
        if (oni.getChild("stats") == null) {
            LiteralArgumentBuilder<CommandSourceStack> stats = Commands.literal("stats")
                    .then(Commands.argument("player", EntityArgument.player())
                            .executes(ctx -> showStats(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"))));
            oni.addChild(stats.build());
        }
    }

    /**
     * Puts the permission-2 check on the stat literal and ends in the shared 1 to 1000 value
     * argument; the setter is one of this class's executors, passed in through the StatSetter
     * shape.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> statNode(String stat, StatSetter setter) {
        return Commands.literal(stat)
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("set")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("value", IntegerArgumentType.integer(1, 1000))
                                        .executes(ctx -> setter.apply(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "player"),
                                                IntegerArgumentType.getInteger(ctx, "value"))))));
    }

    /**
     * A value equal to the max passes. For example, with value 800 and max 500 it sends a failure
     * naming the stat with 800 and 500 and returns true, and the caller then returns 0 without
     * changing anything.
     */
    private static boolean overServerMax(CommandSourceStack source, int value, int max, String statKey) {
        if (value <= max) {
            return false;
        }
        source.sendFailure(Component.translatable("spiritaddon.command.oni_over_server_max",
                Component.translatable(statKey), value, max));
        return true;
    }

    /**
     * Returns a command result directly (0 = rejected, 1 = go on). The ensureInitialized call
     * comes before any executor reads or writes the target's Oni stats.
     */
    private static int requireOni(CommandSourceStack source, ServerPlayer target) {
        if (!OniRace.is(target)) {
            source.sendFailure(Component.translatable("spiritaddon.message.not_oni", target.getName()));
            return 0;
        }
        OniRace.ensureInitialized(target);
        return 1;
    }

    /**
     * Reads the entry through clampedEntry, so the report is run through OniRace's clamping before
     * display.
     */
    private static int showStats(CommandSourceStack source, ServerPlayer target) {
        if (requireOni(source, target) == 0) {
            return 0;
        }
        StatEntry entry = OniRace.clampedEntry(OniRace.entry(target));
        int cap = OniRace.levelCap(target);
        int bonus = OniRace.physicalBonus(target);
        // Rounds the horn base duration to whole seconds and never shows less than 1. For example,
        // 27.5 becomes 28, and 0.4 rounds to 0 but is shown as 1.
        int horns = Math.max(1, (int) Math.round(OniRace.hornBaseDurationSeconds(target)));
        // Passes false so this read-only report goes only to the caller, while the setters pass
        // true so their changes are broadcast as admin feedback.
        source.sendSuccess(() -> Component.translatable("spiritaddon.command.oni_stats", target.getName(),
                entry.proficiency(), OniRace.proficiencyMax(), entry.capacity(), entry.level(), cap,
                entry.progress(), OniRace.progressPerLevel(), bonus, horns)
                .withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * Potential is checked against proficiencyMax and reported with the proficiency stat label and
     * maximum, the same as setProficiency.
     */
    private static int setPotential(CommandSourceStack source, ServerPlayer target, int value) {
        if (requireOni(source, target) == 0) return 0;
        int serverMax = OniRace.proficiencyMax();
        if (overServerMax(source, value, serverMax, "spiritaddon.command.oni_stat_proficiency")) return 0;
        // Uses the value returned by the setter, not the typed one, so the message shows what was
        // actually stored.
        int clamped = OniRace.setPotential(target, value);
        source.sendSuccess(() -> Component.translatable("spiritaddon.command.oni_set_potential",
                target.getName(), clamped, OniRace.proficiencyMax()), true);
        return 1;
    }

    private static int setProficiency(CommandSourceStack source, ServerPlayer target, int value) {
        if (requireOni(source, target) == 0) return 0;
        int serverMax = OniRace.proficiencyMax();
        if (overServerMax(source, value, serverMax, "spiritaddon.command.oni_stat_proficiency")) return 0;
        int clamped = OniRace.setProficiency(target, value);
        source.sendSuccess(() -> Component.translatable("spiritaddon.command.oni_set_proficiency",
                target.getName(), clamped, OniRace.proficiencyMax()), true);
        return 1;
    }

    /**
     * The maximum check uses capacityMax rather than proficiencyMax.
     */
    private static int setCapacity(CommandSourceStack source, ServerPlayer target, int value) {
        if (requireOni(source, target) == 0) return 0;
        int serverMax = OniRace.capacityMax();
        if (overServerMax(source, value, serverMax, "spiritaddon.command.oni_stat_capacity")) return 0;
        int clamped = OniRace.setCapacity(target, value);
        // levelCap is read after setCapacity, so the message shows the cap that follows from the
        // new capacity.
        int cap = OniRace.levelCap(target);
        source.sendSuccess(() -> Component.translatable("spiritaddon.command.oni_set_capacity",
                target.getName(), clamped, cap), true);
        return 1;
    }

    /**
     * No server-maximum check is made here; only the argument range of 0 to 100000 and whatever
     * OniRace.setLevel does with the value bound it.
     */
    private static int setLevel(CommandSourceStack source, ServerPlayer target, int value) {
        if (requireOni(source, target) == 0) return 0;
        int clamped = OniRace.setLevel(target, value);
        int cap = OniRace.levelCap(target);
        source.sendSuccess(() -> Component.translatable("spiritaddon.command.oni_set_level",
                target.getName(), clamped, cap), true);
        return 1;
    }

    /**
     * Reports the stored progress together with progressPerLevel, the size of one level's bar.
     */
    private static int setProgress(CommandSourceStack source, ServerPlayer target, int value) {
        if (requireOni(source, target) == 0) return 0;
        int clamped = OniRace.setProgress(target, value);
        source.sendSuccess(() -> Component.translatable("spiritaddon.command.oni_set_progress",
                target.getName(), clamped, OniRace.progressPerLevel()), true);
        return 1;
    }

    /**
     * Matches the signatures of setProficiency and setCapacity, so statNode can take them as
     * method references.
     */
    @FunctionalInterface
    private interface StatSetter {
        int apply(CommandSourceStack source, ServerPlayer target, int value);
    }
}
