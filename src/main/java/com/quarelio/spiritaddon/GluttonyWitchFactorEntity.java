package com.quarelio.spiritaddon;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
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
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.noiilive.hahueuh.ConfigMain;
import net.noiilive.hahueuh.DivineProtections;
import net.noiilive.hahueuh.HahUeuh;
import net.noiilive.hahueuh.OdLagna;

/**
 * Gluttony as a roaming Witch Factor. Sky-only: it stays on the Overworld surface. Hunts players
 * and surface mobs, and is absorbed into the target once it reaches it.
 */
public final class GluttonyWitchFactorEntity extends PathfinderMob {
  private static final String NBT_TARGET = "GluttonyTarget";

  private UUID targetUuid;
  private boolean announcedTarget;
  private LivingEntity huntTarget;
  private long nextHuntScanTick;
  /** True once the initial hunt-target scan has run at least once. */
  private boolean huntScanDone;

  public GluttonyWitchFactorEntity(EntityType<? extends GluttonyWitchFactorEntity> type, Level level) {
    super(type, level);
    // Persistence is required, so it never despawns naturally.
    this.setPersistenceRequired();
  }

  public static AttributeSupplier.Builder createAttributes() {
    // Health barely matters because only generic_kill damage applies. The 1024 follow range lets
    // paths reach far targets.
    return Mob.createMobAttributes()
        .add(Attributes.MAX_HEALTH, 6.0D)
        .add(Attributes.MOVEMENT_SPEED, 0.13D)
        .add(Attributes.FOLLOW_RANGE, 1024.0D);
  }

  @Override
  public boolean isInvisible() {
    return true;
  }

  @Override
  public boolean isInvulnerableTo(DamageSource source) {
    // Only the bare generic_kill damage type (e.g. /kill) can harm it.
    return !source.is(DamageTypes.GENERIC_KILL);
  }

  @Override
  protected PathNavigation createNavigation(Level level) {
    // The climber navigation, together with onClimbable, lets it scale walls it runs into.
    return new WallClimberNavigation(this, level);
  }

  @Override
  protected void registerGoals() {
    this.goalSelector.addGoal(1, new FloatGoal(this));
    this.goalSelector.addGoal(2, new SeekHostGoal());
    this.goalSelector.addGoal(3, new RoamForHostGoal());
  }

  @Override
  public void tick() {
    super.tick();
    if (this.level().isClientSide()) {
      return;
    }
    // Once the authority is claimed, every roaming instance removes itself on its next tick.
    if (GluttonyPresence.isClaimed()) {
      this.discard();
      return;
    }
    // Outside the Overworld: discard and respawn on the surface near Overworld spawn.
    if (!(this.level() instanceof ServerLevel level) || level.dimension() != Level.OVERWORLD) {
      this.discard();
      if (this.level().getServer() != null) {
        ServerLevel overworld = this.level().getServer().getLevel(Level.OVERWORLD);
        if (overworld != null) {
          Vec3 surface = findSurfaceNearSpawn(overworld, 32);
          if (surface != null) {
            spawnAt(overworld, surface, true);
          }
        }
      }
      return;
    }
    // Keep him sky-only: hop to the surface if he ever wanders under cover.
    if (!isOnSurface(level, this.blockPosition())) {
      Vec3 surface = findSurfaceNear(level, this.position(), 16);
      if (surface != null) {
        // This is an instant teleport, not a path. If no surface is found the entity stays where
        // it is.
        this.moveTo(surface.x, surface.y, surface.z, this.getYRot(), this.getXRot());
      }
    }
    this.setClimbing(this.horizontalCollision);
  }

  // --- sky-only placement ----------------------------------------------------------------

  private static boolean isOnSurface(ServerLevel level, BlockPos pos) {
    // The position counts as surface if the sky is visible from the feet block or the block above
    // it.
    return level.canSeeSky(pos) || level.canSeeSky(pos.above());
  }

