package com.quarelio.spiritaddon;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.noiilive.hahueuh.BookOfLifeStats;
import net.noiilive.hahueuh.ChunkManaData;
import net.noiilive.hahueuh.MagicGate;
import net.noiilive.hahueuh.ModAttachments;
import net.noiilive.hahueuh.StatEffects;
import net.noiilive.hahueuh.SwordSaint;
import net.noiilive.hahueuh.network.GateStatus;

/**
 * <p>Sword Saint skill: charging drains the mana of the caster's chunk and its four cardinal
 * neighbours into the caster's gate (capped by {@link SwordExplosionRules#absorbIntoGate}) and
 * marks the held weapon as charged with a forced glint.</p>
 *
 * <p>Detonating a charged weapon causes an explosion in front of the caster and breaks the
 * weapon, unless it is the Dragon Sword or unbreakable. Use is limited by a per-player cooldown
 * and locked once the caster's gate is destroyed.</p>
 */
public final class SwordExplosion {
    private SwordExplosion() {}

    public static boolean isCharged(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // Both checks are needed: a missing key and a stored false both read as uncharged.
        return data.contains(SwordExplosionRules.ITEM_TAG)
                && data.copyTag().getBoolean(SwordExplosionRules.ITEM_TAG);
    }

    public static boolean holdingCharged(Player player) {
        return player != null && isCharged(player.getMainHandItem());
    }

    /** True while the player holds the gate boost from a charge that has not been detonated. */
    public static boolean hasGateBoost(Player player) {
        return player != null && player.getPersistentData().getBoolean(SwordExplosionRules.GATE_BOOST);
    }

