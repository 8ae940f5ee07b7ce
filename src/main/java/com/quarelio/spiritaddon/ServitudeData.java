/*
 * Keeps a servitude bond between a player owner and a living servant in entity persistent NBT. The
 * servant stores its owner's UUID, its mode, its follow distance, its last recall tick and a
 * forced-ally flag, while the owner stores a list of servant UUIDs. bind writes both sides, and
 * the tick methods stop mobs from turning on their owner and pull FOLLOW-mode servants back. The
 * death, clone and rewind handlers undo the bond and any alliance it created, while the damage,
 * targeting and ally-removal checks read the same tags. Player alliances go through
 * HahUeuh.PLAYER_ALLIES and are left alone whenever GreatSpiritPact locks ally removal for the
 * pair.
 */
package com.quarelio.spiritaddon;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.noiilive.hahueuh.HahUeuh;

public final class ServitudeData {
   /**
    * Key on the servant holding its owner's UUID; whether this key is present is what every check
    * here treats as "bound".
    */
   private static final String OWNER = "spiritaddon.overeating.owner";
   private static final String MODE = "spiritaddon.overeating.mode";
   private static final String FOLLOW_DISTANCE = "spiritaddon.overeating.follow_distance";
   /**
    * Key on the owner: a list of compounds, each holding a servant UUID under "id".
    */
   private static final String SERVANTS = "spiritaddon.overeating.servants";
   /**
    * Game time of the last forced recall, compared against the current time as a 10-tick cooldown.
    */
   private static final String LAST_RECALL = "spiritaddon.overeating.last_recall_tick";
   /**
    * Set only when ensureForcedAlly itself created the alliance, so a release removes only
    * alliances that servitude made.
    */
   private static final String FORCED_ALLY = "spiritaddon.overeating.forced_ally";

   private ServitudeData() {
   }

   /**
    * Rebinding resets mode to WANDER and distance to 75, but the owner's list is scanned first so
    * the same servant is never added twice. Mobs drop any aggression toward the owner and are made
    * persistent so they are not despawned; player servants get a forced alliance.
    */
   public static void bind(ServerPlayer owner, LivingEntity servant) {
      servant.getPersistentData().putUUID(OWNER, owner.getUUID());
      servant.getPersistentData().putString(MODE, Mode.WANDER.name());
      servant.getPersistentData().putInt(FOLLOW_DISTANCE, 75);
      CompoundTag root = owner.getPersistentData();
      ListTag list = root.getList(SERVANTS, Tag.TAG_COMPOUND);
      boolean alreadyListed = false;

      for(int i = 0; i < list.size(); ++i) {
         if (list.getCompound(i).getUUID("id").equals(servant.getUUID())) {
            alreadyListed = true;
            break;
         }
      }

      if (!alreadyListed) {
         CompoundTag e = new CompoundTag();
         e.putUUID("id", servant.getUUID());
         list.add(e);
         // The list is put back explicitly because getList hands back a fresh list not attached to
         // root when the key is absent.
         root.put(SERVANTS, list);
      }

      if (servant instanceof Mob mob) {
         suppressAttackOnOwner(mob, owner.getUUID());
         mob.setPersistenceRequired();
      }

      if (servant instanceof ServerPlayer) {
         ServerPlayer servantPlayer = (ServerPlayer)servant;
         ensureForcedAlly(owner, servantPlayer);
      }

   }

   /**
    * Builds a two-sided alliance by sending a request as the owner and immediately accepting it as
    * the servant. Nothing happens if the pact locks removal in either direction. An alliance that
    * already existed is not flagged, so releasing the servant later will not remove it.
    */
   private static void ensureForcedAlly(ServerPlayer owner, ServerPlayer servant) {
      if (!GreatSpiritPact.blocksAllyRemove(owner, servant.getUUID()) && !GreatSpiritPact.blocksAllyRemove(servant, owner.getUUID())) {

         boolean already = HahUeuh.PLAYER_ALLIES.areAllies(owner.getUUID(), servant.getUUID());
         if (!already) {
            HahUeuh.PLAYER_ALLIES.requestAlly(owner, servant.getGameProfile());
            HahUeuh.PLAYER_ALLIES.acceptRequest(servant, owner.getGameProfile());
            servant.getPersistentData().putBoolean(FORCED_ALLY, true);
            owner.sendSystemMessage(Component.translatable("spiritaddon.message.force_servitude_ally", servant.getName()).withStyle(ChatFormatting.DARK_PURPLE));
            servant.sendSystemMessage(Component.translatable("spiritaddon.message.force_servitude_ally_servant", owner.getName()).withStyle(ChatFormatting.RED));
         }

      }
   }

