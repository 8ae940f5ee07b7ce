/*
 * Holds the True Gluttony form entirely in the holder's persistent data: an active flag, an
 * active-tick counter, a cooldown deadline in game time, and the last stare target with the time
 * it was seen. toggle turns the form on or off, and only turning off sets the cooldown. While the
 * form is on, the per-player tick counts ACTIVE_TICKS, finds a look target, and calls devour and
 * eatGear on their intervals. Mobs take a separate path timed by their own tickCount, with no
 * stored state. The static staring field is set only around a hurt call, so damage handlers
 * elsewhere can tell which victim the stare is hitting.
 */
package com.quarelio.spiritaddon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.HahUeuh;
import net.noiilive.hahueuh.network.AbilityCooldownPayload;

/**
 * True Gluttony's form: toggled on and off by its holder. While on, the holder's stare devours the
 * health of whatever it looks at, half a second at a time, and now and then the item in its hands.
 * A mob holding the True variant stares at its target the same way. The cooldown applies only on
 * toggling off.
 */
public final class TrueGluttony {
    /**
     * The keys share the spiritaddon. prefix, so the rewind snapshot and the clone copy, which
     * take every such key, carry them as well.
     */
    private static final String ACTIVE = "spiritaddon.gluttony.true_active";
    private static final String ACTIVE_TICKS = "spiritaddon.gluttony.true_active_ticks";
    private static final String COOLDOWN_UNTIL = "spiritaddon.gluttony.true_cooldown_until";
    private static final String STARE = "spiritaddon.gluttony.true_stare";
    private static final String STARE_SEEN = "spiritaddon.gluttony.true_stare_seen";

