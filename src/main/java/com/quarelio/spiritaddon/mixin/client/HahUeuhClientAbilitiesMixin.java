/*
 * Adds the addon's abilities to the base mod's client ability list. Each builder pairs an id and
 * authority with a translation key, a short label supplier, an availability test that reads
 * client-side state, and an activation handler. Most handlers drop the press while a cooldown
 * runs, some start the cooldown locally, and then they send a payload whose integer picks the
 * server-side action. The Sword Saint and Wrath group sits in a try block, so a failure there
 * cannot undo the registrations made before it.
 */
package com.quarelio.spiritaddon.mixin.client;

import com.quarelio.spiritaddon.GluttonyAbilities;
import com.quarelio.spiritaddon.OniAbilities;
import com.quarelio.spiritaddon.OniRace;
import com.quarelio.spiritaddon.OniSmelling;
import com.quarelio.spiritaddon.SwordExplosion;
import com.quarelio.spiritaddon.SwordExplosionRules;
import com.quarelio.spiritaddon.SwordSaintAbilities;
import com.quarelio.spiritaddon.SwordSaintCombat;
import com.quarelio.spiritaddon.SwordSaintCombatRules;
import com.quarelio.spiritaddon.WrathAbilities;
import com.quarelio.spiritaddon.client.ClientContractState;
import com.quarelio.spiritaddon.client.GluttonyClientState;
import com.quarelio.spiritaddon.client.ManageServantsScreen;
import com.quarelio.spiritaddon.client.OniClientState;
import com.quarelio.spiritaddon.client.WrathClientState;
import com.quarelio.spiritaddon.network.EmergencyManifestPayload;
import com.quarelio.spiritaddon.network.GluttonyUsePayload;
import com.quarelio.spiritaddon.network.HornActivationPayload;
import com.quarelio.spiritaddon.network.SmellingPayload;
import com.quarelio.spiritaddon.network.SwordExplosionPayload;
import com.quarelio.spiritaddon.network.SwordSaintSkillPayload;
import com.quarelio.spiritaddon.network.WrathUsePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.HahUeuhAbilities;
import net.noiilive.hahueuh.api.Ability;
import net.noiilive.hahueuh.api.AbilityCooldowns;
import net.noiilive.hahueuh.api.event.RegisterAbilitiesEvent;
import net.noiilive.hahueuh.client.HahUeuhClientAbilities;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Registers the addon's client abilities (Emergency Manifestation, Gluttony,
 * Oni, Sword Saint and Wrath). Injected at the tail of
 * {@code HahUeuhClientAbilities.onRegisterAbilities} so the registration
 * happens after the base mod's own registrations.
 */
@Mixin(value = HahUeuhClientAbilities.class, remap = false)
public abstract class HahUeuhClientAbilitiesMixin {