    /**
     * Whether the held item deals attack damage in the main hand. Read from the item's attribute
     * modifiers, so any item granting positive attack damage qualifies.
     */
    public static boolean dealsAttackDamage(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        boolean[] found = {false};
        stack.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            // Only a positive amount counts, so a zero or negative attack-damage modifier alone
            // does not make the item a weapon.
            if (!found[0] && !(modifier.amount() <= 0)
                    && Attributes.ATTACK_DAMAGE.equals(attribute)) {
                found[0] = true;
            }
        });
        return SwordExplosionRules.isWeapon(found[0]);
    }

    /** Whether the player's gate has been destroyed (lockout). */
    public static boolean gateDestroyed(Player player) {
        // A null player reads as destroyed, so callers lock out. A lookup that throws reads as not
        // destroyed and leaves the skill usable.
        if (player == null) return true;
        try {
            return MagicGate.statusOf(player) == GateStatus.DESTROYED;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** The use gate, evaluated in one place: sword saint + gate not destroyed. */
    public static boolean canActivate(Player player) {
        return player != null
                && SwordSaint.isSwordSaint(player)
                && SwordExplosionRules.gateAllowsUse(gateDestroyed(player));
    }

    public static void activate(ServerPlayer player) {
        // Non-saints are ignored silently. Every later refusal tells the player why, except the
        // cooldown.
        if (player == null || !SwordSaint.isSwordSaint(player)) return;
        if (gateDestroyed(player)) {
            player.displayClientMessage(Component.translatable("spiritaddon.message.sword_explosion_gate_destroyed")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        ItemStack stack = player.getMainHandItem();
        if (!dealsAttackDamage(stack)) {
            player.displayClientMessage(
                    Component.translatable("spiritaddon.message.sword_explosion_need_weapon")
                            .withStyle(ChatFormatting.RED),
                    true);
            return;
        }
        if (isCharged(stack)) {
            player.displayClientMessage(Component.translatable("spiritaddon.message.sword_explosion_already")
                    .withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        // Per-player cooldown, stored in the player's persistent data.
        long now = player.level().getGameTime();
        long last = player.getPersistentData().getLong(SwordExplosionRules.LAST_USE);
        // While on cooldown the request is refused silently, before any land is drained. Example:
        // with 600 ticks, a last use at 1,000 allows a new charge from tick 1,600.
        if (!SwordExplosionRules.cooldownReady(now, last, SwordExplosionRules.COOLDOWN_TICKS)) {
            return;
        }

        // The five chunks are emptied even when nothing is found, and the cooldown is stamped even
        // if the total is zero.
        int absorbed = drainLand(player);

        // The drained mana goes into the gate, capped by SwordExplosionRules.absorbIntoGate.
        player.getPersistentData().putBoolean(SwordExplosionRules.GATE_BOOST, true);
        player.getPersistentData().putLong(SwordExplosionRules.LAST_USE, now);
        int current = player.getData(ModAttachments.PLAYER_MANA_CURRENT.get());
        // The result may exceed max mana, since the cap never drops below the rules' gate floor.
        int next = SwordExplosionRules.absorbIntoGate(current, absorbed, BookOfLifeStats.maxMana(player));
        player.setData(ModAttachments.PLAYER_MANA_CURRENT.get(), next);
        // Runs after the boost flag and the new mana are written, so the refreshed effects match
        // them.
        StatEffects.refresh(player);

        charge(stack);
        player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 1.0F, 1.4F);

        player.sendSystemMessage(Component.translatable(
                "spiritaddon.message.sword_explosion_charged", absorbed, next)
                .withStyle(ChatFormatting.WHITE));
    }

    /**
     * Detonates the charged blade in the player's main hand. Returns {@code true} if an
     * explosion occurred.
     */
    public static boolean detonate(ServerPlayer player) {
        if (player == null || !(player.level() instanceof ServerLevel level)) return false;
        ItemStack stack = player.getMainHandItem();
        if (!isCharged(stack)) return false;

        // The charge is removed first, so the item is uncharged whether it survives or breaks, and
        // a second detonate call finds nothing to fire.
        clearCharge(stack);
        player.getPersistentData().putBoolean(SwordExplosionRules.GATE_BOOST, false);

        // Marks a 20-tick window in which the caster counts as immune to the own blast.
        player.getPersistentData().putLong(SwordExplosionRules.BLAST_IMMUNE, level.getGameTime() + 20);

        SwordSaintCombat.markSkillUse(player);
        Vec3 look = player.getLookAngle();
        // The centre sits 1.8 blocks along the look vector at 55% of eye height. With an eye
        // height of 1.62, that is about 0.89 above the feet.
        Vec3 pos = player.position().add(0.0, player.getEyeHeight() * 0.55, 0.0)
                .add(look.scale(1.8));
        boolean drawn = SwordSaintCombat.dragonDrawn(stack);
        float power = SwordSaintCombatRules.explosionPower(
                SwordSaintConfig.explosionPower(),
                SwordSaintCombat.combatRatio(player),
                drawn);
        // ExplosionInteraction.NONE leaves blocks intact and fire is off. The immunity window
        // above is already open when this runs.
        level.explode(player, pos.x, pos.y, pos.z, power, false, Level.ExplosionInteraction.NONE);
        SwordSaintCombat.explosionHits(player, pos, drawn);

        // An item without durability counts as unbreakable here, so it is never removed.
        boolean keep = SwordExplosionRules.survivesBlast(
                SwordSaint.isDragonSword(stack), isUnbreakable(stack));
        if (!keep) {
            breakWeapon(player, stack);
            player.sendSystemMessage(Component.translatable("spiritaddon.message.sword_explosion_broke")
                    .withStyle(ChatFormatting.RED));
        } else {
            player.sendSystemMessage(Component.translatable("spiritaddon.message.sword_explosion_held")
                    .withStyle(ChatFormatting.GOLD));
        }
        // The gate boost flag was cleared above: refresh the stat effects to match.
        StatEffects.refresh(player);
        return true;
    }

    /** True if the player is inside the post-detonation blast-immunity window. */
    public static boolean isBlastImmune(Player player) {
        if (player == null) return false;
        // 0 means never set. The end tick is inclusive, so a window set at tick 100 covers ticks
        // up to and including 120.
        long until = player.getPersistentData().getLong(SwordExplosionRules.BLAST_IMMUNE);
        return until > 0 && player.level().getGameTime() <= until;
    }

    /** Resets the player's personal cooldown. */
    public static void clearCooldown(ServerPlayer player) {
        if (player != null) {
            // cooldownReady reads 0 as never used, so the next activation passes.
            player.getPersistentData().putLong(SwordExplosionRules.LAST_USE, 0L);
        }
    }

    /** Drains 5 chunks (self + 4 cardinal) and returns the total drained mana. */
    private static int drainLand(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return 0;
        int cx = player.chunkPosition().x;
        int cz = player.chunkPosition().z;
        int total = 0;
        for (int[] off : SwordExplosionRules.chunkOffsets()) {
            LevelChunk chunk = level.getChunk(cx + off[0], cz + off[1]);
            int available = ChunkManaData.available(chunk);
            if (available > 0) {
                // Clamp instead of overflowing the int total.
                total = saturatingAdd(total, available);
            }
            // Set even when nothing was available. Marking the chunk unsaved makes the zero
            // persist.
            ChunkManaData.set(chunk, 0);
            chunk.setUnsaved(true);
        }
        return total;
    }

    private static void charge(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag ->
                tag.putBoolean(SwordExplosionRules.ITEM_TAG, true));
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
    }

    /** Removes the charge tag and the forced glint from the item. */
    private static void clearCharge(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag ->
                tag.remove(SwordExplosionRules.ITEM_TAG));
        stack.remove(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
    }

    private static boolean isUnbreakable(ItemStack stack) {
        return stack.has(DataComponents.UNBREAKABLE) || !stack.isDamageableItem();
    }

    private static void breakWeapon(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) return;
        if (stack.isDamageableItem()) {
            // One more than max durability, so a single hit is enough to break an undamaged item.
            stack.hurtAndBreak(stack.getMaxDamage() + 1, player, EquipmentSlot.MAINHAND);
        }
        // Anything still left in the hand is removed outright.
        if (!stack.isEmpty()) {
            player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
    }

    /** Clamps to {@link Integer#MAX_VALUE}; the unified pool is an int. */
    private static int saturatingAdd(int lhs, int rhs) {
        long sum = (long) lhs + (long) rhs;
        if (sum > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        // Only reachable with a negative input. The pool never goes below zero.
        if (sum < 0) return 0;
        return (int) sum;
    }
}
