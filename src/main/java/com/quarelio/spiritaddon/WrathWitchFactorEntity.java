/*
 * An invisible, persistent overworld mob that hunts players and hands them Wrath's authority when
 * it gets close. Its hunt target comes from a cached full player scan that reruns at most every
 * FULL_RESCAN_INTERVAL_TICKS, with a cheaper eligibility check in between. The seeking goal
 * outranks the roaming goal and both claim the MOVE flag, so the mob roams only while no target is
 * cached. Reaching within five blocks of a player grants authority through WrathSirius and removes
 * the mob.
 */
package com.quarelio.spiritaddon;

import java.util.EnumSet;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.noiilive.hahueuh.ConfigMain;

public final class WrathWitchFactorEntity extends PathfinderMob {
    /**
     * How long the cached {@link #huntTarget} is reused before a full {@link #findBestTarget()}
     * player scan runs again. In between, the cached target is only dropped when it stops
     * passing {@link #stillEligible}.
     */
    private static final long FULL_RESCAN_INTERVAL_TICKS = 1200;

    private LivingEntity huntTarget;
    private long nextHuntScanTick;
    private boolean huntScanDone;

    public WrathWitchFactorEntity(EntityType<? extends WrathWitchFactorEntity> type, Level level) {
        super(type, level);
        // Marks the mob as persistent so the game never despawns it naturally.
        this.setPersistenceRequired();
    }

    /**
     * The follow range of 1024 lets navigation plan paths toward far-off targets.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 6.0)
            .add(Attributes.MOVEMENT_SPEED, 0.13)
            .add(Attributes.FOLLOW_RANGE, 1024.0);
    }

    @Override
    public boolean isInvisible() {
        return true;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Only generic kill damage can hurt it.
        return !source.is(DamageTypes.GENERIC_KILL);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Spider-style navigation lets the mob path up walls; onClimbable reports climbing
        // whenever it is pressed against a block.
        return new WallClimberNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new SeekHostGoal());
        goalSelector.addGoal(3, new RoamGoal());
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        // Outside the overworld the mob is removed at once, so every later step can rely on an
        // overworld ServerLevel.
        if (!(level() instanceof ServerLevel serverLevel) || serverLevel.dimension() != Level.OVERWORLD) {
            discard();
            return;
        }

        // When its block has no open sky, the mob is moved to whatever surface point the gluttony
        // factor's helper finds within a range of 16; if none is found it stays put.
        if (!serverLevel.canSeeSky(blockPosition())) {
            Vec3 surface = GluttonyWitchFactorEntity.findSurfaceNearSpawn(serverLevel, 16);
            if (surface != null) {
                moveTo(surface.x, surface.y, surface.z, getYRot(), getXRot());
            }
        }

        setClimbing(horizontalCollision);
    }

    private LivingEntity cachedHuntTarget(boolean force) {
        if (level() instanceof ServerLevel serverLevel) {
            long now = serverLevel.getGameTime();
            // A full rescan runs when forced, on the first call, or once the interval has passed;
            // for example, a scan at game time 1000 schedules the next one for 2200.
            if (force || !huntScanDone || now >= nextHuntScanTick) {
                huntTarget = findBestTarget();
                huntScanDone = true;
                nextHuntScanTick = now + FULL_RESCAN_INTERVAL_TICKS;
            } else if (huntTarget != null && !stillEligible(huntTarget)) {
                huntTarget = null;
            }
            return huntTarget;
        }
        return null;
    }

    /**
     * A target stays eligible while it is alive in the overworld, under open sky, not spectating,
     * and does not already hold Wrath's authority.
     */
    private boolean stillEligible(LivingEntity target) {
        if (target == null || !target.isAlive()) return false;
        if (!(target.level() instanceof ServerLevel sl) || sl.dimension() != Level.OVERWORLD) return false;
        if (!sl.canSeeSky(target.blockPosition())) return false;
        // Players who already hold authority stop being eligible, so a target drops out as soon as
        // absorb grants it.
        if (target instanceof ServerPlayer sp && (sp.isSpectator() || WrathSirius.hasAuthority(sp))) return false;
        return true;
    }

