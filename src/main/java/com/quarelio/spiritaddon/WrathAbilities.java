/*
 * Defines the resource ids for the Wrath authority and Sirius, and registers the Wrath authority
 * during the authority registration event with its translation key and sort priority 66. SIRIUS_ID
 * is only declared as a constant and is not registered here.
 */
package com.quarelio.spiritaddon;

import net.minecraft.resources.ResourceLocation;
import net.noiilive.hahueuh.api.Authority;
import net.noiilive.hahueuh.api.event.RegisterAuthoritiesEvent;

public final class WrathAbilities {

    public static final ResourceLocation AUTHORITY_ID = ResourceLocation.fromNamespaceAndPath(
            "spiritaddon",
            "wrath");
    public static final ResourceLocation SIRIUS_ID = ResourceLocation.fromNamespaceAndPath(
            "spiritaddon",
            "sirius");

    private WrathAbilities() {
    }

    public static void registerAuthorities(RegisterAuthoritiesEvent event) {
        event.register(Authority.builder(AUTHORITY_ID)
                .translationKey("spiritaddon.authority.wrath")
                .sortPriority(66)
                .build());
    }
}
