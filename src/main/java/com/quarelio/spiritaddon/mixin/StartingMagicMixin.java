/*
 * Spirit-race players skip the starting gate roll; their gate is kept open and the roll is
 * cancelled. All other players roll normally.
 */
package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.SpiritKind;
import com.quarelio.spiritaddon.SpiritRace;

import net.minecraft.server.level.ServerPlayer;
import net.noiilive.hahueuh.StartingMagic;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Spirit-race players skip the starting magic gate roll; their gate is kept
 * open instead.
 */
@Mixin(value = StartingMagic.class, remap = false)
public abstract class StartingMagicMixin {
    /**
     * For spirit-race players the bornWithoutMagic flag has no effect.
     */
    @Inject(method = "rollGate", at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$spiritGateAlwaysOpen(ServerPlayer player, boolean bornWithoutMagic,
                                                         CallbackInfo ci) {
        if (!SpiritRace.is(player)) return;
        SpiritKind.keepGateOpen(player);
        // Cancelling stops rollGate's own body from rolling over the open gate.
        ci.cancel();
    }
}
