/*
 * Lets the sage's box hold the gluttony witch factor. This is tracked as a boolean at
 * SpiritAddonGluttony/Filled in the stack's custom data, separate from the box's own sin
 * component. Using an empty box on a gluttony factor entity traps it. A filled box gives gluttony
 * to a player or an eligible mob it is used on. Using a filled box in the air absorbs gluttony, or
 * releases it as a new entity while sneaking. GluttonyPresence is marked when the box fills and
 * cleared when it empties.
 */
package com.quarelio.spiritaddon.mixin;

import com.quarelio.spiritaddon.GluttonyData;
import com.quarelio.spiritaddon.GluttonyDataSync;
import com.quarelio.spiritaddon.GluttonyMobAuthority;
import com.quarelio.spiritaddon.GluttonyPresence;
import com.quarelio.spiritaddon.GluttonyWitchFactorEntity;
import com.quarelio.spiritaddon.MobAuthorityTargetSupport;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.noiilive.hahueuh.HahUeuh;
import net.noiilive.hahueuh.ModDataComponents;
import net.noiilive.hahueuh.OdLagna;
import net.noiilive.hahueuh.SagesBoxItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SagesBoxItem.class, remap = false)
public abstract class SagesBoxItemMixin {
	private static final String ROOT = "SpiritAddonGluttony";
	private static final String FILLED = "Filled";

	@Inject(method = "getName", at = @At("HEAD"), cancellable = true, remap = false)
	private void spiritaddon$gluttonyName(ItemStack stack, CallbackInfoReturnable<net.minecraft.network.chat.Component> cir) {
		// Boxes without gluttony keep the original name.
		if (!isGluttonyFilled(stack)) {
			return;
		}
		cir.setReturnValue(net.minecraft.network.chat.Component.translatable(
				"hahueuh.item.sages_box.filled",
				net.minecraft.network.chat.Component.translatable("spiritaddon.authority.gluttony")));
	}

	@Inject(method = "appendHoverText", at = @At("TAIL"), remap = false)
	private void spiritaddon$gluttonyTooltip(ItemStack stack,
									   Item.TooltipContext context,
									   List<net.minecraft.network.chat.Component> tooltip,
									   TooltipFlag flag,
									   CallbackInfo ci) {
		if (isGluttonyFilled(stack)) {
			// This runs at TAIL, so the line follows the original tooltip.
			tooltip.add(Component.translatable("spiritaddon.sages_box.gluttony_filled").withStyle(net.minecraft.ChatFormatting.GRAY));
		}
	}

	@Inject(method = "interactLivingEntity", at = @At("HEAD"), cancellable = true, remap = false)
	private void spiritaddon$gluttonyInteract(ItemStack stack,
										 Player player,
										 LivingEntity target,
										 InteractionHand hand,
										 CallbackInfoReturnable<InteractionResult> cir) {
		// A filled box handles every target itself and never falls through to the original
		// interaction.
		if (isGluttonyFilled(stack)) {
			// The client only reports CONSUME. All state changes happen on the server.
			if (player.level().isClientSide()) {
				cir.setReturnValue(InteractionResult.CONSUME);
				return;
			}
			if (target instanceof ServerPlayer targetPlayer) {
				// A player who refuses witch factors makes the use fail, and the box stays filled.
				if (OdLagna.refusesWitchFactor(targetPlayer)) {
					player.displayClientMessage(Component.translatable(
							"spiritaddon.command.gluttony_od_lagna", target.getName()).withStyle(ChatFormatting.RED), true);
					cir.setReturnValue(InteractionResult.FAIL);
					return;
				}
				// The authority is granted before the box is emptied.
				giveToPlayer(targetPlayer);
				clearGluttonyFilled(stack);
				player.displayClientMessage(Component.translatable("hahueuh.message.sages_box_forced",
								Component.translatable("spiritaddon.authority.gluttony"),
								target.getName())
						.withStyle(ChatFormatting.LIGHT_PURPLE), true);
				cir.setReturnValue(InteractionResult.SUCCESS);
				return;
			}
			// A mob must pass the eligibility check; any other entity falls to the invalid-target
			// message.
			if (target instanceof Mob mob && MobAuthorityTargetSupport.isEligible(mob)) {
				// After a mob gets gluttony, the box is marked empty in GluttonyPresence, just as
				// for a player.
				GluttonyMobAuthority.grant(mob, null);
				GluttonyPresence.clearBoxed();
				clearGluttonyFilled(stack);
				player.displayClientMessage(Component.translatable("hahueuh.message.sages_box_forced",
								Component.translatable("spiritaddon.authority.gluttony"),
								target.getName())
						.withStyle(ChatFormatting.LIGHT_PURPLE), true);
				cir.setReturnValue(InteractionResult.SUCCESS);
				return;
			}
			player.displayClientMessage(Component.translatable("hahueuh.message.sages_box_invalid_target")
					.withStyle(ChatFormatting.RED), true);
			cir.setReturnValue(InteractionResult.FAIL);
			return;
		}

		// An empty box on anything other than a gluttony factor entity falls through to the
		// original interaction.
		if (target instanceof GluttonyWitchFactorEntity factor) {
			if (player.level().isClientSide()) {
				cir.setReturnValue(InteractionResult.CONSUME);
				return;
			}
			// A box already holding gluttony or any sin cannot trap another one.
			if (isAnySageBoxFilled(stack)) {
				player.displayClientMessage(Component.translatable("hahueuh.message.sages_box_full")
						.withStyle(ChatFormatting.RED), true);
				cir.setReturnValue(InteractionResult.FAIL);
				return;
			}
			// The box is marked filled and presence recorded before the entity is discarded.
			setGluttonyFilled(stack, true);
			GluttonyPresence.markBoxed();
			factor.discard();
			player.displayClientMessage(Component.translatable("hahueuh.message.sages_box_trapped",
							Component.translatable("spiritaddon.authority.gluttony"))
					.withStyle(ChatFormatting.LIGHT_PURPLE), true);
			cir.setReturnValue(InteractionResult.SUCCESS);
			return;
		}
	}

