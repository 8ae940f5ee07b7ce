/*
 * Attaches a "wrath" branch, limited to permission level 2, under the "player" child of an
 * authority command tree. Its subcommands grant or revoke Wrath, read, set or reroll
 * compatibility, assign the Sirius variant, toggle Sirius, spawn the Wrath Witch Factor and wipe
 * Wrath. Each target is resolved with CommandTargets.living from the "player" argument. The work
 * is handed to WrathSirius, WrathCompatibility, VariantPool or WrathWitchFactorEntity. Handlers
 * return 1 on success and 0 when the target or level does not fit, and Brigadier uses that number
 * as the command result.
 */
package com.quarelio.spiritaddon;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.noiilive.hahueuh.command.CommandTargets;

public final class WrathCommand {

    private WrathCommand() {
    }

    public static void register(CommandNode<CommandSourceStack> authority) {
        CommandNode<CommandSourceStack> player = authority.getChild("player");
        // Stops when there is no "player" node to attach to, or when "wrath" already exists, so
        // calling register again adds nothing.
        if (player == null || player.getChild("wrath") != null) {
            return;
        }

        LiteralArgumentBuilder<CommandSourceStack> wrath = Commands.literal("wrath")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("acquired")
                        .then(Commands.argument("value", BoolArgumentType.bool())
                                .executes(ctx -> setAcquired(ctx.getSource(),
                                        CommandTargets.living(ctx, "player"),
                                        BoolArgumentType.getBool(ctx, "value")))))
                .then(Commands.literal("compatibility")
                        .then(Commands.literal("get")
                                .executes(ctx -> getCompat(ctx.getSource(), CommandTargets.living(ctx, "player"))))
                        .then(Commands.literal("set")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0, WrathCompatibility.MAX))
                                        .executes(ctx -> setCompat(ctx.getSource(),
                                                CommandTargets.living(ctx, "player"),
                                                IntegerArgumentType.getInteger(ctx, "amount")))))
                        .then(Commands.literal("reroll")
                                .executes(ctx -> rerollCompat(ctx.getSource(), CommandTargets.living(ctx, "player")))))
                .then(Commands.literal("variant")
                        .then(Commands.literal("sirius")
                                .executes(ctx -> setVariant(ctx.getSource(), CommandTargets.living(ctx, "player"), "sirius"))))
                .then(Commands.literal("sirius")
                        .then(Commands.literal("toggle")
                                .executes(ctx -> toggle(ctx.getSource(), CommandTargets.living(ctx, "player")))))
                .then(Commands.literal("spawn")
                        .executes(ctx -> spawn(ctx.getSource())))
                .then(Commands.literal("wipe")
                        .executes(ctx -> wipe(ctx.getSource(), CommandTargets.living(ctx, "player"))));

        player.addChild(wrath.build());
    }

    /**
     * Only server players can hold Wrath. Any other living entity gets a failure message and
     * result 0.
     */
    private static int setAcquired(CommandSourceStack source, LivingEntity target, boolean value) {
        if (target instanceof ServerPlayer player) {
            if (value) {
                WrathSirius.grant(player);
                source.sendSuccess(() -> Component.literal("Granted Wrath to " + player.getName().getString()), true);
            } else {
                WrathSirius.revoke(player);
                source.sendSuccess(() -> Component.literal("Revoked Wrath from " + player.getName().getString()), true);
            }
            return 1;
        }
        source.sendFailure(Component.literal("Wrath can only be granted to players."));
        return 0;
    }

    private static int getCompat(CommandSourceStack source, LivingEntity target) {
        int score = WrathCompatibility.get(target);
        // Works on any living entity. Passing false keeps the reply from being broadcast to other
        // operators.
        source.sendSuccess(() -> Component.literal(target.getName().getString() + " Wrath compatibility: " + score), false);
        return 1;
    }

    private static int setCompat(CommandSourceStack source, LivingEntity target, int amount) {
        WrathCompatibility.set(target, amount);
        source.sendSuccess(() -> Component.literal("Set " + target.getName().getString()
                + " Wrath compatibility to " + amount), true);
        return 1;
    }

    private static int rerollCompat(CommandSourceStack source, LivingEntity target) {
        WrathCompatibility.reroll(target);
        source.sendSuccess(() -> Component.literal("Rerolled Wrath compatibility for "
                + target.getName().getString()), true);
        return 1;
    }

    /**
     * The only variant reachable is "sirius", and it is applied through the same grant as
     * "acquired true". A target that is not a player returns 0 with no message.
     */
    private static int setVariant(CommandSourceStack source, LivingEntity target, String variant) {
        if (target instanceof ServerPlayer player) {
            WrathSirius.grant(player);
            source.sendSuccess(() -> Component.literal("Set " + player.getName().getString()
                    + " Wrath variant to " + variant), true);
            return 1;
        }
        return 0;
    }

    private static int toggle(CommandSourceStack source, LivingEntity target) {
        if (target instanceof ServerPlayer player) {
            // Checks for Wrath first, so toggling never runs on a player who lacks the authority.
            if (!WrathSirius.hasAuthority(player)) {
                source.sendFailure(Component.literal("Target does not have Wrath."));
                return 0;
            }
            WrathSirius.toggle(player);
            source.sendSuccess(() -> Component.literal("Toggled Sirius for " + player.getName().getString()), true);
            return 1;
        }
        return 0;
    }

    private static int spawn(CommandSourceStack source) {
        // Spawning is allowed only in the Overworld, at the command source's position.
        if (source.getLevel() instanceof ServerLevel level && level.dimension() == Level.OVERWORLD) {
            Vec3 pos = source.getPosition();
            WrathWitchFactorEntity.spawnAt(level, pos);
            source.sendSuccess(() -> Component.literal("Spawned Wrath Witch Factor."), true);
            return 1;
        }
        source.sendFailure(Component.literal("Wrath Witch Factor can only spawn in the Overworld."));
        return 0;
    }

    private static int wipe(CommandSourceStack source, LivingEntity target) {
        if (target instanceof ServerPlayer player) {
            WrathSirius.revoke(player);
            // Returns Sirius to the pool by unlocking it, whether or not this player held it.
            VariantPool.unlockWrath("sirius");
            source.sendSuccess(() -> Component.literal("Wiped Wrath from " + player.getName().getString()
                    + " (returned to pool)"), true);
            return 1;
        }
        return 0;
    }
}
