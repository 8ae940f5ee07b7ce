// Stand-in for Minecraft's NearestAttackableTargetGoal: picks the nearest visible entity of a class as target.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private final Mob mob;
    private final Class<T> targetType;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType) {
        this.mob = mob;
        this.targetType = targetType;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (mob.getTarget() != null || mob.tickCount % 10 != 0) return false;
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        T nearest = mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range),
                        e -> e.isAlive() && !(e instanceof Player p && (p.isCreative() || p.isSpectator())))
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        if (nearest == null) return false;
        mob.setTarget(nearest);
        // Sets the target itself and returns false, unlike Minecraft, whose canUse returns true
        // and leaves setting the target to start.
        return false;
    }
}
