/*
 * Runs the server-side Gluttony abilities: it decides whether a player or mob holds them, picks a
 * target, eats the target's name or memory, and handles the overeating servitude actions. Players
 * enter through use(ServerPlayer, int), which dispatches on an action code. Holder mobs enter
 * through tickMob on every tick. Both paths meet in useOn, which checks stun, earlier eats, the
 * health gate and the cooldown before calling eatName or eatMemory. Those record the eat in the
 * target's persistent data under the eater's UUID, then call checkBoth to stun a target that has
 * lost both name and memory to that eater.
 */
package com.quarelio.spiritaddon;

import com.quarelio.spiritaddon.network.ServantListPayload;

import java.util.Comparator;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.EntityStats;
import net.noiilive.hahueuh.MobStats;
import net.noiilive.hahueuh.StatEffects;
import net.noiilive.hahueuh.network.PlayerStat;

/**
 * Static-only helper with no state of its own; every eat record lives in the target's persistent
 * data, so records stay with the target.
 */
public final class GluttonyActions {
    private GluttonyActions() {
    }

    /**
     * Boolean key marking that one eater has eaten this type from the target, e.g. type "name"
     * gives "spiritaddon.gluttony.eaten.name." plus the eater UUID. Keying by eater lets several
     * eaters each keep a separate record on the same target.
     */
    private static String eatenKey(String type, UUID eaterId) {
        return "spiritaddon.gluttony.eaten." + type + "." + eaterId;
    }

    /**
     * Integer key counting memory eats by one eater, stored apart from the boolean memory flag
     * that eatenKey builds.
     */
    private static String memoryCountKey(UUID eaterId) {
        return "spiritaddon.gluttony.eaten.memory.count." + eaterId;
    }

    /**
     * Players are checked through GluttonyData and mobs through GluttonyMobAuthority; any other
     * LivingEntity returns false.
     */
    public static boolean holdsAny(LivingEntity eater) {
        if (eater instanceof ServerPlayer player) {
            return GluttonyData.acquired(player);
        }
        return eater instanceof Mob mob && GluttonyMobAuthority.isHolder(mob);
    }

    public static boolean holdsTrue(LivingEntity eater) {
        if (eater instanceof ServerPlayer player) {
            return GluttonyData.trueGluttony(player);
        }
        // A mob holds the true variant only if it is a holder and TrueGluttonyRules accepts its
        // variant id.
        return eater instanceof Mob mob && GluttonyMobAuthority.isHolder(mob) && TrueGluttonyRules.isTrueVariantId(GluttonyMobAuthority.variant(mob));
    }

    public static boolean holdsOvereating(LivingEntity eater) {
        if (eater instanceof ServerPlayer player) {
            return GluttonyData.overeating(player);
        }
        // The mob variant is compared with "overeating" ignoring case.
        return eater instanceof Mob mob && GluttonyMobAuthority.isHolder(mob) && "overeating".equalsIgnoreCase(GluttonyMobAuthority.variant(mob));
    }

    /**
     * For mobs this is the same test as holdsAny, so every holder mob counts as holding eclipse;
     * only players have a separate eclipse flag.
     */
    public static boolean holdsEclipse(LivingEntity eater) {
        if (eater instanceof ServerPlayer player) {
            return GluttonyData.eclipse(player);
        }
        return eater instanceof Mob mob && GluttonyMobAuthority.isHolder(mob);
    }

    /**
     * Memory is not a single flag: it counts as eaten only once this eater's memory count reaches
     * the cap. Other types read the boolean key, which is false when absent.
     */
    public static boolean alreadyEaten(LivingEntity target, String type, UUID eaterId) {
        if ("memory".equals(type)) {
            return memoryEatsExhausted(target, eaterId);
        }
        return target.getPersistentData().getBoolean(eatenKey(type, eaterId));
    }

