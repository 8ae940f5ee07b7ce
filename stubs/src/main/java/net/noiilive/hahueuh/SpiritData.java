// Stand-in for the base mod's SpiritData: a player's roster of contracted spirits, kept in the PLAYER_SPIRITS attachment.
package net.noiilive.hahueuh;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

public final class SpiritData {
    private SpiritData() {
    }

    public static List<SpiritRecord> roster(Player player) {
        return read(player, "Roster");
    }

    public static void setRoster(Player player, List<SpiritRecord> roster) {
        write(player, "Roster", roster);
    }

    static List<SpiritRecord> read(Player player, String key) {
        ListTag list = player.getData(ModAttachments.PLAYER_SPIRITS.get()).getList(key, Tag.TAG_COMPOUND);
        List<SpiritRecord> records = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) records.add(SpiritRecord.fromTag(list.getCompound(i)));
        return records;
    }

    static void write(Player player, String key, List<SpiritRecord> records) {
        CompoundTag data = player.getData(ModAttachments.PLAYER_SPIRITS.get()).copy();
        ListTag list = new ListTag();
        for (SpiritRecord record : records) list.add(record.toTag());
        data.put(key, list);
        player.setData(ModAttachments.PLAYER_SPIRITS.get(), data);
    }
}
