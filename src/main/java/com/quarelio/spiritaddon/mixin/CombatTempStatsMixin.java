/*
 * Adds the addon's bonuses and penalties on top of the host's live temp bonus for a stat, after
 * the host has computed it. The injector reads the host's result and adds three contributions that
 * apply to any entity. For players it then adds the pact and horn boosts and subtracts two
 * penalties on the boosted stats, and it replaces the return value with the total.
 */
package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.AdminTempLevels;
import com.quarelio.spiritaddon.CalamitySnow;
import com.quarelio.spiritaddon.GluttonyMemoryTemp;
import com.quarelio.spiritaddon.GreatSpiritPact;
import com.quarelio.spiritaddon.Mabeast;
import com.quarelio.spiritaddon.OniRace;
import com.quarelio.spiritaddon.SpiritContracts;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.noiilive.hahueuh.CombatTempStats;
import net.noiilive.hahueuh.network.PlayerStat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Folds the addon's racial and pact temp bonuses (and penalties) into
 * {@link CombatTempStats#liveBonus}, so every consumer of the live temp bonus sees them.
 */
@Mixin(value = CombatTempStats.class, remap = false)
public abstract class CombatTempStatsMixin {

    @Inject(method = "liveBonus", at = @At("RETURN"), cancellable = true, remap = false)
    private static void spiritaddon$racialTempBonuses(LivingEntity entity, PlayerStat stat,
                                                      CallbackInfoReturnable<Integer> cir) {
        // Starts from the host's own result, so the addon terms are added to it rather than
        // replacing it; for example, host 2, Mabeast 1, gluttony 0 and admin 3 give 6 before the
        // player checks.
        int bonus = cir.getReturnValueI()
                + Mabeast.tempBonus(entity)
                + GluttonyMemoryTemp.bonus(entity)
                + AdminTempLevels.bonus(entity, stat);
        // Entities that are not players get only the three terms above.
        if (entity instanceof Player p) {
            if (GreatSpiritPact.isCalamity(p) && GreatSpiritPact.isBoostedStat(stat))
                bonus += GreatSpiritPact.BOOST_LEVELS;
            if (OniRace.is(p) && OniRace.isHornBonusStat(stat))
                bonus += OniRace.physicalBonus(p);
            // Both penalties apply to the boosted stats and stack with each other.
            if (GreatSpiritPact.isBoostedStat(stat)) {
                // Nothing clamps the sum, so the penalties can push the returned bonus below zero.
                bonus -= SpiritContracts.beatriceLevelPenalty(p);
                bonus -= CalamitySnow.snowLevelPenalty(p);
            }
        }
        cir.setReturnValue(bonus);
    }
}
