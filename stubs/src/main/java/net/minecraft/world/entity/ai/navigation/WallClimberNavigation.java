// Stand-in for Minecraft's WallClimberNavigation: like ground navigation, but may climb to the goal's height.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class WallClimberNavigation extends GroundPathNavigation {
    public WallClimberNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected double standingY(double x, double z, double goalY) {
        return Math.max(super.standingY(x, z, goalY), Math.min(goalY, mob.getY() + 1.0));
    }
}
