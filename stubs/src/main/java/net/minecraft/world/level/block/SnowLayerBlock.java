// Stand-in for Minecraft's SnowLayerBlock: 1 to 8 layers of snow.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class SnowLayerBlock extends Block {
    public static final IntegerProperty LAYERS = IntegerProperty.create("layers", 1, 8);

    public SnowLayerBlock() {
        super(Kind.THIN);
    }

    @Override
    protected void addProperty(Map<Property<?>, Comparable<?>> defaults) {
        defaults.put(LAYERS, 1);
    }

    /** Thin snow does not stop movement; a full stack does. */
    @Override
    public boolean blocksMotion(BlockState state) {
        return state.getValue(LAYERS) >= 8;
    }
}
