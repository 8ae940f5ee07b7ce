// Stand-in for Minecraft's EquipmentSlot.
package net.minecraft.world.entity;

/**
 * No slot indices or filter flags, unlike Minecraft's EquipmentSlot.
 */
public enum EquipmentSlot {
    MAINHAND(Type.HAND, "mainhand"), OFFHAND(Type.HAND, "offhand"), FEET(Type.HUMANOID_ARMOR, "feet"),
    LEGS(Type.HUMANOID_ARMOR, "legs"), CHEST(Type.HUMANOID_ARMOR, "chest"), HEAD(Type.HUMANOID_ARMOR, "head"),
    BODY(Type.ANIMAL_ARMOR, "body");

    private final Type type;
    private final String name;

    EquipmentSlot(Type type, String name) {
        this.type = type;
        this.name = name;
    }

    public Type getType() { return type; }
    public String getName() { return name; }
    public boolean isArmor() { return type != Type.HAND; }

    public enum Type { HAND, HUMANOID_ARMOR, ANIMAL_ARMOR }
}
