/*
 * Applies the same smelling rule to the wrath witch factor entity: while ClientSmellingGlow
 * reports it glowing, isInvisible returns false.
 */
package com.quarelio.spiritaddon.mixin.client;

import com.quarelio.spiritaddon.WrathWitchFactorEntity;
import com.quarelio.spiritaddon.client.ClientSmellingGlow;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(WrathWitchFactorEntity.class)
public abstract class WrathWitchFactorSmellVisibleMixin {

    /**
     * Injected at the head with cancellation, so the entity's own invisibility logic runs only
     * when glows returns false.
     */
    @Inject(method = "isInvisible", at = @At("HEAD"), cancellable = true)
    private void spiritaddon$visibleWhileSmelled(CallbackInfoReturnable<Boolean> cir) {
        if (ClientSmellingGlow.glows((Entity) (Object) this)) {
            // visible while smelled
            cir.setReturnValue(false);
        }
    }
}
