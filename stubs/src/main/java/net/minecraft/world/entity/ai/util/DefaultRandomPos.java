// Stand-in for Minecraft's DefaultRandomPos: a random standing spot near a mob.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public final class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    /**
     * Never gives null, unlike Minecraft, which gives null when it finds no reachable spot.
     */
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        RandomSource random = mob.getRandom();
        int x = mob.getBlockX() + random.nextInt(2 * horizontal + 1) - horizontal;
        int z = mob.getBlockZ() + random.nextInt(2 * horizontal + 1) - horizontal;
        int y = mob.level().groundLevelBelow(new BlockPos(x, mob.getBlockY() + vertical, z));
        return Vec3.atBottomCenterOf(new BlockPos(x, y, z));
    }
}
