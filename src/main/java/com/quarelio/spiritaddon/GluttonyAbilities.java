/*
 * Declares resource ids in the spiritaddon namespace for the Gluttony authority, its abilities and
 * its eating cooldown. When the hahueuh RegisterAuthoritiesEvent is handled, only the authority
 * itself is registered, with its translation key and sort priority. The ability and cooldown ids
 * are constants only, and nothing in this class registers them.
 */
package com.quarelio.spiritaddon;

import net.minecraft.resources.ResourceLocation;
import net.noiilive.hahueuh.api.Authority;
import net.noiilive.hahueuh.api.event.RegisterAuthoritiesEvent;

/**
 * Ids for the Gluttony authority and its abilities, and registration of the
 * authority with the hahueuh authority system.
 */
public final class GluttonyAbilities {
    private GluttonyAbilities() {
    }

    public static final ResourceLocation AUTHORITY_ID =
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "gluttony");

    public static final ResourceLocation EAT_NAME_ID =
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "eat_name");

    public static final ResourceLocation EAT_MEMORY_ID =
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "eat_memory");

    public static final ResourceLocation FORCE_SERVITUDE_ID =
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "force_servitude");

    public static final ResourceLocation MANAGE_SERVANTS_ID =
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "manage_servants");

    public static final ResourceLocation TRUE_GLUTTONY_ID =
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "true_gluttony");

    public static final ResourceLocation MABEAST_ID =
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "mabeast");

    /** Cooldown id for Gluttony's eating abilities. */
    public static final ResourceLocation EAT_COOLDOWN_ID =
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "gluttony_eat");

    /**
     * Registers just AUTHORITY_ID, with the fixed sort priority 65; none of the ability ids
     * declared above are passed to the event here.
     */
    public static void registerAuthorities(RegisterAuthoritiesEvent event) {
        event.register(Authority.builder(AUTHORITY_ID)
                .translationKey("spiritaddon.authority.gluttony")
                .sortPriority(65)
                .build());
    }

}
