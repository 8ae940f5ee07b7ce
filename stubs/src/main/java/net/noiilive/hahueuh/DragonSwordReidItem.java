// Stand-in for the base mod's DragonSwordReidItem: the Dragon Sword Reid, which stays sheathed until used to draw it.
package net.noiilive.hahueuh;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class DragonSwordReidItem extends Item {
    private static final String DRAWN = "HahueuhDrawn";

    public DragonSwordReidItem(Properties properties) {
        super(properties);
    }

    /** Sheathed unless it has been drawn. */
    public static boolean isSheathed(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null || !data.copyTag().getBoolean(DRAWN);
    }

    /** Using it draws or sheathes it. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            boolean draw = isSheathed(stack);
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
                if (draw) tag.putBoolean(DRAWN, true); else tag.remove(DRAWN);
            });
            player.displayClientMessage(Component.translatable(draw ? "hahueuh.message.dragon_sword_drawn"
                    : "hahueuh.message.dragon_sword_sheathed"), true);
        }
        return InteractionResultHolder.success(stack);
    }
}
