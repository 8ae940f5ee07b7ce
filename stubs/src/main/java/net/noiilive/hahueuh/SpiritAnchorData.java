// Stand-in for the base mod's SpiritAnchorData: the spirit bound into an anchor crystal.
package net.noiilive.hahueuh;

import net.minecraft.nbt.CompoundTag;

public record SpiritAnchorData(SpiritRecord spirit) {
    public CompoundTag toTag() {
        return spirit.toTag();
    }

    public static SpiritAnchorData fromTag(CompoundTag tag) {
        return new SpiritAnchorData(SpiritRecord.fromTag(tag));
    }
}
