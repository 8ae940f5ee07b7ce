// Stand-in for the base mod's CombatTempStats: timed stat buffs on a living entity and the live bonus they add up to.
package net.noiilive.hahueuh;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.noiilive.hahueuh.network.PlayerStat;

public final class CombatTempStats {
    private static final String KEY = "hahueuh.combat_temp";

    private CombatTempStats() {
    }

    /** The levels the entity's unexpired buffs add to {@code stat} right now. */
    public static int liveBonus(LivingEntity entity, PlayerStat stat) {
        long now = entity.level().getGameTime();
        ListTag buffs = entity.getPersistentData().getCompound(KEY).getList(stat.name(), Tag.TAG_COMPOUND);
        int total = 0;
        for (int i = 0; i < buffs.size(); i++) {
            CompoundTag buff = buffs.getCompound(i);
            if (buff.getLong("Until") > now) total += buff.getInt("Amount");
        }
        return total;
    }

    /** A buff of {@code amount} levels to {@code stat} for {@code seconds}. */
    public static void grant(LivingEntity entity, PlayerStat stat, int amount, int seconds) {
        CompoundTag all = entity.getPersistentData().getCompound(KEY);
        ListTag buffs = all.getList(stat.name(), Tag.TAG_COMPOUND);
        CompoundTag buff = new CompoundTag();
        buff.putInt("Amount", amount);
        buff.putLong("Until", entity.level().getGameTime() + seconds * 20L);
        buffs.add(buff);
        all.put(stat.name(), buffs);
        entity.getPersistentData().put(KEY, all);
    }

    /** Drops run-out buffs, and for every online player mirrors each stat's live bonus into TemporaryStats. */
    public static void tick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            long now = player.level().getGameTime();
            CompoundTag all = player.getPersistentData().getCompound(KEY);
            for (String stat : all.getAllKeys()) {
                all.getList(stat, Tag.TAG_COMPOUND).removeIf(t -> ((CompoundTag) t).getLong("Until") <= now);
            }
            boolean changed = false;
            for (PlayerStat stat : PlayerStat.values()) {
                int live = liveBonus(player, stat);
                if (TemporaryStats.get(player, stat) != live) {
                    TemporaryStats.set(player, stat, live);
                    changed = true;
                }
            }
            if (changed) StatEffects.refresh(player);
        }
    }
}
