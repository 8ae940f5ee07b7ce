package com.quarelio.spiritaddon;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.noiilive.hahueuh.CombatTempStats;
import net.noiilive.hahueuh.DragonSwordReidItem;
import net.noiilive.hahueuh.HahUeuh;
import net.noiilive.hahueuh.StatBonuses;
import net.noiilive.hahueuh.StatEffects;
import net.noiilive.hahueuh.SwordSaint;
import net.noiilive.hahueuh.network.PlayerStat;
import net.noiilive.hahueuh.network.StatEntry;

/**
 * Server-side skill execution.
 *
 * <p>Slash and Flash damage is boosted by the caster's Combat stat (hence
 * {@code 1 + combatRatio}) and much harder while Reid is unsheathed. Sword
 * Explosion's direct blast payload additionally uses {@link #explosionHits}.
 *
 * <p>All saint skill damage is dealt with a dedicated {@link #DAMAGE_TYPE}
 * source.
 */
public final class SwordSaintCombat {

    private SwordSaintCombat() {
    }

    /** Saint skill damage source — applied to Slash, Flash, and Explosion payload. */
    public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "sword_saint"));

    /**
     * Tags the hit with the saint damage type and names the player as the causing entity, so
     * isSwordSaintSkillDamage recognises it by type alone.
     */
    public static DamageSource skillSource(ServerPlayer attacker) {
        return attacker.level().damageSources().source(DAMAGE_TYPE, attacker);
    }

    /**
     * Null gives false. Besides the dedicated type, any damage caused by a Sword Saint counts if
     * it lands within 5 ticks (0.25 s at 20 ticks per second) of that player's last markSkillUse.
     */
    public static boolean isSwordSaintSkillDamage(DamageSource source) {
        if (source == null) {
            return false;
        }
        if (source.is(DAMAGE_TYPE)) {
            return true;
        }
        if (source.getEntity() instanceof ServerPlayer attacker && SwordSaint.isSwordSaint(attacker)) {
            // A missing key reads as 0, so a saint who never used a skill only matches during the
            // world's first 5 ticks.
            long last = attacker.getPersistentData().getLong(PDATA_LAST_SKILL_TICK);
            return attacker.level().getGameTime() - last <= 5L;
        }
        return false;
    }

    /**
     * Slash and Flash call this after their cooldown check passes and before dealing damage, so
     * the 5-tick window covers the skill's own hits. With the default 2 seconds, the refusal
     * deadline is now + 40 ticks.
     */
    public static void markSkillUse(ServerPlayer player) {
        player.getPersistentData().putLong(PDATA_LAST_SKILL_TICK, player.level().getGameTime());
        // Jika prevent_block_during_skill aktif, catat batas waktu N detik setelah skill.
        if (SwordSaintConfig.preventBlockDuringSkill()) {
            int seconds = SwordSaintConfig.noBlockSecondsAfterSkill();
            player.getPersistentData().putLong("spiritaddon.swordsaint.no_block_until",
                    player.level().getGameTime() + (long) seconds * 20L);
        }
    }

    /**
     * True when the player may use a skill now. Centralizes every blocker
     * (charged Sword Explosion, blocking, and the optional cooldown after a
     * skill); each denial informs the player so the lock isn't mysterious.
     */
    public static boolean canUse(Player player) {
        // Checks run in a fixed order and the first refusal wins, so the player sees only one
        // message. Null and non-saints are refused without a message.
        if (player == null || !SwordSaint.isSwordSaint(player)) {
            return false;
        }
        if (SwordExplosion.holdingCharged(player)) {
            // Only a ServerPlayer gets the action-bar message; elsewhere the refusal is silent.
            if (player instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component
                        .translatable("spiritaddon.message.sword_explosion_blocks_skills")
                        .withStyle(ChatFormatting.RED), true);
            }
            return false;
        }
        // Sedang memakai item dengan BLOCK animation.
        if (player.isUsingItem()) {
            // Only a BLOCK use animation refuses; eating, drawing a bow and other uses do not.
            ItemStack using = player.getUseItem();
            if (!using.isEmpty() && using.getUseAnimation() ==
                    net.minecraft.world.item.UseAnim.BLOCK) {
                if (player instanceof ServerPlayer sp) {
                    sp.displayClientMessage(Component
                            .translatable("spiritaddon.message.sword_saint_no_block")
                            .withStyle(ChatFormatting.RED), true);
                }
                return false;
            }
        }
        // Cek penalti setelah skill dipakai (jika prevent_block_during_skill aktif,
        // skill ditolak sampai batas waktu yang dicatat markSkillUse).
        if (SwordSaintConfig.preventBlockDuringSkill()) {
            // Read only while the option is on, so a deadline stored earlier is ignored once it is
            // turned off. A missing key reads 0 and never refuses.
            long until = player.getPersistentData().getLong("spiritaddon.swordsaint.no_block_until");
            if (player.level().getGameTime() < until) {
                if (player instanceof ServerPlayer sp) {
                    sp.displayClientMessage(Component
                            .translatable("spiritaddon.message.sword_saint_no_block_after")
                            .withStyle(ChatFormatting.RED), true);
                }
                return false;
            }
        }
        return true;
    }

    private static final String PDATA_LAST_SKILL_TICK = "spiritaddon.swordsaint.last_skill_tick";

    /** Main-hand attack-capable weapon (counts as a weapon for the combat system). */
    public static boolean holdingWeapon(Player player) {
        if (player == null) {
            return false;
        }
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty()) {
            return false;
        }
        try {
            // Any exception from the stat check is swallowed, and the attack-damage test decides
            // instead.
            if (StatEffects.isWeapon(stack)) {
                return true;
            }
        } catch (Throwable ignored) {
            // Fall back to the attack-damage check below.
        }
        return SwordExplosion.dealsAttackDamage(stack);
    }

    /** True when the main hand holds the dragon sword unsheathed. */
    public static boolean dragonDrawn(ItemStack mainHand) {
        // Null, empty or any non-dragon item counts as not drawn.
        if (mainHand != null && !mainHand.isEmpty() && SwordSaint.isDragonSword(mainHand)) {
            try {
                return SwordSaintCombatRules.dragonDrawn(true, DragonSwordReidItem.isSheathed(mainHand));
            } catch (Throwable ignored) {
                // If the sheath state can't be read, treat the dragon sword as drawn.
                return true;
            }
        }
        return false;
    }

    /** Caster Combat ratio plus the live bonus share of the level cap (clamped >= 0). */
    public static double combatRatio(LivingEntity entity) {
        if (entity == null) {
            return 0.0;
        }
        try {
            double ratio = StatBonuses.ratioOf(entity, PlayerStat.COMBAT);
            StatEntry entry = StatBonuses.entryOf(entity, PlayerStat.COMBAT);
            // Floored at 1 so a zero or negative cap cannot divide by zero.
            int cap = Math.max(1, StatBonuses.levelCap(entry));
            int live = CombatTempStats.liveBonus(entity, PlayerStat.COMBAT);
            // Example: ratio 0.5, live bonus 10, cap 50 gives 0.5 + 10/50 = 0.7. Negative parts
            // count as 0.
            return Math.max(0.0, ratio) + (double) Math.max(0, live) / cap;
        } catch (Throwable ignored) {
            // Any failure reading the stats removes the Combat bonus but still lets the skill
            // fire.
            return 0.0;
        }
    }

    /** Slash: strikes every non-ally in a short box along the look direction. */
    public static void slash(ServerPlayer player) {
        // canUse runs before the weapon and cooldown checks, so its message takes precedence and a
        // refused attempt never starts the cooldown.
        if (!canUse(player) || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        if (!holdingWeapon(player)) {
            player.displayClientMessage(Component
                    .translatable("spiritaddon.message.sword_saint_need_weapon")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        long now = level.getGameTime();
        if (!SwordSaintCombatRules.cooldownReady(now,
                player.getPersistentData().getLong(SwordSaintCombatRules.SLASH_LAST_USE),
                SwordSaintCombatRules.SLASH_COOLDOWN_SECONDS * 20)) {
            // Silent while cooling down; 5 seconds is 100 ticks.
            return;
        }
        // The cooldown and skill mark are written before any target is checked, so a whiff still
        // costs the full cooldown.
        player.getPersistentData().putLong(SwordSaintCombatRules.SLASH_LAST_USE, now);
        markSkillUse(player);

        boolean drawn = dragonDrawn(player.getMainHandItem());
        float damage = SwordSaintCombatRules.skillDamage(
                SwordSaintConfig.slashDamage(), combatRatio(player), drawn);

        Vec3 look = player.getLookAngle();
        // The box starts 0.2 blocks ahead of the eye; with the default reach of 2 it ends 2.2
        // blocks ahead.
        Vec3 start = player.getEyePosition().add(look.scale(0.2));
        Vec3 end = start.add(look.scale(SwordSaintConfig.slashReach()));
        // The box is axis-aligned and inflated on all three axes, so a diagonal look covers more
        // ground than a straight one.
        AABB box = new AABB(start, end).inflate(SwordSaintConfig.slashWidth());

        DamageSource source = skillSource(player);
        int hits = 0;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != player && e.isAlive())) {
            // Allies are skipped before damage, so they neither take the hit nor count toward
            // hits.
            if (HahUeuh.PLAYER_ALLIES.blocksAllyDamage(player, target)) continue;
            // Counts only hits the target accepted; a rejected hurt call adds nothing.
            if (hurt(target, source, damage, player)) {
                hits++;
            }
        }

        player.swing(InteractionHand.MAIN_HAND, true);
        Vec3 spark = start.add(look.scale(1.1));
        level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                spark.x, spark.y, spark.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.CRIT,
                spark.x, spark.y, spark.z, drawn ? 18 : 10, 0.25, 0.2, 0.25, 0.15);
        level.playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS,
                1.0F, drawn ? 0.7F : 1.05F);

        if (hits == 0) {
            player.displayClientMessage(Component
                    .translatable("spiritaddon.message.sword_slash_whiff")
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Sword Flash: blink toward the look direction (stopping short of the first
     * solid wall) and damage every non-ally along the path.
     */
    public static void flash(ServerPlayer player) {
        if (!canUse(player) || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        if (!holdingWeapon(player)) {
            player.displayClientMessage(Component
                    .translatable("spiritaddon.message.sword_saint_need_weapon")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        long now = level.getGameTime();
        if (!SwordSaintCombatRules.cooldownReady(now,
                player.getPersistentData().getLong(SwordSaintCombatRules.FLASH_LAST_USE),
                SwordSaintCombatRules.FLASH_COOLDOWN_SECONDS * 20)) {
            // 8 seconds is 160 ticks.
            return;
        }
        // As with Slash, the cooldown starts even if the dash hits nothing or travel ends at 0.
        player.getPersistentData().putLong(SwordSaintCombatRules.FLASH_LAST_USE, now);
        markSkillUse(player);

        boolean drawn = dragonDrawn(player.getMainHandItem());
        float damage = SwordSaintCombatRules.skillDamage(
                SwordSaintConfig.flashDamage(), combatRatio(player), drawn);

        Vec3 look = player.getLookAngle();
        Vec3 eye = player.getEyePosition();

        // Stop just short of the first solid block in the way.
        double maxDist = SwordSaintConfig.flashDistance();
        Vec3 want = eye.add(look.scale(maxDist));
        // Only collision shapes stop the ray, and fluids are ignored, so the blink can pass
        // through water.
        BlockHitResult hit = level.clip(new ClipContext(
                eye, want, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        double travel = maxDist;
        if (hit.getType() != HitResult.Type.MISS) {
            // Example: max 10 and a wall hit at 3.2 give 2.8 blocks of travel.
            travel = SwordSaintCombatRules.clipTravel(maxDist, eye.distanceTo(hit.getLocation()), 0.4);
        }

        // Shorten further if the landing spot is occupied (tight gap / inside a wall).
        AABB body = player.getBoundingBox();
        double step = 0.25;
        // Backs off 0.25 blocks at a time until the whole bounding box fits, at most 40 tries for
        // the default 10 blocks. If nothing fits, the player stays in place.
        while (travel > 0.0) {
            Vec3 dest = player.position().add(look.scale(travel));
            AABB destBox = body.move(dest.subtract(player.position()));
            if (level.noCollision(player, destBox)) {
                break;
            }
            travel -= step;
        }
        // The last step can overshoot below zero, so travel is clamped and the path and blink both
        // use 0.
        if (travel < 0.0) {
            travel = 0.0;
        }

        // Resolve damage before moving, so we can sample the whole sweep.
        Vec3 destEye = eye.add(look.scale(travel));
        // Body-center line segment used for the path test.
        Vec3 from = player.position().add(0.0, player.getBbHeight() * 0.5, 0.0);
        Vec3 to = destEye.subtract(0.0, player.getEyeHeight() * 0.5, 0.0);
        DamageSource source = skillSource(player);
        double flashRadius = SwordSaintConfig.flashHitRadius();
        // Broad phase only. The swept box gathers candidates, and onPath decides the actual hits.
        AABB swept = player.getBoundingBox()
                .expandTowards(look.scale(travel))
                .inflate(flashRadius);
        int hits = 0;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, swept,
                e -> e != player && e.isAlive())) {
            if (HahUeuh.PLAYER_ALLIES.blocksAllyDamage(player, target)) continue;
            Vec3 mid = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
            // The radius grows by half the target's width, so a wide mob is hit once its edge, not
            // only its center, crosses the path.
            if (SwordSaintCombatRules.onPath(from.x, from.y, from.z, to.x, to.y, to.z,
                    mid.x, mid.y, mid.z, flashRadius + target.getBbWidth() * 0.5)
                    && hurt(target, source, damage, player)) {
                hits++;
            }
        }

        // Blink: place the feet at the end of the chosen path.
        double destX = destEye.x;
        // The eye moved by look * travel, so the feet land at that point minus the eye height.
        double destY = destEye.y - player.getEyeHeight();
        double destZ = destEye.z;

        // Light streak so the dash reads as a slash.
        for (int i = 0; i < 12; i++) {
            // t runs from 0 to 11/12, so the streak stops just before the landing point.
            double t = i / 12.0;
            Vec3 p = eye.add(look.scale(travel * t));
            level.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 2, 0.05, 0.05, 0.05, 0.0);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 1, 0.04, 0.04, 0.04, 0.0);
        }

        // The teleport comes after damage, so the path test and knockback use the position before
        // the blink.
        player.teleportTo(destX, destY, destZ);
        // Clears accumulated fall, so blinking out of a fall carries no stored fall damage.
        player.fallDistance = 0.0F;

        player.swing(InteractionHand.MAIN_HAND, true);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                destEye.x, destEye.y, destEye.z, 1, 0, 0, 0, 0);
        level.playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_TELEPORT, SoundSource.PLAYERS, 0.9F, 1.35F);
        level.playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS,
                0.8F, drawn ? 0.65F : 1.2F);

        if (hits > 0) {
            player.displayClientMessage(Component
                    .translatable("spiritaddon.message.sword_flash_hits", hits)
                    .withStyle(ChatFormatting.WHITE), true);
        }
    }

    /**
     * Direct blast damage for Sword Explosion, dealt with the dedicated saint
     * skill source to every non-ally within the hit radius.
     */
    public static void explosionHits(ServerPlayer player, Vec3 origin, boolean dragonDrawn) {
        // This method runs no canUse, weapon or cooldown check and does not call markSkillUse.
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        float damage = SwordSaintCombatRules.skillDamage(
                SwordSaintConfig.explosionHitDamage(), combatRatio(player), dragonDrawn);
        DamageSource source = skillSource(player);
        double radius = SwordSaintConfig.explosionHitRadius();
        // A cube broad phase, then a sphere test from each target's position. The default radius
        // of 6 compares against 36.
        AABB box = new AABB(origin, origin).inflate(radius);
        double radiusSqr = radius * radius;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != player && e.isAlive())) {
            if (HahUeuh.PLAYER_ALLIES.blocksAllyDamage(player, target)) continue;
            if (target.distanceToSqr(origin.x, origin.y, origin.z) <= radiusSqr) {
                hurt(target, source, damage, player);
            }
        }
    }

    /** Clears both skill cooldowns. */
    public static void clearCooldowns(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // 0 is the never-used value in cooldownReady, so both skills become ready at once.
        player.getPersistentData().putLong(SwordSaintCombatRules.SLASH_LAST_USE, 0L);
        player.getPersistentData().putLong(SwordSaintCombatRules.FLASH_LAST_USE, 0L);
    }

    /** Applies damage and a light knockback away from the attacker. Returns hit success. */
    private static boolean hurt(LivingEntity target, DamageSource source, float damage, ServerPlayer attacker) {
        // Knockback follows only when the hurt call reports success.
        boolean hit = target.hurt(source, damage);
        if (hit) {
            double dx = attacker.getX() - target.getX();
            double dz = attacker.getZ() - target.getZ();
            // Fixed strength of 0.45, independent of damage or the dragon sword.
            target.knockback(0.45, dx, dz);
        }
        return hit;
    }
}
