package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.NaturalSpiritMana;
import com.quarelio.spiritaddon.SpiritKind;
import com.quarelio.spiritaddon.SpiritRankRules;
import com.quarelio.spiritaddon.SpiritRanks;
import com.quarelio.spiritaddon.SwordExplosion;
import com.quarelio.spiritaddon.SwordExplosionRules;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.noiilive.hahueuh.BookOfLifeStats;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adjusts {@link BookOfLifeStats#maxMana} for spirits.
 *
 * <ul>
 *   <li>Natural: the maximum is replaced outright by the land's reservoir cap.</li>
 *   <li>Artificial (and not natural): the computed maximum is scaled by the rank's mana
 *       multiplier.</li>
 *   <li>An active sword-explosion gate boost raises the maximum to at least 25,000.</li>
 * </ul>
 */
@Mixin(value = BookOfLifeStats.class, remap = false)
public abstract class BookOfLifeStatsMixin {

    /**
     * Setting a return value at HEAD returns early, so the host's own calculation and the RETURN
     * injectors are skipped for natural spirits; the gate boost is applied here for them.
     */
    @Inject(method = "maxMana", at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$naturalMaxIsTheLand(IAttachmentHolder player, CallbackInfoReturnable<Integer> cir) {
        if (player instanceof Player p && SpiritKind.isNatural(p)) {
            cir.setReturnValue(NaturalSpiritMana.reservoirCap(p));
            spiritaddon$swordExplosionGate(player, cir);
        }
    }

    @Inject(method = "maxMana", at = @At("RETURN"), cancellable = true, remap = false)
    private static void spiritaddon$artificialRankMana(IAttachmentHolder player, CallbackInfoReturnable<Integer> cir) {
        // Natural is checked first, so a player flagged as both natural and artificial is never
        // scaled here.
        if (!(player instanceof Player p) || SpiritKind.isNatural(p) || !SpiritKind.isArtificial(p)) return;
        int base = cir.getReturnValue();
        if (base <= 0) return; // no pool, nothing to scale

        String rankId = SpiritRanks.idOf(p);
        double mul = SpiritRankRules.manaMultiplier(rankId);
        // A multiplier of exactly 1.0 leaves the host value untouched.
        if (mul == 1.0) return;
        // Example: a base of 1,000 with a multiplier of 1.5 gives 1,500. Math.round rounds halves
        // up before the int cast.
        cir.setReturnValue((int) Math.round(base * mul));
    }

    // Sword-explosion gate boost: the pool is never below 25,000 while it is active.
    @Inject(method = "maxMana", at = @At("RETURN"), cancellable = true, remap = false)
    private static void spiritaddon$swordExplosionGate(IAttachmentHolder player, CallbackInfoReturnable<Integer> cir) {
        if (player instanceof Player p && SwordExplosion.hasGateBoost(p)) {
            // Example: a computed 12,000 becomes 25,000, while 30,000 stays 30,000.
            cir.setReturnValue(Math.max(cir.getReturnValueI(), SwordExplosionRules.GATE_CAP));
        }
    }

}
