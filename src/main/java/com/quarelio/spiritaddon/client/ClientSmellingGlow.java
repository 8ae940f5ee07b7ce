package com.quarelio.spiritaddon.client;

import com.quarelio.spiritaddon.network.SmellingGlowPayload;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client side of SMELLING. The server decides WHO glows; the client keeps the list for the
 * given number of ticks and clears the local glow flag when it ends.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientSmellingGlow {

    /** SMELLING's outline color. */
    public static final int COLOR = 0xBF40FF;

    /** Entity ids the server sent for the current SMELLING glow. */
    private static final Set<Integer> GLOWING = new HashSet<>();
    /**
     * This counts down once per tick(). glows() turns false as soon as it reaches 0.
     */
    private static int ticksLeft; // 0 = inactive

    private ClientSmellingGlow() {}

    public static void handle(SmellingGlowPayload payload) {
        // Must run before GLOWING.clear(), because it only reaches entities still in the set.
        dropLocalGlowFlags(); // sending a fresh list implicitly stops anything received earlier
        GLOWING.clear();
        // Negative ticks count as 0. The list stays empty and nothing glows.
        ticksLeft = Math.max(0, payload.ticks());
        if (ticksLeft > 0) {
            GLOWING.addAll(payload.entityIds());
        }
    }

    public static void tick() {
        if (ticksLeft <= 0) {
            if (!GLOWING.isEmpty()) { dropLocalGlowFlags(); GLOWING.clear(); }
            return;
        }
        ticksLeft--;
        if (ticksLeft <= 0) {
            dropLocalGlowFlags();
            GLOWING.clear();
        }
    }

    /** Should this entity glow from SMELLING right now? */
    public static boolean glows(Entity entity) {
        return entity != null && ticksLeft > 0 && GLOWING.contains(entity.getId());
    }

    public static void clear() {
        dropLocalGlowFlags();
        GLOWING.clear();
        ticksLeft = 0;
    }

    /** Turn off the vanilla glow flag on the tracked entities. */
    private static void dropLocalGlowFlags() {
        ClientLevel level = Minecraft.getInstance().level;
        // Ids whose entity is no longer loaded are skipped, so their glow flag isn't reset here.
        if (level == null || GLOWING.isEmpty()) {
            return;
        }
        for (int id : GLOWING) {
            Entity entity = level.getEntity(id);
            if (entity != null) {
                entity.setGlowingTag(false);
            }
        }
    }
}