    /**
     * Static to match the static target method; the event is the one the base handler received, so
     * these abilities join the same list.
     */
    @Inject(method = "onRegisterAbilities", at = @At("TAIL"), remap = false)
    private static void spiritaddon$registerAddonAbilities(RegisterAbilitiesEvent event, CallbackInfo ci) {
        // Sits under the base mod's general spiritual authority. It has no client-side cooldown
        // check and sends an empty payload on every press.
        event.register(Ability.builder(
                        ResourceLocation.fromNamespaceAndPath("spiritaddon", "emergency_manifestation"),
                        HahUeuhAbilities.SPIRITUAL_GENERAL)
                .translationKey("spiritaddon.ability.emergency_manifestation")
                .shortLabel(() -> "EMG")
                .availableWhen(ClientContractState::canEmergencyManifest)
                .onActivate(ctx -> PacketDistributor.sendToServer(new EmergencyManifestPayload()))
                .build());

        // Eat Name and Eat Memory share the EAT_COOLDOWN_ID cooldown and are offered only during
        // eclipse. GluttonyUsePayload values 0 to 5 select the six Gluttony actions in the order
        // they are registered here.
        event.register(Ability.builder(GluttonyAbilities.EAT_NAME_ID, GluttonyAbilities.AUTHORITY_ID)
                .translationKey("spiritaddon.ability.eat_name").shortLabel(() -> "NAME")
                .sharesCooldownWith(GluttonyAbilities.EAT_COOLDOWN_ID)
                .availableWhen(GluttonyClientState::eclipse)
                .onActivate(ctx -> {
                    // A running cooldown drops the press without any packet; this handler starts
                    // no cooldown itself.
                    if (ctx.isOnCooldown()) {
                        return;
                    }
                    PacketDistributor.sendToServer(new GluttonyUsePayload(0));
                })
                .build());
        // Same as Eat Name, but sends action 1.
        event.register(Ability.builder(GluttonyAbilities.EAT_MEMORY_ID, GluttonyAbilities.AUTHORITY_ID)
                .translationKey("spiritaddon.ability.eat_memory").shortLabel(() -> "MEM")
                .sharesCooldownWith(GluttonyAbilities.EAT_COOLDOWN_ID)
                .availableWhen(GluttonyClientState::eclipse)
                .onActivate(ctx -> {
                    if (ctx.isOnCooldown()) {
                        return;
                    }
                    PacketDistributor.sendToServer(new GluttonyUsePayload(1));
                })
                .build());
        // Force Servitude needs overeating and has no cooldown check.
        event.register(Ability.builder(GluttonyAbilities.FORCE_SERVITUDE_ID, GluttonyAbilities.AUTHORITY_ID)
                .translationKey("spiritaddon.ability.force_servitude").shortLabel(() -> "SERVE")
                .availableWhen(GluttonyClientState::overeating)
                .onActivate(ctx -> PacketDistributor.sendToServer(new GluttonyUsePayload(2)))
                .build());
        event.register(Ability.builder(GluttonyAbilities.MANAGE_SERVANTS_ID, GluttonyAbilities.AUTHORITY_ID)
                .translationKey("spiritaddon.ability.manage_servants").shortLabel(() -> "MNG")
                .availableWhen(GluttonyClientState::overeating)
                .onActivate(ctx -> {
                    // The management screen opens locally straight away, and then action 3 is sent
                    // to the server.
                    Minecraft.getInstance().setScreen(new ManageServantsScreen());
                    PacketDistributor.sendToServer(new GluttonyUsePayload(3));
                })
                .build());
        // The label reads ON while True Gluttony is active and TRUE otherwise.
        event.register(Ability.builder(GluttonyAbilities.TRUE_GLUTTONY_ID, GluttonyAbilities.AUTHORITY_ID)
                .translationKey("spiritaddon.ability.true_gluttony")
                .shortLabel(() -> GluttonyClientState.trueActive() ? "ON" : "TRUE")
                .availableWhen(GluttonyClientState::trueGluttony)
                .onActivate(ctx -> {
                    // While active, the cooldown is ignored so action 4 always goes out; while
                    // inactive, a running cooldown drops the press.
                    if (!GluttonyClientState.trueActive() && ctx.isOnCooldown()) {
                        return;
                    }
                    PacketDistributor.sendToServer(new GluttonyUsePayload(4));
                })
                .build());
        // Mabeast shares True Gluttony's availability test but always respects its cooldown and
        // shares it with no other ability.
        event.register(Ability.builder(GluttonyAbilities.MABEAST_ID, GluttonyAbilities.AUTHORITY_ID)
                .translationKey("spiritaddon.ability.mabeast").shortLabel(() -> "BEAST")
                .availableWhen(GluttonyClientState::trueGluttony)
                .onActivate(ctx -> {
                    if (ctx.isOnCooldown()) {
                        return;
                    }
                    PacketDistributor.sendToServer(new GluttonyUsePayload(5));
                })
                .build());

        event.register(Ability.builder(OniAbilities.HORN_ACTIVATION_ID, OniAbilities.RACIAL_AUTHORITY_ID)
                .translationKey("spiritaddon.ability.horn_activation").shortLabel(() -> "HORN")
                .availableWhen(() -> {
                    LocalPlayer player = Minecraft.getInstance().player;
                    // Horn Activation needs a local player, the Oni race and
                    // OniClientState.canUseHornActivation; Smelling below needs only the first
                    // two.
                    return player != null && OniRace.is(player) && OniClientState.canUseHornActivation();
                })
                .onActivate(ctx -> {
                    // Once the special state is active, presses bypass the cooldown, as with True
                    // Gluttony.
                    if (!OniClientState.specialActive() && ctx.isOnCooldown()) {
                        return;
                    }
                    PacketDistributor.sendToServer(new HornActivationPayload());
                })
                .build());
        event.register(Ability.builder(OniAbilities.SMELLING_ID, OniAbilities.RACIAL_AUTHORITY_ID)
                .translationKey("spiritaddon.ability.smelling").shortLabel(() -> "SMELL")
                .availableWhen(() -> {
                    LocalPlayer player = Minecraft.getInstance().player;
                    return player != null && OniRace.is(player);
                })
                .onActivate(ctx -> {
                    if (ctx.isOnCooldown()) {
                        return;
                    }
                    // The cooldown starts on the client before the packet goes out, so further
                    // presses within OniSmelling.COOLDOWN_SECONDS are dropped locally without
                    // reaching the server.
                    ctx.startCooldown(OniSmelling.COOLDOWN_SECONDS);
                    PacketDistributor.sendToServer(new SmellingPayload());
                })
                .build());

        // Sword Saint and Wrath abilities; any failure while registering
        // these is swallowed.
        try {
            // Sword Explosion's authority comes from a method call, evaluated once here at
            // registration.
            event.register(Ability.builder(SwordSaintAbilities.SWORD_EXPLOSION_ID,
                            SwordSaintAbilities.authorityId())
                    .translationKey("spiritaddon.ability.sword_explosion").shortLabel(() -> "SE")
                    .availableWhen(() -> {
                        LocalPlayer player = Minecraft.getInstance().player;
                        return player != null && SwordExplosion.canActivate(player);
                    })
                    .onActivate(ctx -> {
                        if (ctx.isOnCooldown()) {
                            return;
                        }
                        LocalPlayer player = Minecraft.getInstance().player;
                        // Repeats the availability test at press time and drops the press if it
                        // now fails.
                        if (player == null || !SwordExplosion.canActivate(player)) {
                            return;
                        }
                        if (!SwordExplosion.dealsAttackDamage(player.getMainHandItem())) {
                            // No cooldown when the held item deals no attack damage.
                            PacketDistributor.sendToServer(new SwordExplosionPayload(0));
                            return;
                        }
                        // Only a held item that deals attack damage starts the cooldown; both
                        // branches send the same payload value 0.
                        ctx.startCooldown(SwordExplosionRules.COOLDOWN_SECONDS);
                        PacketDistributor.sendToServer(new SwordExplosionPayload(0));
                    })
                    .build());
            // Slash and Sword Flash mirror each other. SwordSaintSkillPayload 0 is Slash and 1 is
            // Sword Flash, and each starts its own cooldown and then calls
            // AbilityCooldowns.startCooldown on the other's id with 0.
            event.register(Ability.builder(SwordSaintAbilities.SLASH_ID, SwordSaintAbilities.authorityId())
                    .translationKey("spiritaddon.ability.slash").shortLabel(() -> "SLSH")
                    .availableWhen(() -> {
                        LocalPlayer player = Minecraft.getInstance().player;
                        return player != null && SwordSaintCombat.canUse(player);
                    })
                    .onActivate(ctx -> {
                        // Checks run in the same order as Sword Explosion: cooldown first, then
                        // player and canUse, then the weapon.
                        if (ctx.isOnCooldown()) return;
                        LocalPlayer player = Minecraft.getInstance().player;
                        if (player == null || !SwordSaintCombat.canUse(player)) return;
                        // Without a weapon the skill is sent with no cooldown started on either
                        // ability.
                        if (!SwordSaintCombat.holdingWeapon(player)) {
                            PacketDistributor.sendToServer(new SwordSaintSkillPayload(0));
                            return;
                        }
                        ctx.startCooldown(SwordSaintCombatRules.SLASH_COOLDOWN_SECONDS);
                        // Sword Flash's cooldown is started alongside Slash's.
                        AbilityCooldowns.startCooldown(SwordSaintAbilities.SWORD_FLASH_ID, 0);
                        PacketDistributor.sendToServer(new SwordSaintSkillPayload(0));
                    })
                    .build());
            // Mirror of Slash, with payload value 1 and FLASH_COOLDOWN_SECONDS.
            event.register(Ability.builder(SwordSaintAbilities.SWORD_FLASH_ID, SwordSaintAbilities.authorityId())
                    .translationKey("spiritaddon.ability.sword_flash").shortLabel(() -> "FLSH")
                    .availableWhen(() -> {
                        LocalPlayer player = Minecraft.getInstance().player;
                        return player != null && SwordSaintCombat.canUse(player);
                    })
                    .onActivate(ctx -> {
                        if (ctx.isOnCooldown()) return;
                        LocalPlayer player = Minecraft.getInstance().player;
                        if (player == null || !SwordSaintCombat.canUse(player)) return;
                        if (!SwordSaintCombat.holdingWeapon(player)) {
                            PacketDistributor.sendToServer(new SwordSaintSkillPayload(1));
                            return;
                        }
                        ctx.startCooldown(SwordSaintCombatRules.FLASH_COOLDOWN_SECONDS);
                        // Slash's cooldown is started alongside Sword Flash's.
                        AbilityCooldowns.startCooldown(SwordSaintAbilities.SLASH_ID, 0);
                        PacketDistributor.sendToServer(new SwordSaintSkillPayload(1));
                    })
                    .build());
            // Sirius needs Wrath authority, shows ON while active, and sends WrathUsePayload 0 on
            // every press with no client cooldown check.
            event.register(Ability.builder(WrathAbilities.SIRIUS_ID, WrathAbilities.AUTHORITY_ID)
                    .translationKey("spiritaddon.ability.sirius")
                    .shortLabel(() -> WrathClientState.siriusActive() ? "ON" : "SIRI")
                    .availableWhen(WrathClientState::hasAuthority)
                    .onActivate(ctx -> PacketDistributor.sendToServer(new WrathUsePayload(0)))
                    .build());
        } catch (Throwable ignored) {
        }
    }
}
