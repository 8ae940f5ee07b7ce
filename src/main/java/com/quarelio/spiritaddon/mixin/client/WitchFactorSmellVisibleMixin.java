/*
 * Makes a witch factor entity report itself visible whenever ClientSmellingGlow marks it as
 * glowing.
 */
package com.quarelio.spiritaddon.mixin.client;

import com.quarelio.spiritaddon.client.ClientSmellingGlow;

import net.minecraft.world.entity.Entity;
import net.noiilive.hahueuh.WitchFactorEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keep the entity visible while it is being smelled.
 */
@Mixin(WitchFactorEntity.class)
public abstract class WitchFactorSmellVisibleMixin {

    @Inject(method = "isInvisible", at = @At("HEAD"), cancellable = true)
    private void spiritaddon$visibleWhileSmelled(CallbackInfoReturnable<Boolean> cir) {
        // The cast through Object lets the mixin treat itself as the target Entity; when glows is
        // true, the set return value cancels the original isInvisible.
        if (ClientSmellingGlow.glows((Entity) (Object) this)) {
            cir.setReturnValue(false);
        }
    }
}
