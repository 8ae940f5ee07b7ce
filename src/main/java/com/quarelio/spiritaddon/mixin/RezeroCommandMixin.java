/*
 * Hooks the rezero admin command so addon state follows its actions. Granting a named spirit first
 * takes it from other players. Wiping a player's data also clears addon data. Setting a race sets
 * up or clears spirit and oni state. Reviving notifies the great spirit pact. The race and revive
 * hooks run at TAIL, after the command has changed the player, and ignore any exception.
 */
package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.GluttonyCompatibility;
import com.quarelio.spiritaddon.GreatSpiritPact;
import com.quarelio.spiritaddon.NamedSpiritTransfer;
import com.quarelio.spiritaddon.OniRace;
import com.quarelio.spiritaddon.SpiritContracts;
import com.quarelio.spiritaddon.SpiritKind;
import com.quarelio.spiritaddon.SpiritRace;
import com.quarelio.spiritaddon.SpiritSize;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.noiilive.hahueuh.NamedSpirit;
import net.noiilive.hahueuh.command.RezeroCommand;
import net.noiilive.hahueuh.network.PlayerRace;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RezeroCommand.class, remap = false)
public abstract class RezeroCommandMixin {

	@Inject(method = "runSpiritAddNamed", at = @At("HEAD"), remap = false)
	private static void spiritaddon$stealNamedFromAll(CommandContext<CommandSourceStack> ctx,
													  NamedSpirit spirit,
													  CallbackInfoReturnable<Integer> cir)
			throws CommandSyntaxException {
		// This runs before the command body. A missing or invalid player argument throws here, so
		// the command stops before anything is taken.
		ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
		NamedSpiritTransfer.takeFromOthers(ctx.getSource().getServer(), spirit, target);
	}

	@Inject(method = "wipePlayerData", at = @At("HEAD"), remap = false)
	private static void spiritaddon$onDataClear(ServerPlayer target, CallbackInfo ci) {
		// At HEAD these clears run before the original wipe body.
		GreatSpiritPact.onDataCleared(target);
		OniRace.clearData(target);
		SpiritSize.clear(target);
		SpiritKind.clear(target);
		GluttonyCompatibility.onDataWiped(target);
	}

	@Inject(method = "runSetRace", at = @At("TAIL"), remap = false)
	private static void spiritaddon$onSetRace(CommandContext<CommandSourceStack> ctx,
											  PlayerRace race,
											  CallbackInfoReturnable<Integer> cir) {
		try {
			// The hook receives only the race, so the target is read again from the context. The
			// checks below then see the race the command just set.
			ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
			// A spirit gets contract setup and a resync of size and kind. Any other race drops
			// size and kind data.
			if (SpiritRace.is(target)) {
				SpiritContracts.onBecameSpirit(target);
				SpiritSize.sync(target);
				SpiritKind.sync(target);
			} else {
				SpiritSize.clear(target);
				SpiritKind.clear(target);
			}
			// The oni branch is independent of the spirit branch, so any race change except to oni
			// clears oni data.
			if (OniRace.is(target)) {
				OniRace.ensureInitialized(target);
				OniRace.refreshTempStats(target);
				OniRace.syncState(target);
			} else {
				OniRace.clearData(target);
			}
		} catch (Exception ignored) {
		}
	}

	@Inject(method = "runRevive", at = @At("TAIL"), remap = false)
	private static void spiritaddon$onRevive(CommandContext<CommandSourceStack> ctx,
											 CallbackInfoReturnable<Integer> cir) {
		// Errors, including an invalid player argument, are ignored, so the revive command's
		// outcome is unchanged.
		try {
			ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
			GreatSpiritPact.onRevived(target);
		} catch (Exception ignored) {
		}
	}
}
