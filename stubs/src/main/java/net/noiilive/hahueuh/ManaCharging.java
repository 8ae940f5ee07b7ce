// Stand-in for the base mod's ManaCharging: a player charging draws the chunk's ambient mana through their gate, each tick.
package net.noiilive.hahueuh;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;

public class ManaCharging {
    private final Set<UUID> charging = new HashSet<>();

    public synchronized void reset() {
        charging.clear();
    }

    public synchronized boolean isCharging(ServerPlayer player) {
        return charging.contains(player.getUUID());
    }

    public synchronized void setCharging(ServerPlayer player, boolean active) {
        if (active) {
            if (BookOfLifeStats.maxMana(player) <= 0) {
                player.displayClientMessage(Component.translatable("hahueuh.message.charging_no_gate").withStyle(ChatFormatting.RED), true);
                return;
            }
            if (charging.add(player.getUUID())) {
                player.displayClientMessage(Component.translatable("hahueuh.message.charging_started").withStyle(ChatFormatting.AQUA), true);
            }
        } else if (charging.remove(player.getUUID())) {
            player.displayClientMessage(Component.translatable("hahueuh.message.charging_stopped"), true);
        }
    }

    /** Draws up to CHARGE_PER_TICK from the chunk the player stands in, never past their max mana. */
    public void chargeManaTick(ServerPlayer player) {
        int max = BookOfLifeStats.maxMana(player);
        int mana = player.getData(ModAttachments.PLAYER_MANA_CURRENT.get());
        if (mana >= max) return;
        LevelChunk chunk = player.serverLevel().getChunkAt(player.blockPosition());
        int drawn = ChunkManaData.drain(chunk, Math.min(ConfigMagic.CHARGE_PER_TICK.getAsInt(), max - mana));
        if (drawn > 0) player.setData(ModAttachments.PLAYER_MANA_CURRENT.get(), mana + drawn);
    }

    public void tick(ServerPlayer player) {
        if (isCharging(player)) chargeManaTick(player);
    }
}