    /**
     * Reads the stored count, clamped to at least 0. If the count is zero but the boolean memory
     * flag is set, it reports 1, so a flag without a count still counts as one eat.
     */
    static int memoryEatCount(LivingEntity target, UUID eaterId) {
        int count = Math.max(0, target.getPersistentData().getInt(memoryCountKey(eaterId)));
        if (count <= 0 && target.getPersistentData().getBoolean(eatenKey("memory", eaterId))) {
            return 1;
        }
        return count;
    }

    /**
     * The cap depends on whether the target is a player; the configured player cap is passed in
     * and GluttonyEatRules decides the result.
     */
    static int memoryCap(LivingEntity target) {
        boolean player = target instanceof ServerPlayer;
        int playerCap = GluttonyConfig.ECLIPSE_MEMORY_PLAYER_EATS.getAsInt();
        return GluttonyEatRules.memoryEatCap(player, playerCap);
    }

    static boolean memoryEatsExhausted(LivingEntity target, UUID eaterId) {
        return GluttonyEatRules.memoryEatsExhausted(memoryEatCount(target, eaterId), memoryCap(target));
    }

    /**
     * Codes 2 to 5 go to the overeating, True Gluttony and Mabeast actions. Any other value falls
     * through to an eat, where 0 means eat name and every other value, e.g. 1, eats memory.
     */
    public static void use(ServerPlayer eater, int action) {
        if (action == 2) {
            forceServitude(eater);
            return;
        }
        if (action == 3) {
            manageServants(eater);
            return;
        }
        if (action == 4) {
            TrueGluttony.toggle(eater);
            return;
        }
        if (action == 5) {
            Mabeast.use(eater);
            return;
        }
        use((LivingEntity) eater, action == 0);
    }

    public static void use(ServerPlayer eater, boolean eatName) {
        use((LivingEntity)eater, eatName);
    }

    /**
     * The holder and stun checks run before any target search. Players target what they look at;
     * other entities take the nearest valid target. announceFail is true here, so a player eater
     * is told why an eat fails.
     */
    public static void use(LivingEntity eater, boolean eatName) {
        if (!GluttonyActions.holdsEclipse(eater)) {
            return;
        }
        if (GluttonyStun.isStunned(eater)) {
            return;
        }
        LivingEntity target = eater instanceof ServerPlayer player ? GluttonyActions.targetLooking(player) : GluttonyActions.targetNearby(eater);
        if (target == null) {
            GluttonyActions.notify(eater, "spiritaddon.message.gluttony_no_target", ChatFormatting.RED);
            return;
        }
        GluttonyActions.useOn(eater, target, eatName, true);
    }

    /**
     * Runs every tick for holder mobs on the server only; client-side calls return at once.
     */
    public static void tickMob(Mob eater) {
        if (eater.level().isClientSide()) {
            return;
        }
        if (!GluttonyMobAuthority.isHolder(eater)) {
            return;
        }
        ServerLevel level = eater.level() instanceof ServerLevel serverLevel ? serverLevel : null;
        // A mob keeps holder status only while it is in the overworld under open sky. Otherwise
        // its authority is cleared and the witch factor is passed on: dropped at the mob's
        // position if it is in the overworld, or else spawned at a surface point found near the
        // overworld spawn.
        if (level == null || level.dimension() != Level.OVERWORLD || !level.canSeeSky(eater.blockPosition())) {
            GluttonyMobAuthority.clear(eater);
            if (level != null && level.dimension() == Level.OVERWORLD) {
                GluttonyWitchFactorEntity.dropAt(level, eater.position());
            } else if (eater.level().getServer() != null) {
                ServerLevel overworld = eater.level().getServer().getLevel(Level.OVERWORLD);
                if (overworld != null) {
                    Vec3 surface = GluttonyWitchFactorEntity.findSurfaceNearSpawn(overworld, 32);
                    if (surface != null) {
                        GluttonyWitchFactorEntity.spawnAt(overworld, surface, true);
                    }
                }
            }
            return;
        }
        if (GluttonyStun.isStunned(eater)) {
            return;
        }
        // The true variant is handed wholly to TrueGluttony.tickMob, which skips the
        // once-per-second eat below.
        if (GluttonyActions.holdsTrue(eater)) {
            TrueGluttony.tickMob(eater);
            return;
        }
        // Tries an eat only every 20 ticks, e.g. tickCount 40 passes and 41 returns.
        if (eater.tickCount % 20 != 0) {
            return;
        }
        if (GluttonyCompatibility.isEatCooling(eater)) {
            return;
        }
        LivingEntity target = GluttonyActions.targetNearby(eater);
        if (target == null) {
            return;
        }
        // GluttonyHunt picks among the eats still open to this mob. announceFail is false because
        // mobs get no messages.
        int pick = GluttonyHunt.pickEat(GluttonyActions.alreadyEaten(target, "name", eater.getUUID()), GluttonyActions.alreadyEaten(target, "memory", eater.getUUID()));
        if (pick == GluttonyHunt.NONE) {
            return;
        }
        GluttonyActions.useOn(eater, target, pick == GluttonyHunt.EAT_NAME, false);
    }

