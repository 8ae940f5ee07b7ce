package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.GluttonyData;
import com.quarelio.spiritaddon.GluttonyMobAuthority;
import com.quarelio.spiritaddon.GluttonyWitchFactorEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.noiilive.hahueuh.VisionOfLife;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gluttony's witch factor entities, mob holders and players holding the
 * witch factor in state all count as witch factor holders for Vision of Life.
 */
@Mixin(value = VisionOfLife.class, remap = false)
public abstract class VisionOfLifeMixin {
    @Inject(method = "holdsWitchFactor", at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$gluttonyWitchFactor(LivingEntity entity, CallbackInfoReturnable<Boolean> cir) {
        // && binds tighter than ||, so the witchFactor check applies only to server players. This
        // only ever forces true; otherwise the original check decides.
        if (entity instanceof GluttonyWitchFactorEntity
                || GluttonyMobAuthority.isHolder(entity)
                || entity instanceof ServerPlayer sp
                && GluttonyData.witchFactor(sp)) cir.setReturnValue(true);
    }
}
