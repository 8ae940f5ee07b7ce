/*
 * Holds the last pact status the server sent as five static fields. update overwrites all of them
 * from one payload, clear resets them to false and zero, and the getters and canEmergencyManifest
 * read them.
 */
package com.quarelio.spiritaddon.client;

import com.quarelio.spiritaddon.network.ContractSyncPayload;

/**
 * Lightly mirrors the current pact status sent by the server.
 */
public final class ClientContractState {
    private static boolean hasPact;
    private static boolean isSpirit;
    private static boolean manifested;
    private static boolean calamity;
    /**
     * Stored as sent; nothing here counts it down between payloads.
     */
    private static int ticksLeft;

    private ClientContractState() {
    }

    public static void update(ContractSyncPayload payload) {
        hasPact = payload.hasPact();
        isSpirit = payload.isSpirit();
        manifested = payload.manifested();
        calamity = payload.calamity();
        ticksLeft = payload.ticksLeft();
    }

    public static void clear() {
        hasPact = false;
        isSpirit = false;
        manifested = false;
        calamity = false;
        ticksLeft = 0;
    }

    /**
     * True only with a pact while not a spirit, not manifested and not in calamity.
     */
    public static boolean canEmergencyManifest() {
        return hasPact && !isSpirit && !manifested && !calamity;
    }

    public static boolean hasPact() {
        return hasPact;
    }

    public static boolean isSpirit() {
        return isSpirit;
    }

    public static boolean manifested() {
        return manifested;
    }

    public static boolean calamity() {
        return calamity;
    }

    public static int ticksLeft() {
        return ticksLeft;
    }
}
