package com.quarelio.spiritaddon.mixin.client;

import com.quarelio.spiritaddon.client.ClientSmellingGlow;
import com.quarelio.spiritaddon.client.ClientSpiritForm;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Force the vanilla glowing outline onto smelled entities and Calamity-form players. */
@Mixin(Entity.class)
public abstract class EntitySmellGlowMixin {

    /** Outline colour of a player in Calamity form. */
    private static final int CALAMITY_GLOW = 0x80D8FF;

    /**
     * Cancelling at HEAD skips the vanilla check. When neither condition holds, no value is set
     * and vanilla decides.
     */
    @Inject(method = "isCurrentlyGlowing", at = @At("HEAD"), cancellable = true)
    private void spiritaddon$oniSmellGlow(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        // Calamity is tested before smell, so a smelled Calamity player still gets the Calamity
        // colour.
        if (self instanceof Player && ClientSpiritForm.isCalamity(self.getId())) {
            // Calamity-form players always glow, smelled or not.
            cir.setReturnValue(true);
            return;
        }
        if (ClientSmellingGlow.glows(self)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * These conditions must stay in step with isCurrentlyGlowing, or an entity could glow with the
     * wrong colour.
     */
    @Inject(method = "getTeamColor", at = @At("HEAD"), cancellable = true)
    private void spiritaddon$oniSmellColor(CallbackInfoReturnable<Integer> cir) {
        Entity self = (Entity) (Object) this;
        if (self instanceof Player && ClientSpiritForm.isCalamity(self.getId())) {
            // Calamity-form players get their own outline colour.
            cir.setReturnValue(CALAMITY_GLOW);
            return;
        }
        if (ClientSmellingGlow.glows(self)) {
            // Colour for smelled entities; it applies only when no team colour override above
            // returned first.
            cir.setReturnValue(ClientSmellingGlow.COLOR);
        }
    }
}
