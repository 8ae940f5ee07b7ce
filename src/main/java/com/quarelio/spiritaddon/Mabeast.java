/*
 * Marks a living entity as a player's bound servant by writing flag, great, owner and bonus keys
 * into its persistent data, and every other method reads them back through is, isGreat, tempBonus
 * and owner. use checks true Gluttony, stun and a per-player cooldown kept as a game-time
 * deadline. It then picks the looked-at entity and hands it to bind, which validates with
 * MabeastRules and MabeastData before writing the keys. tick keeps a bound mob near its owner,
 * onJoin restores state on load, blocksDamage and blocksTarget veto harm to Gluttony holders, and
 * onGluttonyStruck and onGluttonyHurt turn nearby bound mobs on the holder's foe.
 */
package com.quarelio.spiritaddon;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.EntityStats;
import net.noiilive.hahueuh.MobStats;
import net.noiilive.hahueuh.StatEffects;
import net.noiilive.hahueuh.network.AbilityCooldownPayload;

/**
 * Great Gluttony's Mabeast: bind a living thing the true-Gluttony user looks
 * at. Binding grants temporary Gluttony levels (more for zombified piglins,
 * skeletons, zombies and players, which become great Mabeasts with a
 * "Great" title). Only one player may be a Mabeast in the world. The Mabeast
 * follows its owner on a long leash, never attacks a Gluttony user, and
 * rallies around a struck Gluttony ally.
 */
public final class Mabeast {
    /**
     * These keys live in the entity's persistent data, which is saved with the entity, so a
     * binding survives unloading and restarts.
     */
    private static final String FLAG = "spiritaddon.mabeast";
    private static final String GREAT = "spiritaddon.mabeast.great";
    private static final String OWNER = "spiritaddon.mabeast.owner";
    private static final String BONUS = "spiritaddon.mabeast.temp";
    /**
     * Stored on the user, not the target: the absolute game time at which the next use is allowed.
     */
    private static final String COOLDOWN_UNTIL = "spiritaddon.mabeast.cooldown_until";

    private Mabeast() {
    }

    // ── query ──────────────────────────────────────────────────────────────

    public static boolean is(LivingEntity entity) {
        // getBoolean reads false for an absent key, so unbound entities, like null, are not
        // Mabeasts.
        return entity != null && entity.getPersistentData().getBoolean(FLAG);
    }

    public static boolean isGreat(LivingEntity entity) {
        return is(entity) && entity.getPersistentData().getBoolean(GREAT);
    }

    /** Temporary Gluttony levels this Mabeast currently grants. */
    public static int tempBonus(LivingEntity entity) {
        if (!is(entity)) {
            return 0;
        }
        // An absent key reads 0, and a stored 0 also falls through. For example, a mob bound while
        // the normal config was 0 stores 0, and it then reports whatever the normal config says
        // now.
        int stored = entity.getPersistentData().getInt(BONUS);
        if (stored > 0) {
            return stored;
        }
        return isGreat(entity) ? GluttonyConfig.greatMabeastTempLevels() : GluttonyConfig.normalMabeastTempLevels();
    }

    public static UUID owner(LivingEntity entity) {
        // Null for any entity without an owner key, including unbound ones.
        return entity.getPersistentData().hasUUID(OWNER) ? entity.getPersistentData().getUUID(OWNER) : null;
    }

    // ── binding ────────────────────────────────────────────────────────────

    /** True Gluttony: binds the living thing the user is looking at, within eat range. */
    public static void use(ServerPlayer user) {
        // Ability, stun and cooldown are checked before the target search, so a refused use
        // consumes nothing; the cooldown message shows the seconds left.
        if (!GluttonyData.trueGluttony(user)) {
            return;
        }
        if (GluttonyStun.isStunned(user)) {
            return;
        }
        if (isCooling(user)) {
            user.displayClientMessage(Component.translatable("spiritaddon.message.mabeast_cooldown",
                    cooldownSecondsLeft(user)).withStyle(ChatFormatting.RED), true);
            return;
        }
        // The predicate excludes the user, dead entities and spectators within eat range.
        LivingEntity target = GluttonyActions.lookingAt(user, GluttonyConfig.EAT_RANGE.getAsInt(),
                t -> t != user && t.isAlive() && !t.isSpectator());
        if (target == null) {
            user.displayClientMessage(Component.translatable("spiritaddon.message.mabeast_no_target").withStyle(ChatFormatting.RED), true);
            return;
        }
        // The cooldown and the ability-use mark apply only after a successful bind; a failed bind
        // has already shown its own message, or none, and leaves the ability ready.
        if (!bind(user, target)) {
            return;
        }
        GluttonyCompatibility.markAbilityUse(user);
        startCooldown(user);
    }

