/*
 * Entry points the network layer calls for each server payload on the client. Most forward the
 * payload to the matching client state holder; the oni handler also starts an ability cooldown,
 * the servant list handler opens or updates a screen, and the spirit kind handler resizes the
 * local player after storing the new state.
 */
package com.quarelio.spiritaddon.client;

import com.quarelio.spiritaddon.OniAbilities;
import com.quarelio.spiritaddon.network.CalamitySnowPayload;
import com.quarelio.spiritaddon.network.CarrySpiritPayload;
import com.quarelio.spiritaddon.network.ContractSyncPayload;
import com.quarelio.spiritaddon.network.GluttonyStatePayload;
import com.quarelio.spiritaddon.network.OniStatePayload;
import com.quarelio.spiritaddon.network.ServantListPayload;
import com.quarelio.spiritaddon.network.SmellingGlowPayload;
import com.quarelio.spiritaddon.network.SpiritFormPayload;
import com.quarelio.spiritaddon.network.SpiritKindPayload;
import com.quarelio.spiritaddon.network.WrathStatePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.noiilive.hahueuh.api.AbilityCooldowns;

/**
 * Keeps the client side-only handler methods in one place.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientPayloadHandlers {
    private ClientPayloadHandlers() {
    }

    public static void handleContractSync(ContractSyncPayload payload) {
        // Overwrites all pact fields at once, so a payload must carry the full current status.
        ClientContractState.update(payload);
    }

    public static void handleOniState(OniStatePayload payload) {
        OniClientState.set(payload.horns(), payload.specialActive(), payload.potential(), payload.capacity(),
                payload.level(), payload.progress(), payload.hornTicksLeft());
        // A cooldown starts only for a positive value; zero or less leaves any running cooldown
        // untouched.
        if (payload.activationCooldownSeconds() > 0) {
            AbilityCooldowns.startCooldown(OniAbilities.HORN_ACTIVATION_ID, payload.activationCooldownSeconds());
        }
    }

    public static void handleGluttonyState(GluttonyStatePayload payload) {
        GluttonyClientState.set(payload.eclipse(), payload.overeating(), payload.trueGluttony(), payload.witchFactor(),
                payload.trueActive());
    }

    public static void handleWrathState(WrathStatePayload payload) {
        WrathClientState.set(payload.hasAuthority(), payload.siriusActive());
    }

    public static void handleServantList(ServantListPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // If the servant screen is already open, its entries are updated in place; otherwise a new
        // screen opens, replacing whatever screen was shown.
        if (mc.screen instanceof ManageServantsScreen screen) {
            screen.updateEntries(payload.entries());
        } else {
            mc.setScreen(new ManageServantsScreen(payload.entries()));
        }
    }

    public static void handleCarrySpirit(CarrySpiritPayload payload) {
        ClientCarryState.handle(payload);
    }

    public static void handleSmellingGlow(SmellingGlowPayload payload) {
        ClientSmellingGlow.handle(payload);
    }

    public static void handleSpiritKind(SpiritKindPayload payload) {
        // The state is stored before the resize below, so refreshDimensions sees the new kind and
        // rank.
        ClientSpiritState.set(payload.kind(), payload.ambientMana(), payload.ambientCap(), payload.rank(),
                payload.spells(), payload.spellNeed(), payload.charge(), payload.chargeNeed());
        // Resize to whatever form the new state implies.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            // Any failure while resizing is swallowed, so the stored state still stands.
            try { player.refreshDimensions(); } catch (Throwable ignored) {}
        }
    }

    public static void handleSpiritForm(SpiritFormPayload payload) {
        ClientSpiritForm.handle(payload);
    }

    public static void handleCalamitySnow(CalamitySnowPayload payload) {
        ClientCalamitySnow.handle(payload);
    }
}