   public static boolean isServantOf(LivingEntity entity, UUID owner) {
      return entity.getPersistentData().hasUUID(OWNER) && entity.getPersistentData().getUUID(OWNER).equals(owner);
   }

   public static UUID owner(LivingEntity entity) {
      return entity.getPersistentData().hasUUID(OWNER) ? entity.getPersistentData().getUUID(OWNER) : null;
   }

   /**
    * A missing or unrecognised mode string makes valueOf throw, so the fallback is WANDER.
    */
   public static Mode mode(LivingEntity entity) {
      try {
         return Mode.valueOf(entity.getPersistentData().getString(MODE));
      } catch (Exception e) {
         return Mode.WANDER;
      }
   }

   /**
    * A missing key reads as 0, which the clamp turns into the default 75.
    */
   public static int followDistance(LivingEntity entity) {
      return ServitudeRules.clampFollowDistance(entity.getPersistentData().getInt(FOLLOW_DISTANCE));
   }

   public static void setFollow(LivingEntity entity, int distance) {
      entity.getPersistentData().putString(MODE, Mode.FOLLOW.name());
      entity.getPersistentData().putInt(FOLLOW_DISTANCE, ServitudeRules.clampFollowDistance(distance));
   }

   public static void setWander(LivingEntity entity) {
      entity.getPersistentData().putString(MODE, Mode.WANDER.name());
   }

   /**
    * Resolves stored UUIDs to live entities, checking online players first and then every loaded
    * level for a non-player entity. Entries that are unloaded, dead or no longer tagged to this
    * owner are skipped but left in the list.
    */
   public static List<LivingEntity> servants(ServerPlayer owner) {
      List<LivingEntity> out = new ArrayList<>();
      ListTag list = owner.getPersistentData().getList(SERVANTS, Tag.TAG_COMPOUND);

      for(int i = 0; i < list.size(); ++i) {
         UUID id = list.getCompound(i).getUUID("id");
         ServerPlayer online = owner.server.getPlayerList().getPlayer(id);
         if (online != null && online.isAlive() && isServantOf(online, owner.getUUID())) {
            out.add(online);
         } else {
            for(ServerLevel l : owner.server.getAllLevels()) {
               Entity e = l.getEntity(id);
               if (e instanceof LivingEntity le) {
                  // Players are excluded here because the player-list lookup above already decided
                  // them.
                  if (!(e instanceof ServerPlayer) && le.isAlive() && isServantOf(le, owner.getUUID())) {
                     out.add(le);
                     break;
                  }
               }
            }
         }
      }

      return out;
   }

   /**
    * Blocks the hit when either the responsible entity (for example a shooter) or the direct
    * entity is a living servant of the victim. A non-living direct entity such as a projectile
    * counts only through its source.
    */
   public static boolean blocksDamage(DamageSource source, LivingEntity victim) {
      if (source != null && victim != null) {
         UUID victimId = victim.getUUID();
         return blocksHarmFrom(source.getEntity(), victimId) ? true : blocksHarmFrom(source.getDirectEntity(), victimId);
      } else {
         return false;
      }
   }

   public static boolean blocksTarget(LivingEntity attacker, LivingEntity newTarget) {
      if (attacker != null && newTarget != null) {
         return isServantOf(attacker, newTarget.getUUID());
      } else {
         return false;
      }
   }

