/*
 * Builds one summary record per servant of the owner for display, with name, servitude mode,
 * follow distance and readable item lines. Player servants list their main inventory and offhand
 * as "name xcount" lines, while other entities list each non-empty equipment slot prefixed by the
 * slot name.
 */
package com.quarelio.spiritaddon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ServantListSync {
    private ServantListSync() {
    }

    /**
     * mode is the enum constant name and each inventory entry is a preformatted text line, not an
     * item stack.
     */
    public record Entry(UUID id, String name, String mode, int distance, List<String> inventory) {
    }

    public static List<Entry> collect(ServerPlayer owner) {
        List<Entry> out = new ArrayList<>();
        for (LivingEntity servant : ServitudeData.servants(owner)) {
            List<String> inventory = new ArrayList<>();
            if (servant instanceof Player servantPlayer) {
                for (ItemStack stack : servantPlayer.getInventory().items) {
                    if (!stack.isEmpty()) {
                        inventory.add(stack.getHoverName().getString() + " x" + stack.getCount());
                    }
                    // The size check runs after every stack, so main inventory listing stops once
                    // 27 lines exist.
                    if (inventory.size() >= 27) {
                        break;
                    }
                }
                // Offhand lines are appended after that limit and are not counted against it, so a
                // player's list can exceed 27 entries.
                for (ItemStack stack : servantPlayer.getInventory().offhand) {
                    if (!stack.isEmpty()) {
                        inventory.add("Offhand: " + stack.getHoverName().getString() + " x" + stack.getCount());
                    }
                }
            } else {
                // Each equipment slot is read and only non-empty stacks are listed, so an
                // unequipped mob gets an empty list.
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    ItemStack stack = servant.getItemBySlot(slot);
                    if (!stack.isEmpty()) {
                        inventory.add(slot.getName() + ": " + stack.getHoverName().getString() + " x" + stack.getCount());
                    }
                }
            }
            out.add(new Entry(
                    servant.getUUID(),
                    servant.getName().getString(),
                    ServitudeData.mode(servant).name(),
                    ServitudeData.followDistance(servant),
                    inventory
            ));
        }
        return out;
    }
}
