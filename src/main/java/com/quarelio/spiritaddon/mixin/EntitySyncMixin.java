package com.quarelio.spiritaddon.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.attachment.AttachmentType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips {@code syncData(AttachmentType)} for a server player whose {@code connection} is
 * not set yet, so nothing is sent before the player is connected.
 */
@Mixin(Entity.class)
public abstract class EntitySyncMixin {

    @Inject(method = "syncData(Lnet/neoforged/neoforge/attachment/AttachmentType;)V", at = @At("HEAD"),
            cancellable = true, remap = false)
    private void spiritaddon$skipSyncBeforeConnection(AttachmentType<?> type, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        // Only server players are checked. A skipped sync is not queued or retried here.
        if (self instanceof ServerPlayer p && p.connection == null) {
            ci.cancel();
        }
    }
}
