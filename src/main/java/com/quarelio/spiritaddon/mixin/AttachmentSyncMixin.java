package com.quarelio.spiritaddon.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.attachment.AttachmentSync;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Filters the target list of {@link AttachmentSync#syncUpdate} so that null players and
 * players whose {@code connection} is not set yet are skipped instead of being sent to.
 * The original list is returned untouched when every entry is ready.
 */
@Mixin(value = AttachmentSync.class, remap = false)
public abstract class AttachmentSyncMixin {

    @ModifyVariable(method = "syncUpdate", at = @At("HEAD"), argsOnly = true, remap = false)
    private static List<ServerPlayer> spiritaddon$skipUnconnected(List<ServerPlayer> players) {
        if (players == null || players.isEmpty()) return players;
        // The first pass only scans. A new list is built only when some entry is null or
        // unconnected, so the common case allocates nothing.
        boolean dirty = false;
        for (ServerPlayer p : players) {
            if (p == null || p.connection == null) {
                dirty = true;
                break;
            }
        }
        if (!dirty) return players;
        // This is a fresh list, so the caller's list is never modified. It can end up empty when
        // no player is ready.
        List<ServerPlayer> ready = new ArrayList<>(players.size());
        for (ServerPlayer p : players) {
            if (p != null && p.connection != null) ready.add(p);
        }
        return ready;
    }
}
