/*
 * Keeps a per-entity integer compatibility score in two places at once: an in-memory UUID map and
 * each entity's persistent NBT. The map is also saved as JSON in the world root. A score is rolled
 * once from a configured start range, can then be raised, set, copied or rerolled, and is capped
 * at a configured maximum. Server start loads the file; each tick flushes changes off-thread every
 * 200 ticks while dirty, and stopping writes synchronously. The same tick loop extends a strain
 * window while a holder sustains certain abilities, and while it is open applies effects and
 * damage chosen from the score-to-maximum ratio.
 */
package com.quarelio.spiritaddon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.OdLagna;
import net.noiilive.hahueuh.network.AbilityCooldownPayload;

public final class GluttonyCompatibility {
	private static final String FILE_NAME = "spiritaddon_gluttony_compat.json";
	private static final String SCORE_KEY = "spiritaddon.gluttony.compatibility";
	private static final String ROLLED_KEY = "spiritaddon.gluttony.compatibility_rolled";
	private static final String ANNOUNCED_KEY = "spiritaddon.gluttony.compat_announced";
	private static final String COOLDOWN_KEY = "spiritaddon.gluttony.eat_cooldown_until";
	private static final String STRAIN_KEY = "spiritaddon.gluttony.strain_until";
	/**
	 * At 20 ticks per second this is five seconds; an open servant UI must be reported again
	 * within it or servantUiOpen treats it as closed.
	 */
	private static final int SERVANT_UI_GRACE_TICKS = 100;
	private static final int SAVE_FLUSH_INTERVAL_TICKS = 200;
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * A plain HashMap touched from the server thread; flushAsync copies it before handing work to
	 * another thread, so the writer only reads a snapshot.
	 */
	private static final Map<UUID, Integer> SCORES = new HashMap<>();
	/**
	 * Values are absolute game times at which the open state lapses, not durations.
	 */
	private static final Map<UUID, Long> SERVANT_UI = new ConcurrentHashMap<>();
	/**
	 * Players whose first roll has not been announced yet; flushStartAnnounce consumes entries.
	 */
	private static final Set<UUID> PENDING_START = ConcurrentHashMap.newKeySet();
	private static final Random FALLBACK_RANDOM = new Random();
	/**
	 * Set only through saveIfRunning while a server is known, or by forget; cleared as soon as a
	 * snapshot is taken.
	 */
	private static volatile boolean dirty = false;
	private static MinecraftServer server;

	private GluttonyCompatibility() {
	}

	public static int maxScore() {
		// Read from config on every call, so a changed maximum applies to later reads and clamps.
		return GluttonyConfig.COMPATIBILITY_MAX.getAsInt();
	}

	/**
	 * Looks only at the map: an entity absent from it reads as 0 here, with no NBT fallback.
	 */
	public static int get(UUID uuid) {
		return GluttonyHunt.clamp(SCORES.getOrDefault(uuid, 0), maxScore());
	}

	public static int get(ServerPlayer player) {
		return get((LivingEntity) player);
	}

	public static int get(LivingEntity entity) {
		UUID id = entity.getUUID();
		if (SCORES.containsKey(id)) {
			return GluttonyHunt.clamp(SCORES.get(id), maxScore());
		}
		// A missing key reads as 0 from NBT, and a negative stored value is floored to 0 before
		// clamping.
		int nbt = Math.max(0, entity.getPersistentData().getInt(SCORE_KEY));
		return GluttonyHunt.clamp(nbt, maxScore());
	}

	public static void ensureStartingScore(ServerPlayer player) {
		ensureRolled(player);
	}