  private static Vec3 findSurfaceNear(ServerLevel level, Vec3 from, int radius) {
    BlockPos base = BlockPos.containing(from);
    // Makes 16 random tries in the square of side radius * 2 + 1, e.g. offsets -16..16 for radius
    // 16, then falls back to the current column. It can still return null.
    for (int i = 0; i < 16; i++) {
      int dx = level.getRandom().nextInt(radius * 2 + 1) - radius;
      int dz = level.getRandom().nextInt(radius * 2 + 1) - radius;
      Vec3 found = surfaceAt(level, base.getX() + dx, base.getZ() + dz);
      if (found != null) return found;
    }
    return surfaceAt(level, base.getX(), base.getZ());
  }

  // --- hunt ------------------------------------------------------------------------------

  private int huntBlocks() {
    // Converts chunks to blocks, e.g. 4 chunks gives 64.
    return GluttonyConfig.HUNT_CHUNKS.getAsInt() * 16;
  }

  private int mobLead() {
    return GluttonyConfig.MOB_OVER_PLAYER_MARGIN.getAsInt();
  }

  private double grantRange() {
    return GluttonyConfig.GRANT_RANGE_BLOCKS.getAsInt();
  }

  private int huntRetargetTicks() {
    return GluttonyHunt.retargetTicks(GluttonyConfig.HUNT_RETARGET_SECONDS.getAsInt());
  }

  /**
   * Whether the current pick is still worth chasing: it exists, is alive, is in our level, and is
   * still an eligible player or mob.
   */
  private boolean stillEligible(LivingEntity target) {
    // isRemoved also catches targets that were discarded or unloaded.
    if (target == null || !target.isAlive() || target.isRemoved()) return false;
    if (target.level() != this.level()) return false;
    if (!(this.level() instanceof ServerLevel level)) return false;
    if (target instanceof ServerPlayer player) return isEligiblePlayer(level, player);
    return isEligibleMob(target);
  }

  /**
   * Returns the current target, rescanning only when the previous scan's retarget interval
   * has elapsed (keeping per-tick checks cheap). When {@code force} is true the scan always runs.
   * Returns null when no target was found.
   */
  private LivingEntity cachedHuntTarget(boolean force) {
    if (!(this.level() instanceof ServerLevel level)) return null;
    long now = level.getGameTime();
    if (!force && this.huntScanDone
        && !GluttonyHunt.huntScanDue(now, this.nextHuntScanTick)) {
      // Between scans: trust huntTarget unless it just became ineligible.
      if (this.huntTarget != null && !stillEligible(this.huntTarget)) {
        this.huntTarget = null;
      }
      return this.huntTarget;
    }
    // A rescan can replace a target that is still valid with a better one. The next scan is then
    // due a retarget interval after now.
    this.huntTarget = findMostCompatibleTarget();
    this.huntScanDone = true;
    this.nextHuntScanTick = now + huntRetargetTicks();
    if (this.huntTarget != null) announceIfNeeded(this.huntTarget);
    else { this.targetUuid = null; this.announcedTarget = false; }
    return this.huntTarget;
  }

