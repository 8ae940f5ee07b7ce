/*
 * Adds a permission-gated "gluttony" branch under an existing "player" command node. The branch
 * lets an operator grant or revoke the authority, force its variant, toggle its witch factor, and
 * read or set compatibility on a living target. Each executor branches on the kind of target:
 * server players go through GluttonyData behind guard checks and then get synced, eligible mobs go
 * through GluttonyMobAuthority, and any other entity fails. Authority and witch-factor executors
 * return 1 on success and 0 on refusal, while the compatibility executors return a number.
 */
package com.quarelio.spiritaddon;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.noiilive.hahueuh.HahUeuh;
import net.noiilive.hahueuh.OdLagna;
import net.noiilive.hahueuh.command.CommandTargets;

public final class GluttonyCommand {

    private GluttonyCommand() {
    }

    /**
     * Leaves the tree untouched when there is no "player" child, or when "gluttony" is already
     * attached, so repeated registration never adds a second branch. Every executor resolves its
     * target through CommandTargets.living under the argument name "player", so the existing node
     * is expected to supply that argument.
     */
    public static void register(CommandNode<CommandSourceStack> authoritySetRoot) {
        CommandNode<CommandSourceStack> player = authoritySetRoot.getChild("player");
        if (player == null || player.getChild("gluttony") != null) {
            return;
        }

        // Needs permission level 2. "true_gluttony" is an alias that passes the same "true"
        // variant as the "true" literal. The compatibility amount is bounded below at 0 here but
        // has no upper bound.
        LiteralArgumentBuilder<CommandSourceStack> gluttony = Commands.<CommandSourceStack>literal("gluttony")
                .requires(source -> source.hasPermission(2))
                .then(Commands.<CommandSourceStack>literal("acquired")
                        .then(Commands.argument("value", BoolArgumentType.bool())
                                .executes(ctx -> setAcquired(ctx.getSource(), CommandTargets.living(ctx, "player"),
                                        BoolArgumentType.getBool(ctx, "value")))))
                .then(Commands.<CommandSourceStack>literal("compatibility")
                        .then(Commands.<CommandSourceStack>literal("get")
                                .executes(ctx -> getCompatibility(ctx.getSource(), CommandTargets.living(ctx, "player"))))
                        .then(Commands.<CommandSourceStack>literal("set")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                        .executes(ctx -> setCompatibility(ctx.getSource(),
                                                CommandTargets.living(ctx, "player"),
                                                IntegerArgumentType.getInteger(ctx, "amount")))))
                )
                .then(Commands.<CommandSourceStack>literal("variant")
                        .then(Commands.<CommandSourceStack>literal("eclipse")
                                .executes(ctx -> setVariant(ctx.getSource(), CommandTargets.living(ctx, "player"), "eclipse")))
                        .then(Commands.<CommandSourceStack>literal("overeating")
                                .executes(ctx -> setVariant(ctx.getSource(), CommandTargets.living(ctx, "player"), "overeating")))
                        .then(Commands.<CommandSourceStack>literal("true")
                                .executes(ctx -> setVariant(ctx.getSource(), CommandTargets.living(ctx, "player"), "true")))
                        .then(Commands.<CommandSourceStack>literal("true_gluttony")
                                .executes(ctx -> setVariant(ctx.getSource(), CommandTargets.living(ctx, "player"), "true")))
                )
                .then(Commands.<CommandSourceStack>literal("witchfactor")
                        .then(Commands.argument("value", BoolArgumentType.bool())
                                .executes(ctx -> setWitchFactor(ctx.getSource(), CommandTargets.living(ctx, "player"),
                                        BoolArgumentType.getBool(ctx, "value")))));

