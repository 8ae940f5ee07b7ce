// Stand-in for the base mod's SwordSaint: the Sword Saint's protection and the Dragon Sword Reid it draws.
package net.noiilive.hahueuh;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class SwordSaint {
    public static final ResourceLocation PROTECTION_ID = ResourceLocation.fromNamespaceAndPath("hahueuh", "sword_saint");

    private SwordSaint() {
    }

    /** Reads the synced PLAYER_DIVINE_PROTECTIONS attachment, so it also answers for the client's own player. */
    public static boolean isSwordSaint(Player player) {
        return player != null && DivineProtections.held(player).contains(PROTECTION_ID);
    }

    public static boolean isDragonSword(ItemStack stack) {
        return stack != null && stack.getItem() instanceof DragonSwordReidItem;
    }
}