  /** Most-compatible eligible player or mob inside the hunt range. */
  private LivingEntity findMostCompatibleTarget() {
    if (!(this.level() instanceof ServerLevel level)) return null;
    LivingEntity bestPlayer = null;
    // MIN_VALUE and MAX_VALUE are only placeholders. isBetter accepts the first candidate whenever
    // best is still null.
    int bestPlayerScore = Integer.MIN_VALUE;
    double bestPlayerDist = Double.MAX_VALUE;
    LivingEntity bestMob = null;
    int bestMobScore = Integer.MIN_VALUE;
    double bestMobDist = Double.MAX_VALUE;
    int range = huntBlocks();
    for (ServerPlayer candidate : level.getServer().getPlayerList().getPlayers()) {
      if (!isEligiblePlayer(level, candidate)) continue;
      // The squared distance goes to inHuntRange with the range in blocks, doubled for players. A
      // player at exactly zero distance skips the range test and is always a candidate.
      double distSqr = this.distanceToSqr(candidate);
      // Players use twice the hunt range.
      if (distSqr > 0 && !GluttonyHunt.inHuntRange(distSqr, range * 2)) continue;
      GluttonyCompatibility.ensureRolled(candidate);
      int score = GluttonyCompatibility.get(candidate);
      if (isBetter(score, distSqr, bestPlayer, bestPlayerScore, bestPlayerDist)) {
        bestPlayer = candidate;
        bestPlayerScore = score;
        bestPlayerDist = distSqr;
      }
    }
    if (ConfigMain.MOB_WITCH_FACTORS_ENABLED.get()) {
      // The box grows by range on every axis, vertical too. It only prefilters; inHuntRange makes
      // the real distance test.
      AABB box = this.getBoundingBox().inflate(range);
      for (Mob mob : level.getEntitiesOfClass(Mob.class, box, this::isEligibleMob)) {
        double distSqr = this.distanceToSqr(mob);
        if (!GluttonyHunt.inHuntRange(distSqr, range)) continue;
        GluttonyCompatibility.ensureRolled(mob);
        int score = GluttonyCompatibility.get(mob);
        if (isBetter(score, distSqr, bestMob, bestMobScore, bestMobDist)) {
          bestMob = mob;
          bestMobScore = score;
          bestMobDist = distSqr;
        }
      }
    }
    // GluttonyHunt decides between the best player and the best mob: -1 mob, 1 player, else none.
    int choice = GluttonyHunt.choose(bestPlayer != null, bestPlayerScore,
        bestMob != null, bestMobScore, mobLead());
    if (choice == GluttonyHunt.MOB) return bestMob;
    if (choice == GluttonyHunt.PLAYER) return bestPlayer;
    return null;
  }

  /**
   * A player Gluttony can hunt: alive, in-level, not spectating, on the overworld surface, not a
   * holder / refuser and without divine protection.
   */
  private boolean isEligiblePlayer(ServerLevel level, ServerPlayer player) {
    if (player.level() != level || !player.isAlive() || player.isSpectator()) return false;
    if (level.dimension() != Level.OVERWORLD) return false;
    if (!isOnSurface(level, player.blockPosition())) return false;
    if (GluttonyData.witchFactor(player)) return false;
    if (OdLagna.refusesWitchFactor(player)) return false;
    if (HahUeuh.SNAPSHOT_MANAGER.getAuthorityManager().hasAnyWitchFactor(player.getUUID()))
      return false;
    return DivineProtections.held(player).isEmpty();
  }

  /**
   * A living overworld surface mob Gluttony can hunt: an eligible authority target, not already a
   * holder, and not a witch factor itself (this entity is a Mob too).
   */
  private boolean isEligibleMob(LivingEntity entity) {
    if (!(entity instanceof Mob mob) || mob instanceof GluttonyWitchFactorEntity || !mob.isAlive())
      return false;
    if (!(mob.level() instanceof ServerLevel level) || level.dimension() != Level.OVERWORLD)
      return false;
    if (!isOnSurface(level, mob.blockPosition())) return false;
    if (!MobAuthorityTargetSupport.isEligible(mob)) return false;
    return !GluttonyMobAuthority.isHolder(mob);
  }

  /**
   * A higher score wins. Equal scores go to the smaller squared distance, and a full tie keeps the
   * candidate seen first.
   */
  private static boolean isBetter(
      int score, double distSqr, LivingEntity best, int bestScore, double bestDistSqr) {
    if (best == null) return true;
    if (score != bestScore) return score > bestScore;
    return distSqr < bestDistSqr;
  }

  private void announceIfNeeded(LivingEntity target) {
    UUID id = target.getUUID();
    // The message is sent once per target. It is sent again only after the target changes or a
    // scan finds nobody, which clears both fields.
    if (id.equals(this.targetUuid) && this.announcedTarget) {
      return;
    }
    this.targetUuid = id;
    this.announcedTarget = true;
    if (target instanceof ServerPlayer player) {
      player.displayClientMessage(
          Component.translatable("spiritaddon.message.gluttony_approaching")
              .withStyle(ChatFormatting.DARK_RED),
          true);
    }
  }

