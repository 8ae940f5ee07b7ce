package com.quarelio.spiritaddon;

import net.minecraft.resources.ResourceLocation;
import net.noiilive.hahueuh.api.Authority;
import net.noiilive.hahueuh.api.event.RegisterAuthoritiesEvent;

/**
 * Identifiers for the Oni's racial authority and abilities (Hahueuh's
 * {@link net.noiilive.hahueuh.api.Authority}).
 */
public final class OniAbilities {
    /** The racial authority flag itself. */
    public static final ResourceLocation RACIAL_AUTHORITY_ID = ResourceLocation.fromNamespaceAndPath("spiritaddon", "racial");
    /** Horn Activation ability. */
    public static final ResourceLocation HORN_ACTIVATION_ID = ResourceLocation.fromNamespaceAndPath("spiritaddon", "horn_activation");
    /** Oni smelling ability. */
    public static final ResourceLocation SMELLING_ID = ResourceLocation.fromNamespaceAndPath("spiritaddon", "smelling");

    private OniAbilities() {
    }

    /**
     * Registers only the parent {@link #RACIAL_AUTHORITY_ID} authority.
     */
    public static void registerAuthorities(RegisterAuthoritiesEvent event) {
        // Only the parent is registered here. HORN_ACTIVATION_ID and SMELLING_ID are defined above
        // but not registered by this method.
        event.register(Authority.builder(RACIAL_AUTHORITY_ID)
                .translationKey("spiritaddon.authority.racial")
                .sortPriority(70)
                .build());
    }
}
