// Stand-in for the base mod's PlayerAuthorityManager: who holds which authority and witch factor, and who is a Sage candidate.
package net.noiilive.hahueuh.snapshot;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.noiilive.hahueuh.network.WitchFactorAuthority;

public class PlayerAuthorityManager {
    private final Map<UUID, Set<WitchFactorAuthority>> authorities = new HashMap<>();
    private final Map<UUID, Set<WitchFactorAuthority>> witchFactors = new HashMap<>();
    private final Set<UUID> sageCandidates = new HashSet<>();

    public synchronized void reset() {
        authorities.clear();
        witchFactors.clear();
        sageCandidates.clear();
    }

    /** Forgets everything about one player. */
    public synchronized void clear(UUID player) {
        authorities.remove(player);
        witchFactors.remove(player);
        sageCandidates.remove(player);
    }

    public synchronized boolean isSageCandidate(UUID player) {
        return sageCandidates.contains(player);
    }

    public synchronized void setSageCandidate(UUID player, boolean candidate) {
        if (candidate) sageCandidates.add(player); else sageCandidates.remove(player);
    }

    public synchronized boolean hasAuthority(UUID player, WitchFactorAuthority authority) {
        return authorities.getOrDefault(player, Set.of()).contains(authority);
    }

    public synchronized void setAuthority(UUID player, WitchFactorAuthority authority, boolean held) {
        update(authorities, player, authority, held);
    }

    public synchronized boolean hasWitchFactor(UUID player, WitchFactorAuthority authority) {
        return witchFactors.getOrDefault(player, Set.of()).contains(authority);
    }

    public synchronized void setWitchFactor(UUID player, WitchFactorAuthority authority, boolean held) {
        update(witchFactors, player, authority, held);
    }

    public boolean hasWitchFactorSloth(UUID player) {
        return hasWitchFactor(player, WitchFactorAuthority.SLOTH);
    }

    public boolean hasWitchFactorGreed(UUID player) {
        return hasWitchFactor(player, WitchFactorAuthority.GREED);
    }

    public synchronized boolean hasAnyWitchFactor(UUID player) {
        return !witchFactors.getOrDefault(player, Set.of()).isEmpty();
    }

    /** Whether the player holds a witch factor other than {@code authority} (any at all for NONE). */
    public synchronized boolean hasOtherWitchFactor(UUID player, WitchFactorAuthority authority) {
        for (WitchFactorAuthority held : witchFactors.getOrDefault(player, Set.of())) {
            if (held != authority) return true;
        }
        return false;
    }

    /** The players who hold {@code authority} (as authority or witch factor). */
    public synchronized Set<UUID> holdersOf(WitchFactorAuthority authority) {
        Set<UUID> holders = new HashSet<>();
        authorities.forEach((id, set) -> { if (set.contains(authority)) holders.add(id); });
        witchFactors.forEach((id, set) -> { if (set.contains(authority)) holders.add(id); });
        return holders;
    }

    private static void update(Map<UUID, Set<WitchFactorAuthority>> map, UUID player, WitchFactorAuthority authority, boolean held) {
        Set<WitchFactorAuthority> set = map.computeIfAbsent(player, k -> EnumSet.noneOf(WitchFactorAuthority.class));
        if (held) set.add(authority); else set.remove(authority);
        if (set.isEmpty()) map.remove(player);
    }
}