  private void absorb(LivingEntity entity) {
    if (entity instanceof ServerPlayer player) {
      // These are re-checked at absorb time because the target may have changed since the last
      // scan.
      if (GluttonyData.witchFactor(player) || OdLagna.refusesWitchFactor(player)) {
        return;
      }
      // A player who has already acquired the authority gets the witch factor. Anyone else gets
      // the authority first.
      boolean granted =
          GluttonyData.acquired(player)
              ? GluttonyData.grantWitchFactor(player)
              : GluttonyData.grantAuthority(player);
      if (!granted) return;
      // Authorities are synced to the client before the hold message is shown.
      HahUeuh.SNAPSHOT_MANAGER.sendAuthoritiesTo(player);
      player.displayClientMessage(
          Component.translatable("spiritaddon.message.gluttony_take_hold")
              .withStyle(ChatFormatting.DARK_RED),
          true);
    } else if (entity instanceof Mob mob) {
      if (!MobAuthorityTargetSupport.isEligible(mob) || GluttonyMobAuthority.isHolder(mob)) {
        return;
      }
      GluttonyMobAuthority.grant(mob, null);
    } else {
      return;
    }
    // Absorbed into the new host.
    this.discard();
  }

  // --- spawning --------------------------------------------------------------------------

  private static long nextInitialPossessTick;
  /** The server the cooldown was set on; another world's server starts without it. */
  private static MinecraftServer possessCooldownServer;

  /** Attempts the opening possession of a mob near shared spawn. */
  public static void tryInitialSpawn(MinecraftServer server) {
    tryPossessMobNearSpawn(server);
  }

  /**
   * If the initial Gluttony possession has not happened yet, makes the best loaded compatible mob
   * within shared-spawn range a host. Retries are throttled by a cooldown.
   */
  public static boolean tryPossessMobNearSpawn(MinecraftServer server) {
    if (server == null || GluttonyPresence.hasInitialSpawned()) return false;
    // When no factor should spawn, the opening possession is marked done so later calls stop
    // trying.
    if (!GluttonyPresence.shouldSpawnFactor()) {
      GluttonyPresence.markInitialSpawned();
      return false;
    }
    ServerLevel overworld = server.getLevel(Level.OVERWORLD);
    if (overworld == null) return false;
    long now = overworld.getGameTime();
    // The cooldown is set before the search, so a search that finds no mob also waits out the full
    // interval.
    if (server == possessCooldownServer && now < nextInitialPossessTick) return false;
    possessCooldownServer = server;
    nextInitialPossessTick = now + GluttonyHunt.retargetTicks(60);
    Mob host = findEligibleMobNearSpawn(
        overworld, GluttonyConfig.INITIAL_SPAWN_RADIUS.getAsInt());
    if (host == null) return false;
    GluttonyMobAuthority.grant(host, null);
    GluttonyPresence.markInitialSpawned();
    return true;
  }

  /**
   * Mob-join variant of the same possession rule: an eligible Overworld mob joining within
   * shared-spawn range becomes the first host if the initial possession has not happened yet.
   */
  public static boolean tryPossessJoiningMob(Mob mob) {
    if (mob.level().isClientSide() || GluttonyPresence.hasInitialSpawned()) return false;
    if (!GluttonyPresence.shouldSpawnFactor()) {
      GluttonyPresence.markInitialSpawned();
      return false;
    }
    if (!(mob.level() instanceof ServerLevel level)) return false;
    if (level.dimension() != Level.OVERWORLD) return false;
    // This entity is itself a Mob, so it must not be chosen as its own host.
    if (mob instanceof GluttonyWitchFactorEntity) return false;
    if (!MobAuthorityTargetSupport.isEligible(mob) || GluttonyMobAuthority.isHolder(mob))
      return false;
    BlockPos spawn = level.getSharedSpawnPos();
    // Distance is measured from the centre of the spawn block. For example, spawn X 10 and mob X
    // 10.5 give dx = 0.
    double dx = mob.getX() - (spawn.getX() + 0.5D);
    double dz = mob.getZ() - (spawn.getZ() + 0.5D);
    if (!GluttonyHunt.inInitialSpawnRadius(dx, dz, GluttonyConfig.INITIAL_SPAWN_RADIUS.getAsInt()))
      return false;
    GluttonyMobAuthority.grant(mob, null);
    GluttonyPresence.markInitialSpawned();
    return true;
  }

