/*
 * Handles a field-less request to toggle an Oni's special form on the server. handle keeps only
 * server-side Oni players and initializes their race state. It ends the form if it is already
 * active; otherwise it starts the form by one of two routes chosen by physical horn count: paying
 * OD with zero horns, or obeying a cooldown otherwise.
 */
package com.quarelio.spiritaddon.network;

import com.quarelio.spiritaddon.OniConfig;
import com.quarelio.spiritaddon.OniRace;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.noiilive.hahueuh.BookOfLifeStats;
import net.noiilive.hahueuh.ModAttachments;

public record HornActivationPayload() implements CustomPacketPayload {

    public static final Type<HornActivationPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "horn_activation"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HornActivationPayload> STREAM_CODEC =
            StreamCodec.unit(new HornActivationPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(HornActivationPayload payload, Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        if (!OniRace.is(serverPlayer)) return;
        // ensureInitialized is called before any state query below, so the checks that follow run
        // on an initialized player.
        OniRace.ensureInitialized(serverPlayer);
        if (OniRace.specialActive(serverPlayer)) {
            // A second press while the form is active ends it, so the same packet acts as a
            // toggle.
            OniRace.endSpecial(serverPlayer, true);
            return;
        }
        if (OniRace.physicalHorns(serverPlayer) == 0) {
            handleZeroHornMimic(serverPlayer);
        } else {
            handleNormalHornForm(serverPlayer);
        }
    }

    /**
     * 0-horn Oni: pays the OD cost from {@link OniConfig} to start the special form.
     */
    private static void handleZeroHornMimic(ServerPlayer serverPlayer) {
        if (!OniRace.canActivateSpecial(serverPlayer)) {
            serverPlayer.sendSystemMessage(Component.translatable("spiritaddon.message.oni_horn_activation_requirements"));
            return;
        }

        int cost = OniConfig.ACTIVATION_OD_COST.get();
        int current = serverPlayer.getData(ModAttachments.PLAYER_OD_CURRENT.get());
        if (current < cost) {
            serverPlayer.sendSystemMessage(Component.translatable("spiritaddon.message.oni_not_enough_od", cost));
            return;
        }
        // With a cost of 30 and 50 OD, the player keeps 20; clampToMax then runs on the updated
        // stats before the form starts.
        serverPlayer.setData(ModAttachments.PLAYER_OD_CURRENT.get(), current - cost);
        BookOfLifeStats.clampToMax(serverPlayer);
        OniRace.startSpecial(serverPlayer);
    }

    private static void handleNormalHornForm(ServerPlayer serverPlayer) {
        if (OniRace.activationOnCooldown(serverPlayer)) {
            return;
        }
        // The cooldown is set before startSpecial; while it is still running, the request is
        // dropped without any message.
        OniRace.setActivationCooldown(serverPlayer);
        OniRace.startSpecial(serverPlayer);
    }
}
