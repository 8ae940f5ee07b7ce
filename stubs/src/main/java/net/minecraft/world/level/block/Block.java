// Stand-in for Minecraft's Block.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public class Block {
    private final Kind kind;
    private BlockState defaultState;

    public enum Kind { AIR, SOLID, LEAVES, LIQUID, THIN }

    public Block(Kind kind) {
        this.kind = kind;
    }

    protected void addProperty(Map<Property<?>, Comparable<?>> defaults) {
    }

    public BlockState defaultBlockState() {
        if (defaultState == null) {
            Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
            addProperty(values);
            defaultState = new BlockState(this, values);
        }
        return defaultState;
    }

    public boolean isAir() { return kind == Kind.AIR; }
    public boolean isFullBlock() { return kind == Kind.SOLID || kind == Kind.LEAVES; }
    public boolean isLeaves() { return kind == Kind.LEAVES; }
    public boolean blocksMotion(BlockState state) { return isFullBlock(); }

    public FluidState fluidState() {
        return FluidState.EMPTY;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