    /** Validate and mark a target as the bound Mabeast. */
    public static boolean bind(ServerPlayer user, LivingEntity target) {
        // Computed once and reused for both the rule check and the choice of message.
        boolean holds = GluttonyActions.holdsAny(target);
        // canBind refuses self, an existing Mabeast, a Gluttony holder and a dead target. The
        // message tests "already a Mabeast" first, then "holds Gluttony"; self and dead targets
        // get no message.
        if (!MabeastRules.canBind(target == user, is(target), holds, target.isAlive())) {
            if (is(target)) {
                user.displayClientMessage(Component.translatable("spiritaddon.message.mabeast_already")
                        .withStyle(ChatFormatting.RED), true);
            } else if (holds) {
                user.displayClientMessage(Component.translatable("spiritaddon.message.mabeast_gluttony_target")
                        .withStyle(ChatFormatting.RED), true);
            }
            return false; // cannot bind self / an existing Mabeast / a Gluttony holder
        }
        boolean playerTarget = target instanceof ServerPlayer;
        // The world has one player slot: if it is free, any player passes; if it is taken, only
        // the UUID already in it passes. With A in the slot, binding player B fails here.
        if (playerTarget && !MabeastData.canBindPlayer(target.getUUID())) {
            user.displayClientMessage(Component.translatable("spiritaddon.message.mabeast_player_taken")
                    .withStyle(ChatFormatting.RED), true);
            return false; // the player Mabeast slot is already taken
        }

        String typeId = entityId(target);
        // Players are always great; mobs are great by registry id path. For example,
        // minecraft:wither_skeleton has the path wither_skeleton, which contains "skeleton", so it
        // is great.
        boolean great = playerTarget || MabeastRules.isGreatKind(typeId);
        // Players get the great config value clamped at 0. Mobs go through tempLevels, which
        // clamps both values, so with a great config of 400 a zombie stores 400 and a cow stores
        // the normal config value.
        int bonus = playerTarget
                ? Math.max(0, GluttonyConfig.greatMabeastTempLevels())
                : MabeastRules.tempLevels(typeId, GluttonyConfig.greatMabeastTempLevels(), GluttonyConfig.normalMabeastTempLevels());
        // All four keys are written before the stat rolls and the attribute refresh below, because
        // those calls read the Mabeast data.
        target.getPersistentData().putBoolean(FLAG, true);
        target.getPersistentData().putBoolean(GREAT, great);
        target.getPersistentData().putUUID(OWNER, user.getUUID());
        target.getPersistentData().putInt(BONUS, bonus);
        EntityStats.ensureRolled(target);
        if (target instanceof Mob mob) {
            MobStats.ensureRolled(mob);
            // Bound mobs are kept from despawning.
            mob.setPersistenceRequired();
            if (mob instanceof TamableAnimal tamable) {
                tamable.tame(user);
            }
            ServitudeData.suppressAttackOnOwner(mob, user.getUUID()); // protect the owner too
            // Hostility toward holders and Mabeasts is cleared at bind time instead of waiting for
            // the next tick.
            dropGluttonyTarget(mob);
        }
        if (great) {
            // The name comes from the entity type's description, not any current custom name.
            // greatDisplayName prefixes it unless it already starts with "Great " in any case, so
            // "Zombie" becomes "Great Zombie"; player targets get this custom name too.
            Component name = Component.literal(MabeastRules.greatDisplayName(
                    target.getType().getDescription().getString()));
            target.setCustomName(name);
            target.setCustomNameVisible(true);
        }
        StatEffects.applyAttributes(target); // refresh attributes now that the Mabeast data is set
        user.sendSystemMessage(Component.translatable(
                great ? "spiritaddon.message.mabeast_bound_great" : "spiritaddon.message.mabeast_bound",
                target.getName(), bonus).withStyle(ChatFormatting.DARK_PURPLE));
        if (target instanceof ServerPlayer victim) {
            victim.sendSystemMessage(Component.translatable("spiritaddon.message.mabeast_you",
                    user.getName(), bonus).withStyle(ChatFormatting.RED));
        }
        user.level().playSound(null, target.blockPosition(), SoundEvents.ELDER_GUARDIAN_CURSE,
                SoundSource.PLAYERS, 0.7F, great ? 0.45F : 0.8F);
        // claimPlayer ignores the call when the slot is already held, so rebinding the current
        // holder leaves the slot as it was.
        if (playerTarget) {
            // Reserve the world's single player-Mabeast slot once the bind has succeeded.
            MabeastData.claimPlayer(target.getUUID());
        }
        return true;
    }

