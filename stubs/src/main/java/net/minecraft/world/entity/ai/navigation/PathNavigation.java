// Stand-in for Minecraft's PathNavigation: walks a mob straight toward a point at its movement speed; a goal beyond
// the path search's reach (follow range + 16) gets the partial path toward it, as the game's does.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Vec3 goal;
    private double speedModifier;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        Vec3 target = new Vec3(x, y, z);
        double reach = mob.getAttributeValue(Attributes.FOLLOW_RANGE) + 16;
        Vec3 pos = mob.position();
        goal = pos.distanceTo(target) > reach ? pos.add(target.subtract(pos).normalize().scale(reach)) : target;
        speedModifier = speed;
        return true;
    }

    public boolean isDone() {
        return goal == null;
    }

    public boolean isInProgress() {
        return goal != null;
    }

    public void stop() {
        goal = null;
    }

    public BlockPos getTargetPos() {
        return goal == null ? null : BlockPos.containing(goal);
    }

    /** The height a mob stands at over this column; a climber may follow the goal's height instead. */
    protected double standingY(double x, double z, double goalY) {
        return level.groundLevelBelow(BlockPos.containing(x, mob.getY() + 1.5, z));
    }

    public void tick() {
        if (goal == null) return;
        Vec3 pos = mob.position();
        Vec3 flat = new Vec3(goal.x - pos.x, 0, goal.z - pos.z);
        double step = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        if (flat.length() <= Math.max(step, 0.5)) {
            mob.setPos(goal.x, standingY(goal.x, goal.z, goal.y), goal.z);
            goal = null;
            return;
        }
        Vec3 next = pos.add(flat.normalize().scale(step));
        mob.setYRot((float) (Math.atan2(flat.z, flat.x) * (180 / Math.PI)) - 90.0F);
        mob.walkAnimation.update((float) step);
        mob.setPos(next.x, standingY(next.x, next.z, goal.y), next.z);
    }
}