	/**
	 * If either store already marks the entity as rolled, both stores are rewritten with the
	 * clamped value so they agree; otherwise a fresh roll is made once.
	 */
	public static void ensureRolled(LivingEntity entity) {
		UUID id = entity.getUUID();
		CompoundTag nbt = entity.getPersistentData();
		if (SCORES.containsKey(id) || nbt.getBoolean(ROLLED_KEY)) {
			int existing = SCORES.containsKey(id) ? SCORES.get(id) : nbt.getInt(SCORE_KEY);
			int clamped = GluttonyHunt.clamp(existing, maxScore());
			SCORES.put(id, clamped);
			nbt.putInt(SCORE_KEY, clamped);
			nbt.putBoolean(ROLLED_KEY, true);
			return;
		}
		int min = GluttonyConfig.startMin();
		int max = GluttonyConfig.startMax();
		// With start range 10..30 this is 10 + nextInt(21), giving 10 to 30 inclusive; if max is
		// below min the bound floors at 1 and the roll is always min.
		int roll = min + entity.getRandom().nextInt(Math.max(1, max - min + 1));
		SCORES.put(id, roll);
		nbt.putInt(SCORE_KEY, roll);
		nbt.putBoolean(ROLLED_KEY, true);
		saveIfRunning();
		// The start message is sent later, once the player can see it.
		if (entity instanceof ServerPlayer player) {
			PENDING_START.add(player.getUUID());
		}
	}

	/**
	 * Unlike ensureRolled, both stores are wiped first so a roll always happens, and players are
	 * told at once rather than through the pending queue.
	 */
	public static void reroll(LivingEntity entity) {
		SCORES.remove(entity.getUUID());
		entity.getPersistentData().remove(SCORE_KEY);
		entity.getPersistentData().remove(ROLLED_KEY);
		int min = GluttonyConfig.startMin();
		int max = GluttonyConfig.startMax();
		int roll = min + entity.getRandom().nextInt(Math.max(1, max - min + 1));
		SCORES.put(entity.getUUID(), roll);
		entity.getPersistentData().putInt(SCORE_KEY, roll);
		entity.getPersistentData().putBoolean(ROLLED_KEY, true);
		saveIfRunning();
		if (entity instanceof ServerPlayer player) {
			player.getPersistentData().putBoolean(ANNOUNCED_KEY, true);
			announceStart(player, roll);
		}
	}

	public static void onDataWiped(ServerPlayer player) {
		// Holder state and position are read before stripHolder runs, so the drop decision uses
		// the state from before stripping.
		boolean held = GluttonyData.witchFactor(player) || GluttonyData.acquired(player);
		Vec3 pos = player.position();
		ServerLevel level = player.serverLevel();
		GluttonyData.stripHolder(player);
		if (held) {
			GluttonyPresence.rememberDrop(level, pos);
			GluttonyWitchFactorEntity.spawnAt(level, pos, true);
		}
		reroll(player);
		clearStrain(player);
		GluttonyDataSync.sync(player);
	}

	/**
	 * Does nothing when the source was never rolled, leaving the target's existing score and flags
	 * untouched.
	 */
	public static void copy(LivingEntity from, LivingEntity to) {
		int score = get(from);
		boolean rolled = from.getPersistentData().getBoolean(ROLLED_KEY) || SCORES.containsKey(from.getUUID());
		if (!rolled) {
			return;
		}
		SCORES.put(to.getUUID(), score);
		to.getPersistentData().putInt(SCORE_KEY, score);
		to.getPersistentData().putBoolean(ROLLED_KEY, true);
	}

	public static void setDirect(ServerPlayer player, int value) {
		setDirect((LivingEntity) player, value);
	}

	public static void setDirect(LivingEntity entity, int value) {
		int next = GluttonyHunt.clamp(value, maxScore());
		SCORES.put(entity.getUUID(), next);
		entity.getPersistentData().putInt(SCORE_KEY, next);
		entity.getPersistentData().putBoolean(ROLLED_KEY, true);
		saveIfRunning();
	}

	public static boolean isCompatible(ServerPlayer player) {
		// With the feature disabled every player counts as compatible; otherwise only a score at
		// the maximum does.
		return !GluttonyConfig.COMPATIBILITY_ENABLED.get() || get(player) >= maxScore();
	}

