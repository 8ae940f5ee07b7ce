package com.quarelio.spiritaddon.client;

import com.quarelio.spiritaddon.SpiritFormRules;
import com.quarelio.spiritaddon.network.SpiritFormPayload;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Client mirror of which players are orb-form, so the renderer can render/size them as orbs. */
@OnlyIn(Dist.CLIENT)
public final class ClientSpiritForm {

    // entityId -> per-spirit packed orb color.
    private static final Map<Integer, Integer> ORBS = new ConcurrentHashMap<>();
    /**
     * An id is never in both this set and ORBS, because handle() keeps them exclusive.
     */
    private static final Set<Integer> CALAMITY = ConcurrentHashMap.newKeySet(); // calamity-form entities

    private ClientSpiritForm() {
    }

    /**
     * Calamity and orb are exclusive per entity. A calamity payload removes the orb entry, and a
     * non-calamity payload clears calamity.
     */
    public static void handle(SpiritFormPayload payload) {
        if (payload.calamity()) {
            CALAMITY.add(payload.entityId());
            ORBS.remove(payload.entityId()); // calamity wins over orb
        } else {
            CALAMITY.remove(payload.entityId());
            if (payload.orb()) {
                // A color of 0 means the shared default, so 0 itself can't be stored as a spirit's
                // color.
                ORBS.put(payload.entityId(), payload.color() == 0 ? SpiritFormRules.orbColor() : payload.color());
            } else {
                ORBS.remove(payload.entityId());
            }
        }
        // Runs after the maps change, so the recomputed hitbox sees the new form.
        refresh(payload.entityId());
    }

    /** Refresh the entity's dimensions so its hitbox follows the form change. */
    private static void refresh(int entityId) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Entity entity = mc.level.getEntity(entityId);
        // Entities not loaded on the client aren't resized now.
        if (entity == null) return;
        try {
            entity.refreshDimensions();
        } catch (Throwable ignored) {
            // refreshing is best-effort
        }
    }

    public static void clear() {
        ORBS.clear();
        CALAMITY.clear();
    }

    /**
     * Calamity is checked first. A calamity entity is never an orb, even if the local player's own
     * state would say orb.
     */
    public static boolean isOrb(int entityId) {
        if (isCalamity(entityId)) return false; // calamity is its own form, not the orb
        if (ORBS.containsKey(entityId)) return true;
        // The local player's own orb form is derived from the synced spirit kind and rank.
        LocalPlayer self = Minecraft.getInstance().player;
        return self != null && self.getId() == entityId && selfIsOrb();
    }

    public static boolean isCalamity(int entityId) {
        if (CALAMITY.contains(entityId)) return true;
        // The local player also counts as calamity from its own synced contract state.
        LocalPlayer self = Minecraft.getInstance().player;
        return self != null && self.getId() == entityId && ClientContractState.calamity();
    }

    /** True while the local player is a natural spirit outside calamity whose rank isn't "great". */
    private static boolean selfIsOrb() {
        if (!ClientSpiritState.natural() || ClientContractState.calamity()) {
            return false;
        }
        // Any rank other than "great" counts, including the empty rank.
        return !"great".equals(ClientSpiritState.rank());
    }

    public static boolean shouldRender(Player player) {
        return player != null && isOrb(player.getId());
    }

    /** This spirit's synced color, or the shared default. */
    public static int color(int entityId) {
        Integer color = ORBS.get(entityId);
        // The local player's own orb form isn't stored in ORBS, so it gets the default unless a
        // payload added it.
        return color != null ? color : SpiritFormRules.orbColor();
    }
}
