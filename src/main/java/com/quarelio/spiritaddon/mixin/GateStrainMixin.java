package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.SpiritRace;

import net.minecraft.server.level.ServerPlayer;
import net.noiilive.hahueuh.GateStrain;
import net.noiilive.hahueuh.ModAttachments;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Spirits have no gate strain: adding strain is cancelled, setting it pins it at zero, and
 * {@code applyThresholds} never runs for them.
 */
@Mixin(value = GateStrain.class, remap = false)
public abstract class GateStrainMixin {

    @Inject(method = "addStrain", at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$noSpiritStrain(ServerPlayer player, int delta, CallbackInfo ci) {
        // A spirit's strain never changes through addStrain, whatever the sign of delta.
        if (SpiritRace.is(player)) ci.cancel();
    }

    // Any existing strain is reset to zero instead of being set to the requested value.
    @Inject(method = "setStrain", at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$lockSpiritStrain(ServerPlayer player, int strain, CallbackInfo ci) {
        if (!SpiritRace.is(player)) return;
        int current = player.getData(ModAttachments.PLAYER_GATE_STRAIN.get());
        // Writes only when the stored value is nonzero, so a spirit already at zero causes no data
        // update. The requested strain, including any negative value, is ignored.
        if (current != 0) player.setData(ModAttachments.PLAYER_GATE_STRAIN.get(), 0);
        ci.cancel();
    }

    @Inject(method = "applyThresholds", at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$noSpiritBreak(ServerPlayer player, int strain, CallbackInfo ci) {
        // Skipped whatever the strain value, so no threshold effect fires for a spirit.
        if (SpiritRace.is(player)) ci.cancel();
    }
}