	public static int add(ServerPlayer player, int amount) {
		// Players holding OdLagna gain nothing; their current score comes back unchanged.
		if (OdLagna.heldBy(player)) {
			return get(player);
		}
		return add(player, amount, true);
	}

	public static int add(LivingEntity entity, int amount, boolean announce) {
		// Disabled or non-positive gains return early without rolling, so they never create a
		// score.
		if (!GluttonyConfig.COMPATIBILITY_ENABLED.get() || amount <= 0) {
			return get(entity);
		}
		// Rolling first means the first gain builds on the rolled start value rather than on 0.
		ensureRolled(entity);
		int max = maxScore();
		int old = get(entity);
		if (old >= max) {
			return old;
		}
		// Example with max 100: old 95 plus 10 gives next 100 and gained 5, so the gain line is
		// sent, then the compatible message.
		int next = Math.min(max, old + amount);
		SCORES.put(entity.getUUID(), next);
		entity.getPersistentData().putInt(SCORE_KEY, next);
		entity.getPersistentData().putBoolean(ROLLED_KEY, true);
		saveIfRunning();
		int gained = next - old;
		if (gained > 0 && announce && entity instanceof ServerPlayer player) {
			announceGain(player, gained, next, max);
			if (next >= max) {
				player.sendSystemMessage(Component.translatable("spiritaddon.message.gluttony_compatible")
					.withStyle(ChatFormatting.RED));
			}
		}
		return next;
	}

	public static void announceStart(ServerPlayer player, int score) {
		if (player == null) {
			return;
		}
		Component line = Component.translatable("spiritaddon.message.gluttony_compat_start", score, maxScore())
			.withStyle(ChatFormatting.DARK_RED);
		player.sendSystemMessage(line);
		player.displayClientMessage(line, true);
	}

	public static void flushStartAnnounce(ServerPlayer player) {
		if (player == null) {
			return;
		}
		// The queue entry is removed unconditionally before the checks, so a pending announce is
		// consumed even when the NBT flag is already set.
		boolean pending = PENDING_START.remove(player.getUUID());
		boolean neverTold = !player.getPersistentData().getBoolean(ANNOUNCED_KEY);
		if (!pending && !neverTold) {
			return;
		}
		player.getPersistentData().putBoolean(ANNOUNCED_KEY, true);
		// The score is re-read here, so the announcement reflects any change since the roll.
		announceStart(player, get(player));
	}

	public static void announceGain(ServerPlayer player, int gained, int next, int max) {
		if (player == null || gained <= 0) {
			return;
		}
		Component line = Component.translatable("spiritaddon.message.gluttony_attunement", gained, next, max)
			.withStyle(ChatFormatting.DARK_RED);
		player.sendSystemMessage(line);
		player.displayClientMessage(line, true);
	}

	public static void addForAction(ServerPlayer player, int amount) {
		add(player, amount);
	}

	/**
	 * Players go through the OdLagna check and get announcements; other entities gain silently.
	 */
	public static void addForAction(LivingEntity entity, int amount) {
		if (entity instanceof ServerPlayer player) {
			add(player, amount);
			return;
		}
		add(entity, amount, false);
	}

	/**
	 * The cooldown is stored as an absolute game-time deadline, so it survives in NBT across
	 * reloads.
	 */
	public static boolean isEatCooling(LivingEntity entity) {
		int seconds = GluttonyConfig.EAT_COOLDOWN_SECONDS.getAsInt();
		if (seconds <= 0) return false;
		long now = entity.level().getGameTime();
		return entity.getPersistentData().getLong(COOLDOWN_KEY) > now;
	}