	@Inject(method = "use", at = @At("HEAD"), cancellable = true, remap = false)
	private void spiritaddon$useGluttony(Level level,
								   Player player,
								   InteractionHand hand,
								   CallbackInfoReturnable<InteractionResultHolder<ItemStack>> cir) {
		// use does not pass the stack, so it is taken from the player's hand.
		ItemStack stack = player.getItemInHand(hand);
		if (!isGluttonyFilled(stack)) {
			return;
		}
		// Only a server player can go on; the client just returns CONSUME.
		if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
			cir.setReturnValue(InteractionResultHolder.consume(stack));
			return;
		}
		// The refusal check applies only to absorbing. A sneaking release goes ahead even for a
		// refusing player.
		if (!player.isShiftKeyDown() && OdLagna.refusesWitchFactor(serverPlayer)) {
			player.displayClientMessage(Component.translatable(
					"spiritaddon.command.gluttony_od_lagna", player.getName()).withStyle(ChatFormatting.RED), true);
			cir.setReturnValue(InteractionResultHolder.fail(stack));
			return;
		}
		// The box is emptied up front, because both branches below consume its content.
		clearGluttonyFilled(stack);
		if (player.isShiftKeyDown()) {
			// Every current gluttony grant is revoked before the factor is released as a free
			// entity.
			GluttonyData.revokeAllForRelease(serverPlayer.serverLevel().getServer());
			GluttonyPresence.clearBoxed();
			ServerLevel serverLevel = serverPlayer.serverLevel();
			Vec3 position = releasePosition(player);
			// The entity is spawned at the aimed block face or five blocks ahead, as computed by
			// releasePosition.
			GluttonyWitchFactorEntity.spawnAt(serverLevel, position, true);
			player.displayClientMessage(Component.translatable("hahueuh.message.sages_box_released",
							Component.translatable("spiritaddon.authority.gluttony"))
					.withStyle(ChatFormatting.LIGHT_PURPLE), true);
		} else {
			giveToPlayer(serverPlayer);
			player.displayClientMessage(Component.translatable("hahueuh.message.sages_box_absorbed",
							Component.translatable("spiritaddon.authority.gluttony"))
					.withStyle(ChatFormatting.LIGHT_PURPLE), true);
		}
		cir.setReturnValue(InteractionResultHolder.success(stack));
	}

	/**
	 * Shared by the interact and use paths: presence is cleared, authority is granted, then the
	 * authority list and gluttony data are sent to the target.
	 */
	private static void giveToPlayer(ServerPlayer target) {
		GluttonyPresence.clearBoxed();
    GluttonyData.grantAuthority(target);
		HahUeuh.SNAPSHOT_MANAGER.sendAuthoritiesTo(target);
		GluttonyDataSync.sync(target);
	}

	private static boolean isAnySageBoxFilled(ItemStack stack) {
		if (isGluttonyFilled(stack)) {
			return true;
		}
		// A non-null sin component means the box already holds a sin of its own.
		String base = stack.get(ModDataComponents.SAGES_BOX_SIN.get());
		return base != null;
	}

	private static boolean isGluttonyFilled(ItemStack stack) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		// A missing ROOT compound or FILLED flag reads as false.
		return data != null && data.copyTag().getCompound(ROOT).getBoolean(FILLED);
	}

	private static void setGluttonyFilled(ItemStack stack, boolean filled) {
		// The tag is copied, edited and set back as a new CustomData, with other custom keys kept.
		CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		CompoundTag root = data.copyTag();
		CompoundTag gluttony = root.getCompound(ROOT);
		gluttony.putBoolean(FILLED, filled);
		root.put(ROOT, gluttony);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
	}

	private static void clearGluttonyFilled(ItemStack stack) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		if (data == null) {
			return;
		}
		CompoundTag root = data.copyTag();
		root.remove(ROOT);
		// When ROOT was the only entry, the whole component is removed instead of leaving an empty
		// tag.
		if (root.isEmpty()) {
			stack.remove(DataComponents.CUSTOM_DATA);
		} else {
			stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
		}
	}

	private static Vec3 releasePosition(Player player) {
		// Blocks are picked up to 5 blocks away from the eye, ignoring fluids.
		HitResult hit = player.pick(5.0D, 1.0F, false);
		if (hit.getType() == HitResult.Type.BLOCK && hit instanceof BlockHitResult blockHit) {
			// On a block hit, the result is the centre of the block next to the hit face. For
			// example, hitting the top of a block at y=64 gives y=65.5.
			return Vec3.atCenterOf(blockHit.getBlockPos().relative(blockHit.getDirection()));
		}
		// With no block hit, the point lies 5 blocks along the look direction from the eye.
		return player.getEyePosition().add(player.getLookAngle().scale(5.0D));
	}
}
