/*
 * Keeps one race's per-player state in the player's persistent NBT: a stat entry (proficiency,
 * capacity, level, progress), horn count, survival uses, wall-clock cooldown deadlines, a timed
 * horn-form flag and a post-form insanity countdown. ensureInitialized migrates or rolls the
 * entry, bounds it and fills missing defaults, and most mutating entry points call it before they
 * read. After they write, they call refreshTempStats and syncState so the temporary stat bonuses
 * and the client payload follow the stored values. tick drives the horn-form countdown, the
 * per-second level progress and the repeating insanity effect, and resyncs every 10 ticks. Bounds
 * come from config values read on every call, so stored values are re-clamped whenever they are
 * read for use.
 */
package com.quarelio.spiritaddon;

import com.quarelio.spiritaddon.network.OniStatePayload;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.CombatTempStats;
import net.noiilive.hahueuh.ConfigPlayer;
import net.noiilive.hahueuh.ModAttachments;
import net.noiilive.hahueuh.ModEffects;
import net.noiilive.hahueuh.PlayerStats;
import net.noiilive.hahueuh.StatBonuses;
import net.noiilive.hahueuh.StatEffects;
import net.noiilive.hahueuh.TemporaryStats;
import net.noiilive.hahueuh.network.AbilityCooldownPayload;
import net.noiilive.hahueuh.network.PlayerRace;
import net.noiilive.hahueuh.network.PlayerStat;
import net.noiilive.hahueuh.network.StatEntry;

/**
 * Static-only holder; the private constructor stops instances, and all state lives in each
 * player's persistent data rather than in fields.
 */
public final class OniRace {
    public static final String RACE_ID = "oni";
    public static final int MIN_LIFESPAN = 200;
    public static final int MAX_LIFESPAN = 350;
    public static final int MIN_POTENTIAL = 1;
    public static final int MAX_POTENTIAL = 1000;
    public static final int DEFAULT_HORNS = 2;
    public static final int DEFAULT_SURVIVAL_USES = 0;
    public static final int MAX_SURVIVAL_USES = 2;
    public static final int DEFAULT_SURVIVAL_COOLDOWN_SECONDS = 600;
    public static final int DEFAULT_ACTIVATION_COOLDOWN_SECONDS = 200;
    public static final int DEFAULT_ACTIVATION_OD_COST = 15;
    public static final int DEFAULT_HORN_MAX_DURATION_SECONDS = 180;
    public static final int MIN_ACTIVATION_POTENTIAL = 7;

    /**
     * Version stamp for the stored entry; migrateIfNeeded treats a missing stamp or one below this
     * value as data that still needs conversion.
     */
    public static final int STAT_SCHEMA = 2;
    /**
     * Despite its name, this key holds the proficiency value; readEntry, writeEntry and every
     * getter treat it as proficiency.
     */
    public static final String KEY_POTENTIAL = "spiritaddon.oni.potential";
    public static final String KEY_POTENTIAL_CAPACITY = "spiritaddon.oni.potentialCapacity";
    public static final String KEY_POTENTIAL_PROFICIENCY = "spiritaddon.oni.potentialProficiency";
    public static final String KEY_PROFICIENCY_PROGRESS = "spiritaddon.oni.proficiencyProgress";
    public static final String KEY_LEVEL = "spiritaddon.oni.level";
    public static final String KEY_STAT_SCHEMA = "spiritaddon.oni.statSchema";
    public static final String KEY_HORNS = "spiritaddon.oni.horns";
    public static final String KEY_SURVIVAL_USES = "spiritaddon.oni.survivalUses";
    /**
     * Both cooldown keys hold absolute epoch milliseconds from System.currentTimeMillis, so they
     * keep running while the player is offline and across server restarts.
     */
    public static final String KEY_SURVIVAL_COOLDOWN_UNTIL = "spiritaddon.oni.survivalCooldownUntil";
    public static final String KEY_ACTIVATION_COOLDOWN_UNTIL = "spiritaddon.oni.activationCooldownUntil";
    public static final String KEY_SPECIAL_ACTIVE = "spiritaddon.oni.specialActive";
    /**
     * Game ticks left in the active horn form; tick lowers it by one each call and ends the form
     * when it reaches 0.
     */
    public static final String KEY_SPECIAL_TICKS_LEFT = "spiritaddon.oni.specialTicksLeft";
    /**
     * While this flag is set and the form is off, tick applies the insanity effect every few
     * ticks; the delay key counts the ticks down to the next application.
     */
    public static final String KEY_POST_INSANITY = "spiritaddon.oni.postInsanity";
    public static final String KEY_POST_INSANITY_DELAY = "spiritaddon.oni.postInsanityDelay";

