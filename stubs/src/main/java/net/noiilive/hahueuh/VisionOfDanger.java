// Stand-in for the base mod's VisionOfDanger: its holder sees a blow coming and dodges it, then must wait out a cooldown.
package net.noiilive.hahueuh;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class VisionOfDanger {
    public static final ResourceLocation PROTECTION_ID = ResourceLocation.fromNamespaceAndPath("hahueuh", "vision_of_danger");
    static final String READY_AT = "hahueuh.vision_of_danger_ready_at";

    /** A holder whose vision is ready dodges the hit (the event is cancelled); /kill cannot be dodged. */
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide() || event.getSource().is(DamageTypes.GENERIC_KILL)
                || !DivineProtections.holds(victim, PROTECTION_ID)) {
            return;
        }
        long now = victim.level().getGameTime();
        if (now < victim.getPersistentData().getLong(READY_AT)) return;
        victim.getPersistentData().putLong(READY_AT, now + ConfigMain.VISION_OF_DANGER_COOLDOWN_SECONDS.getAsInt() * 20L);
        event.setCanceled(true);
        if (victim instanceof Player player) {
            player.displayClientMessage(Component.translatable("hahueuh.message.vision_of_danger_dodge").withStyle(ChatFormatting.AQUA), true);
        }
    }
}
