/*
 * Stores two-player spirit contracts in each player's persistent data, with pending offers kept on
 * the contractor until accepted or declined. A spirit calls createOffer, and acceptOffer checks
 * canForm again before writing mirrored entries on both players with a shared overworld start
 * time. It then runs the exclusivity strip, the pact hooks and the Yin roster grant. The
 * per-player tick runs once a second and expires temporary contracts on both sides, strips divine
 * protections from spirits, re-binds Yin spirits, enforces exclusive pacts and applies the
 * "beatrice" proximity effects. Those effects use away counters stored per player, and the level
 * penalty is cached in static fields for one tick.
 */
package com.quarelio.spiritaddon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.noiilive.hahueuh.DivineProtections;
import net.noiilive.hahueuh.MagicSchool;
import net.noiilive.hahueuh.ModAttachments;
import net.noiilive.hahueuh.NamedSpirit;
import net.noiilive.hahueuh.SpiritAnchor;
import net.noiilive.hahueuh.SpiritData;
import net.noiilive.hahueuh.SpiritRank;
import net.noiilive.hahueuh.SpiritRecord;
import net.noiilive.hahueuh.TempSpirits;

/**
 * Static-only holder; apart from the one-slot penalty cache, every piece of state lives in player
 * persistent data under keys sharing the "spiritaddon." prefix, so copyAddonData carries all of
 * it.
 */
public final class SpiritContracts {
    private static final String ROOT = "spiritaddon.contracts";
    private static final String OFFERS = "spiritaddon.contract_offers";
    private static final String BEATRICE_DRAIN = "spiritaddon.beatrice.drain";
    private static final String BEATRICE_AWAY = "spiritaddon.beatrice.awaySeconds";
    /**
     * 40 ticks is two seconds; since tick acts every 20 ticks, regeneration is refreshed before it
     * lapses while the partner stays in range.
     */
    private static final int EFFECT_DURATION = 40;
    /**
     * Length of one in-game day in ticks, used by ContractEntry to turn a day count into an end
     * time.
     */
    public static final int TICKS_PER_DAY = 24_000;

    // Cache of the last computed Beatrice penalty, keyed by player and tick.
    private static java.util.UUID lastPenaltyPlayer;
    /**
     * The cache holds one player at a time, so calls alternating between players recompute every
     * time; the MIN_VALUE start keeps the first call from matching a real tickCount.
     */
    private static int lastPenaltyTick = Integer.MIN_VALUE;
    private static int lastPenaltyValue;

    /**
     * Not instantiable; all members are static.
     */
    private SpiritContracts() {
    }

    // ---------------------------------------------------------------------
    // Contract access
    // ---------------------------------------------------------------------

