// Stand-in for Minecraft's Blocks: the blocks of the plain world.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

/**
 * Registers only these eleven blocks, where Minecraft's Blocks holds every vanilla block.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Block.Kind.AIR));
    public static final Block STONE = register("stone", new Block(Block.Kind.SOLID));
    public static final Block DIRT = register("dirt", new Block(Block.Kind.SOLID));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Block.Kind.SOLID));
    public static final Block BEDROCK = register("bedrock", new Block(Block.Kind.SOLID));
    public static final Block NETHERRACK = register("netherrack", new Block(Block.Kind.SOLID));
    public static final Block END_STONE = register("end_stone", new Block(Block.Kind.SOLID));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Block.Kind.LEAVES));
    public static final Block SNOW = register("snow", new SnowLayerBlock());
    public static final Block WATER = register("water", new LiquidBlock(Fluid.WATER));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluid.LAVA));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
