// Stand-in for the base mod's SpiritMana: mana drawn through a contracted spirit of a school, out of the player's own mana.
package net.noiilive.hahueuh;

import net.minecraft.world.entity.player.Player;

public final class SpiritMana {
    private SpiritMana() {
    }

    /** Draws up to {@code amount}; nothing without the school. Returns what was drawn. */
    public static int drain(Player player, MagicSchool school, int amount) {
        if (amount <= 0 || !school.heldBy(player)) return 0;
        int mana = player.getData(ModAttachments.PLAYER_MANA_CURRENT.get());
        int taken = Math.min(amount, mana);
        player.setData(ModAttachments.PLAYER_MANA_CURRENT.get(), mana - taken);
        return taken;
    }
}
