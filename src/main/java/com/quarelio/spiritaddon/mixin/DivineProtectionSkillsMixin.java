/*
 * Rewrites the first boolean argument of DivineProtections.register before its body runs, so the
 * host stores true for the Sword Saint id whatever flag the caller passed.
 */
package com.quarelio.spiritaddon.mixin;

import net.minecraft.resources.ResourceLocation;
import net.noiilive.hahueuh.DivineProtections;
import net.noiilive.hahueuh.SwordSaint;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Forces the "has active skills" flag on when the Sword Saint protection is registered.
 */
@Mixin(value = DivineProtections.class, remap = false)
public abstract class DivineProtectionSkillsMixin {

    @ModifyVariable(method = "register", at = @At("HEAD"), argsOnly = true, ordinal = 0, remap = false)
    private static boolean spiritaddon$swordSaintHasSkills(boolean hasActiveSkills, ResourceLocation id) {
        // A null id falls through and keeps the caller's own flag.
        if (id != null && id.equals(SwordSaint.PROTECTION_ID)) return true;
        return hasActiveSkills;
    }
}