    /** Stats that receive the horn-form bonus. */
    private static final PlayerStat[] HORN_BONUS_STATS = {
            PlayerStat.STRENGTH,
            PlayerStat.TENACITY,
            PlayerStat.FORTITUDE,
            PlayerStat.REFLEXES,
            PlayerStat.COMBAT,
            PlayerStat.MAGIC
    };

    private OniRace() {
    }

    /**
     * Null-safe and case-insensitive, so an id stored as "ONI" also matches.
     */
    public static boolean is(PlayerRace race) {
        return race != null && RACE_ID.equalsIgnoreCase(race.id);
    }

    public static boolean is(Player player) {
        // The race comes from the PLAYER_RACE attachment; a null player counts as not this race.
        return player != null && is(player.getData(ModAttachments.PLAYER_RACE));
    }

    /**
     * Must list the same six stats as HORN_BONUS_STATS, which refreshTempStats iterates; a stat
     * added to one and not the other would get a bonus without a refresh, or the reverse.
     */
    public static boolean isHornBonusStat(PlayerStat stat) {
        if (stat == null) {
            return false;
        }
        return stat == PlayerStat.STRENGTH
                || stat == PlayerStat.TENACITY
                || stat == PlayerStat.FORTITUDE
                || stat == PlayerStat.REFLEXES
                || stat == PlayerStat.COMBAT
                || stat == PlayerStat.MAGIC;
    }

    /**
     * Config value floored at 1, then bounded to MIN_POTENTIAL..MAX_POTENTIAL, so a config of 0
     * gives 1 and 5000 gives 1000.
     */
    public static int proficiencyMax() {
        return OniStatMath.clamp(
                Math.max(1, ConfigPlayer.STAT_PROFICIENCY_MAX.getAsInt()),
                MIN_POTENTIAL,
                MAX_POTENTIAL
        );
    }

    public static int capacityMax() {
        return OniStatMath.clamp(
                Math.max(1, ConfigPlayer.STAT_CAPACITY_MAX.getAsInt()),
                MIN_POTENTIAL,
                MAX_POTENTIAL
        );
    }

    /**
     * Floored at 1 so a zero or negative config cannot make every level cap zero.
     */
    public static int capPerCapacity() {
        return Math.max(1, ConfigPlayer.STAT_CAP_PER_CAPACITY.getAsInt());
    }

    public static int progressPerLevel() {
        return Math.max(1, ConfigPlayer.STAT_PROGRESS_PER_LEVEL.getAsInt());
    }

    public static int serverPotentialMax() {
        return proficiencyMax();
    }

    /**
     * Seventy percent of the proficiency maximum, rounded up: a maximum of 1000 gives 700, 10
     * gives 7, and 1 gives ceil(0.7) = 1, which the outer max keeps at least MIN_POTENTIAL.
     */
    public static int minActivationPotential() {
        int max = proficiencyMax();
        return Math.max(MIN_POTENTIAL, (int) Math.ceil(max * 0.7));
    }

    /**
     * Idempotent and called on every tick, so each step only fills or bounds values. A player of
     * another race has all keys removed instead. Migration must run before the clamp so legacy
     * values are converted before the current bounds apply.
     */
    public static void ensureInitialized(ServerPlayer player) {
        if (!is(player)) {
            clearData(player);
            return;
        }

        CompoundTag data = player.getPersistentData();

        migrateIfNeeded(player, data);
        // Writes the entry back in bounds, so after this call the stored level never exceeds the
        // cap implied by the stored proficiency and capacity.
        writeClampedEntry(data, readEntry(data));

        // contains with a type tag is false for a key stored under another type, so a mistyped
        // value is replaced by the default as well as a missing one.
        if (!data.contains(KEY_HORNS, Tag.TAG_INT)) {
            data.putInt(KEY_HORNS, DEFAULT_HORNS);
        }
        // Horns may only fall from 2 toward 0 through tryHornSurvival; this keeps any stored value
        // inside 0..2.
        data.putInt(KEY_HORNS, OniStatMath.clamp(data.getInt(KEY_HORNS), 0, DEFAULT_HORNS));
        if (!data.contains(KEY_SURVIVAL_USES, Tag.TAG_INT)) {
            data.putInt(KEY_SURVIVAL_USES, DEFAULT_SURVIVAL_USES);
        }
        data.putInt(KEY_SURVIVAL_USES, OniStatMath.clamp(data.getInt(KEY_SURVIVAL_USES), 0, MAX_SURVIVAL_USES));
        if (!data.contains(KEY_SURVIVAL_COOLDOWN_UNTIL, Tag.TAG_LONG)) {
            data.putLong(KEY_SURVIVAL_COOLDOWN_UNTIL, 0L);
        }
        if (!data.contains(KEY_ACTIVATION_COOLDOWN_UNTIL, Tag.TAG_LONG)) {
            data.putLong(KEY_ACTIVATION_COOLDOWN_UNTIL, 0L);
        }
        if (!data.contains(KEY_SPECIAL_ACTIVE, Tag.TAG_BYTE)) {
            data.putBoolean(KEY_SPECIAL_ACTIVE, false);
        }
        if (!data.contains(KEY_SPECIAL_TICKS_LEFT, Tag.TAG_INT)) {
            data.putInt(KEY_SPECIAL_TICKS_LEFT, 0);
        }
        if (!data.contains(KEY_POST_INSANITY, Tag.TAG_BYTE)) {
            data.putBoolean(KEY_POST_INSANITY, false);
        }
        if (!data.contains(KEY_POST_INSANITY_DELAY, Tag.TAG_INT)) {
            data.putInt(KEY_POST_INSANITY_DELAY, 0);
        }
        data.putInt(KEY_STAT_SCHEMA, STAT_SCHEMA);
    }