	/**
	 * Returns true when eating may proceed, starting the cooldown as it does; a zero or negative
	 * config disables the cooldown entirely.
	 */
	public static boolean startEatCooldown(LivingEntity entity) {
		int seconds = GluttonyConfig.EAT_COOLDOWN_SECONDS.getAsInt();
		if (seconds <= 0) return true;
		long now = entity.level().getGameTime();
		long until = entity.getPersistentData().getLong(COOLDOWN_KEY);
		if (until > now) {
			if (entity instanceof ServerPlayer player) {
				long leftTicks = until - now;
				// Round remaining ticks up to whole seconds.
				long leftSeconds = (leftTicks + 19L) / 20L;
				player.displayClientMessage(Component.translatable("spiritaddon.message.gluttony_cooldown", leftSeconds)
					.withStyle(ChatFormatting.RED), true);
			}
			return false;
		}
		// Example: 3 seconds becomes a 60-tick deadline, and that tick count is also sent to the
		// client payload.
		int ticks = Math.max(0, seconds * 20);
		entity.getPersistentData().putLong(COOLDOWN_KEY, now + ticks);
		if (entity instanceof ServerPlayer player) {
			PacketDistributor.sendToPlayer(player, new AbilityCooldownPayload(GluttonyAbilities.EAT_COOLDOWN_ID, ticks));
		}
		return true;
	}

	public static boolean startEatCooldown(ServerPlayer player) {
		return startEatCooldown((LivingEntity) player);
	}

	public static void clearEatCooldown(LivingEntity entity) {
		// A zero deadline is already in the past, so isEatCooling reports false until a new
		// cooldown starts.
		entity.getPersistentData().putLong(COOLDOWN_KEY, 0L);
		if (entity instanceof ServerPlayer player) {
			PacketDistributor.sendToPlayer(player, new AbilityCooldownPayload(GluttonyAbilities.EAT_COOLDOWN_ID, 0));
		}
	}

	private static int backlashSeconds() {
		return GluttonyConfig.COMPATIBILITY_BACKLASH_SECONDS.getAsInt();
	}

	/**
	 * Server-side only. The strain state is read before the window is extended, so the warning
	 * appears only on the use that opens a new window.
	 */
	public static void markAbilityUse(LivingEntity entity) {
		if (entity == null || entity.level().isClientSide() || !GluttonyConfig.COMPATIBILITY_ENABLED.get()) {
			return;
		}
		long now = entity.level().getGameTime();
		boolean wasStraining = isStraining(entity);
		pushWindow(entity, now);
		if (!wasStraining && entity instanceof ServerPlayer player && drawbacksApply(player)) {
			player.displayClientMessage(Component.translatable("spiritaddon.message.gluttony_strain", backlashSeconds())
				.withStyle(ChatFormatting.DARK_RED), true);
		}
	}

	public static void markAbilityUse(ServerPlayer player) {
		markAbilityUse((LivingEntity) player);
	}

	private static void pushWindow(LivingEntity entity, long now) {
		long current = entity.getPersistentData().getLong(STRAIN_KEY);
		// The new deadline comes from GluttonyStrainRules.extendWindow, given the current
		// deadline, now, and the configured backlash seconds.
		entity.getPersistentData().putLong(STRAIN_KEY, GluttonyStrainRules.extendWindow(current, now, backlashSeconds()));
	}

	public static boolean isStraining(LivingEntity entity) {
		return GluttonyStrainRules.straining(entity.level().getGameTime(), entity.getPersistentData().getLong(STRAIN_KEY));
	}

	public static void clearStrain(LivingEntity entity) {
		entity.getPersistentData().remove(STRAIN_KEY);
		// Clearing strain also drops the servant UI state, since that state alone can re-extend
		// the window each tick.
		SERVANT_UI.remove(entity.getUUID());
	}

	public static void setServantUiOpen(ServerPlayer player, boolean open) {
		if (!open) {
			SERVANT_UI.remove(player.getUUID());
			return;
		}
		// The open state expires unless refreshed within the grace period.
		SERVANT_UI.put(player.getUUID(), player.level().getGameTime() + SERVANT_UI_GRACE_TICKS);
	}

	public static boolean servantUiOpen(ServerPlayer player) {
		Long until = SERVANT_UI.get(player.getUUID());
		if (until == null) {
			return false;
		}
		// Expired entries are removed lazily here, on the first read after expiry.
		if (until <= player.level().getGameTime()) {
			SERVANT_UI.remove(player.getUUID());
			return false;
		}
		return true;
	}