        player.addChild(gluttony.build());
    }

    /**
     * Only granting a player runs the guards; revoking goes straight to setAcquired(false).
     * canGrantAuthority sends its own failure message, so a refusal there just returns 0.
     */
    private static int setAcquired(CommandSourceStack source, LivingEntity entity, boolean value) {
        if (entity instanceof ServerPlayer target) {
            if (value && !canGrantAuthority(target, source)) {
                return 0;
            }
            if (value) {
                // grantAuthority can still refuse after the guards pass, and that refusal is
                // reported with the same message as the refusal in canGrantAuthority.
                if (!GluttonyData.grantAuthority(target)) {
                    source.sendFailure(Component.translatable("spiritaddon.command.gluttony_od_lagna", target.getName()));
                    return 0;
                }
            } else {
                GluttonyData.setAcquired(target, false);
            }
            // Sync runs only after a state change has succeeded, so a refused grant sends nothing
            // to the client.
            sync(target);
            source.sendSuccess(() -> Component.translatable("spiritaddon.command.gluttony_authority_set",
                    target.getName(), value), true);
            return 1;
        }

        // Mobs are granted with a null variant, leaving the variant choice to
        // GluttonyMobAuthority.
        if (entity instanceof Mob mob && MobAuthorityTargetSupport.isEligible(mob)) {
            if (value) {
                GluttonyMobAuthority.grant(mob, null);
            } else {
                GluttonyMobAuthority.clear(mob);
                // ensureSpawn needs the server, which is reachable only when the mob stands in a
                // ServerLevel, so in any other level it is skipped.
                if (mob.level() instanceof net.minecraft.server.level.ServerLevel sl) {
                    GluttonyWitchFactorEntity.ensureSpawn(sl.getServer());
                }
            }
            source.sendSuccess(() -> Component.translatable("spiritaddon.command.gluttony_authority_set",
                    entity.getName(), value), true);
            return 1;
        }

        // Reached by players who fall through none of the branches above, such as living entities
        // that are neither players nor eligible mobs.
        source.sendFailure(Component.translatable("spiritaddon.command.gluttony_invalid_target"));
        return 0;
    }

    /**
     * Setting a variant on a player without the authority grants it as a side effect, behind the
     * same guards as setAcquired(true).
     */
    private static int setVariant(CommandSourceStack source, LivingEntity entity, String variant) {
        if (entity instanceof ServerPlayer target) {
            if (!canGrantAuthority(target, source)) {
                return 0;
            }
            if (!GluttonyData.grantAuthority(target)) {
                source.sendFailure(Component.translatable("spiritaddon.command.gluttony_od_lagna", target.getName()));
                return 0;
            }
            // The pool's lock moves from the rolled variant to the commanded one.
            VariantPool.unlockGluttony(GluttonyData.variant(target));
            // The unlock above must read the variant before this call replaces it. The lock below
            // then reads the newly stored value.
            GluttonyData.setVariant(target, variant);
            VariantPool.lockGluttony(GluttonyData.variant(target));
            sync(target);
            source.sendSuccess(() -> Component.translatable("spiritaddon.command.gluttony_variant_set",
                    target.getName(), variant), true);
            return 1;
        }

        if (entity instanceof Mob mob && MobAuthorityTargetSupport.isEligible(mob)) {
            // The mob path hands the variant straight to grant and never touches VariantPool.
            GluttonyMobAuthority.grant(mob, variant);
            source.sendSuccess(() -> Component.translatable("spiritaddon.command.gluttony_variant_set",
                    mob.getName(), variant), true);
            return 1;
        }

        source.sendFailure(Component.translatable("spiritaddon.command.gluttony_invalid_target"));
        return 0;
    }

    private static int setWitchFactor(CommandSourceStack source, LivingEntity entity, boolean value) {
        if (entity instanceof ServerPlayer target) {
            if (value) {
                // The authority must already be acquired before a witch factor can be enabled.
                // This check comes before the Od Lagna and witch-factor guards, so an unacquired
                // target always gets this message first.
                if (!GluttonyData.acquired(target)) {
                    source.sendFailure(Component.translatable("hahueuh.command.witch_factor_needs_authority",
                            target.getName(), Component.translatable("spiritaddon.authority.gluttony")));
                    return 0;
                }
                if (!canGrantWitchFactor(target, source)) {
                    return 0;
                }
                if (!GluttonyData.grantWitchFactor(target)) {
                    source.sendFailure(Component.translatable("spiritaddon.command.gluttony_od_lagna", target.getName()));
                    return 0;
                }
            } else {
                // Disabling clears only the witch factor and leaves the acquired authority in
                // place.
                GluttonyData.setWitchFactor(target, false);
            }
            sync(target);
            source.sendSuccess(() -> Component.translatable("spiritaddon.command.gluttony_witch_factor_set",
                    target.getName(), value), true);
            return 1;
        }

        // For mobs, the witch factor is not stored separately: true grants the whole authority and
        // false clears it, exactly as in setAcquired.
        if (entity instanceof Mob mob && MobAuthorityTargetSupport.isEligible(mob)) {
            if (value) {
                GluttonyMobAuthority.grant(mob, null);
            } else {
                GluttonyMobAuthority.clear(mob);
                if (mob.level() instanceof net.minecraft.server.level.ServerLevel sl) {
                    GluttonyWitchFactorEntity.ensureSpawn(sl.getServer());
                }
            }
            source.sendSuccess(() -> Component.translatable("spiritaddon.command.gluttony_witch_factor_set",
                    entity.getName(), value), true);
            return 1;
        }

        source.sendFailure(Component.translatable("spiritaddon.command.gluttony_invalid_target"));
        return 0;
    }

    private static int getCompatibility(CommandSourceStack source, LivingEntity entity) {
        // The roll runs before the read so that both the message and the returned value come from
        // a rolled state. Any living entity is accepted, with no player or mob check. The reply
        // goes only to the source, since broadcast is false.
        GluttonyCompatibility.ensureRolled(entity);
        source.sendSuccess(() -> Component.translatable("spiritaddon.command.gluttony_compatibility_get",
                entity.getName(), GluttonyCompatibility.get(entity), GluttonyConfig.COMPATIBILITY_MAX.getAsInt()), false);
        // Returning the compatibility value makes it the command result.
        return GluttonyCompatibility.get(entity);
    }

    private static int setCompatibility(CommandSourceStack source, LivingEntity entity, int amount) {
        // The message reports the value read back after setDirect, while the command result is the
        // requested amount.
        GluttonyCompatibility.setDirect(entity, amount);
        source.sendSuccess(() -> Component.translatable("spiritaddon.command.gluttony_compatibility_set",
                entity.getName(), GluttonyCompatibility.get(entity), GluttonyConfig.COMPATIBILITY_MAX.getAsInt()), true);
        return amount;
    }

    /**
     * Refuses in two cases, each with its own failure message: OdLagna refuses the target, or the
     * target is not a sage candidate yet holds the Sloth or Greed witch factor. A sage candidate
     * passes the second check whatever witch factors it holds.
     */
    private static boolean canGrantAuthority(ServerPlayer target, CommandSourceStack source) {
        if (OdLagna.refusesWitchFactor(target)) {
            source.sendFailure(Component.translatable("spiritaddon.command.gluttony_od_lagna", target.getName()));
            return false;
        }
        var auth = HahUeuh.SNAPSHOT_MANAGER.getAuthorityManager();
        if (!auth.isSageCandidate(target.getUUID())
                && (auth.hasWitchFactorSloth(target.getUUID()) || auth.hasWitchFactorGreed(target.getUUID()))) {
            source.sendFailure(Component.translatable("hahueuh.command.witch_factor_needs_sage_candidate", target.getName()));
            return false;
        }
        return true;
    }

    /**
     * Witch-factor grants use exactly the same guard as authority grants.
     */
    private static boolean canGrantWitchFactor(ServerPlayer target, CommandSourceStack source) {
        return canGrantAuthority(target, source);
    }

    /**
     * Pushes the shared authority snapshot first, then the gluttony-specific data, to the affected
     * player only.
     */
    private static void sync(ServerPlayer player) {
        HahUeuh.SNAPSHOT_MANAGER.sendAuthoritiesTo(player);
        GluttonyDataSync.sync(player);
    }
}
