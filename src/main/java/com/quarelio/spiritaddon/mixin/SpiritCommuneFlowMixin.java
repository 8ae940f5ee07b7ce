package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.SpiritContracts;
import com.quarelio.spiritaddon.SpiritRace;

import net.minecraft.server.level.ServerPlayer;
import net.noiilive.hahueuh.SpiritCommuneFlow;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Spirit communing is refused for spirit-race players and for holders of an
 * exclusive contract, both when starting a commune and when accepting one.
 */
@Mixin(value = SpiritCommuneFlow.class, remap = false)
public abstract class SpiritCommuneFlowMixin {

    @Inject(method = "attempt", at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$blockAttempt(ServerPlayer caller, CallbackInfo ci) {
        // With ||, the contract check runs only when the race check lets the player through.
        // Either refusal cancels the attempt before it starts.
        if (SpiritRace.refuseNpcSpiritArts(caller)
                || SpiritContracts.refuseCommune(caller)) ci.cancel();
    }

    @Inject(method = "resolve", at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$blockResolve(ServerPlayer accepter, boolean accept,
                                                 CallbackInfo ci) {
        // A spirit-race player's pending offer is always cleared and refused.
        if (SpiritRace.is(accepter)) {
            // The pending offer is cleared first so that it does not outlive the cancelled
            // resolve.
            SpiritCommuneFlow.clear(accepter.getUUID());
            // Its result is not used here. The cancel below applies whatever it returns.
            SpiritRace.refuseNpcSpiritArts(accepter);
            ci.cancel();
            return;
        }
        // An exclusive contract holder cannot accept; declining still goes
        // through the normal flow.
        if (accept && SpiritContracts.hasExclusive(accepter)) {
            SpiritCommuneFlow.clear(accepter.getUUID());
            SpiritContracts.refuseCommune(accepter);
            ci.cancel();
        }
    }
}
