/*
 * Makes a player holding gluttony, as reported by GluttonyData.witchFactor, count as having a
 * witch factor in two checks. Both hooks run after the original method returns, and they can only
 * turn a false result into true.
 */
package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.GluttonyData;

import java.util.UUID;

import net.noiilive.hahueuh.network.WitchFactorAuthority;
import net.noiilive.hahueuh.snapshot.PlayerAuthorityManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PlayerAuthorityManager.class, remap = false)
public abstract class PlayerAuthorityManagerMixin {
	@Inject(method = "hasAnyWitchFactor",
			at = @At("RETURN"),
			cancellable = true,
			remap = false)
	private void spiritaddon$includeGluttony(UUID playerId, CallbackInfoReturnable<Boolean> cir) {
		// If the original check already returned true, that result is kept and the gluttony lookup
		// is skipped.
		if (cir.getReturnValueZ()) {
			return;
		}
		if (GluttonyData.witchFactor(playerId)) {
			cir.setReturnValue(true);
		}
	}

	@Inject(method = "hasOtherWitchFactor",
			at = @At("RETURN"),
			cancellable = true,
			remap = false)
	private void spiritaddon$gluttonyCountsAsOther(UUID playerId,
											  WitchFactorAuthority authority,
											  CallbackInfoReturnable<Boolean> cir) {
		if (cir.getReturnValueZ()) {
			return;
		}
		// An authority of NONE keeps the original false even for a gluttony holder. Any other
		// authority together with gluttony yields true.
		if (authority != WitchFactorAuthority.NONE && GluttonyData.witchFactor(playerId)) {
			cir.setReturnValue(true);
		}
	}
}