	private static boolean sustaining(ServerPlayer player) {
		if (GluttonyData.trueGluttony(player) && TrueGluttony.isActive(player)) return true;
		// Either an active true-gluttony state or overeating with the servant UI open keeps the
		// strain window alive.
		return GluttonyData.overeating(player) && servantUiOpen(player);
	}

	private static boolean drawbacksApply(ServerPlayer player) {
		return GluttonyStrainRules.drawbacksApply(GluttonyConfig.COMPATIBILITY_ENABLED.get(), get(player), maxScore());
	}

	public static void onServerTick(ServerTickEvent.Post event) {
		MinecraftServer srv = event.getServer();
		// Flushes only on tick counts divisible by 200, so many changes between flushes become one
		// file write.
		if (dirty && srv.getTickCount() % SAVE_FLUSH_INTERVAL_TICKS == 0) {
			flushAsync(srv);
		}
		for (ServerPlayer player : srv.getPlayerList().getPlayers()) {
			// Players without the acquired flag lose any servant UI entry and skip all strain
			// handling.
			if (!GluttonyData.acquired(player)) {
				SERVANT_UI.remove(player.getUUID());
				continue;
			}
			if (sustaining(player)) {
				// While sustaining, the window is pushed forward every tick, so strain cannot
				// lapse until sustaining stops.
				pushWindow(player, player.level().getGameTime());
			}
			long ticksLeft = GluttonyStrainRules.ticksLeft(player.level().getGameTime(), player.getPersistentData().getLong(STRAIN_KEY));
			if (ticksLeft <= 0L) {
				continue;
			}
			applyDrawbacks(player, ticksLeft);
		}
	}

	private static void applyDrawbacks(ServerPlayer player, long ticksLeft) {
		// Drawbacks are gated again here because score or config may have changed since the window
		// opened.
		if (!drawbacksApply(player)) {
			return;
		}
		int max = maxScore();
		double ratio = GluttonyStrainRules.ratio(get(player), max);
		if (GluttonyStrainRules.blindnessAt(ratio)) {
			refreshEffect(player, MobEffects.BLINDNESS, GluttonyStrainRules.BLINDNESS_DURATION_TICKS, GluttonyStrainRules.BLINDNESS_AMPLIFIER, ticksLeft);
		}
		if (GluttonyStrainRules.hungerAt(ratio)) {
			refreshEffect(player, MobEffects.HUNGER, GluttonyStrainRules.HUNGER_DURATION_TICKS, GluttonyStrainRules.HUNGER_AMPLIFIER, ticksLeft);
		}
		if (GluttonyStrainRules.confusionAt(ratio)) {
			refreshEffect(player, MobEffects.CONFUSION, GluttonyStrainRules.CONFUSION_DURATION_TICKS, GluttonyStrainRules.CONFUSION_AMPLIFIER, ticksLeft);
		}
		int damageInterval = GluttonyStrainRules.damageIntervalTicks(ratio);
		// Damage uses the shared server tick count; for example an interval of 40 deals 1 magic
		// damage on every 40th tick while strain lasts.
		if (damageInterval > 0 && player.server.getTickCount() % damageInterval == 0) {
			player.hurt(player.damageSources().magic(), 1.0F);
		}
	}

	private static void refreshEffect(ServerPlayer player, Holder<MobEffect> effect, int duration, int amplifier, long ticksLeft) {
		// The wanted duration comes from the base duration and the remaining strain ticks; an
		// absent effect is passed as duration 0 and amplifier -1.
		int target = GluttonyStrainRules.effectDuration(duration, ticksLeft);
		MobEffectInstance current = player.getEffect(effect);
		boolean refresh = GluttonyStrainRules.shouldRefresh(
			current != null,
			current == null ? 0 : current.getDuration(),
			current == null ? -1 : current.getAmplifier(),
			target,
			amplifier);
		if (refresh) {
			// Added as non-ambient with particles hidden and the icon shown, and only when
			// GluttonyStrainRules.shouldRefresh says so, rather than every tick.
			player.addEffect(new MobEffectInstance(effect, target, amplifier, false, false, true));
		}
	}

