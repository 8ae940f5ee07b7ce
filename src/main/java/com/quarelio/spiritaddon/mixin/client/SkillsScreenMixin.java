package com.quarelio.spiritaddon.mixin.client;

import com.quarelio.spiritaddon.OniAbilities;
import com.quarelio.spiritaddon.SpiritRace;
import com.quarelio.spiritaddon.SwordSaintAbilities;
import com.quarelio.spiritaddon.client.OniClientState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.noiilive.hahueuh.SwordSaint;
import net.noiilive.hahueuh.api.Ability;
import net.noiilive.hahueuh.api.AbilityRegistry;
import net.noiilive.hahueuh.api.Authority;
import net.noiilive.hahueuh.api.AuthorityRegistry;
import net.noiilive.hahueuh.client.gui.SkillsScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixes spiritaddon into hahueuh's {@link SkillsScreen}:
 *
 * <ul>
 *   <li><b>Protections tab gating</b> — Spirits get no Protections tab unless they're
 *       also a Sword Saint.</li>
 *   <li><b>Sword Saint tab injection</b> — for Sword Saints, the Sword Saint Authority tab
 *       is appended to {@code protectionCategories()} so the Sword Explosion slot is
 *       reachable from the GUI.</li>
 *   <li><b>Racial tab</b> — the racial Authority tab is only offered on the fingerOnly
 *       path.</li>
 * </ul>
 */
@Mixin(value = SkillsScreen.class, remap = false)
public abstract class SkillsScreenMixin {

    /**
     * Mixin binds this to the screen's own selected tab index. It may be stale or -1, so it is
     * range-checked before use.
     */
    @Shadow
    private int selectedCategory;

    /**
     * Shadow stub. Mixin binds calls to the screen's own categories(), so this List.of() body
     * never runs.
     */
    @Shadow
    private List<Authority> categories() {
        return List.of();
    }

    /**
     * Runs before the original. Cancelling here returns the empty list directly, so the original
     * body and the RETURN hook below are skipped for these players.
     */
    @Inject(method = "protectionCategories", at = @At("HEAD"), cancellable = true, remap = false)
    private static void spiritaddon$noProtectionTab(CallbackInfoReturnable<List<Authority>> cir) {
        LocalPlayer player = Minecraft.getInstance().player;
        // A null player (no world loaded) falls through to the normal tab list.
        if (player != null && SpiritRace.is(player) && !SwordSaint.isSwordSaint(player)) {
            cir.setReturnValue(List.of());
        }
    }

    /**
     * Sword Saint Authority tab — only surfaced if the registry entry exists.
     * Pure no-op otherwise.
     */
    @Inject(method = "protectionCategories", at = @At("RETURN"), cancellable = true, remap = false)
    private static void spiritaddon$swordSaintCategory(CallbackInfoReturnable<List<Authority>> cir) {
        LocalPlayer player = Minecraft.getInstance().player;
        // A Spirit that is not a Sword Saint never gets past this check, so it agrees with the
        // empty list from the HEAD hook.
        if (player == null || !SwordSaint.isSwordSaint(player)) return;
        List<Authority> list = cir.getReturnValue();
        if (list == null) return;
        ResourceLocation id = SwordSaintAbilities.authorityId();
        // Skip if the tab is already present, so the tab is never listed twice.
        for (Authority a : list) {
            if (id.equals(a.id())) return;
        }
        Authority saint = AuthorityRegistry.get(id).orElse(null);
        // An unregistered authority leaves the list unchanged.
        if (saint == null) return;
        // Copy rather than add in place. The returned list may be immutable (List.of throws on
        // add), and the original list object is never modified.
        java.util.ArrayList<Authority> copy = new java.util.ArrayList<>(list);
        copy.add(saint);
        cir.setReturnValue(copy);
    }

    /**
     * Append the Sword Explosion ability to the Sword Saint Authority panel whenever
     * that panel is the active category.
     */
    @Inject(method = "skills", at = @At("RETURN"), cancellable = true, remap = false)
    private void spiritaddon$swordExplosionSkill(CallbackInfoReturnable<List<Ability>> cir) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !SwordSaint.isSwordSaint(player)) return;
        List<Ability> list = cir.getReturnValue();
        if (list == null) return;
        List<Authority> cats = categories();
        // Empty categories or an out-of-range index returns the list untouched instead of
        // throwing.
        if (selectedCategory < 0 || selectedCategory >= cats.size()) return;
        if (!SwordSaintAbilities.authorityId().equals(cats.get(selectedCategory).id())) return;
        // Skip if the ability is already present, so it is never appended twice.
        for (Ability a : list) {
            if (SwordSaintAbilities.SWORD_EXPLOSION_ID.equals(a.id())) return;
        }
        Ability explosion = AbilityRegistry.get(SwordSaintAbilities.SWORD_EXPLOSION_ID).orElse(null);
        if (explosion == null) return;
        java.util.ArrayList<Ability> copy = new java.util.ArrayList<>(list);
        copy.add(explosion);
        cir.setReturnValue(copy);
    }

    /**
     * Adds the racial Authority tab on the fingerOnly path when the client state allows
     * horn activation, and strips it from the list on every other path.
     */
    @Inject(method = "ownedAuthorities", at = @At("RETURN"), cancellable = true, remap = false)
    private static void spiritaddon$racialCategory(boolean fingerOnly, CallbackInfoReturnable<List<Authority>> cir) {
        List<Authority> list = cir.getReturnValue();
        if (list == null) return;

        // On every non-fingerOnly path the racial tab is removed. A list without it is returned
        // as-is, with no copy.
        if (!fingerOnly) {
            boolean hasRacial = false;
            for (Authority authority : list) {
                if (OniAbilities.RACIAL_AUTHORITY_ID.equals(authority.id())) {
                    hasRacial = true;
                    break;
                }
            }
            if (!hasRacial) return;

            java.util.ArrayList<Authority> filtered = new java.util.ArrayList<>(list.size() + 1);
            for (Authority authority : list) {
                if (OniAbilities.RACIAL_AUTHORITY_ID.equals(authority.id())) continue;
                filtered.add(authority);
            }
            cir.setReturnValue(List.copyOf(filtered));
            return;
        }

        // On the fingerOnly path the tab is added only while the client state allows horn
        // activation.
        if (!OniClientState.canUseHornActivation()) return;

        Authority racial = AuthorityRegistry.get(OniAbilities.RACIAL_AUTHORITY_ID).orElse(null);
        if (racial == null) return;
        for (Authority authority : list) {
            if (OniAbilities.RACIAL_AUTHORITY_ID.equals(authority.id())) return;
        }
        java.util.ArrayList<Authority> copy = new java.util.ArrayList<>(list);
        copy.add(racial);
        cir.setReturnValue(copy);
    }
}
