// Stand-in for Minecraft's Zombie: targets the nearest survival player and attacks it.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Zombie extends PathfinderMob {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0));
        // Targets players only, unlike Minecraft's zombie, which also targets villagers and iron
        // golems.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class));
    }
}
