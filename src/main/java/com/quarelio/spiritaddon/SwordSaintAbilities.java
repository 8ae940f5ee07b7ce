package com.quarelio.spiritaddon;

import net.minecraft.resources.ResourceLocation;
import net.noiilive.hahueuh.DivineProtections;
import net.noiilive.hahueuh.SwordSaint;

/**
 * Ids of the Sword Saint authority and its abilities.
 */
public final class SwordSaintAbilities {
    private SwordSaintAbilities() {}

    /** Fallback id of the Sword Saint protection's authority. */
    public static final ResourceLocation AUTHORITY_ID =
            ResourceLocation.fromNamespaceAndPath("hahueuh", "protection_sword_saint");

    /** Resolves the protection's authority id, falling back to the known id. */
    public static ResourceLocation authorityId() {
        // Any throwable from the lookup is swallowed. Together with a null protection, it falls
        // back to AUTHORITY_ID, so callers still get the fixed id when the protection cannot be
        // resolved.
        try {
            DivineProtections.DivineProtection protection =
                    DivineProtections.get(SwordSaint.PROTECTION_ID);
            if (protection != null) return protection.authorityId();
        } catch (Throwable ignored) {
        }
        return AUTHORITY_ID;
    }

    /** The sword explosion skill (see {@link SwordExplosion}). */
    public static final ResourceLocation SWORD_EXPLOSION_ID =
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "sword_explosion");

    /** The slash skill. */
    public static final ResourceLocation SLASH_ID =
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "slash");

    /** The sword flash skill. */
    public static final ResourceLocation SWORD_FLASH_ID =
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "sword_flash");

}