    public static List<ContractEntry> getContracts(ServerPlayer player) {
        // A missing key yields an empty list, so players with no contracts get an empty result;
        // the returned list is a fresh copy that callers may edit before passing it to
        // saveContracts.
        ListTag list = player.getPersistentData().getList(ROOT, Tag.TAG_COMPOUND);
        List<ContractEntry> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            result.add(readEntry(list.getCompound(i)));
        }
        return result;
    }

    private static ContractEntry readEntry(CompoundTag tag) {
        // A missing partner becomes a fixed constant UUID instead of null, so the partner().equals
        // calls in hasContract and the removal loops cannot throw.
        UUID partner = tag.hasUUID("partner") ? tag.getUUID("partner") : new UUID(0L, 0L);
        // Entries without the flag default to permanent.
        boolean permanent = !tag.contains("permanent") || tag.getBoolean("permanent");
        return new ContractEntry(tag.getString("id"), partner, tag.getString("partnerName"),
                permanent, tag.getInt("days"), tag.getLong("startedAt"));
    }

    /**
     * Writes every field, including the permanent flag, so entries saved here never rely on
     * readEntry's default-to-permanent rule.
     */
    private static CompoundTag writeEntry(ContractEntry entry) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", entry.id());
        tag.putUUID("partner", entry.partner());
        tag.putString("partnerName", entry.partnerName());
        tag.putBoolean("permanent", entry.permanent());
        tag.putInt("days", entry.days());
        tag.putLong("startedAt", entry.startedAt());
        return tag;
    }

    /**
     * Overwrites the whole list; every change goes through this read-modify-write pairing with
     * getContracts.
     */
    private static void saveContracts(ServerPlayer player, List<ContractEntry> entries) {
        ListTag list = new ListTag();
        for (ContractEntry entry : entries) {
            list.add(writeEntry(entry));
        }
        player.getPersistentData().put(ROOT, list);
    }

    /** Wipe every active contract and pending offer. */
    public static void clearContracts(ServerPlayer player) {
        // Touches only this player's own data; a partner's mirrored entry and any Yin spirit
        // granted to them are left as they are.
        player.getPersistentData().put(ROOT, new ListTag());
        player.getPersistentData().put(OFFERS, new ListTag());
    }

    /** Copy every {@code spiritaddon.*} persistent-data entry from one player to another. */
    public static void copyAddonData(Player from, Player to) {
        // Returns early on null players or when both arguments are the same player, since copying
        // onto itself would be pointless.
        if (from == null || to == null || from == to) return;
        CompoundTag src = from.getPersistentData();
        CompoundTag dst = to.getPersistentData();
        // Iterates over a snapshot of the key set, and copy() deep-copies each tag, so later edits
        // to one player's data do not show up in the other's.
        for (String key : java.util.List.copyOf(src.getAllKeys())) {
            if (!key.startsWith("spiritaddon.")) continue;
            Tag tag = src.get(key);
            if (tag != null) dst.put(key, tag.copy());
        }
    }

    /**
     * Appends with no duplicate check; callers only reach this after canForm has ruled out an
     * existing contract between the pair.
     */
    private static void addContract(ServerPlayer player, ContractEntry entry) {
        List<ContractEntry> current = getContracts(player);
        current.add(entry);
        saveContracts(player, current);
    }

    public static boolean hasContract(ServerPlayer player, UUID partner) {
        return getContracts(player).stream().anyMatch(c -> c.partner().equals(partner));
    }

    public static boolean hasId(ServerPlayer player, String id) {
        return getContracts(player).stream().anyMatch(c -> c.id().equals(id));
    }

    /**
     * Ids unknown to ContractDefinition.byId count as non-exclusive.
     */
    public static boolean hasExclusive(ServerPlayer player) {
        for (ContractEntry c : getContracts(player)) {
            ContractDefinition def = ContractDefinition.byId(c.id());
            if (def != null && def.exclusive()) return true;
        }
        return false;
    }

    /** Whether a contract of this kind can be offered from the spirit to the contractor. */
    public static boolean canForm(ServerPlayer spirit, ServerPlayer contractor, ContractDefinition def) {
        // Checks run in order: the spirit must be of the Spirit race, the players must differ,
        // neither side may already hold a contract with the other, and the spirit must have a free
        // slot.
        if (!SpiritRace.is(spirit.getData(ModAttachments.PLAYER_RACE.get()))) return false;
        if (spirit.getUUID().equals(contractor.getUUID())) return false;
        if (hasContract(spirit, contractor.getUUID()) || hasContract(contractor, spirit.getUUID())) return false;
        // Counts every contract the spirit holds, of any kind; for example, with maxSlots 2 and
        // two existing contracts the result is false.
        if (getContracts(spirit).size() >= def.maxSlots()) return false;
        // An exclusive kind needs a contractor with no contracts at all, and the final line
        // likewise needs a spirit with none.
        if (def.exclusive() && !getContracts(contractor).isEmpty()) return false;
        // An exclusive pact occupies the contractor's whole spirit capacity while it lasts.
        if (hasExclusive(contractor)) return false;
        return !def.exclusive() || getContracts(spirit).isEmpty();
    }

    // ---------------------------------------------------------------------
    // Offers
    // ---------------------------------------------------------------------

    /** Creates a pending offer and stores it on the contractor. Returns the offer id, or null. */
    public static UUID createOffer(ServerPlayer spirit, ServerPlayer contractor, ContractDefinition def,
                                   boolean permanent, int days) {
        // Permanent-only kinds ignore the requested duration.
        if (def.permanentOnly()) {
            permanent = true;
            days = 0;
        }
        // The permanence override runs before this check, so a permanent-only kind passes the day
        // test below even when zero days were requested.
        if (!canForm(spirit, contractor, def)) return null;
        // A temporary offer needs at least one day; for example, permanent false with days 0
        // returns null and nothing is stored.
        if (!permanent && days < 1) return null;
        UUID offerId = UUID.randomUUID();
        // Offers stack; each gets its own random id, and canForm is checked again on acceptance
        // because either player's contracts may change in between.
        ListTag list = contractor.getPersistentData().getList(OFFERS, Tag.TAG_COMPOUND);
        CompoundTag offer = new CompoundTag();
        offer.putUUID("id", offerId);
        offer.putUUID("spirit", spirit.getUUID());
        offer.putString("spiritName", spirit.getGameProfile().getName());
        offer.putString("contractId", def.id());
        offer.putBoolean("permanent", permanent);
        offer.putInt("days", permanent ? 0 : days);
        list.add(offer);
        contractor.getPersistentData().put(OFFERS, list);
        // The pact hook fires only after the offer has been stored on the contractor.
        if (def.bindsAllies()) {
            GreatSpiritPact.onOffer(spirit, contractor);
        }
        return offerId;
    }

    public static Offer getOffer(ServerPlayer contractor, UUID offerId) {
        ListTag list = contractor.getPersistentData().getList(OFFERS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            // Entries lacking an id are skipped instead of failing the lookup.
            if (!tag.hasUUID("id") || !tag.getUUID("id").equals(offerId)) continue;
            // Uses the same default-to-permanent rule as readEntry.
            boolean permanent = !tag.contains("permanent") || tag.getBoolean("permanent");
            return new Offer(offerId, tag.getUUID("spirit"), tag.getString("spiritName"),
                    tag.getString("contractId"), permanent, tag.getInt("days"));
        }
        return null;
    }

    public static boolean acceptOffer(ServerPlayer contractor, UUID offerId) {
        Offer offer = getOffer(contractor, offerId);
        if (offer == null) return false;
        // The spirit must be online; if it is not, this returns false and the offer stays stored
        // so it can be accepted later.
        ServerPlayer spirit = contractor.server.getPlayerList().getPlayer(offer.spirit());
        ContractDefinition def = ContractDefinition.byId(offer.contractId());
        // canForm runs again here; on failure the offer is not removed.
        if (spirit == null || def == null || !canForm(spirit, contractor, def)) return false;

        // Permanent-only kinds force permanence regardless of what was offered.
        boolean permanent = def.permanentOnly() || offer.permanent();
        int days = permanent ? 0 : offer.days();
        // Both entries share this overworld game time, which is the clock expireContracts compares
        // against, so both sides expire on the same tick.
        long startedAt = contractor.server.overworld().getGameTime();

        ContractEntry forSpirit = new ContractEntry(def.id(), contractor.getUUID(),
                contractor.getGameProfile().getName(), permanent, days, startedAt);
        ContractEntry forContractor = new ContractEntry(def.id(), spirit.getUUID(),
                spirit.getGameProfile().getName(), permanent, days, startedAt);
        // Both sides are written before the offer is removed, so a successful acceptance leaves no
        // pending copy behind.
        addContract(spirit, forSpirit);
        addContract(contractor, forContractor);
        removeOffer(contractor, offerId);

        // A new "beatrice" contract starts both players' away counters and stored drain at zero.
        if ("beatrice".equals(def.id())) {
            resetBeatriceAway(spirit);
            resetBeatriceAway(contractor);
        }
        // Exclusive kinds strip every other spirit bond from both parties, including named ones.
        if (def.exclusive()) {
            enforceExclusive(contractor);
            enforceExclusive(spirit);
        }
        if (def.bindsAllies()) {
            GreatSpiritPact.onAccepted(spirit, contractor);
        }
        // Binds the spirit into the contractor's roster as a Yin spirit; canForm has already
        // required the spirit to be of the Spirit race.
        grantContractYin(contractor, spirit);
        return true;
    }

    public static boolean declineOffer(ServerPlayer contractor, UUID offerId) {
        Offer offer = getOffer(contractor, offerId);
        if (offer == null) return false;
        // The offer is removed whether or not the spirit is online; only an online spirit hears
        // about the refusal.
        removeOffer(contractor, offerId);
        ServerPlayer spirit = contractor.server.getPlayerList().getPlayer(offer.spirit());
        if (spirit != null) {
            spirit.sendSystemMessage(Component.translatable("spiritaddon.message.contract_declined",
                    contractor.getGameProfile().getName()).withStyle(ChatFormatting.RED));
        }
        return true;
    }

    public static void removeOffer(ServerPlayer contractor, UUID offerId) {
        ListTag list = contractor.getPersistentData().getList(OFFERS, Tag.TAG_COMPOUND);
        // Rebuilds the list without the matching id; entries with no id are kept, and a missing
        // offer leaves the list unchanged.
        ListTag kept = new ListTag();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            if (!tag.hasUUID("id") || !tag.getUUID("id").equals(offerId)) {
                kept.add(tag.copy());
            }
        }
        contractor.getPersistentData().put(OFFERS, kept);
    }

    // ---------------------------------------------------------------------
    // Tick: expiry, spirit restrictions, Beatrice effects
    // ---------------------------------------------------------------------

    public static void tick(ServerPlayer player) {
        // Acts only on every twentieth tick, once per second, which is what makes the away counter
        // a count of seconds.
        if (player.tickCount % 20 != 0) return;
        // Expiry comes first so the steps after it see only live contracts.
        expireContracts(player);
        stripSpiritRaceRestrictions(player);
        // Re-grant the Yin spirit for every online contracted spirit.
        ensureContractYin(player);
        // The strip only runs while an exclusive contract is held, and the warning is sent only
        // when something was actually removed.
        if (hasExclusive(player) && stripRezeroSpirits(player) > 0) {
            player.sendSystemMessage(Component.literal(
                    "Your exclusive spirit contract severs other spirit bonds.").withStyle(ChatFormatting.RED));
        }
        // Each "beatrice" contract is processed; an offline partner arrives as null and clears the
        // shown drain.
        for (ContractEntry contract : getContracts(player)) {
            if (!"beatrice".equals(contract.id())) continue;
            ServerPlayer partner = player.server.getPlayerList().getPlayer(contract.partner());
            applyBeatriceEffects(player, partner);
        }
    }

    private static void expireContracts(ServerPlayer player) {
        // Same overworld clock that acceptOffer stored as startedAt.
        long now = player.server.overworld().getGameTime();
        List<ContractEntry> current = getContracts(player);
        List<ContractEntry> kept = new ArrayList<>();
        boolean changed = false;
        for (ContractEntry contract : current) {
            if (!contract.isExpired(now)) {
                kept.add(contract);
                continue;
            }
            // For each expired entry, the player is told, the partner's Yin spirit is removed from
            // this player's roster and, if the partner is online, their side is revoked too.
            changed = true;
            ContractDefinition def = ContractDefinition.byId(contract.id());
            String name = def == null ? contract.id() : def.name();
            player.sendSystemMessage(Component.translatable("spiritaddon.message.contract_expired",
                    name, contract.partnerName()).withStyle(ChatFormatting.GOLD));
            ServerPlayer partner = player.server.getPlayerList().getPlayer(contract.partner());
            revokeContractYin(player, contract.partner());
            // An offline partner keeps their entry, but it holds the same start time and day
            // count, so their own tick expires it on their next second online.
            if (partner == null) continue;
            revokeContractYin(partner, player.getUUID());
            removePartnerContract(partner, player.getUUID(), contract.id());
        }
        if (changed) {
            // Saves only when something expired, avoiding a rewrite every second.
            saveContracts(player, kept);
        }
    }

    /** Remove the partner's side of a contract with {@code other} and notify the partner. */
    public static void removePartnerContract(ServerPlayer partner, UUID other, String id) {
        List<ContractEntry> current = getContracts(partner);
        List<ContractEntry> kept = new ArrayList<>();
        boolean changed = false;
        for (ContractEntry contract : current) {
            if (contract.partner().equals(other) && contract.id().equals(id)) {
                changed = true;
                revokeContractYin(partner, other);
                ContractDefinition def = ContractDefinition.byId(contract.id());
                String name = def == null ? contract.id() : def.name();
                partner.sendSystemMessage(Component.translatable("spiritaddon.message.contract_expired",
                        name, contract.partnerName()).withStyle(ChatFormatting.GOLD));
            } else {
                kept.add(contract);
            }
        }
        if (changed) {
            saveContracts(partner, kept);
        }
    }

    private static void stripSpiritRaceRestrictions(ServerPlayer player) {
        // Non-spirits are left alone; a spirit holding any divine protection has them all cleared
        // and is told once per clearing.
        if (!SpiritRace.is(player)) return;
        // Spirits cannot hold divine protections.
        if (!DivineProtections.held(player).isEmpty()) {
            DivineProtections.set(player, List.of());
            player.sendSystemMessage(Component.translatable("spiritaddon.message.no_divine_protections")
                    .withStyle(ChatFormatting.DARK_PURPLE));
        }
    }

    /** Called when a player joins the Spirit race: strip NPC spirits and any divine protections. */
    public static void onBecameSpirit(ServerPlayer player) {
        // Same stripping as the tick path but silent, and it also drops NPC spirits that are not
        // contract partners.
        stripNpcSpirits(player);
        if (!DivineProtections.held(player).isEmpty()) {
            DivineProtections.set(player, List.of());
        }
    }

    // ---------------------------------------------------------------------
    // Beatrice
    // ---------------------------------------------------------------------

    /**
     * Level penalty from the Beatrice contract's drain, computed from the distance to the online partner
     * and the longer of the two away counters. Cached per player per tick.
     */
    public static int beatriceLevelPenalty(Player player) {
        // Anything that is not a ServerPlayer always gets a penalty of 0.
        if (player instanceof ServerPlayer sp) {
            // Repeated calls in the same tick for the same player reuse the stored value instead
            // of recomputing.
            if (lastPenaltyPlayer != null && lastPenaltyPlayer.equals(sp.getUUID())
                    && lastPenaltyTick == sp.tickCount) {
                return lastPenaltyValue;
            }
            int drain = 0;
            ServerPlayer partner = onlineBeatricePartner(sp);
            if (partner != null) {
                boolean sameDimension = sp.level() == partner.level();
                // Distance is only measured within one dimension; otherwise 0 is passed along with
                // sameDimension set to false.
                float distance = sameDimension ? sp.distanceTo(partner) : 0;
                // Uses the larger of the two away counters, so whichever partner has been apart
                // longer sets the time part for both.
                int away = awaySecondsOf(sp, partner);
                drain = BeatriceDrain.totalFor(SpiritRace.is(sp), sameDimension, distance, away);
            }
            lastPenaltyPlayer = sp.getUUID();
            lastPenaltyTick = sp.tickCount;
            lastPenaltyValue = drain;
            return drain;
        }
        return 0;
    }

    /**
     * Looks only at the first "beatrice" entry and returns its partner, or null if that partner is
     * offline.
     */
    private static ServerPlayer onlineBeatricePartner(ServerPlayer player) {
        // Returns null when the player is not attached to a server.
        if (player.server == null) return null;
        for (ContractEntry contract : getContracts(player)) {
            if (!"beatrice".equals(contract.id())) continue;
            return player.server.getPlayerList().getPlayer(contract.partner());
        }
        return null;
    }

    private static void applyBeatriceEffects(ServerPlayer player, ServerPlayer partner) {
        if (partner == null) {
            // Offline partner: clear any previously shown drain.
            notifyBeatriceDrain(player, 0, 0, 0, 0);
            return;
        }
        boolean sameDimension = player.level() == partner.level();
        // Infinity across dimensions makes every range comparison below fail.
        float distance = sameDimension ? player.distanceTo(partner) : Float.POSITIVE_INFINITY;
        // The counter advances here, once per second per "beatrice" contract, and this player's
        // own count is what is used below.
        int away = tickBeatriceAway(player, sameDimension, distance);

        // Within REGEN_RANGE in the same dimension the player gets Regeneration at amplifier 1 for
        // two seconds.
        if (sameDimension && distance <= BeatriceDrain.REGEN_RANGE) {
            give(player, MobEffects.REGENERATION, EFFECT_DURATION, 1);
        }

        // Only a spirit suffers the distance drain; the time drain applies to both sides.
        boolean spirit = SpiritRace.is(player);
        int distanceDrain = spirit ? BeatriceDrain.levelsForSeparation(sameDimension, distance) : 0;
        // Only this player's own counter feeds the time drain here, whereas beatriceLevelPenalty
        // takes the larger of both players' counters.
        int timeDrain = BeatriceDrain.levelsForAwaySeconds(away);
        int total = distanceDrain + timeDrain;
        notifyBeatriceDrain(player, total, distanceDrain, timeDrain, away);
    }

    /** Advance this player's away counter by one second, or reset it when no longer away; returns the count. */
    private static int tickBeatriceAway(ServerPlayer player, boolean sameDimension, float distance) {
        // A missing key reads as 0, so the counter starts fresh for players who never had one.
        int away = player.getPersistentData().getInt(BEATRICE_AWAY);
        if (BeatriceDrain.isAway(sameDimension, distance)) {
            away++;
        } else {
            away = 0;
        }
        player.getPersistentData().putInt(BEATRICE_AWAY, away);
        return away;
    }

    private static int awaySecondsOf(ServerPlayer player, ServerPlayer partner) {
        int mine = player.getPersistentData().getInt(BEATRICE_AWAY);
        int theirs = partner.getPersistentData().getInt(BEATRICE_AWAY);
        return Math.max(mine, theirs);
    }

    /** Clear this player's separation clock and stored drain. */
    public static void resetBeatriceAway(ServerPlayer player) {
        player.getPersistentData().putInt(BEATRICE_AWAY, 0);
        player.getPersistentData().putInt(BEATRICE_DRAIN, 0);
    }

    /** Tell the player the penalty has begun/ended/changed, rather than leaving an unexplained cap shift. */
    private static void notifyBeatriceDrain(ServerPlayer player, int drain, int distanceDrain,
                                            int timeDrain, int away) {
        // The previous value is read before being overwritten so that a drop from positive to zero
        // can be detected.
        int previous = player.getPersistentData().getInt(BEATRICE_DRAIN);
        player.getPersistentData().putInt(BEATRICE_DRAIN, drain);
        if (drain > 0) {
            MutableComponent msg;
            // Message choice: both parts positive gives the combined text, a time part alone gives
            // the away-strain text, otherwise the total is shown; for example, distance 2 and time
            // 0 shows the plain drain text with 2.
            if (distanceDrain > 0 && timeDrain > 0) {
                msg = Component.translatable("spiritaddon.message.beatrice_drain_both",
                        distanceDrain, timeDrain);
            } else if (timeDrain > 0) {
                msg = Component.translatable("spiritaddon.message.beatrice_away_strain", timeDrain);
            } else {
                msg = Component.translatable("spiritaddon.message.beatrice_drain", drain);
            }
            // Shown on the action bar, refreshed each second while the drain lasts.
            player.displayClientMessage(msg.withStyle(ChatFormatting.DARK_PURPLE), true);
        } else if (previous > 0) {
            player.sendSystemMessage(Component.translatable("spiritaddon.message.beatrice_restored")
                    .withStyle(ChatFormatting.AQUA));
        } else if (away > 0 && BeatriceDrain.secondsUntilStrain(away) > 0) {
            // Count the grace period down: every second in the last half minute, every ten seconds before.
            int left = BeatriceDrain.secondsUntilStrain(away);
            // For example, 95 seconds left shows only when away is a multiple of ten, displayed as
            // 1 minute 35; at 25 seconds left it shows every second.
            if (left <= 30 || away % 10 == 0) {
                player.displayClientMessage(Component.translatable("spiritaddon.message.beatrice_away_timer",
                        left / 60, left % 60).withStyle(ChatFormatting.DARK_PURPLE), true);
            }
        }
    }

    /** Enforce an exclusive contract: release every other spirit bond, fully. */
    public static void enforceExclusive(ServerPlayer player) {
        // Returns the count from the full strip, and the player is only told when at least one
        // bond was released.
        int stripped = stripRezeroSpirits(player);
        if (stripped > 0) {
            player.sendSystemMessage(Component.literal(
                    "The exclusive pact released every other spirit you held.")
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    /**
     * Drop every NPC spirit bond except those of contract partners: roster entries, carried anchors and
     * temporary spirits. Returns how many were removed.
     */
    public static int stripNpcSpirits(ServerPlayer player) {
        // Contract partners' ids form the keep set; roster entries with those ids survive.
        int removed = 0;
        java.util.Set<java.util.UUID> keep = contractPartnerIds(player);
        // Roster entries that don't belong to a contract partner.
        java.util.List<SpiritRecord> roster = new java.util.ArrayList<>(SpiritData.roster(player));
        java.util.List<SpiritRecord> kept = new java.util.ArrayList<>();
        for (SpiritRecord s : roster) {
            if (keep.contains(s.id())) {
                kept.add(s);
                continue;
            }
            // Each dropped roster entry has its anchor binding cleared before it leaves the
            // roster.
            SpiritAnchor.clearBound(player, s.id());
            removed++;
        }
        // The roster is rewritten only when at least one entry was dropped.
        if (kept.size() != roster.size()) SpiritData.setRoster(player, kept);
        // Anchors still carried.
        for (net.minecraft.world.item.ItemStack anchor : SpiritAnchor.carriedAnchors(player)) {
            SpiritAnchor.clear(anchor);
            removed++;
        }
        // Temporary spirits.
        int temps = TempSpirits.all(player).size();
        // All temporary spirits go at once, and each one is added to the count.
        if (temps > 0) {
            TempSpirits.clear(player);
            removed += temps;
        }
        return removed;
    }

    /** Full strip including named spirits. */
    public static int stripRezeroSpirits(ServerPlayer player) {
        int removed = stripNpcSpirits(player);
        // A value of 0 means no named spirits, which skips the loop entirely.
        int named = player.getData(ModAttachments.PLAYER_NAMED_SPIRITS.get());
        net.minecraft.server.MinecraftServer server = player.getServer();
        // Without a server the stored value is left unchanged, and only NPC removals are counted.
        if (named != 0 && server != null) {
            for (NamedSpirit spirit : NamedSpirit.values()) {
                if (net.noiilive.hahueuh.SpiritContracts.hasNamed(named, spirit)) {
                    // Clear this player as the spirit's owner in the revocation record.
                    net.noiilive.hahueuh.SpiritRevocations.get(server).clearOwner(spirit, player.getUUID());
                    net.noiilive.hahueuh.SpiritSummons.onNamedReleased(server, player.getUUID(), spirit);
                    removed++;
                }
            }
            // Reset only after every held named spirit has been released.
            player.setData(ModAttachments.PLAYER_NAMED_SPIRITS.get(), 0);
        }
        return removed;
    }

    /**
     * Refuse to commune with other spirits while holding an exclusive contract. Returns true when the
     * communion should be blocked.
     */
    public static boolean refuseCommune(ServerPlayer player) {
        // Returns false without messaging when no exclusive contract is held.
        if (!hasExclusive(player)) return false;
        player.displayClientMessage(Component.literal(
                "Your exclusive spirit contract forbids communing with other spirits.")
                .withStyle(ChatFormatting.RED), true);
        return true;
    }

    /**
     * A spirit contract carries the Yin school: grant it to the contractor and add the contracted
     * spirit to their roster as a Yin spirit.
     */
    public static void grantContractYin(ServerPlayer contractor, ServerPlayer spirit) {
        // Ignores null players, self-binding, and partners that are not of the Spirit race.
        if (contractor == null || spirit == null || contractor.getUUID().equals(spirit.getUUID())) return;
        if (!SpiritRace.is(spirit)) return;
        // The school is granted before the roster check, so this runs on every call, including
        // each second from ensureContractYin.
        MagicSchool.YIN.grant(contractor, true);
        java.util.List<SpiritRecord> roster = new java.util.ArrayList<>(SpiritData.roster(contractor));
        for (SpiritRecord s : roster) {
            // An entry with the spirit's id means it is already bound, which keeps repeated calls
            // from adding duplicates.
            if (s.id().equals(spirit.getUUID())) return; // already bound
        }
        // Bound at Great rank under the spirit's player name.
        SpiritRecord record = SpiritRecord.create(MagicSchool.YIN, SpiritRank.GREAT, spirit.getUUID())
                .withName(spirit.getGameProfile().getName());
        roster.add(record);
        SpiritData.setRoster(contractor, roster);
    }

    /** Detach the Yin spirit a contract granted when that contract ends or is broken. */
    public static void revokeContractYin(ServerPlayer player, UUID spiritId) {
        if (player == null || spiritId == null) return;
        java.util.List<SpiritRecord> roster = new java.util.ArrayList<>(SpiritData.roster(player));
        java.util.List<SpiritRecord> kept = new java.util.ArrayList<>();
        boolean changed = false;
        for (SpiritRecord s : roster) {
            // Only Yin records with this id are dropped; records of other schools that share the
            // id stay.
            if (s.id().equals(spiritId) && s.school() == MagicSchool.YIN) {
                net.noiilive.hahueuh.SpiritAnchor.clearBound(player, s.id());
                changed = true;
                continue;
            }
            kept.add(s);
        }
        if (changed) SpiritData.setRoster(player, kept);
    }

    /** Guarantee every live contract's Yin spirit is bound (idempotent). */
    private static void ensureContractYin(ServerPlayer player) {
        // Offline partners and partners that are not spirits are skipped; binding the same spirit
        // twice is prevented by grantContractYin's early return.
        for (ContractEntry c : getContracts(player)) {
            ServerPlayer partner = player.server.getPlayerList().getPlayer(c.partner());
            if (partner == null) continue;
            if (!SpiritRace.is(partner)) continue;
            grantContractYin(player, partner);
        }
    }

    /**
     * A set, so several contracts with the same partner collapse to a single id.
     */
    private static java.util.Set<UUID> contractPartnerIds(ServerPlayer player) {
        java.util.Set<UUID> ids = new java.util.HashSet<>();
        for (ContractEntry c : getContracts(player)) ids.add(c.partner());
        return ids;
    }

    // ---------------------------------------------------------------------
    // Helpers + records
    // ---------------------------------------------------------------------

    /** Display duration for a contract or offer. */
    public static Component durationLabel(boolean permanent, int days) {
        // Permanent wins regardless of the day count.
        if (permanent) {
            return Component.translatable("spiritaddon.contract.permanent");
        }
        return Component.translatable("spiritaddon.contract.temporary_days", days);
    }

    private static void give(ServerPlayer player, Holder<MobEffect> effect, int duration, int amp) {
        // Ambient true, visible particles off, icon shown.
        player.addEffect(new MobEffectInstance(effect, duration, amp, true, false, true));
    }

    /**
     * Field names mirror the NBT keys used by readEntry and writeEntry.
     */
    public record ContractEntry(String id, UUID partner, String partnerName, boolean permanent, int days,
                                long startedAt) {
        /** A permanent contract never expires; a temporary one ends {@code days} after it began. */
        public boolean isExpired(long gameTime) {
            // A day count of zero or less never expires; for example, startedAt 1000 with 2 days
            // ends at game time 49000.
            if (permanent || days <= 0) return false;
            return gameTime >= startedAt + (long) days * TICKS_PER_DAY;
        }

        /** Whole in-game days remaining, 0 once ended, or -1 for a contract without a duration. */
        public int daysRemaining(long gameTime) {
            if (permanent || days <= 0) return -1;
            long end = startedAt + (long) days * TICKS_PER_DAY;
            long left = end - gameTime;
            // Rounds up, so 24001 ticks left reads as 2 days and 1 tick left reads as 1.
            if (left <= 0) return 0;
            return (int) Math.ceil(left / (double) TICKS_PER_DAY);
        }
    }

    /** A pending contract offer awaiting the contractor's decision. */
    public record Offer(UUID id, UUID spirit, String spiritName, String contractId,
                        boolean permanent, int days) {
    }
}