   /**
    * True when the pair is bound in either direction. The stored-list check catches servants who
    * are offline, whose own tags cannot be read.
    */
   public static boolean blocksAllyRemove(ServerPlayer player, UUID other) {
      if (player != null && other != null) {
         if (isServantOf(player, other)) {
            return true;
         } else {
            ServerPlayer otherPlayer = player.server.getPlayerList().getPlayer(other);
            if (otherPlayer != null && isServantOf(otherPlayer, player.getUUID())) {
               return true;
            } else {
               ListTag list = player.getPersistentData().getList(SERVANTS, Tag.TAG_COMPOUND);

               for(int i = 0; i < list.size(); ++i) {
                  if (list.getCompound(i).getUUID("id").equals(other)) {
                     return true;
                  }
               }

               return false;
            }
         }
      } else {
         return false;
      }
   }

   private static boolean blocksHarmFrom(Entity entity, UUID victimId) {
      if (entity instanceof LivingEntity) {
         LivingEntity living = (LivingEntity)entity;
         UUID ownerId = owner(living);
         return ServitudeRules.servantMustNotHarm(ownerId, victimId);
      } else {
         return false;
      }
   }

   public static void suppressAttackOnOwner(Mob mob, UUID ownerId) {
      if (ownerId == null) {
         return;
      }

      LivingEntity target = mob.getTarget();
      if (target != null && target.getUUID().equals(ownerId)) {
         mob.setTarget(null);
      }

      LivingEntity last = mob.getLastHurtByMob();
      if (last != null && last.getUUID().equals(ownerId)) {
         mob.setLastHurtByMob(null);
      }

      if (mob instanceof NeutralMob) {
         NeutralMob neutral = (NeutralMob)mob;
         UUID anger = neutral.getPersistentAngerTarget();
         if (ownerId.equals(anger) || target != null && target.getUUID().equals(ownerId)) {
            neutral.stopBeingAngry();
         }
      }

   }

   /**
    * Runs per mob tick. Aggression is cleared on every tick, while following applies only when the
    * owner is online and in the same level.
    */
   public static void tick(Mob mob) {
      UUID id = owner(mob);
      if (id == null) {
         return;
      }

      suppressAttackOnOwner(mob, id);
      if (mode(mob) == Mode.FOLLOW && mob.level() instanceof ServerLevel) {
         ServerLevel level = (ServerLevel)mob.level();
         ServerPlayer owner = level.getServer().getPlayerList().getPlayer(id);
         if (owner == null || owner.level() != level) {
            return;
         }

         double max = followDistance(mob);
         // With distance 75 the limit is 5625 squared blocks. Beyond it the mob drops its target
         // and paths at speed 1.0, or 1.15 when the distance is above 75. Beyond 160 blocks (25600
         // = 160²) it also teleports.
         if (mob.distanceToSqr(owner) > max * max) {
            mob.setTarget(null);
            mob.getNavigation().moveTo(owner, max > 75.0D ? 1.15D : 1.0D);
            if (mob.distanceToSqr(owner) > 25600.0D) {
               mob.teleportTo(owner.getX(), owner.getY(), owner.getZ());
            }
         }
      }
   }

   /**
    * Pruning runs every 40 ticks for every player, bound or not, since any player may be an owner.
    * Recall then applies only to FOLLOW servants whose owner is online. The first two flags are
    * passed as true because both were checked above.
    */
   public static void tickPlayer(ServerPlayer servant) {
      if (servant.tickCount % 40 == 0) {
         pruneOwnerList(servant);
      }

      UUID id = owner(servant);
      if (id == null) {
         return;
      }
      if(mode(servant) != Mode.FOLLOW) {
         return;
      }
      if(servant.getServer() == null) {
         return;
      }
      ServerPlayer owner = servant.getServer().getPlayerList().getPlayer(id);
      boolean sameDimension = owner != null && owner.level() == servant.level();
      double distSqr = owner != null && sameDimension ? servant.distanceToSqr(owner) : Double.MAX_VALUE;
      if (!ServitudeRules.shouldForceRecall(true, true, owner != null, sameDimension, distSqr, followDistance(servant))) {
         return;
      } else {
         forceRecall(servant, owner);
      }

   }