    /**
     * Checks run in this order: self, stun, already eaten, health gate, cooldown. The cooldown
     * starts only after every earlier check passes, so a rejected eat does not use it up; if
     * startEatCooldown returns false, the eat stops silently.
     */
    private static void useOn(LivingEntity eater, LivingEntity target, boolean eatName, boolean announceFail) {
        if (target == eater) {
            return;
        }
        if (GluttonyStun.isStunned(target)) {
            if (announceFail) {
                GluttonyActions.notify(eater, "spiritaddon.message.gluttony_no_target", ChatFormatting.RED);
            }
            return;
        }
        // The type string serves both as part of the persistent key and as the argument of the
        // failure message.
        String type = eatName ? "name" : "memory";
        if (GluttonyActions.alreadyEaten(target, type, eater.getUUID())) {
            if (announceFail && eater instanceof ServerPlayer player) {
                player.displayClientMessage(Component.translatable("spiritaddon.message.gluttony_already_eaten", type).withStyle(ChatFormatting.RED), true);
            }
            return;
        }
        if (GluttonyActions.eclipseHealthGateBlocks(target)) {
            if (announceFail && eater instanceof ServerPlayer player) {
                player.displayClientMessage(Component.translatable("spiritaddon.message.gluttony_target_too_healthy", GluttonyConfig.ECLIPSE_EAT_MAX_HEARTS.getAsInt()).withStyle(ChatFormatting.RED), true);
            }
            return;
        }
        if (!GluttonyCompatibility.startEatCooldown(eater)) {
            return;
        }
        GluttonyCompatibility.markAbilityUse(eater);
        // Mob eaters turn to face the target before the eat is applied.
        if (eater instanceof Mob mob) {
            mob.getLookControl().setLookAt(target, 30.0f, 30.0f);
        }
        if (eatName) {
            GluttonyActions.eatName(eater, target);
        } else {
            GluttonyActions.eatMemory(eater, target);
        }
    }

    /**
     * Only player targets are gated; any other target returns false. The config switch, the heart
     * limit and the current health go to GluttonyEatRules.
     */
    static boolean eclipseHealthGateBlocks(LivingEntity target) {
        if (!(target instanceof ServerPlayer)) {
            return false;
        }
        return GluttonyEatRules.blockedByHealthGate(
            GluttonyConfig.ECLIPSE_EAT_REQUIRES_LOW_HEALTH.get(),
            GluttonyConfig.ECLIPSE_EAT_MAX_HEARTS.getAsInt(),
            target.getHealth());
    }

    /**
     * Same gate as eclipseHealthGateBlocks, but read from the overeating config values.
     */
    static boolean overeatingHealthGateBlocks(LivingEntity target) {
        if (!(target instanceof ServerPlayer)) {
            return false;
        }
        return GluttonyEatRules.blockedByHealthGate(
            GluttonyConfig.OVEREATING_EAT_REQUIRES_LOW_HEALTH.get(),
            GluttonyConfig.OVEREATING_EAT_MAX_HEARTS.getAsInt(),
            target.getHealth());
    }

