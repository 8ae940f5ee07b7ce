/*
 * Overrides the lifespan bounds for the spirit and oni races. minFor and maxFor return the
 * constants below for those races and run their original code for every other race. Spirit is
 * tested before oni, so the first match decides.
 */
package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.OniRace;
import com.quarelio.spiritaddon.SpiritRace;

import net.noiilive.hahueuh.PlayerLifespan;
import net.noiilive.hahueuh.network.PlayerRace;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PlayerLifespan.class, remap = false)
public abstract class PlayerLifespanMixin {
	/**
	 * Each race's minimum sits below its maximum. For example, spirit ranges from 1500 to 2000 and
	 * oni from 200 to 350.
	 */
	private static final int SPIRIT_LIFESPAN_MIN = 1500;
	private static final int SPIRIT_LIFESPAN_MAX = 2000;
	private static final int ONI_LIFESPAN_MIN = 200;
	private static final int ONI_LIFESPAN_MAX = 350;

	/**
	 * Setting a value at HEAD cancels the original body, so it never runs for these two races.
	 */
	@Inject(method = "minFor", at = @At("HEAD"), cancellable = true, remap = false)
	private static void spiritaddon$spiritMin(PlayerRace race, CallbackInfoReturnable<Integer> cir) {
		if (SpiritRace.is(race)) {
			cir.setReturnValue(SPIRIT_LIFESPAN_MIN);
		} else if (OniRace.is(race)) {
			cir.setReturnValue(ONI_LIFESPAN_MIN);
		}
	}

	@Inject(method = "maxFor", at = @At("HEAD"), cancellable = true, remap = false)
	private static void spiritaddon$spiritMax(PlayerRace race, CallbackInfoReturnable<Integer> cir) {
		if (SpiritRace.is(race)) {
			cir.setReturnValue(SPIRIT_LIFESPAN_MAX);
		} else if (OniRace.is(race)) {
			cir.setReturnValue(ONI_LIFESPAN_MAX);
		}
	}
}
