package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.SpiritRace;
import com.quarelio.spiritaddon.SpiritSize;
import com.quarelio.spiritaddon.SpiritSizeRules;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Player-on-player carrying.
 *
 * <ul>
 *   <li>{@link #spiritaddon$allowPlayerPassenger}: a player may carry players while fewer
 *       than three players already ride it.</li>
 *   <li>{@link #spiritaddon$positionOnSeat}: rider placement for a player riding a player is
 *       handled by {@link SpiritSize}.</li>
 *   <li>{@link #spiritaddon$standOnSeat}: riders of a player stand instead of sitting.</li>
 *   <li>{@link #spiritaddon$syncDismount}: notifies {@link SpiritSize} whenever a passenger
 *       stops riding.</li>
 * </ul>
 */
@Mixin(Entity.class)
public abstract class EntityCarryMixin {

    /**
     * Only player-on-player pairs are decided here; every other pair keeps the vanilla rule.
     * Non-player passengers already aboard do not count toward the limit.
     */
    @Inject(method = "canAddPassenger", at = @At("HEAD"), cancellable = true)
    private void spiritaddon$allowPlayerPassenger(Entity passenger, CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        if (self instanceof Player && passenger instanceof Player) {
            int spirits = 0;
            for (Entity existing : self.getPassengers()) if (existing instanceof Player) spirits++;
            // Example: two player riders still allow a third, while three refuse a fourth.
            cir.setReturnValue(spirits < SpiritSizeRules.MAX_CARRIED); // at most three player passengers
        }
    }

    // Take over placement for player-under-player carries.
    @Inject(method = "positionRider(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity$MoveFunction;)V",
            at = @At("HEAD"), cancellable = true)
    private void spiritaddon$positionOnSeat(Entity passenger, Entity.MoveFunction callback, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player) || !(passenger instanceof Player)) return;
        // Cancelling skips vanilla placement entirely, so SpiritSize alone decides where the rider
        // goes.
        SpiritSize.applyRiderPosition(self, passenger, callback);
        ci.cancel();
    }

    @Inject(method = "shouldRiderSit", at = @At("HEAD"), cancellable = true)
    private void spiritaddon$standOnSeat(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        // This applies to every rider of a player, whether or not the rider is a player.
        if (self instanceof Player) cir.setReturnValue(false);
    }

    // A spirit carried by a player accumulates no fall distance while riding.
    @Inject(method = "rideTick", at = @At("TAIL"))
    private void spiritaddon$noFallWhileCarried(CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        // Reset at TAIL of each ride tick, so no distance gathered while carried carries over.
        // Non-spirit riders keep accumulating as usual.
        if (self.getVehicle() instanceof Player && self instanceof Player spirit && SpiritRace.is(spirit)) {
            self.fallDistance = 0;
        }
    }

    /**
     * HEAD runs while the vehicle link still exists. It fires for any vehicle type, and an entity
     * with no vehicle does nothing.
     */
    @Inject(method = "stopRiding", at = @At("HEAD"))
    private void spiritaddon$syncDismount(CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        Entity vehicle = self.getVehicle();
        if (vehicle == null) return;
        SpiritSize.onPassengerStopRiding(self, vehicle);
    }
}
