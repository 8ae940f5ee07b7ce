/*
 * Cancels a temporary contract attempt at its head when the caller fails either the spirit-race
 * check or the exclusive-contract check, matching the commune attempt hook.
 */
package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.SpiritContracts;
import com.quarelio.spiritaddon.SpiritRace;

import net.minecraft.server.level.ServerPlayer;
import net.noiilive.hahueuh.TemporaryContract;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Temporary contracts are refused under the same rules as communing. */
@Mixin(value = TemporaryContract.class, remap = false)
public abstract class TemporaryContractMixin {
    @Inject(method = "attempt", at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$block(ServerPlayer caller, CallbackInfo ci) {
        // The || short-circuits, so a race refusal means refuseCommune is never called and at most
        // one refusal runs.
        if (SpiritRace.refuseNpcSpiritArts(caller)
                || SpiritContracts.refuseCommune(caller)) ci.cancel();
    }
}
