/*
 * Overrides Ability.isAvailable from its head. When SpiritRace.blocksNpcSpiritAbility flags this
 * ability's id and the client's local player passes SpiritRace.is, it returns false. In every
 * other case the original method runs unchanged.
 */
package com.quarelio.spiritaddon.mixin.client;

import com.quarelio.spiritaddon.SpiritRace;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.noiilive.hahueuh.api.Ability;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Spirits may not use NPC spirit arts. */
@Mixin(value = Ability.class, remap = false)
public abstract class AbilityMixin {
    @Shadow public abstract ResourceLocation id();

    @Inject(method = "isAvailable", at = @At("HEAD"), cancellable = true, remap = false)
    private void spiritaddon$hideNpcSpiritArts(CallbackInfoReturnable<Boolean> cir) {
        // The id test runs first, so the local player is only looked up for flagged abilities.
        if (!SpiritRace.blocksNpcSpiritAbility(id())) return;
        LocalPlayer player = Minecraft.getInstance().player;
        // A null player leaves the original result in place.
        if (player != null && SpiritRace.is(player)) cir.setReturnValue(false);
    }
}
