/*
 * Hooks the end of the host mod's constructor to register the addon's three ability authority
 * listeners on the event bus that the host receives.
 */
package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.GluttonyAbilities;
import com.quarelio.spiritaddon.OniAbilities;
import com.quarelio.spiritaddon.WrathAbilities;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.noiilive.hahueuh.HahUeuh;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HahUeuh.class, remap = false)
public abstract class HahUeuhMixin {

    /**
     * At TAIL the constructor body has finished, so these listeners are added after any listeners
     * the host registered itself during construction.
     */
    @Inject(method = "<init>", at = @At("TAIL"), remap = false)
    private void spiritaddon$registerAddonAuthorities(IEventBus eventBus, ModContainer modContainer, CallbackInfo ci) {
        // Addon authorities register on the same event bus passed to Hah-Ueuh's constructor.
        eventBus.addListener(OniAbilities::registerAuthorities);
        eventBus.addListener(GluttonyAbilities::registerAuthorities);
        eventBus.addListener(WrathAbilities::registerAuthorities);
    }
}
