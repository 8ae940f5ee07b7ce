package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.SpiritRace;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.noiilive.hahueuh.magic.Spell;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Spells the spirit race blocks cannot be cast by a spirit-race player:
 * canCast returns false before any of its own checks run.
 */
@Mixin(value = Spell.class, remap = false)
public abstract class SpellMixin {
    /**
     * Shadow of the spell's own id accessor, so the block list is checked against this spell.
     */
    @Shadow public abstract ResourceLocation id();

    @Inject(method = "canCast", at = @At("HEAD"), cancellable = true, remap = false)
    private void spiritaddon$blockNpcSpiritSpells(ServerPlayer caster,
                                                  CallbackInfoReturnable<Boolean> cir) {
        // Both conditions must hold. If either fails, canCast runs normally. Setting a return
        // value cancels the original body.
        if (SpiritRace.blocksNpcSpiritAbility(id()) && SpiritRace.is(caster)) {
            cir.setReturnValue(false);
        }
    }
}
