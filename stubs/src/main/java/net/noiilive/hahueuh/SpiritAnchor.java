// Stand-in for the base mod's SpiritAnchor: the anchor crystal item a spirit is bound into, and the bound crystals a player carries.
package net.noiilive.hahueuh;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

public final class SpiritAnchor {
    static final String KEY = "HahueuhAnchor";
    public static final Item SPIRIT_CRYSTAL = Items.register(ResourceLocation.fromNamespaceAndPath("hahueuh", "spirit_crystal"),
            new Item(new Item.Properties().stacksTo(1)));

    private SpiritAnchor() {
    }

    /** The spirit bound into this stack, or null. */
    public static SpiritAnchorData boundTo(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (!stack.is(SPIRIT_CRYSTAL) || data == null || !data.contains(KEY)) return null;
        return SpiritAnchorData.fromTag(data.copyTag().getCompound(KEY));
    }

    public static void bind(ItemStack stack, SpiritAnchorData spirit) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(KEY, spirit.toTag()));
    }

    /** The crystals in the player's inventory that hold a spirit. */
    public static List<ItemStack> carriedAnchors(ServerPlayer player) {
        List<ItemStack> anchors = new ArrayList<>();
        for (List<ItemStack> part : List.of(player.getInventory().items, player.getInventory().offhand)) {
            for (ItemStack stack : part) {
                if (boundTo(stack) != null) anchors.add(stack);
            }
        }
        return anchors;
    }

    /** Empties the crystal. */
    public static void clear(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return;
        CompoundTag tag = data.copyTag();
        tag.remove(KEY);
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    /** Empties every carried crystal that holds the spirit {@code spiritId}. */
    public static void clearBound(ServerPlayer player, UUID spiritId) {
        for (ItemStack stack : carriedAnchors(player)) {
            if (boundTo(stack).spirit().id().equals(spiritId)) clear(stack);
        }
    }
}
