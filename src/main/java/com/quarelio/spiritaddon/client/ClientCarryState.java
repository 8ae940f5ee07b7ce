/*
 * Applies server-sent riding links between two entities on the client, queuing any link whose
 * entities are not loaded yet. handle records the rider in SpiritSize, drops any older queued
 * payload for the same vehicle and passenger pair, and tries the link at once. tick first pins
 * every player riding another player to its seat, then retries the queue, dropping each entry when
 * it applies or after 60 failed ticks.
 */
package com.quarelio.spiritaddon.client;

import com.quarelio.spiritaddon.SpiritSize;
import com.quarelio.spiritaddon.network.CarrySpiritPayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Retries vehicle/passenger links until both entities have spawned on the client. */
@OnlyIn(Dist.CLIENT)
public final class ClientCarryState {
    private static final List<Pending> PENDING = new ArrayList<>();

    private ClientCarryState() {}

    public static void handle(CarrySpiritPayload payload) {
        SpiritSize.clientTrack(payload.passengerId(), payload.slot(), payload.riding());
        // Only the newest payload per pair is kept, so a stale mount or dismount cannot be applied
        // after a newer one.
        PENDING.removeIf(pending -> pending.payload.vehicleId() == payload.vehicleId()
                && pending.payload.passengerId() == payload.passengerId());
        // Payloads that apply immediately are never queued.
        if (!tryApply(payload)) {
            PENDING.add(new Pending(payload));
        }
    }

    public static void tick() {
        snapCarriedPlayers();
        Iterator<Pending> iterator = PENDING.iterator();
        while (iterator.hasNext()) {
            Pending pending = iterator.next();
            if (tryApply(pending.payload)) {
                iterator.remove();
            } else if (--pending.retries <= 0) {
                iterator.remove();
            }
        }
    }

    public static void clear() {
        PENDING.clear();
    }

    private static boolean tryApply(CarrySpiritPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Negative ids or no level count as a failure, so such payloads stay queued until they
        // expire.
        if (level == null || payload.vehicleId() < 0 || payload.passengerId() < 0) {
            return false;
        }
        Entity vehicle = level.getEntity(payload.vehicleId());
        Entity passenger = level.getEntity(payload.passengerId());
        if (vehicle == null || passenger == null) {
            return false;
        }
        if (payload.riding()) {
            SpiritSize.clientTrack(payload.passengerId(), payload.slot(), true);
            // The forced startRiding runs only when not already on this vehicle, so repeated
            // payloads do not remount.
            if (passenger.getVehicle() != vehicle) {
                passenger.startRiding(vehicle, true);
            }
            // Place immediately; tick() keeps it snapped afterwards.
            SpiritSize.snapRider(vehicle, passenger);
        } else if (passenger.getVehicle() == vehicle) {
            // Dismounts only if the passenger still rides this vehicle, leaving a passenger that
            // has since mounted something else alone.
            passenger.stopRiding();
        }
        // Success means both entities were found, even when nothing changed, which removes the
        // entry from the queue.
        return true;
    }

    /** Pins every player riding another player to their seat. */
    private static void snapCarriedPlayers() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }
        // Runs every tick before the queue, so already-mounted players stay aligned even when no
        // payloads arrive.
        for (Player player : level.players()) {
            Entity vehicle = player.getVehicle();
            if (vehicle instanceof Player) {
                SpiritSize.snapRider(vehicle, player);
            }
        }
    }

    private static final class Pending {
        private final CarrySpiritPayload payload;
        private int retries = 60;

        private Pending(CarrySpiritPayload payload) {
            this.payload = payload;
        }
    }
}
