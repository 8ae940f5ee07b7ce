/*
 * Replaces a player's default hitbox while a spirit form is active. Calamity form gets a fixed
 * size and orb form a scalable one. Calamity is checked first, so it wins if both forms apply.
 * Every other case falls through to the vanilla dimension code.
 */
package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.SpiritForm;
import com.quarelio.spiritaddon.SpiritFormRules;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerDimensionsMixin {

    @Inject(method = "getDefaultDimensions", at = @At("HEAD"), cancellable = true)
    private void spiritaddon$specialDimensions(Pose pose, CallbackInfoReturnable<EntityDimensions> cir) {
        Player self = (Player) (Object) this;

        // Any exception from the form lookups is swallowed, so the vanilla dimensions are used
        // instead.
        try {
            // Dimensions can be asked for before a level or a server connection exists. The form
            // lookups are skipped then and the default size is used.
            if (self.level() == null) return;
            if (self instanceof ServerPlayer serverPlayer && serverPlayer.connection == null) return;

            if (SpiritForm.isCalamityForm(self)) {
                // The fixed size ignores the entity's scale, unlike the scalable orb size below.
                cir.setReturnValue(EntityDimensions.fixed(SpiritFormRules.CALAMITY_WIDTH, SpiritFormRules.CALAMITY_HEIGHT));
                return;
            }

            if (SpiritForm.isOrb(self)) {
                cir.setReturnValue(EntityDimensions.scalable(SpiritFormRules.ORB_WIDTH, SpiritFormRules.ORB_HEIGHT));
            }
        } catch (Throwable ignored) {
        }
    }
}
