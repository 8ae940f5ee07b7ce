// Stand-in for Minecraft's Items: the vanilla items the console can give.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item BREAD = register("bread", new Item(new Item.Properties().food(new FoodProperties(5, 6.0F))));
    public static final Item SHIELD = register("shield", new Item(new Item.Properties().durability(336).useAnimation(UseAnim.BLOCK)));
    public static final Item IRON_SWORD = register("iron_sword", sword(250, 5.0));
    public static final Item DIAMOND_SWORD = register("diamond_sword", sword(1561, 6.0));
    /**
     * Armour here has durability only, without the armor and toughness modifiers that Minecraft
     * gives it.
     */
    public static final Item IRON_HELMET = register("iron_helmet", new Item(new Item.Properties().durability(165)));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item(new Item.Properties().durability(240)));

    private Items() {
    }

    private static Item sword(int durability, double damage) {
        // Gives swords only an attack damage modifier; Minecraft's also carry an attack speed
        // modifier.
        return new Item(new Item.Properties().durability(durability).attribute(Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), damage,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlot.MAINHAND));
    }

    public static Item register(String name, Item item) {
        return register(ResourceLocation.withDefaultNamespace(name), item);
    }

    public static Item register(ResourceLocation id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }
}
