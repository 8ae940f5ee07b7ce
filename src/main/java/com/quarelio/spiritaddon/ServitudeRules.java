/*
 * Pure decision functions with no game state, used by ServitudeData for damage blocking,
 * follow-distance clamping and alliance removal.
 */
package com.quarelio.spiritaddon;

import java.util.UUID;

public final class ServitudeRules {
   private ServitudeRules() {
   }

   public static boolean servantMustNotHarm(UUID ownerId, UUID victimId) {
      return ownerId != null && victimId != null && ownerId.equals(victimId);
   }

   /**
    * A non-positive distance gives the default 75; other values are held to 50..100, so 30 becomes
    * 50 and 120 becomes 100.
    */
   public static int clampFollowDistance(int distance) {
      if (distance <= 0) {
         return 75;
      } else {
         return Math.max(50, Math.min(100, distance));
      }
   }

   /**
    * Another dimension always triggers a recall; otherwise, with a follow distance of 75, a recall
    * happens once distanceSqr exceeds 5625.
    */
   public static boolean shouldForceRecall(boolean playerServant, boolean followMode, boolean ownerOnline, boolean sameDimension, double distanceSqr, int followDistance) {
      if (!playerServant || !followMode || !ownerOnline) {
         return false;
      } else if (!sameDimension) {
         return true;
      } else {
         double max = clampFollowDistance(followDistance);
         return distanceSqr > max * max;
      }
   }

   public static boolean shouldReleaseOnDeath(boolean isBoundServant, boolean deathCancelled, boolean deathWillRewind) {
      return isBoundServant && !deathCancelled && !deathWillRewind;
   }

   public static boolean shouldRemoveForcedAlly(boolean wasServantPair, boolean greatSpiritPactLocksPair) {
      return wasServantPair && !greatSpiritPactLocksPair;
   }
}
