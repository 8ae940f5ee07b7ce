/*
 * Attaches extra addon NBT to each player snapshot and carries it through the snapshot's life.
 * capture fills it from AddonRewind, toNbt writes it under SpiritAddonData, fromNbt reads it back,
 * and restore passes it to AddonRewind to apply to the player. Each snapshot instance holds its
 * own data.
 */
package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.AddonRewind;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.noiilive.hahueuh.snapshot.PlayerSnapshot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PlayerSnapshot.class, remap = false)
public abstract class PlayerSnapshotMixin {
    /**
     * This stays null for a snapshot loaded from a tag without SpiritAddonData, and restore then
     * passes that null on.
     */
    @Unique
    private CompoundTag spiritaddon$data;

    @Inject(method = "capture", at = @At("RETURN"), remap = false)
    private static void spiritaddon$capture(ServerPlayer player, CallbackInfoReturnable<PlayerSnapshot> cir) {
        // capture is static, so the new snapshot is reached through the return value and cast to
        // this mixin type to get at the added field.
        PlayerSnapshotMixin self = (PlayerSnapshotMixin) (Object) cir.getReturnValue();
        if (self != null) {
            self.spiritaddon$data = AddonRewind.capturePlayerNbt(player);
        }
    }

    @Inject(method = "toNbt", at = @At("RETURN"), remap = false)
    private void spiritaddon$write(CallbackInfoReturnable<CompoundTag> cir) {
        CompoundTag nbt = cir.getReturnValue();
        if (nbt != null && spiritaddon$data != null) {
            // A copy is written so the saved tag and the held data cannot change each other later.
            nbt.put("SpiritAddonData", spiritaddon$data.copy());
        }
    }

    @Inject(method = "fromNbt", at = @At("RETURN"), remap = false)
    private static void spiritaddon$read(CompoundTag nbt, CallbackInfoReturnable<PlayerSnapshot> cir) {
        PlayerSnapshotMixin self = (PlayerSnapshotMixin) (Object) cir.getReturnValue();
        // A tag without the key leaves the field null rather than empty.
        if (self != null && nbt != null && nbt.contains("SpiritAddonData")) {
            self.spiritaddon$data = nbt.getCompound("SpiritAddonData").copy();
        }
    }

    @Inject(method = "restore", at = @At("RETURN"), remap = false)
    private void spiritaddon$restore(ServerPlayer player, MinecraftServer server, CallbackInfo ci) {
        // This runs after the original restore, so addon data is applied once the base snapshot
        // state is back in place.
        AddonRewind.restorePlayerNbt(player, spiritaddon$data);
    }
}