	/**
	 * Replaces the destination's contents with string-keyed copies of the map; a null destination
	 * is ignored.
	 */
	public static void copyInto(Map<String, Integer> dest) {
		if (dest == null) return;
		dest.clear();
		SCORES.forEach((id, score) -> dest.put(id.toString(), score));
	}

	/**
	 * Replaces only the map, skipping null keys or values and flooring negatives at 0; entity NBT
	 * is not changed.
	 */
	public static void restoreScores(Map<UUID, Integer> scores) {
		SCORES.clear();
		if (scores != null) {
			scores.forEach((id, score) -> {
				if (id != null && score != null) SCORES.put(id, Math.max(0, score));
			});
		}
		saveIfRunning();
	}

	public static void onServerStarting(ServerStartingEvent event) {
		server = event.getServer();
		load(server);
	}

	public static void onServerStopping(ServerStoppingEvent event) {
		// Writes synchronously so the last changes are on disk before shutdown; the score map
		// itself is left as is until the next load clears it.
		save(event.getServer());
		SERVANT_UI.clear();
		if (server == event.getServer()) server = null;
	}

	private static Path file(MinecraftServer srv) {
		return srv.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
	}

	/**
	 * Numbers are read as doubles and truncated, so 12.7 loads as 12; keys that are not UUIDs are
	 * skipped, and read or parse errors are swallowed.
	 */
	private static void load(MinecraftServer srv) {
		SCORES.clear();
		Path path = file(srv);
		if (!Files.exists(path)) {
			return;
		}
		try (Reader reader = Files.newBufferedReader(path)) {
			Map<String, Double> raw = GSON.fromJson(reader, new TypeToken<Map<String, Double>>() {
			}.getType());
			if (raw != null) {
				raw.forEach((id, score) -> {
					try {
						SCORES.put(UUID.fromString(id), Math.max(0, score.intValue()));
					} catch (IllegalArgumentException ignored) {
					}
				});
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Marks the map for the next tick flush and does no I/O itself; with no server known, nothing
	 * is marked.
	 */
	private static void saveIfRunning() {
		if (server != null) {
			dirty = true;
		}
	}

	private static void save(MinecraftServer srv) {
		// Writes a copy of the map on the calling thread, then clears the dirty flag.
		writeToDisk(file(srv), new HashMap<>(SCORES));
		dirty = false;
	}

	private static void flushAsync(MinecraftServer srv) {
		Path path = file(srv);
		// The snapshot is taken and dirty cleared on the calling thread, so changes made after
		// this point mark the map dirty again for the next flush.
		Map<UUID, Integer> snapshot = new HashMap<>(SCORES);
		dirty = false;
		AddonIo.run(() -> writeToDisk(path, snapshot));
	}

	/**
	 * Overwrites the file with string-keyed JSON; write errors are swallowed, leaving whatever the
	 * file then holds.
	 */
	private static void writeToDisk(Path path, Map<UUID, Integer> scores) {
		Map<String, Integer> raw = new HashMap<>();
		scores.forEach((id, score) -> raw.put(id.toString(), score));
		try (Writer writer = Files.newBufferedWriter(path)) {
			GSON.toJson(raw, writer);
		} catch (Exception ignored) {
		}
	}

	public static void forget(LivingEntity entity) {
		// Player scores are always kept; only non-player entities leave the map, and their NBT is
		// not touched.
		if (entity == null || entity instanceof ServerPlayer) {
			return;
		}
		if (SCORES.remove(entity.getUUID()) != null) {
			dirty = true;
		}
	}

	private static int fallbackRoll() {
		// Draws from the shared Random rather than from an entity's own random source.
		return GluttonyHunt.roll(FALLBACK_RANDOM, maxScore());
	}
}
