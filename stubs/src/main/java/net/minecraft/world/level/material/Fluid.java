// Stand-in for Minecraft's Fluid: a named fluid.
package net.minecraft.world.level.material;

public record Fluid(String name) {
    public static final Fluid EMPTY = new Fluid("empty");
    public static final Fluid WATER = new Fluid("water");
    public static final Fluid LAVA = new Fluid("lava");
}
