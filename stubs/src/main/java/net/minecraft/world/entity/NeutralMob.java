// Stand-in for Minecraft's NeutralMob: a mob that holds a grudge against one entity.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
    int getRemainingPersistentAngerTime();

    void setRemainingPersistentAngerTime(int ticks);

    UUID getPersistentAngerTarget();

    void setPersistentAngerTarget(UUID target);

    void startPersistentAngerTimer();

    default void stopBeingAngry() {
        setPersistentAngerTarget(null);
        setRemainingPersistentAngerTime(0);
        if (this instanceof Mob mob) {
            mob.setLastHurtByMob(null);
            mob.setTarget(null);
        }
    }
}
