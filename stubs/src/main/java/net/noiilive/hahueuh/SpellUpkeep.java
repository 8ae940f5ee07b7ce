// Stand-in for the base mod's SpellUpkeep: a sustained spell's cost, paid from the caster's mana each second.
package net.noiilive.hahueuh;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class SpellUpkeep {
    private SpellUpkeep() {
    }

    /** Pays {@code perSecond}; false (with the mana emptied and a message) when the caster cannot. */
    public static boolean drain(ServerPlayer caster, int perSecond) {
        if (perSecond <= 0 || PlayerExemptions.skipsCosts(caster)) return true;
        int mana = caster.getData(ModAttachments.PLAYER_MANA_CURRENT.get());
        if (mana >= perSecond) {
            caster.setData(ModAttachments.PLAYER_MANA_CURRENT.get(), mana - perSecond);
            return true;
        }
        caster.setData(ModAttachments.PLAYER_MANA_CURRENT.get(), 0);
        caster.displayClientMessage(Component.translatable("hahueuh.message.spell_upkeep_exhausted").withStyle(ChatFormatting.RED), true);
        return false;
    }
}
