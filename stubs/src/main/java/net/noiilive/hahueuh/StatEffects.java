// Stand-in for the base mod's StatEffects: turns stat levels (plus the live temporary bonus) into attribute modifiers.
package net.noiilive.hahueuh;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.noiilive.hahueuh.network.PlayerStat;

public final class StatEffects {
    /** Which attribute each stat feeds, and how much per level. */
    private static final Map<PlayerStat, Holder<Attribute>> ATTRIBUTE = Map.of(
            PlayerStat.STRENGTH, Attributes.ATTACK_DAMAGE,
            PlayerStat.FORTITUDE, Attributes.MAX_HEALTH,
            PlayerStat.TENACITY, Attributes.ARMOR,
            PlayerStat.REFLEXES, Attributes.MOVEMENT_SPEED);
    private static final Map<PlayerStat, Double> PER_LEVEL = Map.of(
            PlayerStat.STRENGTH, 0.05,
            PlayerStat.FORTITUDE, 0.2,
            PlayerStat.TENACITY, 0.05,
            PlayerStat.REFLEXES, 0.0005);

    private StatEffects() {
    }

    /** The level a stat works at: trained level plus live bonus, never below 0. */
    public static int effectiveLevel(LivingEntity entity, PlayerStat stat) {
        return Math.max(0, EntityStats.get(entity, stat).level() + CombatTempStats.liveBonus(entity, stat));
    }

    public static void applyAttributes(LivingEntity entity) {
        boolean enabled = ConfigPlayer.STATS_ENABLED.get();
        for (Map.Entry<PlayerStat, Holder<Attribute>> e : ATTRIBUTE.entrySet()) {
            AttributeInstance instance = entity.getAttribute(e.getValue());
            if (instance == null) continue;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("hahueuh", "stat_" + e.getKey().name().toLowerCase(java.util.Locale.ROOT));
            double amount = enabled ? effectiveLevel(entity, e.getKey()) * PER_LEVEL.get(e.getKey()) : 0;
            if (amount == 0) {
                instance.removeModifier(id);
            } else {
                instance.addOrReplacePermanentModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
            }
        }
        if (entity.getHealth() > entity.getMaxHealth()) entity.setHealth(entity.getMaxHealth());
    }

    /** Re-applies the player's stat attributes and fits their mana to the current maximum. */
    public static void refresh(Player player) {
        applyAttributes(player);
        if (player instanceof ServerPlayer serverPlayer) BookOfLifeStats.clampToMax(serverPlayer);
    }

    /** A weapon: something that adds attack damage in the main hand. */
    public static boolean isWeapon(ItemStack stack) {
        double[] damage = {0};
        stack.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            if (attribute.equals(Attributes.ATTACK_DAMAGE)) damage[0] += modifier.amount();
        });
        return damage[0] > 0;
    }
}
