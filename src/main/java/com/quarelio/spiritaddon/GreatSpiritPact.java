/*
 * Runs a two-player pact between a spirit-race player and a non-spirit contractor. Each server
 * tick sends a pact holder to spirit or contractor handling: an unmanifested spirit is held in
 * spectator mode near its contractor, and a manifested one is put back in its remembered game mode
 * until an overworld-time deadline passes. When the contractor appears dead and no death rewind
 * protects them, the spirit enters a calamity state kept in GreatSpiritData, staying manifested
 * with no deadline until the spirit dies, the contractor is revived, or a rewind restores the
 * contractor. Per-player state lives in persistent-data keys, and sync pushes a summary payload to
 * the client after changes.
 */
package com.quarelio.spiritaddon;

import com.quarelio.spiritaddon.network.ContractSyncPayload;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.CombatTempStats;
import net.noiilive.hahueuh.HahUeuh;
import net.noiilive.hahueuh.ModAttachments;
import net.noiilive.hahueuh.StatEffects;
import net.noiilive.hahueuh.compat.PlayerReviveCompat;
import net.noiilive.hahueuh.network.PlayerStat;

public final class GreatSpiritPact {
	/**
	 * Added to the current overworld game time to form the manifestation deadline, both in
	 * manifest and when a rewind ends calamity on a non-spectator spirit.
	 */
	public static final int MANIFEST_TICKS = 12_000;            // 10:00
	/**
	 * Distance in blocks beyond which an unmanifested spirit is pulled back to its contractor, or
	 * to the contractor's last recorded position when the contractor is offline.
	 */
	public static final double FOLLOW_RANGE = 100.0D;
	public static final int BOOST_LEVELS = 1000;

	/**
	 * Holds the same six stats that isBoostedStat's switch accepts, so the two must be changed
	 * together.
	 */
	public static final PlayerStat[] BOOSTED_STATS = {
		PlayerStat.MAGIC,
		PlayerStat.FORTITUDE,
		PlayerStat.COMBAT,
		PlayerStat.TENACITY,
		PlayerStat.STRENGTH,
		PlayerStat.REFLEXES
	};

	/**
	 * Persistent-data keys. MANIFESTED, MANIFEST_END, PREV_MODE and the LAST_C* keys are written
	 * on the spirit; TRIGGER is written on the contractor and marks that calamity should begin.
	 * MANIFEST_END holds an overworld game-time tick, PREV_MODE a game mode name, LAST_CDIM a
	 * dimension id string.
	 */
	private static final String MANIFESTED = "spiritaddon.gsp.manifested";
	private static final String MANIFEST_END = "spiritaddon.gsp.manifestEnd";
	private static final String PREV_MODE = "spiritaddon.gsp.prevGameMode";
	private static final String LAST_CX = "spiritaddon.gsp.lastCX";
	private static final String LAST_CY = "spiritaddon.gsp.lastCY";
	private static final String LAST_CZ = "spiritaddon.gsp.lastCZ";
	private static final String LAST_CDIM = "spiritaddon.gsp.lastCDim";
	private static final String TRIGGER = "spiritaddon.gsp.triggerCalamity";

	/**
	 * Consulted only when isCalamity is asked on a client-side level, where GreatSpiritData is not
	 * read; volatile so a check installed on one thread is seen on another.
	 */
	private static volatile Predicate<Player> clientCalamity = p -> false;

	private GreatSpiritPact() {
	}

	public static void setClientCalamityCheck(Predicate<Player> check) {
		// A null argument resets to the always-false check, so isCalamity never calls through a
		// null predicate.
		clientCalamity = check != null ? check : p -> false;
	}

	public static boolean isBoostedStat(PlayerStat stat) {
		// The guard is needed because switching on a null enum throws.
		if (stat == null) {
			return false;
		}
		return switch (stat) {
			case MAGIC, FORTITUDE, COMBAT, TENACITY, STRENGTH, REFLEXES -> true;
			default -> false;
		};
	}

	public static boolean isGreatSpiritContract(SpiritContracts.ContractEntry entry) {
		return entry != null && ContractDefinition.isGreatSpirit(entry.id());
	}

	/**
	 * Returns the first great-spirit entry in the player's contract list or null; if a player held
	 * several, only the first is ever used by this class.
	 */
	public static SpiritContracts.ContractEntry find(ServerPlayer player) {
		for (SpiritContracts.ContractEntry entry : SpiritContracts.getContracts(player)) {
			if (isGreatSpiritContract(entry)) {
				return entry;
			}
		}
		return null;
	}

