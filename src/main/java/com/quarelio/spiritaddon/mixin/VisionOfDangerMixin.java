package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.SwordSaintCombat;
import com.quarelio.spiritaddon.TrueGluttony;

import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.noiilive.hahueuh.VisionOfDanger;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * True Gluttony damage and Sword Saint skill damage bypass Vision of Danger:
 * its incoming-damage handler is skipped quietly for them.
 */
@Mixin(value = VisionOfDanger.class, remap = false)
public abstract class VisionOfDangerMixin {

    @Inject(method = "onIncomingDamage", at = @At("HEAD"), cancellable = true, remap = false)
    private void spiritaddon$trueGluttonyPiercesVisionOfDanger(LivingIncomingDamageEvent event, CallbackInfo ci) {
        // Only Vision of Danger's handler is skipped. This code leaves the damage event itself
        // uncancelled, so the damage still applies.
        if (TrueGluttony.isDamage(event.getSource())
                || SwordSaintCombat.isSwordSaintSkillDamage(event.getSource())) ci.cancel();
    }
}
