// Stand-in for Minecraft's Entity (with NeoForge's persistent data and attachment patches): position, riding,
// dimensions, ticking and NBT, kept plain.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.attachment.AttachmentSync;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    /** Added by EntitySmellGlowMixin's target spec: the outline colour of a Calamity. */
    public static final int CALAMITY_GLOW = 0x80D8FF;

    private final EntityType<?> type;
    private Level level;
    private int id;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    public int tickCount;
    public float fallDistance;
    public boolean hurtMarked;
    public boolean horizontalCollision;
    private boolean onGround;
    private boolean noGravity;
    public boolean noPhysics;
    private boolean shiftKeyDown;
    private boolean glowingTag;
    private boolean invisible;
    private Component customName;
    private boolean customNameVisible;
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private CompoundTag persistentData = new CompoundTag();
    protected final RandomSource random = RandomSource.create();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Client copies take the server entity's id, so they do not use up ids.
        this.id = level != null && level.isClientSide() ? 0 : ENTITY_COUNTER.incrementAndGet();
        this.dimensions = type.getDimensions();
        setPos(0, 0, 0);
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public RandomSource getRandom() { return random; }
    public MinecraftServer getServer() { return level.getServer(); }
    public DamageSources damageSources() { return level.damageSources(); }

    // ---- position and movement ----
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return Mth.floor(x); }
    public int getBlockY() { return Mth.floor(y); }
    public int getBlockZ() { return Mth.floor(z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public BlockPos getOnPos() { return BlockPos.containing(x, y - 0.2, z); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    protected AABB makeBoundingBox() {
        EntityDimensions d = getDimensions(pose);
        double w = d.width() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + d.height(), z + w);
    }

    public AABB getBoundingBox() { return bb; }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        setYRot(yRot);
        setXRot(xRot);
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void teleportTo(double x, double y, double z) {
        stopRiding();
        moveTo(x, y, z);
        for (Entity passenger : getPassengers()) {
            positionRider(passenger);
        }
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    /**
     * Gives the body yaw; Minecraft's Entity gives 0 here, and its LivingEntity returns a separate
     * head yaw, which this stub's LivingEntity does not.
     */
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float rot) { }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public Vec3 getLookAngle() { return getViewVector(1.0F); }
    /**
     * The partial tick is ignored here and in getEyePosition, so nothing blends between the
     * previous and current state as in Minecraft.
     */
    public Vec3 getViewVector(float partialTicks) { return Vec3.directionFromRotation(xRot, yRot); }
    /**
     * Always 0.85 of the height, where Minecraft uses each type's eye height: a standing player's
     * eyes sit at 1.53 here, 1.62 there.
     */
    public float getEyeHeight() { return getDimensions(pose).height() * 0.85F; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public Vec3 getEyePosition(float partialTicks) { return getEyePosition(); }

    /** What the entity's line of sight hits first within the distance: a block, or a miss at its end. */
    public HitResult pick(double distance, float partialTicks, boolean fluids) {
        Vec3 eye = getEyePosition(partialTicks);
        Vec3 end = eye.add(getViewVector(partialTicks).scale(distance));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    /** Turns to face the given point, as a player looking at it. */
    public void lookAt(Vec3 target) {
        Vec3 d = target.subtract(getEyePosition());
        double horizontal = Math.sqrt(d.x * d.x + d.z * d.z);
        setXRot(Mth.wrapDegrees((float) -(Math.atan2(d.y, horizontal) * Mth.RAD_TO_DEG)));
        setYRot(Mth.wrapDegrees((float) (Math.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90.0F));
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    // ---- dimensions ----
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        dimensions = getDimensions(pose);
        bb = makeBoundingBox();
    }

    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }

    // ---- state ----
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
        // Changes the pose at once; in Minecraft a player's own pose update does that, and other
        // entities keep theirs.
        setPose(down ? Pose.CROUCHING : Pose.STANDING);
    }
    public boolean isCrouching() { return pose == Pose.CROUCHING; }
    public boolean isDiscrete() { return isShiftKeyDown(); }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean hasGlowingTag() { return glowingTag; }
    public void setGlowingTag(boolean glowing) { glowingTag = glowing; }

    public boolean isCurrentlyGlowing() {
        return glowingTag;
    }

    /**
     * Always white; Minecraft gives the team's colour for an entity on a team.
     */
    public int getTeamColor() {
        return 0xFFFFFF;
    }

    public boolean isSpectator() { return false; }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || isInvulnerable() && !source.is(DamageTypes.GENERIC_KILL);
    }
    /**
     * Always false, so only removal blocks damage; Minecraft reads the Invulnerable flag.
     */
    public boolean isInvulnerable() { return false; }
    public boolean hurt(DamageSource source, float amount) { return false; }
    public boolean onClimbable() { return false; }

    // ---- names ----
    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getDisplayName() { return getName(); }
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component name) { customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public void sendSystemMessage(Component message) { }

    // ---- removal ----
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public void discard() { remove(RemovalReason.DISCARDED); }

    public void remove(RemovalReason reason) {
        // A second removal is ignored, and riding stops for any reason, where Minecraft dismounts
        // only for destroying reasons.
        if (removalReason != null) return;
        removalReason = reason;
        ejectPassengers();
        stopRiding();
        level.removeEntity(this, reason);
    }

    /** Clears the removal, for an entity that is added to a level again (a player who rejoins). */
    public void revive() {
        removalReason = null;
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }

    // ---- riding ----
    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle.vehicle == this || this.vehicle == vehicle) return false;
        // The force flag is ignored: canAddPassenger is asked even for a forced mount, which
        // Minecraft skips.
        if (!vehicle.canAddPassenger(this)) return false;
        if (this.vehicle != null) stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) {
            passenger.stopRiding();
        }
    }

    public boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }

    public final void positionRider(Entity passenger) {
        positionRider(passenger, Entity::setPos);
    }

    protected void positionRider(Entity passenger, MoveFunction move) {
        if (hasPassenger(passenger)) {
            // The rider goes to the top centre of the box, so a player on an unscaled pig at y 64
            // stands at 64.9; Minecraft uses passenger attachment points.
            move.accept(passenger, x, y + getBbHeight(), z);
        }
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    /** Declared here for EntityCarryMixin (NeoForge keeps it on IEntityExtension). */
    public boolean shouldRiderSit() {
        return true;
    }

    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) {
            vehicle.positionRider(this);
        }
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    // ---- data ----
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    @Override
    public <T> T setData(AttachmentType<T> type, T data) {
        T previous = super.setData(type, data);
        if (type.isSynced() && !level.isClientSide()) {
            syncData(type);
        }
        return previous;
    }

    /** NeoForge's patch: sends a synced attachment's value to this entity's watchers. */
    public void syncData(AttachmentType<?> type) {
        AttachmentSync.syncEntityUpdate(this, type);
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Keys differ from Minecraft's, which stores Pos and Rotation lists and a JSON name, and
        // motion and other flags are not saved.
        tag.putUUID("UUID", uuid);
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putFloat("FallDistance", fallDistance);
        tag.put("NeoForgeData", persistentData.copy());
        tag.put("neoforge:attachments", serializeAttachments());
        if (customName != null) tag.putString("CustomName", customName.getString());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        uuid = tag.getUUID("UUID");
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        fallDistance = tag.getFloat("FallDistance");
        persistentData = tag.getCompound("NeoForgeData").copy();
        deserializeAttachments(tag.getCompound("neoforge:attachments"));
        // A styled or translatable name returns as plain literal text.
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    // ---- ticking ----
    /** Called by the level each tick; posts NeoForge's EntityTickEvent around tick(). */
    public void tickFromLevel() {
        if (isPassenger()) return;
        tickWithEvents();
        // Only direct passengers tick; Minecraft also ticks a passenger's own passengers.
        for (Entity passenger : getPassengers()) {
            if (!passenger.isRemoved()) {
                if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(passenger)).isCanceled()) continue;
                passenger.rideTick();
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(passenger));
            }
        }
    }

    private void tickWithEvents() {
        if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(this)).isCanceled()) return;
        tick();
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(this));
    }

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        // No fire, water, portal or below-world checks, unlike Minecraft's baseTick.
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
    }

    /** Moves by the given amount, stopping on solid blocks below; lands (and takes fall damage) on the ground. */
    public void move(Vec3 delta) {
        // Only the ground below stops motion: walls never block and horizontalCollision stays
        // false, unlike Minecraft. Dropping from y 70 to ground at 64 in one step adds 6 to
        // fallDistance before checkFallDamage.
        double nx = x + delta.x, ny = y + delta.y, nz = z + delta.z;
        horizontalCollision = false;
        if (!noPhysics) {
            int ground = level.groundLevelBelow(BlockPos.containing(nx, y + 0.5, nz));
            if (ny <= ground) {
                ny = ground;
                if (!onGround) {
                    float fell = fallDistance + (float) Math.max(0, y - ny);
                    onGround = true;
                    checkFallDamage(fell);
                    fallDistance = 0;
                }
                setDeltaMovement(deltaMovement.x, 0, deltaMovement.z);
            } else {
                if (delta.y < 0) fallDistance += (float) -delta.y;
                onGround = false;
            }
        }
        setPos(nx, ny, nz);
    }

    protected void checkFallDamage(float distance) {
        causeFallDamage(distance, 1.0F, damageSources().fall());
    }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    public boolean canChangeDimensions() {
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", " + position() + "]";
    }
}