   /**
    * Drops entries whose player is online and no longer tagged to this owner. Offline entries are
    * kept because their tags cannot be checked, and the list is rewritten only when something was
    * dropped.
    */
   public static void pruneOwnerList(ServerPlayer owner) {
      ListTag list = owner.getPersistentData().getList(SERVANTS, Tag.TAG_COMPOUND);
      if (list.isEmpty()) {
         return;
      }
      ListTag next = new ListTag();
      List<ServerPlayer> dropped = new ArrayList<>();

      for(int i = 0; i < list.size(); ++i) {
         CompoundTag e = list.getCompound(i);
         UUID id = e.getUUID("id");
         ServerPlayer online = owner.server.getPlayerList().getPlayer(id);
         if (online != null && !isServantOf(online, owner.getUUID())) {
            dropped.add(online);
         } else {
            next.add(e);
         }
      }

      if (!dropped.isEmpty()) {
         owner.getPersistentData().put(SERVANTS, next);
      }

      // The pruned list is written first, so the ally-removal lock no longer finds the dropped
      // servants in it.
      for (ServerPlayer online : dropped) {
         if (HahUeuh.PLAYER_ALLIES.areAllies(owner.getUUID(), online.getUUID()) && !GreatSpiritPact.blocksAllyRemove(owner, online.getUUID())) {
            HahUeuh.PLAYER_ALLIES.removeAlly(owner, online.getGameProfile());
         }
      }

   }

   /**
    * The cooldown blocks a second recall within 10 ticks; for example, a last recall at 1000 and
    * now 1005 means the method returns. The servant lands 0.75 blocks off the owner on x, and its
    * velocity is zeroed and marked so the stop is sent to the client.
    */
   private static void forceRecall(ServerPlayer servant, ServerPlayer owner) {
      if (owner != null && owner.level() instanceof ServerLevel) {
         ServerLevel dest = (ServerLevel)owner.level();
         long now = dest.getGameTime();
         if (now - servant.getPersistentData().getLong(LAST_RECALL) < 10L) {
            return;
         }

         servant.getPersistentData().putLong(LAST_RECALL, now);
         double x = owner.getX() + 0.75D;
         double y = owner.getY();
         double z = owner.getZ();
         servant.teleportTo(dest, x, y, z, Set.of(), owner.getYRot(), owner.getXRot());
         servant.setDeltaMovement(0.0D, 0.0D, 0.0D);
         servant.hurtMarked = true;
         dest.playSound(null, owner.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8F, 0.7F);
         servant.displayClientMessage(Component.translatable("spiritaddon.message.force_recall").withStyle(ChatFormatting.RED), true);
         owner.displayClientMessage(Component.translatable("spiritaddon.message.force_recall_owner", servant.getName()).withStyle(ChatFormatting.DARK_PURPLE), true);
      }
   }

   /**
    * Player servants go through releaseOnDeath, which also handles alliances. Mobs only lose their
    * tags; if the owner is offline, the stale list entry stays and is later skipped by servants().
    */
   public static void onDeath(LivingEntity entity) {
      UUID ownerId = owner(entity);
      if (ownerId == null) {
         return;
      }

      ServerPlayer owner;
      if (entity instanceof ServerPlayer) {
         ServerPlayer servant = (ServerPlayer)entity;
         releaseOnDeath(servant);
         return;
      } else {
         owner = null;
         if (entity.level() instanceof ServerLevel) {
            ServerLevel level = (ServerLevel)entity.level();
            owner = level.getServer().getPlayerList().getPlayer(ownerId);
         }

         clearTags(entity);
         if (owner != null) {
            removeFromOwnerList(owner, entity.getUUID());
         }

      }
   }