	public static boolean hasPact(ServerPlayer player) {
		return find(player) != null;
	}

	/**
	 * Roles come from the player's race, not from who made the offer: the spirit-race member is
	 * the partner, the other is the contractor.
	 */
	public static boolean isSpiritPartner(ServerPlayer player) {
		return SpiritRace.is(player) && hasPact(player);
	}

	public static boolean isContractor(ServerPlayer player) {
		return !SpiritRace.is(player) && hasPact(player);
	}

	public static boolean isCalamity(Player player) {
		if (player == null) {
			return false;
		}
		// On the client side the installed predicate answers; on the server GreatSpiritData is the
		// source of truth.
		if (player.level() != null && player.level().isClientSide) {
			return clientCalamity.test(player);
		}
		return GreatSpiritData.isCalamity(player.getUUID());
	}

	public static boolean deathWillRewind(ServerPlayer player) {
		if (player == null) {
			return false;
		}
		// Any failure from the snapshot manager counts as unprotected, so calamity logic proceeds
		// instead of the tick throwing.
		try {
			return HahUeuh.SNAPSHOT_MANAGER.isDeathCurrentlyProtected(player.getUUID());
		} catch (Throwable ignored) {
			return false;
		}
	}

	public static boolean contractorAppearsDead(ServerPlayer contractor) {
		// Spirits never count as dead here; an unmanifested spirit is locked in spectator and
		// would otherwise match the spectator checks below.
		if (contractor == null || SpiritRace.is(contractor)) {
			return false;
		}
		if (contractor.gameMode.getGameModeForPlayer() == GameType.SPECTATOR) {
			return true;
		}
		if (contractor.isSpectator()) {
			return true;
		}
		if (contractor.isDeadOrDying()) {
			return true;
		}
		if (contractor.getHealth() <= 0.0F) {
			return true;
		}
		// Bleeding out from the revive integration also counts as dead; an error from it counts as
		// alive.
		try {
			return PlayerReviveCompat.isBleeding(contractor);
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Blocks removing an ally only if that ally is this player's pact partner and either the
	 * partner is offline, so the pact can't be checked, or the partner's own pact points back at
	 * this player. An online partner without a matching entry can be removed.
	 */
	public static boolean blocksAllyRemove(ServerPlayer player, UUID other) {
		SpiritContracts.ContractEntry mine = find(player);
		if (mine == null || !mine.partner().equals(other)) {
			return false;
		}
		ServerPlayer partner = player.server.getPlayerList().getPlayer(other);
		if (partner == null) {
			return true;
		}
		SpiritContracts.ContractEntry theirs = find(partner);
		return theirs != null && theirs.partner().equals(player.getUUID());
	}

	public static void onOffer(ServerPlayer spirit, ServerPlayer contractor) {
		// Already-allied pairs get no new request.
		if (HahUeuh.PLAYER_ALLIES.areAllies(spirit.getUUID(), contractor.getUUID())) {
			return;
		}
		HahUeuh.PLAYER_ALLIES.requestAlly(spirit, contractor.getGameProfile());
	}

	public static void onAccepted(ServerPlayer spirit, ServerPlayer contractor) {
		// Alliance is forced by sending the request from the spirit and accepting it as the
		// contractor, then friendly fire is turned off for both.
		if (!HahUeuh.PLAYER_ALLIES.areAllies(spirit.getUUID(), contractor.getUUID())) {
			HahUeuh.PLAYER_ALLIES.requestAlly(spirit, contractor.getGameProfile());
			HahUeuh.PLAYER_ALLIES.acceptRequest(contractor, spirit.getGameProfile());
		}
		HahUeuh.PLAYER_ALLIES.setAllyAttacks(spirit.getUUID(), false);
		HahUeuh.PLAYER_ALLIES.setAllyAttacks(contractor.getUUID(), false);
		// initial=true puts the spirit into spectator and teleports it beside the contractor
		// regardless of distance.
		unmanifest(spirit, true);
		spirit.sendSystemMessage(Component.translatable("spiritaddon.message.gsp_formed_spirit").withStyle(ChatFormatting.AQUA));
		contractor.sendSystemMessage(Component.translatable("spiritaddon.message.gsp_formed_contractor").withStyle(ChatFormatting.AQUA));
		sync(spirit);
		sync(contractor);
	}

	public static void tick(ServerPlayer player) {
		SpiritContracts.ContractEntry pact = find(player);
		if (pact == null) {
			// Players without a pact are resent their state every 40 ticks so the client drops
			// stale pact data; pact holders are resent every 10 ticks, after their role tick so
			// the payload carries that tick's changes.
			if (player.tickCount % 40 == 0) {
				sync(player);
			}
			return;
		}
		if (SpiritRace.is(player)) {
			tickSpirit(player, pact);
		} else {
			tickContractor(player, pact);
		}
		if (player.tickCount % 10 == 0) {
			sync(player);
		}
	}

	private static void tickSpirit(ServerPlayer spirit, SpiritContracts.ContractEntry pact) {
		boolean calamity = GreatSpiritData.isCalamity(spirit.getUUID());
		ServerPlayer contractor = spirit.server.getPlayerList().getPlayer(pact.partner());
		if (contractor != null) {
			rememberContractor(spirit, contractor);
			// Calamity can only start here while the contractor is online; a set TRIGGER flag
			// counts even if the contractor now looks alive, unless a rewind will undo the death.
			if (!calamity && (contractor.getPersistentData().getBoolean(TRIGGER) || contractorAppearsDead(contractor)) && !deathWillRewind(contractor)) {
				beginCalamity(spirit, contractor);
				calamity = true;
			}
		}
		// Calamity skips the deadline check and the spectator lock, since calamity has no
		// deadline.
		if (calamity) {
			tickCalamity(spirit);
			return;
		}
		CompoundTag data = spirit.getPersistentData();
		boolean manifested = data.getBoolean(MANIFESTED);
		if (manifested) {
			long end = data.getLong(MANIFEST_END);
			// Overworld time is the single clock, so the deadline holds across dimensions;
			// manifesting at 5000 gives an end of 17000.
			if (spirit.server.overworld().getGameTime() >= end) {
				unmanifest(spirit, false);
				manifested = false;
				spirit.sendSystemMessage(Component.translatable("spiritaddon.message.gsp_unmanifested").withStyle(ChatFormatting.GOLD));
				if (contractor != null) {
					contractor.sendSystemMessage(Component.translatable("spiritaddon.message.gsp_unmanifested_other", spirit.getGameProfile().getName()).withStyle(ChatFormatting.GOLD));
				}
			}
		}
		// Also catches a manifestation that expired earlier in this same tick.
		if (!manifested) {
			lockSpectator(spirit);
			keepNearContractor(spirit, contractor);
		}
	}

	private static void tickContractor(ServerPlayer contractor, SpiritContracts.ContractEntry pact) {
		ServerPlayer spirit = contractor.server.getPlayerList().getPlayer(pact.partner());
		if (spirit != null) {
			// Recording the contractor's position each tick gives keepNearContractor a target for
			// when the contractor goes offline.
			rememberContractor(spirit, contractor);
		}
		if (contractorAppearsDead(contractor) && !deathWillRewind(contractor)) {
			onContractorDeath(contractor);
		}
	}

	private static void tickCalamity(ServerPlayer spirit) {
		CompoundTag data = spirit.getPersistentData();
		// Re-asserts the manifested flag and a non-spectator mode every tick, so a spirit switched
		// to spectator during calamity is switched back.
		if (!data.getBoolean(MANIFESTED)) {
			data.putBoolean(MANIFESTED, true);
			restoreGameMode(spirit);
		} else if (spirit.gameMode.getGameModeForPlayer() == GameType.SPECTATOR || spirit.isSpectator()) {
			restoreGameMode(spirit);
		}
		// Snow spreading and stat refresh run once every 20 ticks.
		if (spirit.tickCount % 20 == 0) {
			CalamitySnow.infect(spirit);
			StatEffects.refresh(spirit);
		}
	}

	/**
	 * Checks run in order: caller holds a pact and is not a spirit, spirit is online, not in
	 * calamity, not already manifested, and OD is above zero. Each failure shows a red action-bar
	 * message and changes nothing.
	 */
	public static void emergencyManifest(ServerPlayer contractor) {
		SpiritContracts.ContractEntry pact = find(contractor);
		if (pact == null || SpiritRace.is(contractor)) {
			contractor.displayClientMessage(Component.translatable("spiritaddon.message.gsp_no_pact").withStyle(ChatFormatting.RED), true);
			return;
		}
		ServerPlayer spirit = contractor.server.getPlayerList().getPlayer(pact.partner());
		if (spirit == null) {
			contractor.displayClientMessage(Component.translatable("spiritaddon.message.gsp_spirit_offline").withStyle(ChatFormatting.RED), true);
			return;
		}
		if (GreatSpiritData.isCalamity(spirit.getUUID())) {
			contractor.displayClientMessage(Component.translatable("spiritaddon.message.gsp_already_calamity").withStyle(ChatFormatting.RED), true);
			return;
		}
		if (spirit.getPersistentData().getBoolean(MANIFESTED)) {
			contractor.displayClientMessage(Component.translatable("spiritaddon.message.gsp_already_manifested").withStyle(ChatFormatting.RED), true);
			return;
		}
		int currentOd = contractor.getData(ModAttachments.PLAYER_OD_CURRENT.get());
		if (currentOd <= 0) {
			contractor.displayClientMessage(Component.translatable("spiritaddon.message.gsp_no_od").withStyle(ChatFormatting.RED), true);
			return;
		}
		// Cost is 10% of current OD rounded up, at least 1: 57 costs 6 leaving 51, 5 costs 1
		// leaving 4, 1 costs 1 leaving 0, which also sets the depleted flag.
		int cost = Math.max(1, (int) Math.ceil(currentOd * 0.10));
		int remaining = Math.max(0, currentOd - cost);
		contractor.setData(ModAttachments.PLAYER_OD_CURRENT.get(), remaining);
		if (remaining <= 0) {
			contractor.setData(ModAttachments.PLAYER_OD_DEPLETED.get(), true);
		}
		manifest(spirit, contractor);
		contractor.sendSystemMessage(Component.translatable("spiritaddon.message.gsp_emergency_contractor", cost).withStyle(ChatFormatting.AQUA));
		spirit.sendSystemMessage(Component.translatable("spiritaddon.message.gsp_emergency_spirit", contractor.getGameProfile().getName(), cost).withStyle(ChatFormatting.AQUA));
		sync(contractor);
		sync(spirit);
	}

	public static void manifest(ServerPlayer spirit, ServerPlayer contractor) {
		CompoundTag data = spirit.getPersistentData();
		// rememberGameMode ignores spectator, so for a locked spirit the mode stored before
		// locking survives and is what restoreGameMode applies; with none stored the spirit gets
		// survival.
		rememberGameMode(spirit);
		data.putBoolean(MANIFESTED, true);
		data.putLong(MANIFEST_END, spirit.server.overworld().getGameTime() + MANIFEST_TICKS);
		restoreGameMode(spirit);
		if (contractor != null) {
			rememberContractor(spirit, contractor);
			teleportNear(spirit, contractor);
		}
	}

	public static void unmanifest(ServerPlayer spirit, boolean initial) {
		CompoundTag data = spirit.getPersistentData();
		// The current mode is stored before the switch to spectator so the next manifest can
		// return to it.
		rememberGameMode(spirit);
		data.putBoolean(MANIFESTED, false);
		data.putLong(MANIFEST_END, 0L);
		lockSpectator(spirit);
		ServerPlayer contractor = partnerOf(spirit);
		if (contractor != null) {
			rememberContractor(spirit, contractor);
			// Beyond the initial pairing, the spirit is moved only when in another level or beyond
			// FOLLOW_RANGE.
			if (initial || spirit.distanceTo(contractor) > FOLLOW_RANGE || spirit.level() != contractor.level()) {
				teleportNear(spirit, contractor);
			}
		}
	}

	public static void onContractorDeath(ServerPlayer contractor) {
		SpiritContracts.ContractEntry pact = find(contractor);
		if (pact == null) {
			return;
		}
		if (deathWillRewind(contractor)) {
			return;
		}
		// TRIGGER is set before the calamity check, so the flag persists even when calamity is
		// already running and is read by tickSpirit and onLoggedIn.
		contractor.getPersistentData().putBoolean(TRIGGER, true);
		if (GreatSpiritData.isCalamity(pact.partner())) {
			return;
		}
		ServerPlayer spirit = contractor.server.getPlayerList().getPlayer(pact.partner());
		if (spirit != null) {
			beginCalamity(spirit, contractor);
		} else {
			// An offline spirit only gets the stored flag; on login it takes onLoggedIn's calamity
			// branch rather than beginCalamity, so the begin messages and broadcast are not sent.
			GreatSpiritData.setCalamity(pact.partner(), true);
		}
	}

	public static void onSpiritDeath(ServerPlayer spirit) {
		if (!GreatSpiritData.isCalamity(spirit.getUUID()) && !hasPact(spirit)) {
			return;
		}
		// Only a calamity spirit's death changes state; it ends calamity with the death path,
		// which also clears the spirit's stored record.
		if (GreatSpiritData.isCalamity(spirit.getUUID())) {
			endCalamity(spirit, true);
		}
	}

	public static void onRevived(ServerPlayer contractor) {
		SpiritContracts.ContractEntry pact = find(contractor);
		if (pact == null) {
			return;
		}
		// TRIGGER is cleared even when the spirit is offline, so a later login does not start
		// calamity.
		contractor.getPersistentData().putBoolean(TRIGGER, false);
		ServerPlayer spirit = contractor.server.getPlayerList().getPlayer(pact.partner());
		if (spirit == null) {
			return;
		}
		// A spirit whose identity was voided stays in calamity after the contractor is revived.
		if (GreatSpiritData.isIdentityVoid(spirit.getUUID())) {
			return;
		}
		if (GreatSpiritData.isCalamity(spirit.getUUID())) {
			endCalamity(spirit, false);
			contractor.sendSystemMessage(Component.translatable("spiritaddon.message.gsp_calamity_ended_revive").withStyle(ChatFormatting.GOLD));
		}
	}

	public static void onWorldRewound(MinecraftServer server) {
		if (server == null) {
			return;
		}
		// The player list is copied first so the handlers iterate a fixed snapshot.
		for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
			onRewindRestored(player);
		}
	}

	public static void onRewindRestored(ServerPlayer player) {
		SpiritContracts.ContractEntry pact = find(player);
		if (pact == null) {
			return;
		}
		// From the spirit's side calamity ends only if the contractor is online, not voided, and
		// no longer appears dead.
		if (SpiritRace.is(player)) {
			ServerPlayer contractor = player.server.getPlayerList().getPlayer(pact.partner());
			if (contractor == null) {
				return;
			}
			if (GreatSpiritData.isIdentityVoid(player.getUUID())) {
				return;
			}
			if (GreatSpiritData.isCalamity(player.getUUID()) && !contractorAppearsDead(contractor)) {
				endCalamityFromRewind(player, contractor);
			}
			return;
		}
		// A contractor who still appears dead keeps TRIGGER set and the spirit's calamity
		// continues.
		if (contractorAppearsDead(player)) {
			return;
		}
		player.getPersistentData().putBoolean(TRIGGER, false);
		ServerPlayer spirit = player.server.getPlayerList().getPlayer(pact.partner());
		if (spirit == null) {
			return;
		}
		if (GreatSpiritData.isIdentityVoid(spirit.getUUID())) {
			return;
		}
		if (GreatSpiritData.isCalamity(spirit.getUUID())) {
			// Both members are visited by onWorldRewound; the second call finds calamity already
			// ended and returns early.
			endCalamityFromRewind(spirit, player);
		}
	}

	public static void onDataCleared(ServerPlayer contractor) {
		for (SpiritContracts.ContractEntry entry : SpiritContracts.getContracts(contractor)) {
			// Only a wiped contractor voids its spirit's identity; a wiped spirit's partner is not a spirit.
			if (ContractDefinition.isGreatSpirit(entry.id()) && !SpiritRace.is(contractor)) {
				UUID spiritId = entry.partner();
				GreatSpiritData.setIdentityVoid(spiritId, true);
				ServerPlayer spirit = contractor.server.getPlayerList().getPlayer(spiritId);
				if (spirit != null) {
					spirit.sendSystemMessage(Component.translatable("spiritaddon.message.gsp_identity_void").withStyle(ChatFormatting.DARK_RED));
				}
			}
			// Only online partners lose their mirror entry; an offline partner's entry naming this
			// player is left in place.
			ServerPlayer partner = contractor.server.getPlayerList().getPlayer(entry.partner());
			if (partner != null) {
				SpiritContracts.removePartnerContract(partner, contractor.getUUID(), entry.id());
			}
		}
		SpiritContracts.clearContracts(contractor);
		contractor.getPersistentData().putBoolean(TRIGGER, false);
	}

	public static void onLoggedIn(ServerPlayer player) {
		SpiritContracts.ContractEntry pact = find(player);
		if (pact == null) {
			sync(player);
			return;
		}
		if (SpiritRace.is(player)) {
			ServerPlayer contractor = player.server.getPlayerList().getPlayer(pact.partner());
			// TRIGGER is read too, so a recorded death still starts calamity after the spirit logs
			// back in.
			boolean contractorDead = contractor != null && (contractor.getPersistentData().getBoolean(TRIGGER) || contractorAppearsDead(contractor));
			boolean rewinding = contractor != null && deathWillRewind(contractor);

			if (contractorDead && !rewinding && !GreatSpiritData.isCalamity(player.getUUID())) {
				beginCalamity(player, contractor);
			} else if (GreatSpiritData.isCalamity(player.getUUID())) {
				player.getPersistentData().putBoolean(MANIFESTED, true);
				restoreGameMode(player);
				StatEffects.refresh(player);
				CalamitySnow.start(player);
			} else if (!player.getPersistentData().getBoolean(MANIFESTED)) {
				lockSpectator(player);
			}
		} else if (contractorAppearsDead(player) && !deathWillRewind(player)) {
			onContractorDeath(player);
		}

		sync(player);
	}

	private static void beginCalamity(ServerPlayer spirit, ServerPlayer contractor) {
		// Read before the flag is set, so the begin messages, snow start and server broadcast
		// happen only on the first call for a calamity.
		boolean first = !GreatSpiritData.isCalamity(spirit.getUUID());
		GreatSpiritData.setCalamity(spirit.getUUID(), true);
		CombatTempStats.tick(spirit.server);
		CompoundTag data = spirit.getPersistentData();
		data.putBoolean(MANIFESTED, true);
		// Long.MAX_VALUE marks no deadline; endCalamityFromRewind recognises it, and sync and
		// ticksRemaining skip the subtraction while calamity is set.
		data.putLong(MANIFEST_END, Long.MAX_VALUE);
		restoreGameMode(spirit);
		StatEffects.refresh(spirit);
		if (contractor != null) {
			contractor.getPersistentData().putBoolean(TRIGGER, true);
		}
		if (first) {
			SpiritSize.dismountIfCarried(spirit);
			CalamitySnow.start(spirit);
			spirit.sendSystemMessage(Component.translatable("spiritaddon.message.gsp_calamity_begin").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
			spirit.sendSystemMessage(Component.translatable("spiritaddon.message.gsp_calamity_size").withStyle(ChatFormatting.DARK_RED));
			spirit.sendSystemMessage(Component.translatable("spiritaddon.message.gsp_calamity_snow").withStyle(ChatFormatting.WHITE));
			MinecraftServer server = spirit.getServer();
			if (server != null) {
				server.getPlayerList().broadcastSystemMessage(Component.translatable("spiritaddon.message.gsp_calamity_broadcast", spirit.getGameProfile().getName()).withStyle(ChatFormatting.DARK_RED), false);
				CalamitySnow.broadcastCoords(spirit);
			}
		}
		sync(spirit);
		if (contractor != null) {
			sync(contractor);
		}
		SpiritSize.sync(spirit);
		SpiritForm.sync(spirit);
	}

	/**
	 * The death path clears the spirit's GreatSpiritData record and only resets the flags without
	 * changing game mode; the revive path unmanifests, locking the spirit in spectator and pulling
	 * it toward the contractor.
	 */
	private static void endCalamity(ServerPlayer spirit, boolean fromSpiritDeath) {
		GreatSpiritData.setCalamity(spirit.getUUID(), false);
		CalamitySnow.stop(spirit.getUUID(), spirit.getServer());
		CombatTempStats.tick(spirit.server);
		if (fromSpiritDeath) {
			GreatSpiritData.clearSpirit(spirit.getUUID());
		}
		ServerPlayer contractor = partnerOf(spirit);
		if (contractor != null) {
			contractor.getPersistentData().putBoolean(TRIGGER, false);
		}
		StatEffects.refresh(spirit);
		if (fromSpiritDeath) {
			CompoundTag data = spirit.getPersistentData();
			data.putBoolean(MANIFESTED, false);
			data.putLong(MANIFEST_END, 0L);
			spirit.sendSystemMessage(Component.translatable("spiritaddon.message.gsp_calamity_ended_death").withStyle(ChatFormatting.GOLD));
		} else {
			spirit.sendSystemMessage(Component.translatable("spiritaddon.message.gsp_calamity_ended").withStyle(ChatFormatting.GOLD));
			unmanifest(spirit, false);
		}
		sync(spirit);
		if (contractor != null) {
			sync(contractor);
		}
		SpiritSize.sync(spirit);
		SpiritForm.sync(spirit);
	}

	private static void endCalamityFromRewind(ServerPlayer spirit, ServerPlayer contractor) {
		// Returns early when no calamity is set, so repeated rewind handling for the same pair
		// ends it once.
		if (!GreatSpiritData.isCalamity(spirit.getUUID())) {
			return;
		}
		GreatSpiritData.setCalamity(spirit.getUUID(), false);
		CalamitySnow.stop(spirit.getUUID(), spirit.getServer());
		CombatTempStats.tick(spirit.server);
		if (contractor != null) {
			contractor.getPersistentData().putBoolean(TRIGGER, false);
		}
		CompoundTag data = spirit.getPersistentData();
		boolean spectator = spirit.gameMode.getGameModeForPlayer() == GameType.SPECTATOR || spirit.isSpectator();
		// A spirit already in spectator becomes unmanifested; otherwise it stays manifested.
		if (spectator) {
			data.putBoolean(MANIFESTED, false);
			data.putLong(MANIFEST_END, 0L);
		} else {
			data.putBoolean(MANIFESTED, true);
			long end = data.getLong(MANIFEST_END);
			long now = spirit.server.overworld().getGameTime();
			// A sentinel or past deadline is replaced with a fresh ten minutes (now 30000 gives
			// 42000); a deadline still ahead is kept.
			if (end == Long.MAX_VALUE || end <= now) {
				data.putLong(MANIFEST_END, now + MANIFEST_TICKS);
			}
		}
		StatEffects.refresh(spirit);
		spirit.sendSystemMessage(Component.translatable("spiritaddon.message.gsp_calamity_ended_rewind").withStyle(ChatFormatting.GOLD));
		if (contractor != null) {
			contractor.sendSystemMessage(Component.translatable("spiritaddon.message.gsp_calamity_ended_revive").withStyle(ChatFormatting.GOLD));
		}
		sync(spirit);
		if (contractor != null) {
			sync(contractor);
		}
		SpiritSize.sync(spirit);
		SpiritForm.sync(spirit);
	}

	private static ServerPlayer partnerOf(ServerPlayer player) {
		SpiritContracts.ContractEntry pact = find(player);
		if (pact == null) {
			return null;
		}
		return player.server.getPlayerList().getPlayer(pact.partner());
	}

	private static void lockSpectator(ServerPlayer spirit) {
		// Nothing happens if already spectator, so repeated ticks don't reset the mode each time.
		if (spirit.gameMode.getGameModeForPlayer() != GameType.SPECTATOR) {
			rememberGameMode(spirit);
			spirit.setGameMode(GameType.SPECTATOR);
		}
	}

	private static void rememberGameMode(ServerPlayer player) {
		GameType current = player.gameMode.getGameModeForPlayer();
		// Spectator is never stored, so PREV_MODE keeps the last non-spectator mode.
		if (current != null && current != GameType.SPECTATOR) {
			player.getPersistentData().putString(PREV_MODE, current.getName());
		}
	}

	private static void restoreGameMode(ServerPlayer player) {
		String name = player.getPersistentData().getString(PREV_MODE);
		// A missing or unrecognised name falls back to survival, and a stored spectator is also
		// mapped to survival, so this never leaves the player in spectator.
		GameType type = GameType.byName(name, GameType.SURVIVAL);
		if (type == GameType.SPECTATOR) {
			type = GameType.SURVIVAL;
		}
		player.setGameMode(type);
	}

	private static void rememberContractor(ServerPlayer spirit, ServerPlayer contractor) {
		CompoundTag data = spirit.getPersistentData();
		data.putDouble(LAST_CX, contractor.getX());
		data.putDouble(LAST_CY, contractor.getY());
		data.putDouble(LAST_CZ, contractor.getZ());
		// The dimension is stored as its id string for levelOf to resolve later.
		data.putString(LAST_CDIM, contractor.level().dimension().location().toString());
	}

	private static void keepNearContractor(ServerPlayer spirit, ServerPlayer contractor) {
		if (contractor != null) {
			if (spirit.level() != contractor.level() || spirit.distanceTo(contractor) > FOLLOW_RANGE) {
				teleportNear(spirit, contractor);
			}
			return;
		}
		// With the contractor offline the recorded position is used; with no record at all the
		// spirit is left where it is.
		CompoundTag data = spirit.getPersistentData();
		if (!data.contains(LAST_CDIM)) {
			return;
		}
		ServerLevel level = levelOf(spirit.server, data.getString(LAST_CDIM));
		if (level == null) {
			return;
		}
		double x = data.getDouble(LAST_CX);
		double y = data.getDouble(LAST_CY);
		double z = data.getDouble(LAST_CZ);
		double dx = spirit.getX() - x;
		double dy = spirit.getY() - y;
		double dz = spirit.getZ() - z;
		// Straight-line distance: recorded (0,64,0) and spirit at (80,64,70) gives sqrt(11300) ≈
		// 106.3, above 100, so the spirit goes to (0,65,0), one block above the recorded height.
		if (spirit.level() != level || Math.sqrt(dx * dx + dy * dy + dz * dz) > FOLLOW_RANGE) {
			spirit.teleportTo(level, x, y + 1.0, z, Set.of(), spirit.getYRot(), spirit.getXRot());
		}
	}

	private static void teleportNear(ServerPlayer spirit, ServerPlayer contractor) {
		Level level = contractor.level();
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}
		// The spirit lands 1.5 blocks along X from the contractor, facing the contractor's
		// direction.
		double x = contractor.getX() + 1.5;
		double y = contractor.getY();
		double z = contractor.getZ();
		spirit.teleportTo(serverLevel, x, y, z, Set.of(), contractor.getYRot(), contractor.getXRot());
	}

	private static ServerLevel levelOf(MinecraftServer server, String id) {
		try {
			ResourceLocation loc = ResourceLocation.parse(id);
			// Loaded levels are matched first, then looked up by dimension key; a null result
			// makes the caller skip the teleport, and an id that fails to parse falls back to the
			// overworld.
			for (ServerLevel level : server.getAllLevels()) {
				if (level.dimension().location().equals(loc)) {
					return level;
				}
			}
			ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, loc);
			return server.getLevel(key);
		} catch (Exception ignored) {
			return server.overworld();
		}
	}

