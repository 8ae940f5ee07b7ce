package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.NaturalSpiritMana;
import com.quarelio.spiritaddon.SpiritConfig;
import com.quarelio.spiritaddon.SpiritKind;
import com.quarelio.spiritaddon.SpiritRace;
import com.quarelio.spiritaddon.SpiritRankProgress;
import com.quarelio.spiritaddon.SpiritRankRules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.ModAttachments;
import net.noiilive.hahueuh.PlayerExemptions;
import net.noiilive.hahueuh.magic.Spell;
import net.noiilive.hahueuh.magic.SpellCasting;
import net.noiilive.hahueuh.network.AbilityCooldownPayload;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The natural spirit's casting rules:
 *  - her pool is refreshed before each cast and her OD reads as zero;
 *  - casts are paid from her own pool instead of the reservoir;
 *  - every spell a spirit uses counts toward its rank;
 *  - her cooldowns are shortened by the configured percentage.
 */
@Mixin(value = SpellCasting.class, remap = false)
public abstract class SpellCastingMixin {

    /**
     * Maps player UUID to spell id to the game tick at which that cooldown ends. setCooldown below
     * writes it directly.
     */
    @Shadow @Final private Map<UUID, Map<ResourceLocation, Long>> cooldownEnd;

    /** Refresh her pool right before the checks run. */
    @Inject(method = "startCast", at = @At("HEAD"), remap = false)
    private void spiritaddon$refreshNaturalPool(ServerPlayer player, Spell spell,
                                                boolean checkCooldown, boolean forStorage,
                                                CallbackInfo ci) {
        // This runs at HEAD, so startCast's own checks already see the refreshed pool.
        if (SpiritKind.isNatural(player)) NaturalSpiritMana.refreshPersonalPool(player);
    }

    /** Her current OD reads as zero inside startCast. */
    @Redirect(method = "startCast", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerPlayer;getData(Lnet/neoforged/neoforge/attachment/AttachmentType;)Ljava/lang/Object;"), remap = false)
    private Object spiritaddon$naturalIgnoresOd(ServerPlayer player,
                                                AttachmentType<?> type) {
        // Every getData call inside startCast comes through here. The value is read first so that
        // all other attachment types pass through unchanged.
        Object v = player.getData(type);
        // Only PLAYER_OD_CURRENT is replaced, with a boxed 0, and only for the natural spirit.
        if (SpiritKind.isNatural(player)
                && type == ModAttachments.PLAYER_OD_CURRENT.get()) return 0;
        return v;
    }

    /** Her casts drain her own pool instead of the reservoir. */
    @Inject(method = "drainReservoir", at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$naturalDrainLand(ServerPlayer player, int amount,
                                                     CallbackInfo ci) {
        // Players who are not natural spirits fall through to the normal reservoir drain.
        if (!SpiritKind.isNatural(player)) return;
        // Cost-exempt players pay nothing.
        if (PlayerExemptions.skipsCosts(player)) { ci.cancel(); return; }
        // The cost is taken from her pool. The cancel below keeps the reservoir from being charged
        // as well.
        NaturalSpiritMana.drain(player, amount);
        ci.cancel();
    }

    /** Every spell a spirit uses counts toward its rank. */
    @Inject(method = "startCooldown", at = @At("HEAD"), remap = false)
    private void spiritaddon$rankFromSpell(ServerPlayer player, Spell spell, CallbackInfo ci) {
        // Any spirit-race player counts here, not only the natural spirit. Each started cooldown
        // counts as one spell use.
        if (player != null && SpiritRace.is(player)) SpiritRankProgress.onSpellUsed(player);
    }

    /** Her cooldowns run shorter than the player budget by the configured percentage. */
    @Inject(method = "setCooldown", at = @At("HEAD"), cancellable = true, remap = false)
    private void spiritaddon$naturalCooldown(ServerPlayer player, ResourceLocation id,
                                             int seconds, CallbackInfo ci) {
        // Zero or negative durations and other players fall through to the original setCooldown.
        if (player == null || seconds <= 0 || !SpiritKind.isNatural(player)) return;
        ci.cancel();
        // Cooldown-exempt players get no cooldown; the original body is
        // cancelled above, so nothing is recorded at all.
        if (PlayerExemptions.skipsCooldowns(player)) return;
        // seconds * 20 turns seconds into ticks; for example, 10 s gives 200 ticks before the
        // percentage reduction.
        int ticks = SpiritRankRules.applyCooldownTicks(
                seconds * 20, SpiritConfig.naturalCooldownReductionPercent());
        // Without a server, now stays 0, so the stored end tick is just the duration.
        long now = 0L;
        var srv = player.getServer();
        // End ticks are measured against overworld game time.
        if (srv != null) now = srv.overworld().getGameTime();
        // This replaces any earlier end for the same spell. For example, now 1000 plus 150 ticks
        // gives an end of 1150. The payload below carries the duration, not the end tick.
        cooldownEnd.computeIfAbsent(player.getUUID(), k -> new HashMap<>()).put(id, now + ticks);
        // Sync the shortened cooldown to the client.
        PacketDistributor.sendToPlayer(player,
                new AbilityCooldownPayload(id, ticks));
    }
}
