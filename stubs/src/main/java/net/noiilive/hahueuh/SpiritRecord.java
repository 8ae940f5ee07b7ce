// Stand-in for the base mod's SpiritRecord: one spirit in a player's roster.
package net.noiilive.hahueuh;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record SpiritRecord(UUID id, MagicSchool school, SpiritRank rank, String name) {
    public static SpiritRecord create(MagicSchool school, SpiritRank rank, UUID id) {
        return new SpiritRecord(id, school, rank, "");
    }

    public SpiritRecord withName(String name) {
        return new SpiritRecord(id, school, rank, name);
    }

    /** The name, or the rank and school when it has none. */
    public String displayName() {
        return name.isEmpty() ? rank.name().toLowerCase(java.util.Locale.ROOT) + " " + school.name().toLowerCase(java.util.Locale.ROOT) + " spirit" : name;
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        tag.putString("School", school.name());
        tag.putString("Rank", rank.name());
        tag.putString("Name", name);
        return tag;
    }

    public static SpiritRecord fromTag(CompoundTag tag) {
        return new SpiritRecord(tag.getUUID("Id"), MagicSchool.valueOf(tag.getString("School")),
                SpiritRank.valueOf(tag.getString("Rank")), tag.getString("Name"));
    }
}