	public static void sync(ServerPlayer player) {
		SpiritContracts.ContractEntry pact = find(player);
		boolean has = pact != null;
		boolean spirit = has && SpiritRace.is(player);
		boolean manifested = false;
		boolean calamity = false;
		int ticksLeft = 0;
		if (has) {
			// Manifested and calamity values are always read from the spirit's side, so both
			// members get the same state; if the spirit is offline the contractor sees neither.
			ServerPlayer spiritPlayer = spirit ? player : player.server.getPlayerList().getPlayer(pact.partner());
			if (spiritPlayer != null) {
				calamity = GreatSpiritData.isCalamity(spiritPlayer.getUUID());
				manifested = calamity || spiritPlayer.getPersistentData().getBoolean(MANIFESTED);
				if (manifested && !calamity) {
					long end = spiritPlayer.getPersistentData().getLong(MANIFEST_END);
					// Clamped at zero: end 17000 at time 16400 gives 600 ticks, a passed deadline
					// gives 0.
					ticksLeft = (int) Math.max(0, end - player.server.overworld().getGameTime());
				}
			} else if (spirit) {
				calamity = GreatSpiritData.isCalamity(player.getUUID());
				manifested = calamity || player.getPersistentData().getBoolean(MANIFESTED);
			}
		}
		PacketDistributor.sendToPlayer(player, new ContractSyncPayload(has, spirit, manifested, calamity, ticksLeft));
	}

	/**
	 * Returns -1 during calamity (no limit), 0 when unmanifested, otherwise ticks left until the
	 * deadline, never below zero.
	 */
	public static int ticksRemaining(ServerPlayer spirit) {
		if (GreatSpiritData.isCalamity(spirit.getUUID())) {
			return -1;
		}
		if (!spirit.getPersistentData().getBoolean(MANIFESTED)) {
			return 0;
		}
		long end = spirit.getPersistentData().getLong(MANIFEST_END);
		return (int) Math.max(0, end - spirit.server.overworld().getGameTime());
	}
}
