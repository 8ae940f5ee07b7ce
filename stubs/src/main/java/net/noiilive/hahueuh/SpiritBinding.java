// Stand-in for the base mod's SpiritBinding: binding a contracted spirit into the anchor crystal in hand.
package net.noiilive.hahueuh;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class SpiritBinding {
    private SpiritBinding() {
    }

    /** The binding menu: the roster, each spirit with whether a carried crystal holds it. */
    public static void openMenu(ServerPlayer player) {
        var roster = SpiritData.roster(player);
        player.sendSystemMessage(Component.translatable("hahueuh.message.binding_menu", roster.size()).withStyle(ChatFormatting.AQUA));
        for (SpiritRecord spirit : roster) {
            boolean bound = SpiritAnchor.carriedAnchors(player).stream()
                    .anyMatch(s -> SpiritAnchor.boundTo(s).spirit().id().equals(spirit.id()));
            player.sendSystemMessage(Component.translatable(bound ? "hahueuh.message.binding_entry_bound" : "hahueuh.message.binding_entry",
                    spirit.displayName(), Component.translatable(spirit.rank().translationKey()),
                    Component.translatable(spirit.school().translationKey())));
        }
    }

    /** Binds {@code data}'s spirit into the empty crystal in {@code hand}; the spirit must be in the roster. */
    public static boolean bind(ServerPlayer player, InteractionHand hand, SpiritAnchorData data) {
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(SpiritAnchor.SPIRIT_CRYSTAL) || SpiritAnchor.boundTo(stack) != null) {
            player.displayClientMessage(Component.translatable("hahueuh.message.binding_needs_crystal").withStyle(ChatFormatting.RED), true);
            return false;
        }
        if (data == null || SpiritData.roster(player).stream().noneMatch(s -> s.id().equals(data.spirit().id()))) {
            player.displayClientMessage(Component.translatable("hahueuh.message.binding_no_spirit").withStyle(ChatFormatting.RED), true);
            return false;
        }
        SpiritAnchor.bind(stack, data);
        player.displayClientMessage(Component.translatable("hahueuh.message.spirit_bound", data.spirit().displayName())
                .withStyle(ChatFormatting.AQUA), true);
        return true;
    }

    /** Binds the first roster spirit no carried crystal holds yet into the main-hand crystal. */
    public static boolean bindNext(ServerPlayer player) {
        for (SpiritRecord spirit : SpiritData.roster(player)) {
            boolean bound = SpiritAnchor.carriedAnchors(player).stream()
                    .anyMatch(s -> SpiritAnchor.boundTo(s).spirit().id().equals(spirit.id()));
            if (!bound) return bind(player, InteractionHand.MAIN_HAND, new SpiritAnchorData(spirit));
        }
        return bind(player, InteractionHand.MAIN_HAND, null);
    }
}