  /**
   * Finds the best currently loaded Overworld mob near spawn for Gluttony's opening hand-off.
   * Highest compatibility wins first; ties go to the mob nearest to spawn.
   */
  static Mob findEligibleMobNearSpawn(ServerLevel level, int radius) {
    BlockPos spawn = level.getSharedSpawnPos();
    // The radius has a floor of 16, so a configured 8 searches 16.
    int r = Math.max(16, radius);
    // The box spans the full build height, so only horizontal distance counts.
    AABB box = new AABB(spawn.getX() - r, level.getMinBuildHeight(), spawn.getZ() - r,
        spawn.getX() + r, level.getMaxBuildHeight(), spawn.getZ() + r);
    Mob best = null;
    int bestScore = Integer.MIN_VALUE;
    double bestDist = Double.MAX_VALUE;
    for (Mob mob : level.getEntitiesOfClass(Mob.class, box,
        m -> !(m instanceof GluttonyWitchFactorEntity)
            && MobAuthorityTargetSupport.isEligible(m)
            && !GluttonyMobAuthority.isHolder(m))) {
      double dx = mob.getX() - (spawn.getX() + 0.5D);
      double dz = mob.getZ() - (spawn.getZ() + 0.5D);
      if (!GluttonyHunt.inInitialSpawnRadius(dx, dz, r)) continue;
      GluttonyCompatibility.ensureRolled(mob);
      int score = GluttonyCompatibility.get(mob);
      // This is the horizontal squared distance, used only to break score ties.
      double dist = dx * dx + dz * dz;
      if (best == null
          || score > bestScore
          || score == bestScore && dist < bestDist) {
        best = mob;
        bestScore = score;
        bestDist = dist;
      }
    }
    return best;
  }

  /**
   * Before the opening possession, tries that; afterwards spawns Gluttony at the last drop, or on
   * the surface near Overworld spawn.
   */
  public static void ensureSpawn(MinecraftServer server) {
    if (server == null || !GluttonyPresence.shouldSpawnFactor()) {
      return;
    }
    // Until the opening possession happens, no roaming entity is spawned here.
    if (!GluttonyPresence.hasInitialSpawned()) {
      tryPossessMobNearSpawn(server);
      return;
    }
    // The last drop is preferred. If its level is not loaded, this falls through to the Overworld
    // surface.
    if (GluttonyPresence.hasLastDrop()) {
      ServerLevel dropLevel = GluttonyPresence.lastDropLevel(server);
      if (dropLevel != null) {
        spawnAt(dropLevel, GluttonyPresence.lastDropPos(), true);
        return;
      }
    }
    ServerLevel overworld = server.getLevel(Level.OVERWORLD);
    if (overworld == null) return;
    Vec3 pos = findSurfaceNearSpawn(overworld, GluttonyConfig.INITIAL_SPAWN_RADIUS.getAsInt());
    if (pos != null) {
      spawnAt(overworld, pos, true);
    }
  }

  /**
   * A random surface position within {@code radius} (at least 16) of shared spawn. Falls back to
   * the surface at spawn itself.
   */
  public static Vec3 findSurfaceNearSpawn(ServerLevel level, int radius) {
    BlockPos spawn = level.getSharedSpawnPos();
    int r = Math.max(16, radius);
    for (int i = 0; i < 48; i++) {
      int dx = level.getRandom().nextInt(r * 2 + 1) - r;
      int dz = level.getRandom().nextInt(r * 2 + 1) - r;
      // Long math keeps the squared sum from overflowing. It also keeps only offsets inside the
      // circle of radius r, e.g. r = 16 rejects dx = dz = 12 (288 > 256).
      if ((long) dx * dx + (long) dz * dz <= (long) r * r) {
        Vec3 found = surfaceAt(level, spawn.getX() + dx, spawn.getZ() + dz);
        if (found != null) return found;
      }
    }
    return surfaceAt(level, spawn.getX(), spawn.getZ());
  }

