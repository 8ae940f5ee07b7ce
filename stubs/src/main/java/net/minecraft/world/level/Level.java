// Stand-in for Minecraft's Level: a plain flat world (generated ground, changed blocks in a map, chunks on demand)
// with its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    public final boolean isClientSide;
    private final Map<Long, BlockState> changedBlocks;
    private final ChunkSource chunkSource = new ChunkSource(this);
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide, Map<Long, BlockState> sharedBlocks) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
        // Levels given one map share block edits directly, with none of Minecraft's client
        // syncing.
        this.changedBlocks = sharedBlocks != null ? sharedBlocks : new HashMap<>();
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public RandomSource getRandom() { return random; }
    public abstract MinecraftServer getServer();
    public abstract DamageSources damageSources();
    public abstract long getGameTime();

    /** The block map, shared with a client's copy of this level. */
    public Map<Long, BlockState> blockMap() {
        return changedBlocks;
    }

    // ---- blocks ----
    public int getMinBuildHeight() { return dimension == OVERWORLD ? -64 : 0; }
    public int getMaxBuildHeight() { return dimension == OVERWORLD ? 320 : 256; }

    private BlockState generated(int y) {
        if (dimension == NETHER) {
            if (y == 0 || y == 127) return Blocks.BEDROCK.defaultBlockState();
            return y < 32 ? Blocks.NETHERRACK.defaultBlockState() : y < 127 ? Blocks.AIR.defaultBlockState() : Blocks.BEDROCK.defaultBlockState();
        }
        if (dimension == END) {
            return y < 49 ? Blocks.END_STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
        }
        if (y == -64) return Blocks.BEDROCK.defaultBlockState();
        if (y < 60) return Blocks.STONE.defaultBlockState();
        if (y < 63) return Blocks.DIRT.defaultBlockState();
        return y == 63 ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside the build height this gives plain air, where Minecraft gives void air.
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return Blocks.AIR.defaultBlockState();
        BlockState changed = changedBlocks.get(pos.asLong());
        return changed != null ? changed : generated(pos.getY());
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Flags are ignored and it returns true even for an unchanged state, where Minecraft returns
     * false.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return false;
        getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        changedBlocks.put(pos.asLong(), state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return getMinBuildHeight();
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    /** The height an entity stands at when it drops from the given position: the top of the first solid block below. */
    public int groundLevelBelow(BlockPos from) {
        for (int y = Math.min(from.getY(), getMaxBuildHeight() - 1); y >= getMinBuildHeight(); y--) {
            if (getBlockState(new BlockPos(from.getX(), y, from.getZ())).blocksMotion()) return y + 1;
        }
        return getMinBuildHeight();
    }

    /**
     * Always the top of column 0,0, where Minecraft reads the spawn saved in level data.
     */
    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
    }

    public LevelChunk getChunk(int x, int z) {
        return chunkSource.getChunk(x, z);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    /**
     * Ignores entities and the world border and treats blocking blocks as full cubes, unlike
     * Minecraft's shape tests.
     */
    public boolean noCollision(Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    if (getBlockState(new BlockPos(x, y, z)).blocksMotion()) return false;
                }
            }
        }
        return true;
    }

    /** Steps along the ray and stops at the first block that stops movement (or any liquid when asked). */
    public BlockHitResult clip(ClipContext context) {
        // Samples every tenth of a block, ignores block mode, treats SOURCE_ONLY as ANY and always
        // reports face UP, unlike Minecraft's exact trace.
        Vec3 from = context.getFrom(), to = context.getTo();
        Vec3 d = to.subtract(from);
        int steps = Math.max(1, (int) Math.ceil(d.length() * 10));
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(d.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(p);
            BlockState state = getBlockState(pos);
            if (state.blocksMotion() || context.fluid() != ClipContext.Fluid.NONE && state.liquid()) {
                return new BlockHitResult(p, Direction.UP, pos, false);
            }
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
    }

    // ---- entities ----
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    public abstract List<? extends Player> players();

    public Entity getEntityByUuid(UUID id) {
        for (Entity e : entities.values()) {
            if (e.getUUID().equals(id)) return e;
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities.values())) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except);
    }

    /**
     * Always succeeds; an entity whose id is already present replaces the old one, while Minecraft
     * refuses an entity whose UUID is already in the level.
     */
    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Called by Entity.remove. */
    public void removeEntity(Entity entity, Entity.RemovalReason reason) {
        entities.remove(entity.getId());
    }

    // ---- effects in the world ----
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /**
     * Empty: no sound is played, unlike Minecraft.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /**
     * Empty: no particle is shown.
     */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /**
     * Damages the living entities within twice the radius, less with distance; the source entity is left out as
     * Minecraft does. No block is broken.
     */
    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        if (isClientSide) return explosion;
        // The fire flag and interaction are ignored, blocks never shield, no knockback is given,
        // and damage isn't floored to a whole number as in Minecraft.
        double reach = radius * 2.0;
        Vec3 center = new Vec3(x, y, z);
        for (LivingEntity e : getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(reach), e -> e != source)) {
            double impact = 1.0 - Math.sqrt(e.distanceToSqr(center)) / reach;
            if (impact <= 0) continue;
            float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
            e.hurt(damageSources().explosion(source, source), damage);
        }
        playSound(null, x, y, z, net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 4.0F, 1.0F);
        return explosion;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
}
