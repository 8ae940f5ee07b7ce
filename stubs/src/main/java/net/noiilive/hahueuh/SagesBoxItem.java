// Stand-in for the base mod's SagesBoxItem: the Sage's Box, which traps a free witch factor and forces or releases the one it holds.
package net.noiilive.hahueuh;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.noiilive.hahueuh.network.WitchFactorAuthority;

public class SagesBoxItem extends Item {
    public SagesBoxItem(Properties properties) {
        super(properties);
    }

    /** The witch factor in the box, or null. */
    public static WitchFactorAuthority sinOf(ItemStack stack) {
        String sin = stack.get(ModDataComponents.SAGES_BOX_SIN.get());
        if (sin == null) return null;
        try {
            return WitchFactorAuthority.valueOf(sin);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public Component getName(ItemStack stack) {
        WitchFactorAuthority sin = sinOf(stack);
        return sin == null ? super.getName(stack)
                : Component.translatable("hahueuh.item.sages_box.filled", Component.translatable(sin.translationKey));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        WitchFactorAuthority sin = sinOf(stack);
        tooltip.add((sin == null ? Component.translatable("hahueuh.item.sages_box.empty")
                : Component.translatable("hahueuh.item.sages_box.holds", Component.translatable(sin.translationKey))).withStyle(ChatFormatting.GRAY));
    }

    /** Empty: traps a free witch factor. Filled: forces the witch factor into a player or a mob that can take it. */
    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (player.level().isClientSide()) return InteractionResult.CONSUME;
        WitchFactorAuthority sin = sinOf(stack);
        if (target instanceof WitchFactorEntity factor && factor.getAssignedAuthority() != WitchFactorAuthority.NONE) {
            if (sin != null) {
                player.displayClientMessage(Component.translatable("hahueuh.message.sages_box_full").withStyle(ChatFormatting.RED), true);
                return InteractionResult.FAIL;
            }
            stack.set(ModDataComponents.SAGES_BOX_SIN.get(), factor.getAssignedAuthority().name());
            factor.discard();
            player.displayClientMessage(Component.translatable("hahueuh.message.sages_box_trapped",
                    Component.translatable(factor.getAssignedAuthority().translationKey)).withStyle(ChatFormatting.LIGHT_PURPLE), true);
            return InteractionResult.SUCCESS;
        }
        if (sin == null) return InteractionResult.PASS;
        if (target instanceof ServerPlayer targetPlayer) {
            Component refusal = WitchFactors.refusal(targetPlayer, sin, false);
            if (refusal != null) {
                player.displayClientMessage(refusal.copy().withStyle(ChatFormatting.RED), true);
                return InteractionResult.FAIL;
            }
            WitchFactors.grant(targetPlayer, sin, true);
        } else if (target instanceof Mob mob && WitchFactors.canTake(mob)) {
            MobWitchFactor.set(mob, sin);
        } else {
            player.displayClientMessage(Component.translatable("hahueuh.message.sages_box_invalid_target").withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        stack.remove(ModDataComponents.SAGES_BOX_SIN.get());
        player.displayClientMessage(Component.translatable("hahueuh.message.sages_box_forced",
                Component.translatable(sin.translationKey), target.getName()).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return InteractionResult.SUCCESS;
    }

    /** Filled: absorbs the witch factor, or releases it in front of the player while sneaking. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        WitchFactorAuthority sin = sinOf(stack);
        if (sin == null) return InteractionResultHolder.pass(stack);
        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) return InteractionResultHolder.consume(stack);
        if (player.isShiftKeyDown()) {
            Vec3 spot = player.getEyePosition().add(player.getLookAngle().scale(2.0));
            WitchFactorEntity.spawn(serverPlayer.serverLevel(), spot, sin);
            stack.remove(ModDataComponents.SAGES_BOX_SIN.get());
            player.displayClientMessage(Component.translatable("hahueuh.message.sages_box_released",
                    Component.translatable(sin.translationKey)).withStyle(ChatFormatting.LIGHT_PURPLE), true);
            return InteractionResultHolder.success(stack);
        }
        Component refusal = WitchFactors.refusal(serverPlayer, sin, false);
        if (refusal != null) {
            player.displayClientMessage(refusal.copy().withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        WitchFactors.grant(serverPlayer, sin, true);
        stack.remove(ModDataComponents.SAGES_BOX_SIN.get());
        player.displayClientMessage(Component.translatable("hahueuh.message.sages_box_absorbed",
                Component.translatable(sin.translationKey)).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return InteractionResultHolder.success(stack);
    }
}