    /**
     * Returns early only when both a level and a current schema stamp exist. With neither
     * proficiency nor capacity stored the player is new and gets a fresh roll; otherwise the old
     * potential-based fields are converted into the four-part entry.
     */
    private static void migrateIfNeeded(ServerPlayer player, CompoundTag data) {
        boolean hasLevel = data.contains(KEY_LEVEL, Tag.TAG_INT);
        boolean hasSchema = data.contains(KEY_STAT_SCHEMA, Tag.TAG_INT) && data.getInt(KEY_STAT_SCHEMA) >= STAT_SCHEMA;
        if (hasLevel && hasSchema) {
            return;
        }

        int proficiencyMax = proficiencyMax();
        int capacityMax = capacityMax();
        int capPerCapacity = capPerCapacity();

        if (!data.contains(KEY_POTENTIAL, Tag.TAG_INT) && !data.contains(KEY_POTENTIAL_CAPACITY, Tag.TAG_INT)) {
            rollFresh(player, data);
            return;
        }

        int oldPotential = OniStatMath.clamp(Math.max(1, data.getInt(KEY_POTENTIAL)), MIN_POTENTIAL, MAX_POTENTIAL);
        // nextInt(n) yields 0..n-1, so a missing capacity becomes a uniform random value in
        // 1..capacityMax.
        int oldCapacity = data.contains(KEY_POTENTIAL_CAPACITY, Tag.TAG_INT)
                ? OniStatMath.clamp(Math.max(1, data.getInt(KEY_POTENTIAL_CAPACITY)), MIN_POTENTIAL, capacityMax)
                : MIN_POTENTIAL + player.getRandom().nextInt(capacityMax);
        // The old trained value may not exceed the old potential; a missing one counts as the
        // minimum 1.
        int oldTrained = data.contains(KEY_POTENTIAL_PROFICIENCY, Tag.TAG_INT)
                ? OniStatMath.clamp(Math.max(1, data.getInt(KEY_POTENTIAL_PROFICIENCY)), MIN_POTENTIAL, Math.max(1, oldPotential))
                : MIN_POTENTIAL;
        int oldProgress = Math.max(0, data.getInt(KEY_PROFICIENCY_PROGRESS));

        int proficiency = OniStatMath.clamp(oldPotential, MIN_POTENTIAL, proficiencyMax);
        int capacity = OniStatMath.clamp(oldCapacity, MIN_POTENTIAL, capacityMax);
        int cap = OniStatMath.levelCap(capacity, capPerCapacity);
        // An existing level is kept, bounded to the cap; only entries without a level are derived
        // from the legacy potential and trained values through migrateLevel.
        int level = hasLevel
                ? OniStatMath.clamp(data.getInt(KEY_LEVEL), 0, cap)
                : OniStatMath.migrateLevel(
                oldPotential,
                oldTrained,
                proficiency,
                capacity,
                capPerCapacity,
                ConfigPlayer.STAT_BASE_LEVEL_MIN_MULTIPLIER.getAsDouble()
        );
        int progress = OniStatMath.clamp(oldProgress, 0, progressPerLevel());
        // A level at its cap always stores a full progress bar, the same rule clampedEntry and
        // setLevel keep.
        if (level >= cap) {
            progress = progressPerLevel();
        }

        writeEntry(data, new StatEntry(proficiency, capacity, level, progress));
        // The legacy trained key is dropped once folded into the level, so a later migration
        // cannot reuse it.
        data.remove(KEY_POTENTIAL_PROFICIENCY);
        data.putInt(KEY_STAT_SCHEMA, STAT_SCHEMA);
    }

