// Stand-in for the base mod's TemporaryContract: a short contract with a passing lesser spirit, held in TempSpirits.
package net.noiilive.hahueuh;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class TemporaryContract {
    public static final int MAX_TEMPORARY = 3;

    private TemporaryContract() {
    }

    public static void attempt(ServerPlayer caller) {
        if (TempSpirits.all(caller).size() >= MAX_TEMPORARY) {
            caller.displayClientMessage(Component.translatable("hahueuh.message.temporary_contract_full", MAX_TEMPORARY)
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        MagicSchool school = MagicSchool.values()[caller.getRandom().nextInt(MagicSchool.values().length)];
        SpiritRecord spirit = SpiritRecord.create(school, SpiritRank.LESSER, UUID.randomUUID());
        int minutes = ConfigMain.TEMPORARY_CONTRACT_MINUTES.getAsInt();
        TempSpirits.add(caller, spirit, caller.server.overworld().getGameTime() + minutes * 1200L);
        caller.sendSystemMessage(Component.translatable("hahueuh.message.temporary_contract",
                Component.translatable(school.translationKey()), minutes).withStyle(ChatFormatting.AQUA));
    }
}