    private LivingEntity findBestTarget() {
        if (level() instanceof ServerLevel serverLevel) {
            ServerPlayer best = null;
            int bestScore = -1;
            double bestDist = Double.MAX_VALUE;
            // Only players are considered, and only those in the mob's own level, which tick keeps
            // as the overworld.
            for (ServerPlayer p : serverLevel.getServer().getPlayerList().getPlayers()) {
                if (p.level() != serverLevel) continue;
                if (!p.isAlive() || p.isSpectator()) continue;
                if (!serverLevel.canSeeSky(p.blockPosition())) continue;
                // Players who already hold Wrath are not hunted.
                if (WrathSirius.hasAuthority(p)) continue;
                int score = WrathCompatibility.get(p);
                double d = distanceToSqr(p);
                // The highest compatibility score wins and ties go to the nearer player; scores 3
                // at squared distance 100 and 3 at 49 pick the second. Because bestScore starts at
                // -1, a score below -1 is never chosen.
                if (score > bestScore || (score == bestScore && d < bestDist)) {
                    bestScore = score;
                    bestDist = d;
                    best = p;
                }
            }
            return best;
        }
        return null;
    }

    private void absorb(LivingEntity entity) {
        // Non-player entities are ignored, so the mob survives and keeps hunting.
        if (entity instanceof ServerPlayer player) {
            WrathSirius.grant(player);
            player.displayClientMessage(Component.translatable("spiritaddon.message.wrath_take_hold").withStyle(ChatFormatting.DARK_RED), true);
            discard();
        }
    }

    public static WrathWitchFactorEntity spawnAt(ServerLevel level, Vec3 pos) {
        // Returns null without spawning when the level is null or not the overworld.
        if (level == null || level.dimension() != Level.OVERWORLD) return null;
        WrathWitchFactorEntity factor = new WrathWitchFactorEntity(WrathEntities.WRATH_WITCH_FACTOR.get(), level);
        factor.moveTo(pos.x, pos.y, pos.z, 0.0f, 0.0f);
        level.addFreshEntity(factor);
        return factor;
    }

    public boolean onClimbable() {
        return this.horizontalCollision;
    }

    public void setClimbing(boolean climbing) {
    }

    private final class SeekHostGoal extends Goal {
        SeekHostGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Runs the goal's tick on every game tick so steering and the absorb check are not
            // skipped.
            return true;
        }

        @Override
        public boolean canUse() {
            return cachedHuntTarget(false) != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Continues on the cached target alone, without triggering a rescan.
            return stillEligible(huntTarget);
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity target = cachedHuntTarget(false);
            if (target == null) return;

            double speed = ConfigMain.WITCH_FACTOR_SPEED.get();
            double dist = distanceTo(target);
            // Path straight to the target first; if that fails, head for a point up to 32
            // blocks along the direct line, steering by move control if that can't be pathed.
            if (!getNavigation().moveTo(target, speed)) {
                // The fallback stride is half the distance, capped at 32: a target 100 blocks away
                // gives 32, one 20 blocks away gives 10.
                double step = Math.min(32.0, dist * 0.5);
                Vec3 dir = target.position().subtract(position()).normalize();
                Vec3 next = position().add(dir.scale(step));
                if (!getNavigation().moveTo(next.x, next.y, next.z, speed)) {
                    getMoveControl().setWantedPosition(next.x, next.y, next.z, speed);
                }
            }

            getLookControl().setLookAt(target, 30.0f, 30.0f);

            // A squared distance of 25 means the target is within five blocks.
            if (distanceToSqr(target) <= 25.0) {
                absorb(target);
            }
        }
    }

    /**
     * Wanders around while there is no hunt target.
     */
    private final class RoamGoal extends Goal {
        private int cooldown;

        RoamGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return cachedHuntTarget(false) == null;
        }

        @Override
        public boolean canContinueToUse() {
            return cachedHuntTarget(false) == null;
        }

        @Override
        public void tick() {
            // A new destination is chosen only after the 60-tick cooldown runs out or the current
            // path finishes; if no position is found, the next tick tries again because navigation
            // stays done.
            if (cooldown-- > 0 && !getNavigation().isDone()) return;
            cooldown = 60;
            double speed = ConfigMain.WITCH_FACTOR_SPEED.get();
            Vec3 target;
            // Picks a random reachable spot up to 24 blocks away horizontally and 8 vertically.
            target = DefaultRandomPos.getPos(WrathWitchFactorEntity.this, 24, 8);
            if (target != null) {
                getNavigation().moveTo(target.x, target.y, target.z, speed);
            }
        }
    }
}