    /**
     * Rolls proficiency and capacity uniformly in 1..their config maxima, then lets PlayerStats
     * choose the starting level from both; progress starts at 0.
     */
    private static void rollFresh(ServerPlayer player, CompoundTag data) {
        int proficiency = MIN_POTENTIAL + player.getRandom().nextInt(proficiencyMax());
        int capacity = MIN_POTENTIAL + player.getRandom().nextInt(capacityMax());
        int level = PlayerStats.rollBaseLevel(player.getRandom(), proficiency, capacity);
        writeEntry(data, new StatEntry(proficiency, capacity, level, 0));
        data.putInt(KEY_STAT_SCHEMA, STAT_SCHEMA);
    }

    /**
     * Also removes the smelling cooldown key, then refreshes temporary stats so any horn bonus
     * drops: with no active form activeHornCountForBonus returns 0.
     */
    public static void clearData(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.remove(KEY_POTENTIAL);
        data.remove(KEY_POTENTIAL_CAPACITY);
        data.remove(KEY_POTENTIAL_PROFICIENCY);
        data.remove(KEY_PROFICIENCY_PROGRESS);
        data.remove(KEY_LEVEL);
        data.remove(KEY_STAT_SCHEMA);
        data.remove(KEY_HORNS);
        data.remove(KEY_SURVIVAL_USES);
        data.remove(KEY_SURVIVAL_COOLDOWN_UNTIL);
        data.remove(KEY_ACTIVATION_COOLDOWN_UNTIL);
        data.remove(KEY_SPECIAL_ACTIVE);
        data.remove(KEY_SPECIAL_TICKS_LEFT);
        data.remove(KEY_POST_INSANITY);
        data.remove(KEY_POST_INSANITY_DELAY);
        data.remove("spiritaddon.oni.smellingCooldownUntil");
        refreshTempStats(player);
    }

    /**
     * Raw stored values, floored only; callers that need config bounds wrap this in clampedEntry.
     */
    public static StatEntry entry(Player player) {
        return readEntry(player.getPersistentData());
    }

    /**
     * The cap is taken from the bounded proficiency and capacity with level and progress zeroed,
     * then level and progress are bounded against it. Example: with a cap of 30 and a stored level
     * of 45, the level becomes 30 and progress becomes progressPerLevel.
     */
    public static StatEntry clampedEntry(StatEntry raw) {
        int proficiency = OniStatMath.clamp(raw.proficiency(), MIN_POTENTIAL, proficiencyMax());
        int capacity = OniStatMath.clamp(raw.capacity(), MIN_POTENTIAL, capacityMax());
        int cap = StatBonuses.levelCap(new StatEntry(proficiency, capacity, 0, 0));
        int level = OniStatMath.clamp(raw.level(), 0, cap);
        int progress = OniStatMath.clamp(raw.progress(), 0, progressPerLevel());
        if (level >= cap) {
            progress = progressPerLevel();
        }
        return new StatEntry(proficiency, capacity, level, progress);
    }

    private static StatEntry readEntry(CompoundTag data) {
        // getInt returns 0 for a missing key, so an absent proficiency or capacity reads as 1 and
        // an absent level or progress as 0.
        int proficiency = Math.max(MIN_POTENTIAL, data.getInt(KEY_POTENTIAL));
        int capacity = Math.max(MIN_POTENTIAL, data.getInt(KEY_POTENTIAL_CAPACITY));
        int level = Math.max(0, data.getInt(KEY_LEVEL));
        int progress = Math.max(0, data.getInt(KEY_PROFICIENCY_PROGRESS));
        return new StatEntry(proficiency, capacity, level, progress);
    }

    private static void writeEntry(CompoundTag data, StatEntry entry) {
        data.putInt(KEY_POTENTIAL, entry.proficiency());
        data.putInt(KEY_POTENTIAL_CAPACITY, entry.capacity());
        data.putInt(KEY_LEVEL, entry.level());
        data.putInt(KEY_PROFICIENCY_PROGRESS, entry.progress());
        // Every entry write also stamps the schema, so a written entry never looks unmigrated.
        data.putInt(KEY_STAT_SCHEMA, STAT_SCHEMA);
    }

    private static StatEntry writeClampedEntry(CompoundTag data, StatEntry raw) {
        StatEntry clamped = clampedEntry(raw);
        writeEntry(data, clamped);
        return clamped;
    }

    public static int potential(Player player) {
        return entry(player).proficiency();
    }

    public static int potentialCapacity(Player player) {
        return entry(player).capacity();
    }

    /**
     * Returns the same stored proficiency as potential; both skip the config clamp.
     */
    public static int potentialProficiency(Player player) {
        return entry(player).proficiency();
    }

    public static int level(Player player) {
        return entry(player).level();
    }

    /**
     * Bounded first, so the cap reflects current config even when stored values are out of range.
     */
    public static int levelCap(Player player) {
        return StatBonuses.levelCap(clampedEntry(entry(player)));
    }

