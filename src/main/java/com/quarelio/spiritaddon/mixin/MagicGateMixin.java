package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.SpiritKind;
import com.quarelio.spiritaddon.SpiritRace;

import net.minecraft.server.level.ServerPlayer;
import net.noiilive.hahueuh.MagicGate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps spirits' gates open:
 * <ul>
 * <li>{@code MagicGate.crippleFor} is cancelled for spirits and their gate is kept open instead.</li>
 * <li>After {@code MagicGate.openFor} returns, a spirit's gate is kept open again.</li>
 * </ul>
 */
@Mixin(value = MagicGate.class, remap = false)
public abstract class MagicGateMixin {

    @Inject(method = "crippleFor", at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$spiritsStayOpen(ServerPlayer player, CallbackInfo ci) {
        if (!SpiritRace.is(player)) return;
        // The gate is forced open before cancelling, so a cripple call leaves the spirit's gate
        // open rather than merely unchanged.
        SpiritKind.keepGateOpen(player);
        ci.cancel();
    }

    /**
     * RETURN runs after openFor's own changes, so keepGateOpen has the final word for spirits.
     */
    @Inject(method = "openFor", at = @At("RETURN"), remap = false)
    private static void spiritaddon$clearSpiritStrain(ServerPlayer player, CallbackInfo ci) {
        if (!SpiritRace.is(player)) return;
        SpiritKind.keepGateOpen(player);
    }
}
