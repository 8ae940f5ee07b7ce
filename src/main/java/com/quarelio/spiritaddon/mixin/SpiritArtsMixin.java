package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.NamedSpiritTransfer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.noiilive.hahueuh.SpiritArts;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Enforces named-spirit ownership when Spirit Arts reapplies state on login.
 */
@Mixin(value = SpiritArts.class, remap = false)
public abstract class SpiritArtsMixin {

    /** Runs after the login handler, so anything it reapplied is checked here. */
    @Inject(method = "onPlayerLoggedIn", at = @At("TAIL"), remap = false)
    private void spiritaddon$enforceNamedOwner(PlayerEvent.PlayerLoggedInEvent event, CallbackInfo ci) {
        Player player = event.getEntity();
        // Only server players are checked; other entity types pass untouched.
        if (player instanceof ServerPlayer sp) {
            // The check comes after reapplying, so a named spirit restored onto a player who does
            // not own it is removed again.
            NamedSpiritTransfer.stripIfNotOwner(sp);
        }
    }
}
