package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.GreatSpiritPact;
import com.quarelio.spiritaddon.ServitudeData;
import com.quarelio.spiritaddon.TrueGluttony;
import com.quarelio.spiritaddon.WrathSirius;
import com.mojang.authlib.GameProfile;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.noiilive.hahueuh.PlayerAllies;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ally rules for the addon:
 * <ul>
 * <li>{@code PlayerAllies.removeAlly} is cancelled, with a message, when the Great Spirit Pact
 * (GSP) or servitude locks the ally in place.</li>
 * <li>{@code PlayerAllies.onAllyDamage} is skipped when the victim bypasses ally protection
 * through True Gluttony, or when the attacker holds an active Wrath authority.</li>
 * </ul>
 */
@Mixin(value = PlayerAllies.class, remap = false)
public abstract class PlayerAlliesMixin {

    @Inject(method = "removeAlly", at = @At("HEAD"), cancellable = true, remap = false)
    private void spiritaddon$lockForcedAllies(ServerPlayer player, GameProfile targetProfile, CallbackInfo ci) {
        // A null profile is left for the host removeAlly to handle.
        if (targetProfile == null) return;
        // GSP is checked first, then servitude.
        if (GreatSpiritPact.blocksAllyRemove(player, targetProfile.getId())) {
            player.displayClientMessage(Component.translatable("spiritaddon.message.gsp_ally_locked")
                    .withStyle(ChatFormatting.RED), true);
            ci.cancel();
        } else if (ServitudeData.blocksAllyRemove(player, targetProfile.getId())) {
            player.displayClientMessage(Component.translatable("spiritaddon.message.servitude_ally_locked")
                    .withStyle(ChatFormatting.RED), true);
            ci.cancel();
        }
    }

    /**
     * Cancelling skips only the host's ally-damage handling. The damage event itself is not
     * cancelled here.
     */
    @Inject(method = "onAllyDamage", at = @At("HEAD"), cancellable = true, remap = false)
    private void spiritaddon$allowTrueGluttonyAllyStare(LivingIncomingDamageEvent event,
                                                        CallbackInfo ci) {
        LivingEntity victim = event.getEntity();
        // The victim check comes first and ends the handler when it matches.
        if (victim != null && TrueGluttony.bypassesAllyProtection(victim)) {
            ci.cancel();
            return;
        }
        // An attacker with an active Wrath authority is not stopped by ally protection.
        if (event.getSource() != null
                && event.getSource().getEntity() instanceof ServerPlayer attacker
                && WrathSirius.hasAuthority(attacker)
                && WrathSirius.isActive(attacker)) {
            ci.cancel();
        }
    }
}
