/*
 * Wraps ManaCharging's start and tick methods for spirits. Natural spirits are refused when
 * charging is switched on, and their ticks are cancelled. For artificial spirits, the HEAD tick
 * injector stores current mana by player UUID in an instance map. The RETURN injector then removes
 * that entry, subtracts it from the new value and passes any positive gain to SpiritRankProgress,
 * so each tick's HEAD record is consumed by the same tick's RETURN.
 */
package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.SpiritKind;
import com.quarelio.spiritaddon.SpiritRankProgress;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.noiilive.hahueuh.ManaCharging;
import net.noiilive.hahueuh.ModAttachments;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Natural spirits cannot charge mana: starting a charge is refused with a message and any
 * charge tick is skipped. For artificial spirits the mana gained in each charge tick is
 * measured and fed into rank progress.
 */
@Mixin(value = ManaCharging.class, remap = false)
public abstract class ManaChargingMixin {

    /**
     * An entry exists only between a tick's HEAD and RETURN, and the RETURN injector removes it.
     */
    @Unique private final Map<UUID, Integer> spiritaddon$manaBeforeCharge = new HashMap<>();

    @Inject(method = "setCharging", at = @At("HEAD"), cancellable = true, remap = false)
    private void spiritaddon$noNaturalCharge(ServerPlayer player, boolean active, CallbackInfo ci) {
        // Turning charging off is always allowed, so a natural spirit can still stop a charge.
        if (!active || !SpiritKind.isNatural(player)) return;
        player.displayClientMessage(Component.translatable("spiritaddon.message.natural_no_charge")
                .withStyle(ChatFormatting.AQUA), true);
        ci.cancel();
    }

    @Inject(method = "chargeManaTick", at = @At("HEAD"), cancellable = true, remap = false)
    private void spiritaddon$skipNaturalChargeTick(ServerPlayer player, CallbackInfo ci) {
        if (player == null) return;
        if (SpiritKind.isNatural(player)) {
            ci.cancel();
            return;
        }
        // Only artificial spirits get a snapshot; other players run the tick unmeasured.
        if (SpiritKind.isArtificial(player))
            spiritaddon$manaBeforeCharge.put(player.getUUID(),
                    player.getData(ModAttachments.PLAYER_MANA_CURRENT.get()));
    }

    @Inject(method = "chargeManaTick", at = @At("RETURN"), remap = false)
    private void spiritaddon$rankFromCharge(ServerPlayer player, CallbackInfo ci) {
        if (player == null || !SpiritKind.isArtificial(player)) return;
        Integer before = spiritaddon$manaBeforeCharge.remove(player.getUUID());
        // Without a snapshot there is no starting value for this tick, so nothing is credited.
        if (before == null) return;
        int now = player.getData(ModAttachments.PLAYER_MANA_CURRENT.get());
        // For example, 40 before and 55 after gives 15 to rank progress, while a drop or no change
        // credits nothing.
        int gained = now - before;
        if (gained > 0) SpiritRankProgress.onManaCharged(player, gained);
    }
}
