// Stand-in for the base mod's HahUeuhClientAbilities: registers the base mod's client abilities (the spiritual
// arts and spells, mana charging, Vision of Life's sense), each asking the server to use it.
package net.noiilive.hahueuh.client;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.DivineProtections;
import net.noiilive.hahueuh.HahUeuhAbilities;
import net.noiilive.hahueuh.VisionOfLife;
import net.noiilive.hahueuh.api.Ability;
import net.noiilive.hahueuh.api.OwnershipState;
import net.noiilive.hahueuh.api.event.RegisterAbilitiesEvent;
import net.noiilive.hahueuh.network.UseAbilityPayload;

@EventBusSubscriber(modid = "hahueuh", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class HahUeuhClientAbilities {
    private HahUeuhClientAbilities() {
    }

    @SubscribeEvent
    public static void onRegisterAbilities(RegisterAbilitiesEvent event) {
        BooleanSupplier inWorld = () -> Minecraft.getInstance().player != null;
        event.register(ability(HahUeuhAbilities.SPIRIT_COMMUNE, HahUeuhAbilities.SPIRITUAL_GENERAL, "COMM", inWorld));
        event.register(ability(HahUeuhAbilities.SPIRIT_MANAGE, HahUeuhAbilities.SPIRITUAL_GENERAL, "SPRT", inWorld));
        event.register(ability(HahUeuhAbilities.TEMPORARY_CONTRACT, HahUeuhAbilities.SPIRITUAL_GENERAL, "TEMP", inWorld));
        event.register(ability(HahUeuhAbilities.ANCHOR_SPIRIT, HahUeuhAbilities.SPIRITUAL_GENERAL, "ANCH", inWorld));
        event.register(ability(HahUeuhAbilities.GOA, HahUeuhAbilities.SPIRITUAL_GENERAL, "GOA", inWorld));
        event.register(ability(HahUeuhAbilities.HUMA, HahUeuhAbilities.SPIRITUAL_GENERAL, "HUMA", inWorld));
        event.register(ability(HahUeuhAbilities.MURAK, HahUeuhAbilities.SPIRITUAL_GENERAL, "MURK", inWorld));
        event.register(ability(HahUeuhAbilities.MANA_CHARGE, HahUeuhAbilities.SPIRITUAL_GENERAL, "CHRG", inWorld));
        ResourceLocation visionOfLife = DivineProtections.get(VisionOfLife.PROTECTION_ID).authorityId();
        event.register(ability(HahUeuhAbilities.VISION_OF_LIFE_SENSE, visionOfLife, "SENS",
                () -> inWorld.getAsBoolean() && OwnershipState.isAuthorityOwned(visionOfLife)));
    }

    /** An ability refused while on cooldown; otherwise the server is asked to use it. */
    private static Ability ability(ResourceLocation id, ResourceLocation authority, String label, BooleanSupplier available) {
        return Ability.builder(id, authority)
                .translationKey("hahueuh.ability." + id.getPath())
                .shortLabel(() -> label)
                .availableWhen(available)
                .onActivate(ctx -> {
                    if (ctx.isOnCooldown()) {
                        return;
                    }
                    PacketDistributor.sendToServer(new UseAbilityPayload(id));
                })
                .build();
    }
}
