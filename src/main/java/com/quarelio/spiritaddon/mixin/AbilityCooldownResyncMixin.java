package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.AddonCooldowns;

import net.minecraft.server.level.ServerPlayer;
import net.noiilive.hahueuh.AbilityCooldownResync;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Whenever all ability cooldowns are cleared ({@link AbilityCooldownResync#clearAllFor}),
 * also wipe the addon's own cooldowns for the same player.
 */
@Mixin(value = AbilityCooldownResync.class, remap = false)
public abstract class AbilityCooldownResyncMixin {

    /**
     * Runs at TAIL, after the host has cleared its own cooldowns, so the addon cooldowns are wiped
     * only when clearAllFor completes without throwing.
     */
    @Inject(method = "clearAllFor", at = @At("TAIL"), remap = false)
    private static void spiritaddon$clearAddonCooldowns(ServerPlayer player, CallbackInfo ci) {
        AddonCooldowns.clearAll(player);
    }
}