    /**
     * Needs the overeating variant. It binds the looked-at target through ServitudeData, with the
     * heart-limit gate applied only to player targets, then marks the ability use and messages
     * both sides.
     */
    private static void forceServitude(ServerPlayer eater) {
        if (!GluttonyActions.holdsOvereating(eater)) {
            return;
        }
        LivingEntity target = GluttonyActions.targetLooking(eater);
        if (target == null) {
            GluttonyActions.notify(eater, "spiritaddon.message.gluttony_no_target", ChatFormatting.RED);
            return;
        }
        if (target instanceof ServerPlayer other && other.getUUID().equals(eater.getUUID())) {
            return;
        }
        if (target instanceof ServerPlayer && GluttonyActions.overeatingHealthGateBlocks(target)) {
            eater.displayClientMessage(Component.translatable("spiritaddon.message.overeating_target_too_healthy", GluttonyConfig.OVEREATING_EAT_MAX_HEARTS.getAsInt()).withStyle(ChatFormatting.RED), true);
            return;
        }
        ServitudeData.bind(eater, target);
        GluttonyCompatibility.markAbilityUse(eater);
        eater.sendSystemMessage(Component.translatable("spiritaddon.message.force_servitude_bound", target.getName()).withStyle(ChatFormatting.DARK_PURPLE));
        target.sendSystemMessage(Component.translatable("spiritaddon.message.force_servitude_devotion").withStyle(ChatFormatting.RED));
    }

    /**
     * Flags the servant UI as open and sends the eater the list of servants collected on the
     * server.
     */
    private static void manageServants(ServerPlayer eater) {
        if (!GluttonyActions.holdsOvereating(eater)) {
            return;
        }
        GluttonyCompatibility.setServantUiOpen(eater, true);
        GluttonyCompatibility.markAbilityUse(eater);
        PacketDistributor.sendToPlayer(eater, new ServantListPayload(ServantListSync.collect(eater)));
    }

    /**
     * Uses the eat range and accepts only players or mobs that MobStats marks eligible.
     */
    private static LivingEntity targetLooking(ServerPlayer eater) {
        return GluttonyActions.lookingAt(eater, GluttonyConfig.EAT_RANGE.getAsInt(), GluttonyActions::hasValidStats);
    }

    /**
     * Gathers candidates in the eater's box inflated by range, which is a cube, then keeps those
     * whose eye-to-eye distance is within range, which is a sphere. The length > 0.001 test keeps
     * normalize from getting a zero vector. The dot test with TrueGluttonyRules.LOOK_DOT keeps a
     * cone around the look direction, and line of sight is also required. It returns the nearest
     * match by squared distance, or null if none.
     */
    public static LivingEntity lookingAt(ServerPlayer eater, double range, Predicate<LivingEntity> extra) {
        Vec3 eye = eater.getEyePosition();
        Vec3 look = eater.getLookAngle().normalize();
        return eater.level().getEntitiesOfClass(LivingEntity.class, eater.getBoundingBox().inflate(range), p -> p != eater && p.isAlive() && !p.isSpectator() && extra.test(p)).stream().filter(p -> {
            Vec3 delta = p.getEyePosition().subtract(eye);
            double length = delta.length();
            return length <= range && length > 0.001 && look.dot(delta.normalize()) > TrueGluttonyRules.LOOK_DOT && eater.hasLineOfSight(p);
        }).min(Comparator.comparingDouble(eater::distanceToSqr)).orElse(null);
    }

