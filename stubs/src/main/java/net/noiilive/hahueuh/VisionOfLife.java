// Stand-in for the base mod's VisionOfLife: its holder perceives the witch-factor holders around them.
package net.noiilive.hahueuh;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.noiilive.hahueuh.network.WitchFactorAuthority;

public final class VisionOfLife {
    public static final ResourceLocation PROTECTION_ID = ResourceLocation.fromNamespaceAndPath("hahueuh", "vision_of_life");
    public static final double RANGE = 32.0;

    private VisionOfLife() {
    }

    public static boolean holdsWitchFactor(LivingEntity entity) {
        if (entity instanceof WitchFactorEntity) return true;
        if (entity instanceof ServerPlayer player) {
            return HahUeuh.SNAPSHOT_MANAGER.getAuthorityManager().hasAnyWitchFactor(player.getUUID());
        }
        return MobWitchFactor.authorityOf(entity) != WitchFactorAuthority.NONE;
    }

    /** Tells a holder of the protection each witch-factor holder within RANGE, nearest first. */
    public static void scan(ServerPlayer player) {
        if (!DivineProtections.holds(player, PROTECTION_ID)) {
            player.displayClientMessage(Component.translatable("hahueuh.message.vision_of_life_missing").withStyle(ChatFormatting.RED), true);
            return;
        }
        List<LivingEntity> found = new java.util.ArrayList<>(player.level().getEntitiesOfClass(LivingEntity.class, new AABB(player.blockPosition()).inflate(RANGE),
                e -> e != player && e.isAlive() && holdsWitchFactor(e)));
        found.sort((a, b) -> Double.compare(a.distanceToSqr(player), b.distanceToSqr(player)));
        player.sendSystemMessage(Component.translatable("hahueuh.message.vision_of_life", found.size()).withStyle(ChatFormatting.LIGHT_PURPLE));
        for (LivingEntity e : found) {
            player.sendSystemMessage(Component.translatable("hahueuh.message.vision_of_life_entry", e.getName(),
                    (int) Math.round(e.distanceTo(player))));
        }
    }
}