    public static int proficiencyProgress(Player player) {
        return entry(player).progress();
    }

    /**
     * The ratio combines the bounded level and proficiency with the config maxima; physicalBonus
     * scales the horn bonus by it.
     */
    public static double effectivenessRatio(Player player) {
        StatEntry entry = clampedEntry(entry(player));
        return OniStatMath.ratio(
                entry.level(),
                entry.proficiency(),
                proficiencyMax(),
                capacityMax(),
                capPerCapacity()
        );
    }

    /**
     * Both duration methods feed the same inputs (config maximum, bounded level, its cap and
     * physical horns) to OniStatMath, one in seconds and one in ticks.
     */
    public static double hornBaseDurationSeconds(Player player) {
        StatEntry entry = clampedEntry(entry(player));
        int cap = StatBonuses.levelCap(entry);
        return OniStatMath.hornDurationSeconds(
                OniConfig.HORN_MAX_DURATION_SECONDS.getAsInt(),
                entry.level(),
                cap,
                physicalHorns(player)
        );
    }

    public static int hornDurationTicks(Player player) {
        StatEntry entry = clampedEntry(entry(player));
        int cap = StatBonuses.levelCap(entry);
        return OniStatMath.hornDurationTicks(
                OniConfig.HORN_MAX_DURATION_SECONDS.getAsInt(),
                entry.level(),
                cap,
                physicalHorns(player)
        );
    }

    public static int hornTicksLeft(Player player) {
        // Negative stored values read as 0.
        return Math.max(0, player.getPersistentData().getInt(KEY_SPECIAL_TICKS_LEFT));
    }

    public static int physicalHorns(Player player) {
        return OniStatMath.clamp(
                player.getPersistentData().getInt(KEY_HORNS),
                0,
                DEFAULT_HORNS
        );
    }

    public static int survivalUses(Player player) {
        return OniStatMath.clamp(
                player.getPersistentData().getInt(KEY_SURVIVAL_USES),
                0,
                MAX_SURVIVAL_USES
        );
    }

    public static boolean specialActive(Player player) {
        return player.getPersistentData().getBoolean(KEY_SPECIAL_ACTIVE);
    }

    public static boolean hornFormActive(Player player) {
        return is(player) && specialActive(player);
    }

    /**
     * With the form off no horns count. A hornless player in the form counts as two horns if
     * proficiency reaches the activation threshold, otherwise none; with physical horns the real
     * count is used. Example: horns 1 gives 1, horns 0 with proficiency 800 against a threshold of
     * 700 gives 2.
     */
    public static int activeHornCountForBonus(Player player) {
        if (!hornFormActive(player)) {
            return 0;
        }
        int horns = physicalHorns(player);
        if (horns == 0) {
            return potential(player) >= minActivationPotential() ? 2 : 0;
        }
        return horns;
    }

    public static int physicalBonus(Player player) {
        return OniStatMath.hornBonus(
                OniConfig.HORN_BONUS_CAP.getAsInt(),
                effectivenessRatio(player),
                activeHornCountForBonus(player)
        );
    }

    /**
     * Only hornless players at or above the threshold may activate; it initializes first so the
     * horn and proficiency reads use normalized data. Cooldown is checked separately by
     * activationOnCooldown.
     */
    public static boolean canActivateSpecial(ServerPlayer player) {
        if (!is(player)) {
            return false;
        }
        ensureInitialized(player);
        return physicalHorns(player) == 0 && potential(player) >= minActivationPotential();
    }

    public static boolean activationOnCooldown(ServerPlayer player) {
        return player.getPersistentData().getLong(KEY_ACTIVATION_COOLDOWN_UNTIL) > System.currentTimeMillis();
    }

    public static void setActivationCooldown(ServerPlayer player) {
        // The 1000L literal makes the product a long, so large second counts cannot overflow int:
        // 200 seconds becomes 200000 ms.
        long ms = OniConfig.ACTIVATION_COOLDOWN_SECONDS.getAsInt() * 1000L;
        player.getPersistentData().putLong(KEY_ACTIVATION_COOLDOWN_UNTIL, System.currentTimeMillis() + ms);
    }

    /**
     * Resets both stored deadlines, tells the client the horn activation ability has 0 cooldown,
     * clears the smelling cooldown and resends the state payload.
     */
    public static void clearCooldowns(ServerPlayer player) {
        player.getPersistentData().putLong(KEY_SURVIVAL_COOLDOWN_UNTIL, 0L);
        player.getPersistentData().putLong(KEY_ACTIVATION_COOLDOWN_UNTIL, 0L);
        PacketDistributor.sendToPlayer(player, new AbilityCooldownPayload(OniAbilities.HORN_ACTIVATION_ID, 0));
        OniSmelling.clearCooldown(player);
        syncState(player);
    }