  private static Vec3 surfaceAt(ServerLevel level, int x, int z) {
    // First free y above the highest motion-blocking block at (x, z), ignoring leaves.
    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    if (y <= level.getMinBuildHeight()) {
      return null;
    }
    BlockPos feet = new BlockPos(x, y, z);
    if (!level.canSeeSky(feet) && !level.canSeeSky(feet.above())) {
      return null;
    }
    // This rejects any fluid at the feet, and lava directly underneath.
    if (!level.getFluidState(feet).isEmpty() || level.getFluidState(feet.below()).is(FluidTags.LAVA)) {
      return null;
    }
    // An air block below means there is nothing to stand on.
    if (level.getBlockState(feet.below()).isAir()) {
      return null;
    }
    return Vec3.atBottomCenterOf(feet);
  }

  public static GluttonyWitchFactorEntity spawnAt(ServerLevel level, Vec3 pos) {
    return spawnAt(level, pos, false);
  }

  public static GluttonyWitchFactorEntity spawnAt(ServerLevel level, Vec3 pos, boolean force) {
    if (level == null) {
      return null;
    }
    // Unforced spawns only happen while the presence allows a factor to spawn.
    if (!force && !GluttonyPresence.shouldSpawnFactor()) {
      return null;
    }
    GluttonyWitchFactorEntity factor =
        new GluttonyWitchFactorEntity(GluttonyEntities.GLUTTONY_WITCH_FACTOR.get(), level);
    factor.moveTo(pos.x, pos.y, pos.z, 0.0F, 0.0F);
    level.addFreshEntity(factor);
    GluttonyPresence.registerWandering(factor.getUUID());
    GluttonyPresence.markInitialSpawned();
    return factor;
  }

  /**
   * Re-materializes Gluttony after his vessel is dropped, remembering the drop location and
   * spawning him there so he hunts for a new host.
   */
  public static void dropAt(ServerLevel level, Vec3 pos) {
    if (level == null) return;
    // Drops outside the Overworld are moved to the surface near Overworld spawn.
    ServerLevel dropLevel = level;
    Vec3 dropPos = pos;
    if (level.dimension() != Level.OVERWORLD) {
      ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
      if (overworld != null) {
        dropLevel = overworld;
        // If no surface is found, the drop goes to the bottom centre of the spawn block without
        // further checks. If the Overworld is missing, the original level and position are kept.
        dropPos = findSurfaceNearSpawn(overworld, 64);
        if (dropPos == null) dropPos = Vec3.atBottomCenterOf(overworld.getSharedSpawnPos());
      }
    }
    // The drop is remembered before spawning, so ensureSpawn can later respawn Gluttony at the
    // same place.
    GluttonyPresence.rememberDrop(dropLevel, dropPos);
    spawnAt(dropLevel, dropPos, true);
  }

  /** Called when one of our entities finishes joining a level — handles reloads and duplicates. */
  public static void onJoin(GluttonyWitchFactorEntity factor) {
    if (factor.level().isClientSide()) {
      return;
    }
    if (GluttonyPresence.isClaimed()) {
      factor.discard();
      return;
    }
    // After a reload the entity registers again, since a plain unload kept its slot.
    GluttonyPresence.registerWandering(factor.getUUID());
    GluttonyPresence.markInitialSpawned();
  }

  @Override
  public void remove(Entity.RemovalReason reason) {
    super.remove(reason);
    // Only removals that destroy the entity free the wandering slot; plain unloads keep it.
    if (!this.level().isClientSide() && reason.shouldDestroy()) {
      GluttonyPresence.unregisterWandering(this.getUUID());
    }
  }

  @Override
  public void addAdditionalSaveData(CompoundTag tag) {
    super.addAdditionalSaveData(tag);
    if (this.targetUuid != null) {
      tag.putUUID(NBT_TARGET, this.targetUuid);
    }
  }

