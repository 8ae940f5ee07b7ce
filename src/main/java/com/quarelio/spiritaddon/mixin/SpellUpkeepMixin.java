/*
 * Takes over upkeep for natural spirits by setting drain's return value at its head, so the base
 * body never runs for them. Every other caster returns early with no value set and is charged by
 * the base drain as usual.
 */
package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.NaturalSpiritMana;
import com.quarelio.spiritaddon.SpiritKind;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.noiilive.hahueuh.SpellUpkeep;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A natural spirit pays sustained-spell upkeep out of her own pool every
 * second it runs; creative players and zero costs are free.
 */
@Mixin(value = SpellUpkeep.class, remap = false)
public abstract class SpellUpkeepMixin {
    @Inject(method = "drain", at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$naturalUpkeep(ServerPlayer caster, int perSecond,
                                                  CallbackInfoReturnable<Boolean> cir) {
        if (!SpiritKind.isNatural(caster)) return;
        // A cost of zero or less, or a creative caster, skips the drain and falls through to
        // success.
        if (perSecond > 0 && !caster.isCreative()) {
            // An exhausted pool fails the upkeep.
            int paid = NaturalSpiritMana.drain(caster, perSecond);
            // A partial payment counts as failure. For example, perSecond 5 with paid 3 returns
            // false, and the 3 already drained is not given back here.
            if (paid < perSecond) {
                // Passing true shows the message in the action bar rather than in chat.
                caster.displayClientMessage(Component.translatable(
                        "hahueuh.message.spell_upkeep_exhausted")
                        .withStyle(ChatFormatting.RED), true);
                cir.setReturnValue(false);
                return;
            }
        }
        cir.setReturnValue(true);
    }
}