    /**
     * A mob's current attack target wins if it is valid; otherwise the nearest valid entity in the
     * inflated box is chosen.
     */
    static LivingEntity targetNearby(LivingEntity eater) {
        double range = GluttonyConfig.EAT_RANGE.getAsInt();
        if (eater instanceof Mob mob) {
            LivingEntity attack = mob.getTarget();
            if (GluttonyActions.isValidNearbyTarget(eater, attack, range)) {
                return attack;
            }
        }
        return eater.level().getEntitiesOfClass(LivingEntity.class, eater.getBoundingBox().inflate(range), t -> GluttonyActions.isValidNearbyTarget(eater, t, range)).stream().min(Comparator.comparingDouble(eater::distanceToSqr)).orElse(null);
    }

    /**
     * Cheap checks come first. Other eclipse holders are rejected, so holders never target each
     * other. Distance is compared in squares, e.g. range 4 allows at most 16. A target stays valid
     * while at least one of name or memory is still open to this eater.
     */
    static boolean isValidNearbyTarget(LivingEntity eater, LivingEntity target, double range) {
        if (target == null || target == eater || !target.isAlive() || target.isSpectator()) {
            return false;
        }
        if (!hasValidStats(target)) {
            return false;
        }
        if (GluttonyStun.isStunned(target)) {
            return false;
        }
        if (GluttonyActions.holdsEclipse(target)) {
            return false;
        }
        if (eater.distanceToSqr(target) > range * range) {
            return false;
        }
        if (!eater.hasLineOfSight(target)) {
            return false;
        }
        if (GluttonyActions.eclipseHealthGateBlocks(target)) {
            return false;
        }
        UUID id = eater.getUUID();
        return !GluttonyActions.alreadyEaten(target, "name", id) || !GluttonyActions.alreadyEaten(target, "memory", id);
    }

    /**
     * Players always qualify; mobs qualify through MobStats.eligible; any other LivingEntity is
     * rejected.
     */
    private static boolean hasValidStats(LivingEntity target) {
        if (target instanceof ServerPlayer) {
            return true;
        }
        return target instanceof Mob mob && MobStats.eligible(mob);
    }

    private static void eatName(LivingEntity eater, LivingEntity target) {
        // The name is read before the custom name is cleared, so the eater's message shows the
        // name that was eaten.
        Component targetName = target.getName();
        GluttonyActions.stripAllSpiritBonds(target);
        if (target instanceof Mob mob) {
            mob.setCustomName(null);
            mob.setCustomNameVisible(false);
        }
        GluttonyActions.markEaten(target, "name", eater.getUUID());
        GluttonyCompatibility.addForAction(eater, GluttonyConfig.EAT_NAME_COMPATIBILITY_POINTS.getAsInt());
        eater.sendSystemMessage(Component.translatable("spiritaddon.message.gluttony_eat_name", targetName).withStyle(ChatFormatting.DARK_PURPLE));
        target.sendSystemMessage(Component.translatable("spiritaddon.message.gluttony_name_lost").withStyle(ChatFormatting.RED));
        GluttonyActions.checkBoth(eater, target);
    }

    private static void eatMemory(LivingEntity eater, LivingEntity target) {
        // Each stat level drops by the configured amount, floored at 0, e.g. amount 3 on level 2
        // gives 0. ensureRolled runs first so there are stats to read.
        int amount = Math.max(0, GluttonyConfig.MEMORY_LEVEL_REDUCTION.getAsInt());
        EntityStats.ensureRolled(target);
        for (PlayerStat stat : PlayerStat.values()) {
            int current = EntityStats.get(target, stat).level();
            EntityStats.setLevel(target, stat, Math.max(0, current - amount));
        }
        GluttonyActions.markEaten(target, "memory", eater.getUUID());
        GluttonyCompatibility.addForAction(eater, GluttonyConfig.EAT_MEMORY_COMPATIBILITY_POINTS.getAsInt());
        boolean playerTarget = target instanceof ServerPlayer;
        // markEaten has already run, so eats includes this eat when shown in the message.
        int eats = GluttonyActions.memoryEatCount(target, eater.getUUID());
        int cap = GluttonyActions.memoryCap(target);
        // Temporary levels are granted only when GluttonyEatRules allows it for this target kind;
        // the eater's attributes are then reapplied so the new levels take effect.
        if (GluttonyEatRules.grantsMemoryTempLevels(playerTarget)) {
            int granted = Math.max(0, GluttonyConfig.ECLIPSE_MEMORY_TEMP_LEVELS.getAsInt());
            int total = GluttonyMemoryTemp.grantFromPlayer(eater, granted);
            EntityStats.ensureRolled(eater);
            StatEffects.applyAttributes(eater);
            eater.sendSystemMessage(
                Component.translatable(
                    "spiritaddon.message.gluttony_eat_memory_temp",
                    target.getName(),
                    eats,
                    cap,
                    granted,
                    total).withStyle(ChatFormatting.DARK_PURPLE));
        }
        eater.sendSystemMessage(Component.translatable("spiritaddon.message.gluttony_eat_memory", target.getName()).withStyle(ChatFormatting.DARK_PURPLE));
        target.sendSystemMessage(Component.translatable("spiritaddon.message.gluttony_memory_lost").withStyle(ChatFormatting.RED));
        GluttonyActions.checkBoth(eater, target);
    }

