// Stand-in for Minecraft's FoodProperties: the food component of an item, what eating it gives.
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation) {
}
