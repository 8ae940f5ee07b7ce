package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.NaturalSpiritMana;
import com.quarelio.spiritaddon.SpiritKind;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.noiilive.hahueuh.MagicSchool;
import net.noiilive.hahueuh.SpiritMana;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Any draw on the spirit pool for the natural spirit draws her personal pool
 * instead — one chokepoint instead of a mixin per cost site.
 */
@Mixin(value = SpiritMana.class, remap = false)
public abstract class SpiritManaMixin {
    /**
     * Setting a return value cancels the original drain, so the spirit pool is never touched for
     * her.
     */
    @Inject(method = "drain", at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$naturalPaysTheLand(Player player, MagicSchool school,
                                                       int amount,
                                                       CallbackInfoReturnable<Integer> cir) {
        // The school is ignored, so every school draws from her one pool. Non-server players and
        // other kinds fall through unchanged.
        if (player instanceof ServerPlayer sp && SpiritKind.isNatural(sp)) {
            // The reported amount drawn is whatever her pool actually gave.
            cir.setReturnValue(NaturalSpiritMana.drain(sp, amount));
        }
    }
}