    // ── behaviour ──────────────────────────────────────────────────────────

    /** Per-tick: hostility drop, follow leash and periodic attribute refresh (server). */
    public static void tick(Mob mob) {
        // Every tick of an unbound mob returns here at once.
        if (!is(mob)) {
            return;
        }
        // Runs before the owner checks, so hostility toward holders is cleared even when the owner
        // is offline or in another dimension.
        dropGluttonyTarget(mob);
        UUID ownerId = owner(mob);
        if (ownerId == null || !(mob.level() instanceof ServerLevel level)) {
            return;
        }
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerId);
        // The owner must be online and in the mob's own level; otherwise the mob is left where it
        // is.
        if (owner == null || owner.level() != level) {
            return;
        }
        int follow = MabeastRules.FOLLOW_RANGE_BLOCKS;
        // Squared distances avoid a square root: 28 blocks gives 784. Past that the mob pathfinds
        // to the owner at speed 1.15, and past 160 blocks (25600 squared) it is also teleported
        // onto the owner.
        if (mob.distanceToSqr(owner) > follow * follow) {
            mob.getNavigation().moveTo(owner, 1.15D);
            if (mob.distanceToSqr(owner) > 160.0D * 160.0D) {
                mob.teleportTo(owner.getX(), owner.getY(), owner.getZ());
            }
        }
        // Attributes are refreshed every 40 ticks, about two seconds at 20 ticks per second, not
        // every tick.
        if (mob.tickCount % 40 == 0) {
            StatEffects.applyAttributes(mob);
        }
    }

    /** Re-apply the temporary bonus when a Mabeast loads/joins. */
    public static void onJoin(LivingEntity entity) {
        // On load or join, stats are rolled if missing and attributes are rebuilt from the stored
        // Mabeast data.
        if (!is(entity)) {
            return;
        }
        EntityStats.ensureRolled(entity);
        StatEffects.applyAttributes(entity);
        if (entity instanceof ServerPlayer player) {
            // A rejoining player Mabeast retakes the slot only if it is empty, such as after the
            // slot file was lost; a different holder keeps it.
            MabeastData.claimIfEmpty(player.getUUID());
        }
        if (entity instanceof Mob mob) {
            // Persistence and hostility clearing are reapplied because a loaded mob may carry
            // targets from before.
            mob.setPersistenceRequired();
            dropGluttonyTarget(mob);
        }
    }

    /** A Mabeast can never harm a Gluttony holder, directly or indirectly. */
    public static boolean blocksDamage(DamageSource source, LivingEntity victim) {
        if (source == null || victim == null) {
            return false;
        }
        // Both the causing and the direct entity are checked. An arrow from a bound skeleton is
        // blocked through its shooter, because the arrow itself is not living, and a bound mob's
        // melee hit is blocked through either.
        return blocksHarmFrom(source.getEntity(), victim) || blocksHarmFrom(source.getDirectEntity(), victim);
    }

    /** A Mabeast never sets a Gluttony user as its target. */
    public static boolean blocksTarget(LivingEntity attacker, LivingEntity next) {
        // True only when the attacker is a Mabeast and the next target holds Gluttony; a null
        // attacker is never a Mabeast.
        return MabeastRules.blocksAttack(is(attacker), GluttonyActions.holdsAny(next));
    }

    /** A Gluttony user is striking someone: call the Mabeasts to their side. */
    public static void onGluttonyStruck(LivingEntity gluttonyUser, Entity foeEntity) {
        // The foe must be living and the user must be in a server level; otherwise nothing
        // happens.
        if (!(foeEntity instanceof LivingEntity foe) || !(gluttonyUser.level() instanceof ServerLevel level)) {
            return;
        }
        boolean allyHoldsGluttony = GluttonyActions.holdsAny(gluttonyUser);
        if (!allyHoldsGluttony) {
            return;
        }
        // Holders, Mabeasts and the user themself are never made targets.
        if (GluttonyActions.holdsAny(foe) || is(foe) || foe == gluttonyUser) {
            return; // same family is never an enemy
        }
        rally(level, gluttonyUser, foe);
    }

    /** A Gluttony user took hostile damage: rally the Mabeasts against the attacker. */
    public static void onGluttonyHurt(LivingEntity gluttonyUser, DamageSource source) {
        if (source == null) {
            return;
        }
        // Prefers the causing entity, such as a shooter, over the direct one. Damage with neither
        // is passed on as null and then rejected by the living-foe check.
        Entity foe = source.getEntity() != null ? source.getEntity() : source.getDirectEntity();
        onGluttonyStruck(gluttonyUser, foe);
    }

    private static void rally(ServerLevel level, LivingEntity ally, LivingEntity foe) {
        // The box is inflated by 32 blocks on each axis, a cube, and filtered to Mabeasts;
        // inAssistRange then trims it to a sphere. A mob at offset (32, 32, 32) has a squared
        // distance of 3072, above 1024, so it is skipped.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, ally.getBoundingBox().inflate(MabeastRules.ASSIST_RANGE_BLOCKS), Mabeast::is)) {
            // With the constant arguments true, true and false, shouldAssist turns only on whether
            // the mob is the foe itself.
            if (!MabeastRules.shouldAssist(true, true, false, mob == foe)
                    || !MabeastRules.inAssistRange(mob.distanceToSqr(ally), MabeastRules.ASSIST_RANGE_BLOCKS)) {
                continue;
            }
            if (mob != foe) {
                // Setting the target, the last attacker and, for neutral mobs, the persistent
                // anger makes the mob keep attacking rather than drop the foe at once.
                mob.setTarget(foe);
                mob.setLastHurtByMob(foe);
                if (mob instanceof NeutralMob neutral) {
                    neutral.setPersistentAngerTarget(foe.getUUID());
                    neutral.startPersistentAngerTimer();
                }
            }
        }
    }

    /**
     * Clears three sources of hostility, namely the current target, the last attacker and neutral
     * anger, whenever they point at a Gluttony holder or a Mabeast. The anger UUID is resolved
     * only in a server level and only if that entity is loaded there.
     */
    static void dropGluttonyTarget(Mob mob) {
        LivingEntity target = mob.getTarget();
        if (target != null && (GluttonyActions.holdsAny(target) || is(target))) {
            mob.setTarget(null);
        }
        LivingEntity last = mob.getLastHurtByMob();
        if (last != null && (GluttonyActions.holdsAny(last) || is(last))) {
            mob.setLastHurtByMob(null);
        }
        if (mob instanceof NeutralMob neutral) {
            UUID anger = neutral.getPersistentAngerTarget();
            if (anger != null) {
                Entity angry = mob.level() instanceof ServerLevel sl ? sl.getEntity(anger) : null;
                if (angry instanceof LivingEntity living && (GluttonyActions.holdsAny(living) || is(living))) {
                    neutral.stopBeingAngry();
                }
            }
        }
    }

    private static boolean blocksHarmFrom(Entity entity, LivingEntity victim) {
        // A non-living or null entity never blocks on its own; blocksDamage then relies on the
        // other entity in the source.
        if (!(entity instanceof LivingEntity living)) {
            return false;
        }
        return MabeastRules.blocksAttack(is(living), GluttonyActions.holdsAny(victim));
    }

    private static String entityId(LivingEntity entity) {
        // An unregistered type gives "", which entityPath maps to "", so no family matches and the
        // entity counts as a normal kind.
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return id == null ? "" : id.toString();
    }

    // ── cooldown ───────────────────────────────────────────────────────────

    private static boolean isCooling(ServerPlayer player) {
        // Compares the current game time with the deadline stored on the player.
        return !TrueGluttonyRules.cooldownElapsed(player.level().getGameTime(),
                player.getPersistentData().getLong(COOLDOWN_UNTIL));
    }

    private static int cooldownSecondsLeft(ServerPlayer player) {
        return TrueGluttonyRules.cooldownSecondsLeft(player.level().getGameTime(),
                player.getPersistentData().getLong(COOLDOWN_UNTIL));
    }

    /**
     * The deadline goes into persistent data, and the client is sent the length in ticks for its
     * cooldown display.
     */
    private static void startCooldown(ServerPlayer player) {
        int seconds = GluttonyConfig.MABEAST_COOLDOWN_SECONDS.getAsInt();
        int ticks = TrueGluttonyRules.cooldownTicks(seconds);
        player.getPersistentData().putLong(COOLDOWN_UNTIL,
                TrueGluttonyRules.cooldownUntil(player.level().getGameTime(), seconds));
        PacketDistributor.sendToPlayer(player,
                new AbilityCooldownPayload(GluttonyAbilities.MABEAST_ID, ticks));
    }

    /** Clears the Mabeast cooldown and tells the client. */
    public static void clearCooldown(ServerPlayer player) {
        // Writing 0 resets the deadline, and the payload reports 0 ticks to the client.
        player.getPersistentData().putLong(COOLDOWN_UNTIL, 0);
        PacketDistributor.sendToPlayer(player,
                new AbilityCooldownPayload(GluttonyAbilities.MABEAST_ID, 0));
    }
}