  @Override
  public void readAdditionalSaveData(CompoundTag tag) {
    super.readAdditionalSaveData(tag);
    if (tag.hasUUID(NBT_TARGET)) {
      // Restoring a saved target also marks it announced, so after a reload the same target does
      // not get the approach message again.
      this.targetUuid = tag.getUUID(NBT_TARGET);
      this.announcedTarget = true;
    }
  }

  public boolean canHoldAuthority() {
    return true;
  }

  // Climbing state follows horizontal collision; the setter is a no-op.
  public void setClimbing(boolean climbing) {
  }

  public boolean isClimbing() {
    return this.horizontalCollision;
  }

  @Override
  public boolean onClimbable() {
    // It counts as on a climbable whenever it is pushing against a wall.
    return this.horizontalCollision;
  }

  private final class SeekHostGoal extends Goal {
    SeekHostGoal() {
      this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean requiresUpdateEveryTick() {
      return true;
    }

    @Override
    public boolean canUse() {
      // SeekHost (priority 2) and RoamForHost (priority 3) share the MOVE flag, so finding a
      // target preempts roaming.
      return cachedHuntTarget(false) != null;
    }

    @Override
    public boolean canContinueToUse() {
      // This uses the cached field and does not rescan. The goal keeps running while that target
      // stays eligible, even if tick() starts returning a newer pick.
      return stillEligible(huntTarget);
    }

    @Override
    public void stop() {
      getNavigation().stop();
    }

    @Override
    public void tick() {
      LivingEntity target = cachedHuntTarget(false);
      if (target == null || !target.isAlive()) {
        return;
      }
      double speed = ConfigMain.WITCH_FACTOR_SPEED.get();
      // If there is no path to the target, step straight toward it by half the distance (at most 32).
      double dist = GluttonyWitchFactorEntity.this.distanceTo(target);
      // Example: at distance 100 the step is 32 blocks; at distance 10 it is 5.
      double stepDist = Math.min(32.0D, dist * 0.5D);
      if (!getNavigation().moveTo(target, speed)) {
        Vec3 step = position().add(target.position().subtract(position()).normalize().scale(stepDist));
        if (!getNavigation().moveTo(step.x, step.y, step.z, speed)) {
          getMoveControl().setWantedPosition(step.x, step.y, step.z, speed);
        }
        getLookControl().setLookAt(target, 30.0F, 30.0F);
      }
      // The grant-range check runs even when no path could be found.
      if (GluttonyHunt.inGrantRange(distanceToSqr(target), grantRange())) {
        absorb(target);
      }
    }
  }

  private final class RoamForHostGoal extends Goal {
    private int repathCooldown;

    RoamForHostGoal() {
      this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean requiresUpdateEveryTick() {
      return true;
    }

    @Override
    public boolean canUse() {
      return cachedHuntTarget(false) == null;
    }

    @Override
    public boolean canContinueToUse() {
      // Roaming ends as soon as any target becomes available.
      return cachedHuntTarget(false) == null;
    }

    @Override
    public void stop() {
      this.repathCooldown = 0;
      getNavigation().stop();
    }

    @Override
    public void tick() {
      // Post-decrement: a new wander point is chosen once the 60-tick cooldown has run out, or
      // earlier if navigation has finished.
      if (this.repathCooldown-- > 0 && !getNavigation().isDone()) {
        return;
      }
      this.repathCooldown = 60;
      double speed = ConfigMain.WITCH_FACTOR_SPEED.get();
      // The random point is at most 24 blocks away horizontally and 8 vertically.
      Vec3 wander = DefaultRandomPos.getPos(GluttonyWitchFactorEntity.this, 24, 8);
      if (wander == null) {
        return;
      }
      // If there is no path, the move control is pointed straight at the point.
      if (!getNavigation().moveTo(wander.x, wander.y, wander.z, speed)) {
        getMoveControl().setWantedPosition(wander.x, wander.y, wander.z, speed);
      }
    }
  }
}
