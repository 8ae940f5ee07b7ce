package com.quarelio.spiritaddon.mixin.client;

import com.quarelio.spiritaddon.GluttonyWitchFactorEntity;
import com.quarelio.spiritaddon.client.ClientSmellingGlow;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While the Witch Factor is smelled on this client, it is not treated as
 * invisible, so it actually renders.
 */
@Mixin(GluttonyWitchFactorEntity.class)
public abstract class GluttonyWitchFactorSmellVisibleMixin {
    /**
     * Only forces visibility while the entity glows from smell; otherwise the entity's own
     * isInvisible result is kept.
     */
    @Inject(method = "isInvisible", at = @At("HEAD"), cancellable = true)
    private void spiritaddon$visibleWhileSmelled(CallbackInfoReturnable<Boolean> cir) {
        // The same ClientSmellingGlow check as the glow mixin, so the entity becomes visible
        // exactly when it is outlined.
        if (ClientSmellingGlow.glows((Entity) (Object) this)) {
            cir.setReturnValue(false);
        }
    }
}