    /**
     * Acts only on players. It clears the target's own contracts and Rezero spirits, then removes
     * any contract an online player holds with the target as partner. Players who are offline are
     * not visited.
     */
    private static void stripAllSpiritBonds(LivingEntity target) {
        if (target instanceof ServerPlayer player) {
            SpiritContracts.clearContracts(player);
            SpiritContracts.stripRezeroSpirits(player);
            for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
                SpiritContracts.getContracts(other).forEach(contract -> {
                    if (contract.partner().equals(player.getUUID())) {
                        SpiritContracts.removePartnerContract(other, player.getUUID(), contract.id());
                    }
                });
            }
            return;
        }
    }

    /**
     * For memory, the count moves on through nextMemoryEatCount within the cap. The boolean flag
     * is set once memoryEatsExhausted accepts the new count, which keeps alreadyEaten and the flag
     * in step. Other types set their flag at once.
     */
    private static void markEaten(LivingEntity target, String type, UUID eaterId) {
        if ("memory".equals(type)) {
            int cap = GluttonyActions.memoryCap(target);
            int next = GluttonyEatRules.nextMemoryEatCount(GluttonyActions.memoryEatCount(target, eaterId), cap);
            target.getPersistentData().putInt(memoryCountKey(eaterId), next);
            if (GluttonyEatRules.memoryEatsExhausted(next, cap)) {
                target.getPersistentData().putBoolean(GluttonyActions.eatenKey("memory", eaterId), true);
            }
            return;
        }
        target.getPersistentData().putBoolean(GluttonyActions.eatenKey(type, eaterId), true);
    }

    /**
     * Stuns only when both name and memory are used up for this eater and the target is not
     * already stunned. Length is seconds times 20 ticks with at least one second, e.g. config 0
     * gives 20 ticks and 5 gives 100.
     */
    private static void checkBoth(LivingEntity eater, LivingEntity target) {
        UUID id = eater.getUUID();
        if (!GluttonyActions.alreadyEaten(target, "name", id) || !GluttonyActions.alreadyEaten(target, "memory", id)) {
            return;
        }
        if (GluttonyStun.isStunned(target)) {
            return;
        }
        int ticks = Math.max(1, GluttonyConfig.BOTH_STUN_SECONDS.getAsInt()) * 20;
        GluttonyStun.apply(target, ticks);
        eater.sendSystemMessage(Component.translatable("spiritaddon.message.gluttony_both_eaten").withStyle(ChatFormatting.DARK_PURPLE));
        target.sendSystemMessage(Component.translatable("spiritaddon.message.gluttony_stunned").withStyle(ChatFormatting.RED));
    }

    /**
     * Shows an action-bar message to player eaters only; mobs get nothing.
     */
    private static void notify(LivingEntity eater, String key, ChatFormatting color) {
        if (eater instanceof ServerPlayer player) {
            player.displayClientMessage(Component.translatable(key).withStyle(color), true);
        }
    }
}
