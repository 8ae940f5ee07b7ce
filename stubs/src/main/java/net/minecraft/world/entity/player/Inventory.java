// Stand-in for Minecraft's Inventory: 36 main slots, 4 armour slots and the off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    /** Puts the stack in the selected slot when it is empty, else in the first empty slot. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Never merges into a matching stack and tries an empty selected slot first, unlike
        // Minecraft, which fills matching stacks, then the first empty slot.
        if (items.get(selected).isEmpty()) {
            items.set(selected, stack);
            return true;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack);
                return true;
            }
        }
        return false;
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < items.size(); i++) items.set(i, other.items.get(i).copy());
        for (int i = 0; i < armor.size(); i++) armor.set(i, other.armor.get(i).copy());
        offhand.set(0, other.offhand.get(0).copy());
        selected = other.selected;
    }
}