   public static void releaseOnDeath(ServerPlayer servant) {
      UUID ownerId = owner(servant);
      if (ownerId == null) {
         return;
      } else {
         // The pact state, the forced flag and owner profile are read before clearTags so the
         // release decision uses the pre-release state. An alliance that was not forced stays.
         boolean gspLocked = GreatSpiritPact.blocksAllyRemove(servant, ownerId);
         boolean removeAlly = ServitudeRules.shouldRemoveForcedAlly(servant.getPersistentData().getBoolean(FORCED_ALLY), gspLocked);
         // The owner must be online to get the profile that removeAlly needs; with an offline
         // owner the alliance survives the release.
         ServerPlayer owner = servant.server.getPlayerList().getPlayer(ownerId);
         GameProfile ownerProfile = owner != null ? owner.getGameProfile() : null;
         clearTags(servant);
         if (owner != null) {
            removeFromOwnerList(owner, servant.getUUID());
         }

         if (removeAlly && ownerProfile != null && HahUeuh.PLAYER_ALLIES.areAllies(servant.getUUID(), ownerId)) {
            HahUeuh.PLAYER_ALLIES.removeAlly(servant, ownerProfile);
         }

         servant.sendSystemMessage(Component.translatable("spiritaddon.message.force_servitude_released").withStyle(ChatFormatting.GRAY));
         if (owner != null) {
            owner.sendSystemMessage(Component.translatable("spiritaddon.message.force_servitude_released_owner", servant.getName()).withStyle(ChatFormatting.DARK_PURPLE));
         }

      }
   }

   /**
    * The original is released only if still bound, but the clone is cleared in every case so the
    * respawned player starts unbound whatever data carried over.
    */
   public static void onDeathClone(ServerPlayer original, ServerPlayer clone) {
      if (owner(original) != null) {
         releaseOnDeath(original);
      }
      clearTags(clone);

   }

   /**
    * Compares the state from before a rewind with the state after it. If a forced alliance existed
    * before but the player is now unbound or not forced, that alliance is removed when the
    * previous owner is online and no pact lock applies. If the player is still force-bound, the
    * alliance is recreated, which does nothing when the pair are already allies.
    */
   public static void reconcileAfterRewind(ServerPlayer player, UUID previousOwner, boolean wasForcedAlly) {
      if (player == null) {
         return;
      } else {
         UUID nowOwner = owner(player);
         boolean nowForced = player.getPersistentData().getBoolean(FORCED_ALLY);

         if (wasForcedAlly && previousOwner != null && (nowOwner == null || !nowForced)) {
            ServerPlayer previous = player.server.getPlayerList().getPlayer(previousOwner);
            if (previous != null && HahUeuh.PLAYER_ALLIES.areAllies(player.getUUID(), previousOwner) && !GreatSpiritPact.blocksAllyRemove(player, previousOwner)) {
               HahUeuh.PLAYER_ALLIES.removeAlly(player, previous.getGameProfile());
            }
         }

         if (nowOwner != null) {
            if (nowForced) {
               ServerPlayer ownerPlayer = player.server.getPlayerList().getPlayer(nowOwner);
               if (ownerPlayer != null) {
                  ensureForcedAlly(ownerPlayer, player);
               }
            }
         }

      }
   }

   /**
    * Clears only the servant-side keys; the owner's list is updated separately through
    * removeFromOwnerList.
    */
   public static void clearTags(LivingEntity entity) {
      CompoundTag nbt = entity.getPersistentData();
      nbt.remove(OWNER);
      nbt.remove(MODE);
      nbt.remove(FOLLOW_DISTANCE);
      nbt.remove(FORCED_ALLY);
      nbt.remove(LAST_RECALL);
   }

   /**
    * Rebuilds the list without every entry matching the id, so duplicates go too, and writes it
    * back even when nothing matched.
    */
   private static void removeFromOwnerList(ServerPlayer owner, UUID servantId) {
      CompoundTag root = owner.getPersistentData();
      ListTag list = root.getList(SERVANTS, Tag.TAG_COMPOUND);
      ListTag next = new ListTag();

      for(int i = 0; i < list.size(); ++i) {
         CompoundTag e = list.getCompound(i);
         if (!e.getUUID("id").equals(servantId)) {
            next.add(e);
         }
      }

      root.put(SERVANTS, next);
   }

   /**
    * WANDER is the default and the fallback; FOLLOW enables mob pathing and player recall.
    */
   public static enum Mode {
      WANDER,
      FOLLOW;
   }
}