    /**
     * Checks neither canActivateSpecial nor the cooldown, so callers must. "mimic" means the form
     * started with no physical horns, which decides both the message and whether endSpecial later
     * schedules insanity. Any pending insanity is cleared here.
     */
    public static void startSpecial(ServerPlayer player) {
        boolean mimic = physicalHorns(player) == 0;
        CompoundTag data = player.getPersistentData();
        data.putBoolean(KEY_SPECIAL_ACTIVE, true);
        data.putInt(KEY_SPECIAL_TICKS_LEFT, hornDurationTicks(player));
        data.putBoolean(KEY_POST_INSANITY, false);
        data.putInt(KEY_POST_INSANITY_DELAY, 0);
        // One second's worth of progress is granted at the start; tick grants the rest whenever
        // the remaining ticks hit a multiple of 20.
        addLevelProgress(player, OniConfig.xpPerSecond());
        refreshTempStats(player);
        syncState(player);
        player.sendSystemMessage(Component.translatable(
                mimic ? "spiritaddon.message.oni_horn_activated_mimic" : "spiritaddon.message.oni_horn_activated_normal"
        ).withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    /**
     * No-op when the form is already off, so repeat calls cannot reschedule insanity. Ending a
     * hornless form starts the post-insanity countdown at 5 ticks; the flag is also set when
     * announce is false.
     */
    public static void endSpecial(ServerPlayer player, boolean announce) {
        if (!specialActive(player)) {
            return;
        }
        boolean mimic = physicalHorns(player) == 0;
        CompoundTag data = player.getPersistentData();
        data.putBoolean(KEY_SPECIAL_ACTIVE, false);
        data.putInt(KEY_SPECIAL_TICKS_LEFT, 0);
        if (mimic) {
            data.putBoolean(KEY_POST_INSANITY, true);
            data.putInt(KEY_POST_INSANITY_DELAY, 5);
        }
        refreshTempStats(player);
        syncState(player);
        if (announce) {
            player.sendSystemMessage(Component.translatable(
                    mimic ? "spiritaddon.message.oni_horn_ended" : "spiritaddon.message.oni_horn_activation_ended"
            ).withStyle(ChatFormatting.GOLD));
        }
    }

    /**
     * Runs once per server tick per player. Order matters: the form countdown may end the form and
     * set the insanity flag in the same tick, and the insanity block below then sees the form as
     * inactive.
     */
    public static void tick(ServerPlayer player) {
        if (!is(player)) {
            return;
        }
        ensureInitialized(player);
        CompoundTag data = player.getPersistentData();

        if (specialActive(player)) {
            // A stored 1 becomes 0 and ends the form here. Example: starting at 100 ticks,
            // progress is granted at 80, 60, 40 and 20 left, plus once in startSpecial.
            int left = data.getInt(KEY_SPECIAL_TICKS_LEFT) - 1;
            if (left <= 0) {
                endSpecial(player, true);
            } else {
                data.putInt(KEY_SPECIAL_TICKS_LEFT, left);
                if (left % 20 == 0) {
                    addLevelProgress(player, OniConfig.xpPerSecond());
                }
            }
        }

        // Delay 5 counts down through 4, 3, 2, 1, and the effect fires on the tick the delay is at
        // most 1, then resets to 5, so insanity (10 ticks, amplifier 2, no particles, icon shown)
        // is reapplied every five ticks. In this class only startSpecial and clearData turn the
        // flag off.
        if (data.getBoolean(KEY_POST_INSANITY) && !specialActive(player)) {
            int delay = data.getInt(KEY_POST_INSANITY_DELAY);
            if (delay > 1) {
                data.putInt(KEY_POST_INSANITY_DELAY, delay - 1);
            } else {
                player.addEffect(new MobEffectInstance(ModEffects.INSANITY, 10, 2, false, false, true));
                data.putInt(KEY_POST_INSANITY_DELAY, 5);
            }
        }

        // Based on the entity's tick counter, so the client payload and temporary stats resync
        // every 10 ticks even when nothing else triggered it.
        if (player.tickCount % 10 == 0) {
            syncState(player);
            refreshTempStats(player);
        }
    }

    /**
     * Alias for addLevelProgress.
     */
    public static void addProficiencyProgress(ServerPlayer player, int amount) {
        addLevelProgress(player, amount);
    }

    /**
     * Ignores non-positive amounts, players of other races and the global stats switch.
     * OniStatMath.addProgress rolls progress over into levels up to the cap. Nothing is written if
     * the result is unchanged, and temporary stats and the client payload refresh only on a
     * level-up; plain progress reaches the client at the next 10-tick sync.
     */
    public static void addLevelProgress(ServerPlayer player, int amount) {
        if (amount <= 0 || !is(player)) {
            return;
        }
        if (!ConfigPlayer.STATS_ENABLED.get()) {
            return;
        }

        ensureInitialized(player);
        CompoundTag data = player.getPersistentData();
        StatEntry entry = clampedEntry(readEntry(data));
        int cap = StatBonuses.levelCap(entry);
        OniStatMath.ProgressResult result = OniStatMath.addProgress(
                entry.level(),
                entry.progress(),
                amount,
                progressPerLevel(),
                cap
        );
        if (result.level() == entry.level() && result.progress() == entry.progress()) {
            return;
        }

        writeEntry(data, entry.withLevelAndProgress(result.level(), result.progress()));
        if (result.leveled()) {
            player.sendSystemMessage(Component.translatable(
                            "spiritaddon.message.oni_level_up",
                            result.level(),
                            cap
                    )
                    .withStyle(ChatFormatting.AQUA));
            refreshTempStats(player);
            syncState(player);
        }
    }

    public static int setPotential(ServerPlayer player, int value) {
        return setProficiency(player, value);
    }

    /**
     * Bounds the new proficiency, then re-clamps the whole entry so level and progress fit the cap
     * that the new proficiency implies. Returns the value actually stored.
     */
    public static int setProficiency(ServerPlayer player, int value) {
        ensureInitialized(player);
        CompoundTag data = player.getPersistentData();
        StatEntry entry = readEntry(data);
        int proficiency = OniStatMath.clamp(value, MIN_POTENTIAL, proficiencyMax());
        writeClampedEntry(data, new StatEntry(proficiency, entry.capacity(), entry.level(), entry.progress()));
        refreshTempStats(player);
        syncState(player);
        return proficiency;
    }

    /**
     * Lowering capacity can lower the cap. Example: capacity 3 with 10 per capacity gives 30, so a
     * level of 45 drops to 30. writeClampedEntry then bounds the result again against
     * StatBonuses.levelCap.
     */
    public static int setCapacity(ServerPlayer player, int value) {
        ensureInitialized(player);
        CompoundTag data = player.getPersistentData();
        StatEntry entry = readEntry(data);
        int capacity = OniStatMath.clamp(value, MIN_POTENTIAL, capacityMax());
        int cap = capacity * capPerCapacity();
        int level = Math.min(entry.level(), cap);
        int progress = level >= cap ? Math.min(entry.progress(), progressPerLevel()) : entry.progress();
        writeClampedEntry(data, new StatEntry(entry.proficiency(), capacity, level, progress));
        refreshTempStats(player);
        syncState(player);
        return capacity;
    }

    /**
     * A set level always starts with empty progress, except at the cap, where progress is full.
     */
    public static int setLevel(ServerPlayer player, int value) {
        ensureInitialized(player);
        CompoundTag data = player.getPersistentData();
        StatEntry entry = clampedEntry(readEntry(data));
        int cap = StatBonuses.levelCap(entry);
        int level = OniStatMath.clamp(value, 0, cap);
        int progress = level >= cap ? progressPerLevel() : 0;
        writeEntry(data, entry.withLevelAndProgress(level, progress));
        refreshTempStats(player);
        syncState(player);
        return level;
    }

    /**
     * Progress is bounded to 0..progressPerLevel; level is unchanged, so only the client payload
     * is resent.
     */
    public static int setProgress(ServerPlayer player, int value) {
        ensureInitialized(player);
        CompoundTag data = player.getPersistentData();
        StatEntry entry = clampedEntry(readEntry(data));
        int progress = OniStatMath.clamp(value, 0, progressPerLevel());
        writeEntry(data, entry.withProgress(progress));
        syncState(player);
        return progress;
    }

    /**
     * Returns true only when a horn was spent. That needs this race, at least one horn, fewer than
     * MAX_SURVIVAL_USES uses and an expired survival cooldown. Uses only grow here and only
     * clearData removes them, so a player gets at most two saves. An active form is ended silently
     * first so its ticks and bonus stop.
     */
    public static boolean tryHornSurvival(ServerPlayer player) {
        if (!is(player)) {
            return false;
        }
        ensureInitialized(player);
        int horns = physicalHorns(player);
        if (horns <= 0) {
            return false;
        }
        if (survivalUses(player) >= MAX_SURVIVAL_USES) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (player.getPersistentData().getLong(KEY_SURVIVAL_COOLDOWN_UNTIL) > now) {
            return false;
        }

        if (specialActive(player)) {
            endSpecial(player, false);
        }

        int remaining = horns - 1;
        player.getPersistentData().putInt(KEY_HORNS, remaining);
        // survivalUses is read before this write, so the stored count rises by exactly one.
        player.getPersistentData().putInt(KEY_SURVIVAL_USES, survivalUses(player) + 1);
        player.getPersistentData().putLong(
                KEY_SURVIVAL_COOLDOWN_UNTIL,
                now + OniConfig.SURVIVAL_COOLDOWN_SECONDS.getAsInt() * 1000L
        );
        // Leaves the player at 2.0 health (one heart) with 40 ticks of damage immunity.
        player.setHealth(2.0F);
        player.invulnerableTime = 40;
        refreshTempStats(player);
        syncState(player);

        player.sendSystemMessage(Component.translatable(
                "spiritaddon.message.oni_horn_survival",
                remaining
        ).withStyle(ChatFormatting.AQUA));
        return true;
    }

    /**
     * Copies every state key that exists on the source player. An active form is not carried into
     * the clone; if the clone is this race and has no horns, insanity is scheduled just as
     * endSpecial would do.
     */
    public static void copyToClone(Player original, Player clone) {
        CompoundTag source = original.getPersistentData();
        CompoundTag target = clone.getPersistentData();
        copyKey(source, target, KEY_POTENTIAL);
        copyKey(source, target, KEY_POTENTIAL_CAPACITY);
        copyKey(source, target, KEY_POTENTIAL_PROFICIENCY);
        copyKey(source, target, KEY_PROFICIENCY_PROGRESS);
        copyKey(source, target, KEY_LEVEL);
        copyKey(source, target, KEY_STAT_SCHEMA);
        copyKey(source, target, KEY_HORNS);
        copyKey(source, target, KEY_SURVIVAL_USES);
        copyKey(source, target, KEY_SURVIVAL_COOLDOWN_UNTIL);
        copyKey(source, target, KEY_ACTIVATION_COOLDOWN_UNTIL);
        copyKey(source, target, KEY_SPECIAL_ACTIVE);
        copyKey(source, target, KEY_SPECIAL_TICKS_LEFT);
        copyKey(source, target, KEY_POST_INSANITY);
        copyKey(source, target, KEY_POST_INSANITY_DELAY);
        if (is(clone) && source.getBoolean(KEY_SPECIAL_ACTIVE)) {
            target.putBoolean(KEY_SPECIAL_ACTIVE, false);
            target.putInt(KEY_SPECIAL_TICKS_LEFT, 0);
            if (OniStatMath.clamp(target.getInt(KEY_HORNS), 0, DEFAULT_HORNS) == 0) {
                target.putBoolean(KEY_POST_INSANITY, true);
                target.putInt(KEY_POST_INSANITY_DELAY, 5);
            }
        }
    }

    /**
     * Pushes each horn-bonus stat's current live bonus from CombatTempStats into TemporaryStats,
     * then lets StatEffects recompute.
     */
    public static void refreshTempStats(ServerPlayer player) {
        for (PlayerStat stat : HORN_BONUS_STATS) {
            TemporaryStatsBridge.setFromLiveBonus(player, stat);
        }
        StatEffects.refresh(player);
    }

    public static void syncState(ServerPlayer player) {
        // Remaining cooldown in whole seconds, rounded up so any leftover shows as at least 1:
        // 1500 ms gives 2. The min against Integer.MAX_VALUE keeps the int cast from wrapping.
        long remainingMs = player.getPersistentData().getLong(KEY_ACTIVATION_COOLDOWN_UNTIL) - System.currentTimeMillis();
        int cooldownSeconds = remainingMs > 0L
                ? (int) Math.min(Integer.MAX_VALUE, (remainingMs + 999L) / 1000L)
                : 0;
        // The payload carries bounded entry values, so the client sees the same figures the
        // server's calculations use.
        StatEntry entry = clampedEntry(entry(player));
        PacketDistributor.sendToPlayer(player, new OniStatePayload(
                physicalHorns(player),
                specialActive(player),
                entry.proficiency(),
                entry.capacity(),
                entry.level(),
                entry.progress(),
                hornTicksLeft(player),
                cooldownSeconds
        ));
    }

    /**
     * Missing keys are skipped and leave any existing target value in place; tag.copy keeps the
     * target from sharing a mutable tag with the source.
     */
    private static void copyKey(CompoundTag source, CompoundTag target, String key) {
        Tag tag = source.get(key);
        if (tag != null) {
            target.put(key, tag.copy());
        }
    }

    /**
     * Sets each stat's temporary value to the live bonus CombatTempStats computes for it;
     * refreshTempStats calls this once per horn-bonus stat.
     */
    private static final class TemporaryStatsBridge {
        private static void setFromLiveBonus(ServerPlayer player, PlayerStat stat) {
            TemporaryStats.set(player, stat, CombatTempStats.liveBonus(player, stat));
        }
    }
}
