// Stand-in for Minecraft's FluidState.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public record FluidState(Fluid fluid) {
    public static final FluidState EMPTY = new FluidState(Fluid.EMPTY);

    public boolean isEmpty() {
        return fluid == Fluid.EMPTY;
    }

    /**
     * A name match, not Minecraft's tag membership.
     */
    public boolean is(TagKey<Fluid> tag) {
        return tag.location().getPath().equals(fluid.name());
    }

    public Fluid getType() {
        return fluid;
    }
}