    /** The stare's damage type, so armor and dodges can tell it apart. */
    public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "true_gluttony"));

    /** The entity the stare is hurting right now, while its damage is being dealt. */
    private static LivingEntity staring;

    private TrueGluttony() {
    }

    // ── query ──────────────────────────────────────────────────────────────

    public static boolean isActive(ServerPlayer player) {
        // A missing key reads as false, so a player who never used the form is inactive.
        return player.getPersistentData().getBoolean(ACTIVE);
    }

    public static int cooldownTicksRemaining(ServerPlayer player) {
        // A missing deadline reads as 0, which gives a negative difference and clamps to 0. For
        // example, a deadline of 1000 at game time 400 leaves 600 ticks. The upper clamp keeps the
        // cast to int from overflowing.
        long left = player.getPersistentData().getLong(COOLDOWN_UNTIL) - player.level().getGameTime();
        return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, left));
    }

    public static boolean isDamage(DamageSource source) {
        return source != null && source.is(DAMAGE_TYPE);
    }

    /** Ally protection lets the stare through while it hurts this victim, if allies may be hurt. */
    public static boolean bypassesAllyProtection(LivingEntity victim) {
        // Compares identity with the entity currently inside devour's hurt call, so this is true
        // only during that call and only for that one victim.
        return victim != null && victim == staring && GluttonyConfig.TRUE_HURTS_ALLIES.get();
    }

    // ── toggling ───────────────────────────────────────────────────────────

    public static void toggle(ServerPlayer player) {
        // A player who does not hold True Gluttony, or who is stunned, gets no message and no
        // change.
        if (!GluttonyData.trueGluttony(player)) {
            return;
        }
        if (GluttonyStun.isStunned(player)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        long now = player.level().getGameTime();
        // Turning off always succeeds and starts the cooldown from now. The cooldown is checked
        // only when turning on.
        if (isActive(player)) {
            clearForm(data);
            data.putLong(COOLDOWN_UNTIL, TrueGluttonyRules.cooldownUntil(now, GluttonyConfig.TRUE_COOLDOWN_SECONDS.getAsInt()));
            player.displayClientMessage(Component.translatable("spiritaddon.message.true_gluttony_off")
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
            GluttonyDataSync.sync(player);
            return;
        }
        // The cooldown message gives the seconds left, worked out from the same stored deadline.
        if (!TrueGluttonyRules.cooldownElapsed(now, data.getLong(COOLDOWN_UNTIL))) {
            player.displayClientMessage(Component.translatable("spiritaddon.message.true_gluttony_cooldown",
                    TrueGluttonyRules.cooldownSecondsLeft(now, data.getLong(COOLDOWN_UNTIL))).withStyle(ChatFormatting.RED), true);
            return;
        }
        // The health gate may require low health, up to TRUE_MAX_HEARTS, before the form can
        // start.
        if (GluttonyEatRules.blockedByHealthGate(GluttonyConfig.TRUE_REQUIRES_LOW_HEALTH.get(),
                GluttonyConfig.TRUE_MAX_HEARTS.getAsInt(), player.getHealth())) {
            player.displayClientMessage(Component.translatable("spiritaddon.message.true_gluttony_too_healthy",
                    GluttonyConfig.TRUE_MAX_HEARTS.getAsInt()).withStyle(ChatFormatting.RED), true);
            return;
        }
        data.putBoolean(ACTIVE, true);
        // The counter restarts at 0, so the damage and gear intervals count from activation.
        data.putInt(ACTIVE_TICKS, 0);
        // Counted as an ability use only on activation, not on turning off.
        GluttonyCompatibility.markAbilityUse(player);
        player.displayClientMessage(Component.translatable("spiritaddon.message.true_gluttony_on")
                .withStyle(ChatFormatting.DARK_PURPLE), true);
        GluttonyDataSync.sync(player);
    }

    /** Ends the form without a cooldown. Safe for players who hold nothing. */
    public static void forceOff(ServerPlayer player) {
        clearForm(player.getPersistentData());
    }

    private static void clearForm(CompoundTag data) {
        // COOLDOWN_UNTIL is left in place, so clearing the form never resets a running cooldown.
        data.remove(ACTIVE);
        data.remove(ACTIVE_TICKS);
        data.remove(STARE);
        data.remove(STARE_SEEN);
    }

    /** The cooldown always carries over; the form itself ends on death. */
    public static void copy(ServerPlayer old, ServerPlayer young, boolean death) {
        CompoundTag from = old.getPersistentData();
        CompoundTag to = young.getPersistentData();
        to.putLong(COOLDOWN_UNTIL, from.getLong(COOLDOWN_UNTIL));
        // The form keys are cleared first, then restored only for a non-death clone. Copying
        // ACTIVE_TICKS keeps the interval phase across a dimension change.
        clearForm(to);
        if (!death && from.getBoolean(ACTIVE)) {
            to.putBoolean(ACTIVE, true);
            to.putInt(ACTIVE_TICKS, from.getInt(ACTIVE_TICKS));
        }
    }

    /** Clears the True Gluttony cooldown and tells the client. */
    public static void clearCooldown(ServerPlayer player) {
        // A deadline of 0 counts as elapsed, so the next toggle on is not blocked. The client's
        // cooldown display is set to 0 as well.
        player.getPersistentData().putLong(COOLDOWN_UNTIL, 0);
        PacketDistributor.sendToPlayer(player,
                new AbilityCooldownPayload(GluttonyAbilities.TRUE_GLUTTONY_ID, 0));
    }

    // ── the stare ──────────────────────────────────────────────────────────

    /** Every tick for an active holder: keeps the look-target, and devours it on the interval. */
    public static void tick(ServerPlayer player) {
        if (!isActive(player)) {
            return;
        }
        // A holder who has lost True Gluttony has the form ended with no cooldown.
        if (!GluttonyData.trueGluttony(player)) {
            forceOff(player);
            return;
        }
        // While stunned the counter does not advance, so the intervals pause and do not skip.
        if (GluttonyStun.isStunned(player)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        int ticks = data.getInt(ACTIVE_TICKS) + 1;
        // For example, with an interval of 10, devour runs on ticks 10, 20, 30 and so on. It may
        // be called with a null target, and then it returns at once.
        data.putInt(ACTIVE_TICKS, ticks);
        LivingEntity target = lookTarget(player);
        if (ticks % TrueGluttonyRules.DAMAGE_INTERVAL_TICKS == 0) {
            devour(player, target);
        }
        // Gear eating needs an actual target, on top of its own interval.
        if (target != null && TrueGluttonyRules.gearIntervalDue(ticks, GluttonyConfig.TRUE_GEAR_INTERVAL_SECONDS.getAsInt())) {
            eatGear(player, target);
        }
    }

    /** Every tick for a mob holding the True variant: it stares at its target, else at the nearest in sight. */
    public static void tickMob(Mob mob) {
        LivingEntity target = mob.getTarget();
        if (target == null) {
            // The box is inflated by the range, and the squared-distance test then trims it to a
            // sphere. Of the candidates, the nearest one is stared at.
            double range = GluttonyConfig.EAT_RANGE.getAsInt();
            target = mob.level().getEntitiesOfClass(LivingEntity.class, mob.getBoundingBox().inflate(range),
                    t -> t != mob && t.isAlive() && !t.isSpectator() && mob.hasLineOfSight(t) && mob.distanceToSqr(t) <= square(range))
                    .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        }
        // The mob's own target faces the same life, sight and range checks as a found one.
        if (target == null || !target.isAlive() || !mob.hasLineOfSight(target)
                || mob.distanceToSqr(target) > square(GluttonyConfig.EAT_RANGE.getAsInt())) {
            return;
        }
        mob.getLookControl().setLookAt(target, 30.0f, 30.0f);
        // Timed by the mob's age in ticks, so its phase has nothing to do with when it gained the
        // variant.
        if (mob.tickCount % TrueGluttonyRules.DAMAGE_INTERVAL_TICKS == 0) {
            devour(mob, target);
        }
        if (TrueGluttonyRules.gearIntervalDue(mob.tickCount, GluttonyConfig.TRUE_GEAR_INTERVAL_SECONDS.getAsInt())) {
            eatGear(mob, target);
        }
    }

    /**
     * What the holder looks at, within eat range. A target that slips out of view is kept for
     * LOOK_LINGER_TICKS, while it stays alive in the same level.
     */
    private static LivingEntity lookTarget(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        long now = player.level().getGameTime();
        boolean hurtsAllies = GluttonyConfig.TRUE_HURTS_ALLIES.get();
        // Allies of the holder are skipped unless the config lets the stare hurt allies.
        LivingEntity seen = GluttonyActions.lookingAt(player, GluttonyConfig.EAT_RANGE.getAsInt(),
                t -> hurtsAllies || !HahUeuh.PLAYER_ALLIES.areAllies(player.getUUID(), t.getUUID()));
        // Any fresh sighting refreshes both the stored target and its time.
        if (seen != null) {
            data.putUUID(STARE, seen.getUUID());
            data.putLong(STARE_SEEN, now);
            return seen;
        }
        // For example, if seen at tick 100, the target is kept through tick 100 +
        // LOOK_LINGER_TICKS and dropped one tick later.
        if (!data.hasUUID(STARE) || now - data.getLong(STARE_SEEN) > TrueGluttonyRules.LOOK_LINGER_TICKS) {
            return null;
        }
        // The stored UUID is looked up only in the holder's current level, so a target in another
        // level is not found.
        Entity kept = ((ServerLevel) player.level()).getEntity(data.getUUID(STARE));
        return kept instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    private static void devour(LivingEntity user, LivingEntity target) {
        if (target == null || !target.isAlive()) {
            return;
        }
        float fraction = TrueGluttonyRules.healthFractionFromPercent(GluttonyConfig.TRUE_MAX_HP_PERCENT.getAsInt());
        // Damage is scaled from max health, not current health, so each interval takes the same
        // amount until the target dies.
        float damage = TrueGluttonyRules.damagePerInterval(target.getMaxHealth(), fraction);
        staring = target;
        // The finally block clears staring even if hurt throws, so the ally bypass never outlasts
        // this call.
        try {
            target.hurt(user.level().damageSources().source(DAMAGE_TYPE, user), damage);
        } finally {
            staring = null;
        }
        // The hunger effect is applied whether or not hurt dealt any damage.
        target.addEffect(new MobEffectInstance(MobEffects.HUNGER, TrueGluttonyRules.HUNGER_DURATION_TICKS,
                TrueGluttonyRules.HUNGER_AMPLIFIER, false, false, true));
    }

    /** On the gear interval, a chance that the target loses one held item; never armor or Reid. */
    private static void eatGear(LivingEntity user, LivingEntity target) {
        // The config percent becomes a probability, so 25 gives 0.25 against a random draw in [0,
        // 1).
        double chance = GluttonyConfig.TRUE_GEAR_CHANCE_PERCENT.getAsInt() / 100.0;
        if (!TrueGluttonyRules.shouldEatGear(user.getRandom().nextDouble(), chance)) {
            return;
        }
        List<String> held = new ArrayList<>();
        List<EquipmentSlot> slots = new ArrayList<>();
        // Fills held and slots in step, so an item id and its equipment slot share an index. Only
        // non-empty hand slots are collected.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = target.getItemBySlot(slot);
            if (!TrueGluttonyRules.isHandSlot(slot.getName()) || stack.isEmpty()) {
                continue;
            }
            held.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            slots.add(slot);
        }
        // The ids are filtered for eatable items before one is picked. A null result means nothing
        // eatable was held.
        String eaten = TrueGluttonyRules.pickOne(TrueGluttonyRules.filterEatableIds(held), user.getRandom().nextDouble());
        if (eaten == null) {
            return;
        }
        // indexOf returns the first match, so when both hands hold the same item id, the slot that
        // comes first in EquipmentSlot order is emptied.
        EquipmentSlot slot = slots.get(held.indexOf(eaten));
        // The item name is read before the slot is cleared, because both messages still need it.
        Component item = target.getItemBySlot(slot).getHoverName();
        target.setItemSlot(slot, ItemStack.EMPTY);
        user.sendSystemMessage(Component.translatable("spiritaddon.message.true_gluttony_gear_eaten",
                target.getName(), item).withStyle(ChatFormatting.DARK_PURPLE));
        target.sendSystemMessage(Component.translatable("spiritaddon.message.true_gluttony_gear_lost", item)
                .withStyle(ChatFormatting.RED));
    }

    private static double square(double value) {
        return value * value;
    }
}
