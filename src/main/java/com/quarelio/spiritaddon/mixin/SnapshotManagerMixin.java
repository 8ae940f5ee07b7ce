/*
 * Keeps the addon's own world state in step with the base mod's checkpoints. A world capture is
 * taken as each snapshot starts, and it is restored after a rollback that reports success. After
 * the deferred per-player restore on login, the addon and the pact reapply their player state.
 * Capture and restore both key their data by AddonRewind.slotKey of the same slot object, so a
 * rollback finds the capture made for that slot.
 */
package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.AddonRewind;
import com.quarelio.spiritaddon.GreatSpiritPact;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.noiilive.hahueuh.snapshot.SnapshotManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SnapshotManager.class, remap = false)
public abstract class SnapshotManagerMixin {

    /**
     * The base manager's server, read by the capture and rollback hooks.
     */
    @Shadow private MinecraftServer server;

    @Inject(method = "createSnapshot(Lnet/noiilive/hahueuh/snapshot/SnapshotManager$CheckpointSlot;Ljava/lang/String;)V",
            at = @At("HEAD"), remap = false)
    private void spiritaddon$captureWorld(@Coerce Object slot, String reason, CallbackInfo ci) {
        AddonRewind.captureWorld(AddonRewind.slotKey(slot), server);
    }

    /** After a successful rollback, also rewind the addon's world state. */
    @Inject(method = "performRollback", at = @At("RETURN"), remap = false)
    private void spiritaddon$afterRewind(@Coerce Object slot, CallbackInfoReturnable<Boolean> cir) {
        // The return value is a Boolean, so it is null-checked before unboxing. A false result
        // leaves addon state untouched.
        if (cir.getReturnValue() == null || !cir.getReturnValue() || server == null) return;
        // The world is restored before the pact is notified, so onWorldRewound sees the rewound
        // state.
        AddonRewind.restoreWorld(AddonRewind.slotKey(slot), server);
        // Let the pact react to the rewound world.
        GreatSpiritPact.onWorldRewound(server);
    }

    /**
     * Shift.AFTER runs this right after the PlayerSnapshot.restore call inside onPlayerLoggedIn.
     * If a login never reaches that call, this hook does not run.
     */
    @Inject(method = "onPlayerLoggedIn", at = @At(value = "INVOKE",
            target = "Lnet/noiilive/hahueuh/snapshot/PlayerSnapshot;restore(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/server/MinecraftServer;)V",
            shift = At.Shift.AFTER), remap = false)
    private void spiritaddon$afterDeferredRewind(PlayerEvent.PlayerLoggedInEvent event, CallbackInfo ci) {
        Player player = event.getEntity();
        // Only server-side players are reapplied; any other player is skipped.
        if (player instanceof ServerPlayer sp) {
            AddonRewind.reapplyPlayer(sp);
            // Re-apply the pact's per-player state after the deferred restore.
            GreatSpiritPact.onRewindRestored(sp);
        }
    }
}
