/*
 * Cuts off the host's protection handling for players that SpiritRace reports as spirits, at the
 * head of each entry point. Rolling and rerolling store an empty list through
 * DivineProtections.set and skip the host body. Both grant paths return false before the host
 * changes any state. Players who are not spirits pass through to the host untouched.
 */
package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.SpiritRace;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.noiilive.hahueuh.DivineProtections;
import net.noiilive.hahueuh.ModAttachments;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Spirits get no divine protections: rolls and rerolls are replaced by an empty set, and
 * grants to a spirit fail.
 */
@Mixin(value = DivineProtections.class, remap = false)
public abstract class DivineProtectionsMixin {

    @Inject(method = "ensureRolled", at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$noRoll(ServerPlayer player, CallbackInfo ci) {
        if (!SpiritRace.is(player)) return;
        // The Rolled flag in this host tag tells whether a roll has already been stored.
        CompoundTag tag = player.getData(ModAttachments.PLAYER_DIVINE_PROTECTIONS.get());
        // Store an empty set unless it is already rolled and empty.
        if (!tag.getBoolean("Rolled") || !DivineProtections.held(player).isEmpty()) {
            // This runs when the player was never rolled or still holds protections; for example,
            // a player who already holds protections has them replaced by an empty list.
            DivineProtections.set(player, List.of());
        }
        // Cancelling for every spirit, including the already empty case, keeps the host from
        // rolling real protections.
        ci.cancel();
    }

    @Inject(method = "reroll", at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$noReroll(ServerPlayer player, CallbackInfo ci) {
        if (!SpiritRace.is(player)) return;
        // Unlike ensureRolled, reroll clears the set every time without checking the Rolled flag.
        DivineProtections.set(player, List.of());
        ci.cancel();
    }

    @Inject(method = "grant(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/resources/ResourceLocation;)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$noGrant(Player player, ResourceLocation id,
                                            CallbackInfoReturnable<Boolean> cir) {
        // Returning false tells the caller that the grant was refused.
        if (SpiritRace.is(player)) cir.setReturnValue(false);
    }

    @Inject(method = "grantTo",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$noGrantTo(LivingEntity entity, ResourceLocation id,
                                              CallbackInfoReturnable<Boolean> cir) {
        // Entities that are not players are not checked, so grantTo still runs its normal body for
        // them.
        if (entity instanceof Player player && SpiritRace.is(player)) cir.setReturnValue(false);
    }
}
