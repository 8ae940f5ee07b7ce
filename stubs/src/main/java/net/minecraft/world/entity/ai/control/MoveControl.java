// Stand-in for Minecraft's MoveControl: a single step toward a wanted position.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    protected final Mob mob;
    private Vec3 wanted;
    private double speedModifier;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wanted = new Vec3(x, y, z);
        speedModifier = speed;
    }

    public boolean hasWanted() {
        return wanted != null;
    }

    public void tick() {
        if (wanted == null) return;
        Vec3 d = wanted.subtract(mob.position());
        double step = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        Vec3 next = d.length() <= step ? wanted : mob.position().add(d.normalize().scale(step));
        // Moves the mob by setting its position directly; vanilla only sets a speed and leaves
        // movement to travel physics.
        mob.setPos(next.x, Math.max(next.y, mob.level().groundLevelBelow(net.minecraft.core.BlockPos.containing(next.x, next.y + 1, next.z))), next.z);
        wanted = null;
    }
}
