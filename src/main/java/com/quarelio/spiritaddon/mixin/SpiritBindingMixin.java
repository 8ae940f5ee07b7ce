package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.SpiritRace;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.noiilive.hahueuh.SpiritAnchorData;
import net.noiilive.hahueuh.SpiritBinding;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Spirit binding is refused for players the spirit race turns away from
 * NPC spirit arts — both at the menu and at the bind itself.
 */
@Mixin(value = SpiritBinding.class, remap = false)
public abstract class SpiritBindingMixin {

    /** Refuse opening the binding menu. */
    @Inject(method = "openMenu", at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$blockMenu(ServerPlayer player, CallbackInfo ci) {
        // A true result cancels, so the menu never opens. A false result lets openMenu run
        // normally.
        if (SpiritRace.refuseNpcSpiritArts(player)) ci.cancel();
    }

    /** Also refuse at the bind, so no path around the menu reaches it. */
    @Inject(method = "bind", at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$blockBind(ServerPlayer player, InteractionHand hand,
                                              SpiritAnchorData data,
                                              CallbackInfoReturnable<Boolean> cir) {
        // A refused bind returns false before any of bind's own logic runs, so callers see an
        // ordinary failed bind.
        if (SpiritRace.refuseNpcSpiritArts(player)) cir.setReturnValue(false);
    }
}
