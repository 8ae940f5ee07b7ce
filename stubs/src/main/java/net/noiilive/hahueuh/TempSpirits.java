// Stand-in for the base mod's TempSpirits: the spirits a player holds by temporary contract, until each one's end time.
package net.noiilive.hahueuh;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

public final class TempSpirits {
    private TempSpirits() {
    }

    /** The temporary spirits whose contract has not run out. */
    public static List<SpiritRecord> all(ServerPlayer player) {
        long now = player.server.overworld().getGameTime();
        ListTag list = player.getData(ModAttachments.PLAYER_SPIRITS.get()).getList("Temp", Tag.TAG_COMPOUND);
        List<SpiritRecord> live = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            if (tag.getLong("Until") > now) live.add(SpiritRecord.fromTag(tag));
        }
        return live;
    }

    public static void add(ServerPlayer player, SpiritRecord spirit, long untilGameTime) {
        CompoundTag data = player.getData(ModAttachments.PLAYER_SPIRITS.get()).copy();
        ListTag list = data.getList("Temp", Tag.TAG_COMPOUND).copy();
        CompoundTag tag = spirit.toTag();
        tag.putLong("Until", untilGameTime);
        list.add(tag);
        data.put("Temp", list);
        player.setData(ModAttachments.PLAYER_SPIRITS.get(), data);
    }

    public static void clear(ServerPlayer player) {
        CompoundTag data = player.getData(ModAttachments.PLAYER_SPIRITS.get()).copy();
        data.remove("Temp");
        player.setData(ModAttachments.PLAYER_SPIRITS.get(), data);
    }
}
