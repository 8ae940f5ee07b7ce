// Stand-in for Minecraft's LiquidBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/**
 * Gives one fluid state; Minecraft's varies by level.
 */
public class LiquidBlock extends Block {
    private final FluidState fluid;

    public LiquidBlock(Fluid fluid) {
        super(Kind.LIQUID);
        this.fluid = new FluidState(fluid);
    }

    @Override
    public FluidState fluidState() {
        return fluid;
    }
}
