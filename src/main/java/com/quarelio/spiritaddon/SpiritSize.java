/*
 * Tracks a spirit player's body size and lets allied or contracted players carry small spirits.
 * Size is stored as a rolled height in the player's persistent NBT and turned into one permanent
 * ADD_VALUE modifier on the scale attribute. Orb-form spirits lose that modifier, calamity spirits
 * get a fixed unclamped height, and sync chooses among these paths. Pickup runs through
 * tryInteract, which picks a seat with allocateSlot, stores it under SLOT_KEY and mounts the
 * spirit. putDown and onPassengerStopRiding undo this and set a one-shot fall-protection flag.
 * Each seat change is sent as a CarrySpiritPayload, and on the client clientTrack fills an
 * entity-id cache that slotOf reads before NBT.
 */
package com.quarelio.spiritaddon;

import com.quarelio.spiritaddon.network.CarrySpiritPayload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.HahUeuh;

/** Spirit body size — persisted height + synced {@code generic.scale}. Orb/calamity bypass random roll. */
public final class SpiritSize {

    /**
     * The stored value is clamped again on each read by heightOf, so a value outside [0.5, 1.5]
     * still comes back inside that range.
     */
    public static final String HEIGHT_KEY = "spiritaddon.spirit.height";
    /**
     * rollAndApply sets this together with HEIGHT_KEY. ensureBody reuses the stored height only
     * when both are present; otherwise it rolls a new one.
     */
    public static final String BODY_ROLLED_KEY = "spiritaddon.spirit.body_rolled";
    /** First fall after being put down is protected from fall damage. */
    public static final String DISMOUNT_FALL_KEY = "spiritaddon.spirit.dismount_fall_protect";
    /** 0 = head/torso, 1 = left shoulder, 2 = right shoulder — which seat they ride allies in. */
    public static final String SLOT_KEY = "spiritaddon.spirit.carry_slot";

    /**
     * One fixed id lets applyExactScale replace the previous size, and lets applyOrb and clear
     * find and remove it.
     */
    public static final ResourceLocation SCALE_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("spiritaddon", "spirit_size");

    /** Client carry-seat cache, fed by {@link CarrySpiritPayload}. */
    private static final Map<Integer, Integer> CLIENT_SLOTS = new ConcurrentHashMap<>();

    private SpiritSize() {}

    /**
     * Tests only whether the key exists, not whether the body-rolled flag is set.
     */
    public static boolean hasHeight(Player player) {
        return player != null && player.getPersistentData().contains(HEIGHT_KEY);
    }

    /**
     * Returns MIN_HEIGHT (0.5) for a null player or an unset height. Stored values are clamped, so
     * a stored 2.0 reads as 1.5.
     */
    public static float heightOf(Player player) {
        if (player == null) return SpiritSizeRules.MIN_HEIGHT;
        CompoundTag nbt = player.getPersistentData();
        if (!nbt.contains(HEIGHT_KEY)) return SpiritSizeRules.MIN_HEIGHT;
        return SpiritSizeRules.clampHeight(nbt.getFloat(HEIGHT_KEY));
    }

    /**
     * Calamity spirits, whether by pact or by form, are excluded before the height test, which
     * sees heightOf's clamped value.
     */
    public static boolean isPickable(Player spirit) {
        return SpiritRace.is(spirit)
                && !GreatSpiritPact.isCalamity(spirit)
                && !SpiritForm.isCalamityForm(spirit)
                && SpiritSizeRules.canBePickedUp(heightOf(spirit));
    }

    /**
     * The order sets precedence: non-spirits are wiped, calamity beats orb form, and only after
     * both checks is a regular body ensured, without announcing.
     */
    public static void sync(ServerPlayer player) {
        if (player == null) return;
        if (!SpiritRace.is(player)) { clear(player); return; }
        if (GreatSpiritPact.isCalamity(player)) { applyCalamity(player); return; }
        if (SpiritFormRules.isOrbKind(SpiritKind.kindOf(player), SpiritRanks.idOf(player))) { applyOrb(player); return; }
        ensureBody(player, false);
    }

    /**
     * Only the size modifier is removed. The stored height stays in NBT, so a later ensureBody can
     * reapply it.
     */
    public static void applyOrb(ServerPlayer player) {
        if (player == null) return;
        var attr = player.getAttribute(Attributes.SCALE);
        if (attr != null && attr.hasModifier(SCALE_MODIFIER_ID)) attr.removeModifier(SCALE_MODIFIER_ID);
        // Any failure while recomputing dimensions is swallowed, so the attribute change still
        // stands.
        try { player.refreshDimensions(); } catch (Throwable ignored) {}
    }

    /**
     * Goes through applyExactScale and so skips clampHeight, letting the calamity height exceed
     * MAX_HEIGHT.
     */
    public static void applyCalamity(ServerPlayer player) {
        if (player == null) return;
        applyExactScale(player, SpiritFormRules.CALAMITY_HEIGHT);
    }

    public static float rollAndApply(ServerPlayer player, boolean announce) {
        // rollHeight maps a [0,1) sample linearly onto [0.5, 1.5] and rounds to centimetres. For
        // example, 0.337 gives 0.5 + 0.337 = 0.837, stored as 0.84.
        float height = SpiritSizeRules.rollHeight(player.getRandom().nextDouble());
        // Both keys are written before scaling, so a later ensureBody sees a complete body and
        // keeps this height.
        player.getPersistentData().putFloat(HEIGHT_KEY, height);
        player.getPersistentData().putBoolean(BODY_ROLLED_KEY, true);
        applyScale(player, height);
        if (announce) announce(player, height, true);
        return height;
    }

    /**
     * When a body exists, each call just reapplies the stored scale. A roll, and an announcement
     * if requested, happens only when the flag or the height is missing.
     */
    public static void ensureBody(ServerPlayer player, boolean announce) {
        if (player == null) return;
        if (player.getPersistentData().getBoolean(BODY_ROLLED_KEY) && hasHeight(player)) {
            applyScale(player, heightOf(player));
            return;
        }
        rollAndApply(player, announce);
    }

    /**
     * Returns 1 as the command result on every handled path and 0 when the target is not a spirit.
     */
    public static int rerollCommand(CommandSourceStack source, ServerPlayer target) {
        if (!SpiritRace.is(target)) {
            source.sendFailure(Component.translatable("spiritaddon.message.not_spirit", target.getName()));
            return 0;
        }
        // The orb branch excludes calamity spirits, so a calamity orb falls through to the
        // calamity branch, matching the precedence in sync.
        if (SpiritFormRules.isOrbKind(SpiritKind.kindOf(target), SpiritRanks.idOf(target)) && !GreatSpiritPact.isCalamity(target)) {
            applyOrb(target);
            SpiritForm.sync(target);
            // Orb feedback reports MIN_HEIGHT, shown as 0.50, not the spirit's stored height.
            source.sendSuccess(() -> Component.translatable("spiritaddon.command.spirit_size_orb", target.getName(),
                    format(SpiritSizeRules.MIN_HEIGHT)).withStyle(net.minecraft.ChatFormatting.AQUA), true);
            return 1;
        }
        if (GreatSpiritPact.isCalamity(target)) {
            applyCalamity(target);
            SpiritForm.sync(target);
            source.sendSuccess(() -> Component.translatable("spiritaddon.command.spirit_size_calamity", target.getName(),
                    format(SpiritFormRules.CALAMITY_WIDTH), format(SpiritFormRules.CALAMITY_HEIGHT)).withStyle(net.minecraft.ChatFormatting.DARK_RED), true);
            return 1;
        }
        // Rolls without announcing, then announces explicitly, so the target receives the roll
        // messages on this path.
        float height = rollAndApply(target, false);
        announce(target, height, true);
        source.sendSuccess(() -> Component.translatable("spiritaddon.command.spirit_size_reroll", target.getName(),
                format(height)).withStyle(net.minecraft.ChatFormatting.AQUA), true);
        return 1;
    }

    /**
     * The rolled flag goes with the height, so a later ensureBody rolls a fresh body. Dimensions
     * are refreshed only if a size modifier was actually present.
     */
    public static void clear(Player player) {
        if (player == null) return;
        player.getPersistentData().remove(HEIGHT_KEY);
        player.getPersistentData().remove(BODY_ROLLED_KEY);
        player.getPersistentData().remove(SLOT_KEY);
        var attr = player.getAttribute(Attributes.SCALE);
        if (attr != null && attr.hasModifier(SCALE_MODIFIER_ID)) {
            attr.removeModifier(SCALE_MODIFIER_ID);
            player.refreshDimensions();
        }
    }

    // ------------------------------------------------------------------
    // Pickup / carry
    // ------------------------------------------------------------------

    /**
     * May {@code carrier} pick up {@code spirit}: the spirit must be allied with the carrier or hold a
     * contract with them, and neither may be a spectator.
     */
    public static boolean canCarry(Player carrier, ServerPlayer spirit) {
        // UUIDs are compared so a player can never carry themselves.
        if (carrier == null || spirit == null || carrier.getUUID().equals(spirit.getUUID())) return false;
        if (!SpiritRace.is(spirit) || isSpectator(carrier) || isSpectator(spirit)) return false;
        // Alliance is checked first. A contract, looked up on the spirit's side with the carrier's
        // UUID, also grants permission.
        if (HahUeuh.PLAYER_ALLIES.areAllies(carrier.getUUID(), spirit.getUUID())) return true;
        return SpiritContracts.hasContract(spirit, carrier.getUUID());
    }

    /**
     * True when the passenger rides a contractor or an allied player (head/shoulder seat).
     */
    public static boolean isContractorOrAllyRide(Entity passenger, Entity vehicle) {
        // Unlike canCarry, this takes plain entities and ignores spectator state. When the spirit
        // is not a ServerPlayer, only alliance can make the result true.
        if (!(passenger instanceof Player spirit) || !(vehicle instanceof Player carrier)) return false;
        if (!SpiritRace.is(spirit)) return false;
        if (HahUeuh.PLAYER_ALLIES.areAllies(spirit.getUUID(), carrier.getUUID())) return true;
        return spirit instanceof ServerPlayer sp && SpiritContracts.hasContract(sp, carrier.getUUID());
    }

    /** After putting down: protect the spirit from fall damage once. */
    public static void protectFromFall(LivingEntity entity) {
        if (entity == null) return;
        // Zeroing fallDistance cancels the drop already under way, and the persisted flag lets
        // consumeFallProtection cancel the damage of the next landing.
        entity.fallDistance = 0f;
        entity.getPersistentData().putBoolean(DISMOUNT_FALL_KEY, true);
    }

    public static boolean isFallProtected(LivingEntity entity) {
        return entity != null && entity.getPersistentData().getBoolean(DISMOUNT_FALL_KEY);
    }

    /** Returns true and clears the flag if this fall should deal zero damage. */
    public static boolean consumeFallProtection(LivingEntity entity) {
        // The flag is removed on first use, so a later fall deals normal damage.
        if (!isFallProtected(entity)) return false;
        entity.getPersistentData().remove(DISMOUNT_FALL_KEY);
        entity.fallDistance = 0f;
        return true;
    }

    /** Carry seat for a rider (client falls back to tracked cache). */
    public static int slotOf(Entity passenger) {
        // Lookup order is client cache by entity id, then stored SLOT_KEY, then a seat from height
        // (1.0 m or taller gives head 0, shorter gives left shoulder 1), and finally head.
        if (passenger == null) return SpiritSizeRules.SLOT_HEAD;
        // On the client, the cache fed from CarrySpiritPayload wins. A missing entry falls through
        // to NBT and then height.
        if (passenger.level() != null && passenger.level().isClientSide()) {
            Integer cached = CLIENT_SLOTS.get(passenger.getId());
            if (cached != null) return cached;
        }
        CompoundTag nbt = passenger.getPersistentData();
        if (nbt.contains(SLOT_KEY)) return nbt.getInt(SLOT_KEY);
        if (passenger instanceof Player sp) return SpiritSizeRules.slotForHeight(heightOf(sp));
        return SpiritSizeRules.SLOT_HEAD;
    }

    /** Client: apply / clear the carry cache from a sync packet. */
    public static void clientTrack(int passengerId, int slot, boolean riding) {
        // Entries are keyed by entity id and removed when a payload reports riding=false.
        if (riding) CLIENT_SLOTS.put(passengerId, slot);
        else CLIENT_SLOTS.remove(passengerId);
    }

    /** Seat-aware riding offset from a vehicle (head up, shoulders out left/right). */
    public static void applyRiderPosition(Entity vehicle, Entity passenger, net.minecraft.world.entity.Entity.MoveFunction callback) {
        // Head puts the rider at the vehicle's bounding height. Shoulders sit at 0.72 of that
        // height, 0.40 m sideways and rotated by yaw. For example, a 1.8 m vehicle at yaw 0 in the
        // left seat gives x = -cos(0)·(-0.40) = 0.40, y = 1.296, z = 0.
        double[] o = SpiritSizeRules.offset(vehicle.getYRot(), vehicle.getBbHeight(), slotOf(passenger));
        callback.accept(passenger, vehicle.getX() + o[0], vehicle.getY() + o[1], vehicle.getZ() + o[2]);
    }

    /** Keeps a rider locked to its seat. */
    public static void snapRider(Entity vehicle, Entity passenger) {
        // Same offset as applyRiderPosition, but written directly with setPos instead of through
        // the move callback.
        double[] o = SpiritSizeRules.offset(vehicle.getYRot(), vehicle.getBbHeight(), slotOf(passenger));
        passenger.setPos(vehicle.getX() + o[0], vehicle.getY() + o[1], vehicle.getZ() + o[2]);
    }

    /**
     * Right-click on a player: while sneaking puts down carried spirits, otherwise tries to pick up the clicked spirit.
     * Returns true if the interaction was handled (suppresses normal entity use).
     */
    public static boolean tryInteract(Player clicker, net.minecraft.world.entity.Entity target) {
        // Interactions are handled only on the server; on the client this returns false so vanilla
        // handling proceeds.
        if (!(clicker instanceof ServerPlayer carrier)) return false;
        // Put-down runs before pickup. Sneak-clicking a spirit you carry drops just that one; any
        // other sneak-click drops all spirit passengers first.
        if (tryPutDownTarget(carrier, target)) return true;
        if (tryPutDown(carrier)) return true;
        if (!(target instanceof ServerPlayer spirit)) return false;
        if (!SpiritRace.is(spirit) || carrier.getUUID().equals(spirit.getUUID())) return false;
        // Calamity is tested before canCarry, so even a non-ally gets the too-large message and
        // the click is consumed.
        if (GreatSpiritPact.isCalamity(spirit)) {
            carrier.displayClientMessage(Component.translatable("spiritaddon.message.spirit_calamity_too_large")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return true;
        }
        // Returning false here leaves the click to normal entity use.
        if (!canCarry(carrier, spirit)) return false;
        // Already seated on me — clicking them again does nothing (no toggle, no recarry).
        net.minecraft.world.entity.Entity vehicle = spirit.getVehicle();
        if (vehicle != null && vehicle.getUUID().equals(carrier.getUUID())) return true;
        // size gate — enforced on pickup, not mere interaction.
        if (!SpiritSizeRules.canBePickedUp(heightOf(spirit))) {
            carrier.displayClientMessage(Component.translatable("spiritaddon.message.spirit_too_tall",
                    format(heightOf(spirit))).withStyle(net.minecraft.ChatFormatting.RED), true);
            return true;
        }
        // free seat of the needed kind: head (0) or shoulders (1/2), up to 3 spirits.
        int seat = allocateSlot(carrier, SpiritSizeRules.isHeadHeight(heightOf(spirit)));
        // A value of -1 means no seat fits. The click is still consumed after the carrier is told
        // why.
        if (seat < 0) {
            tellSeatFull(carrier, SpiritSizeRules.isHeadHeight(heightOf(spirit)));
            return true;
        }
        pickUp(spirit, carrier, seat);
        return true;
    }

    /**
     * While sneaking: put down every spirit riding the carrier.
     */
    public static boolean tryPutDown(Player clicker) {
        if (!(clicker instanceof ServerPlayer carrier)) return false;
        if (!carrier.isShiftKeyDown()) return false;
        boolean any = false;
        // The passenger list is copied because putDown dismounts riders during the loop.
        // Non-spirit passengers stay seated.
        for (net.minecraft.world.entity.Entity passenger : java.util.List.copyOf(carrier.getPassengers())) {
            if (passenger instanceof ServerPlayer spirit && SpiritRace.is(spirit)) {
                putDown(spirit, carrier);
                any = true;
            }
        }
        // True only if at least one spirit was dropped, so a sneak with no spirit passengers lets
        // tryInteract go on to pickup.
        return any;
    }

    /** While sneaking, clicking a spirit that rides you puts it down (returns true if handled). */
    public static boolean tryPutDownTarget(Player clicker, net.minecraft.world.entity.Entity target) {
        if (!(clicker instanceof ServerPlayer carrier)) return false;
        if (!carrier.isShiftKeyDown()) return false;
        if (!(target instanceof ServerPlayer spirit) || !SpiritRace.is(spirit)) return false;
        net.minecraft.world.entity.Entity vehicle = spirit.getVehicle();
        if (vehicle != null && vehicle.getUUID().equals(carrier.getUUID())) {
            putDown(spirit, carrier);
            return true;
        }
        return false;
    }

    /** Sends the carry state of the target's player passengers and player vehicle to the watcher. */
    public static void syncTracking(ServerPlayer watcher, net.minecraft.world.entity.Entity target) {
        if (watcher == null || target == null) return;
        // Covers both directions. A target carrying players yields one packet per player
        // passenger, spirit or not, and a target riding a player yields a packet for its own seat.
        if (target instanceof Player vehicle) {
            for (net.minecraft.world.entity.Entity passenger : vehicle.getPassengers()) {
                if (passenger instanceof Player) sendCarry(watcher, vehicle, passenger, true, slotOf(passenger));
            }
        }
        if (target instanceof Player passenger && passenger.getVehicle() instanceof Player vehicle) {
            sendCarry(watcher, vehicle, passenger, true, slotOf(passenger));
        }
    }

    /** Resyncs every spirit still riding the carrier. */
    public static void resyncCarrier(Player carrier) {
        // Each server-player passenger is rebroadcast through syncCarry with its current slotOf
        // seat.
        if (!(carrier instanceof ServerPlayer sp)) return;
        for (net.minecraft.world.entity.Entity passenger : carrier.getPassengers()) {
            if (passenger instanceof ServerPlayer spirit) syncCarry(sp, spirit, true, slotOf(spirit));
        }
    }

    /** Server-side cleanup when a spirit stops riding a contractor or ally. */
    public static void onPassengerStopRiding(net.minecraft.world.entity.Entity passenger, net.minecraft.world.entity.Entity vehicle) {
        // Client-side stop-riding calls are ignored. The server's riding=false payload clears the
        // client cache.
        if (passenger.level() != null && passenger.level().isClientSide()) return;
        if (!isContractorOrAllyRide(passenger, vehicle)) return;
        // Both sides must be server players, so their NBT can be edited and payloads sent.
        if (!(passenger instanceof ServerPlayer spirit) || !(vehicle instanceof ServerPlayer carrier)) return;
        protectFromFall(spirit);
        spirit.getPersistentData().remove(SLOT_KEY);
        // The slot is ignored when riding is false, because clientTrack just removes the entry.
        syncCarry(carrier, spirit, false, 0);
    }

    /** Puts the spirit down if another player is carrying it. */
    public static void dismountIfCarried(ServerPlayer spirit) {
        if (spirit == null) return;
        net.minecraft.world.entity.Entity vehicle = spirit.getVehicle();
        // Any player vehicle triggers putDown here, not only an ally or contractor.
        if (vehicle instanceof ServerPlayer carrier && SpiritRace.is(spirit)) {
            putDown(spirit, carrier);
        }
    }

    private static void pickUp(ServerPlayer spirit, ServerPlayer carrier, int seat) {
        // The spirit is dismounted from any current vehicle first. The seat is stored before
        // mounting, so slotOf already returns it when the rider is positioned. The true flag
        // forces the mount.
        if (spirit.getVehicle() != null) spirit.stopRiding();
        spirit.getPersistentData().putInt(SLOT_KEY, seat);
        spirit.startRiding(carrier, true);
        syncCarry(carrier, spirit, true, seat);
        String seatKey = SpiritSizeRules.isHeadSlot(seat)
                ? "spiritaddon.message.spirit_picked_up_head"
                : "spiritaddon.message.spirit_picked_up_shoulder";
        carrier.displayClientMessage(Component.translatable(seatKey,
                spirit.getGameProfile().getName()).withStyle(net.minecraft.ChatFormatting.AQUA), true);
        spirit.displayClientMessage(Component.translatable("spiritaddon.message.spirit_carried_by",
                carrier.getGameProfile().getName()).withStyle(net.minecraft.ChatFormatting.AQUA), true);
    }

    private static void putDown(ServerPlayer spirit, ServerPlayer carrier) {
        // Fall protection is set before dismounting. The spirit is then moved to the carrier's
        // exact position, and fallDistance is zeroed again after the move.
        protectFromFall(spirit);
        spirit.getPersistentData().remove(SLOT_KEY);
        spirit.stopRiding();
        spirit.teleportTo(carrier.getX(), carrier.getY(), carrier.getZ());
        spirit.fallDistance = 0f;
        syncCarry(carrier, spirit, false, 0);
        carrier.displayClientMessage(Component.translatable("spiritaddon.message.spirit_put_down",
                spirit.getGameProfile().getName()).withStyle(net.minecraft.ChatFormatting.AQUA), true);
        spirit.displayClientMessage(Component.translatable("spiritaddon.message.spirit_set_down")
                .withStyle(net.minecraft.ChatFormatting.AQUA), true);
    }

    private static void syncCarry(ServerPlayer carrier, ServerPlayer spirit, boolean riding, int slot) {
        // The payload reaches the carrier and everyone tracking it, and the spirit is also sent
        // its own copy.
        var payload = new CarrySpiritPayload(carrier.getId(), spirit.getId(), riding, slot);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(carrier, payload);
        PacketDistributor.sendToPlayer(spirit, payload);
    }

    private static void sendCarry(ServerPlayer watcher, net.minecraft.world.entity.Entity vehicle,
                                  net.minecraft.world.entity.Entity passenger, boolean riding, int slot) {
        // Sends to one watcher only, for per-player catch-up instead of a broadcast.
        PacketDistributor.sendToPlayer(watcher, new CarrySpiritPayload(vehicle.getId(), passenger.getId(), riding, slot));
    }

    /** Pick a free seat of the needed kind, or -1 if full/incompatible. Capacity 3 total spirits. */
    static int allocateSlot(Player carrier, boolean wantHead) {
        // Counts only player passengers and marks which seats their slotOf values occupy.
        boolean head = false, left = false, right = false;
        int spirits = 0;
        for (net.minecraft.world.entity.Entity passenger : carrier.getPassengers()) {
            if (!(passenger instanceof Player)) continue;
            spirits++;
            int s = slotOf(passenger);
            if (SpiritSizeRules.isHeadSlot(s)) head = true;
            else if (s == SpiritSizeRules.SLOT_LEFT) left = true;
            else if (s == SpiritSizeRules.SLOT_RIGHT) right = true;
        }
        // With three player riders the cap is hit, so -1 is returned whatever seat kind is wanted.
        if (spirits >= SpiritSizeRules.MAX_CARRIED) return -1;
        // A head-height spirit may only take the head seat. Shoulder spirits fill left before
        // right and never move onto the head.
        if (wantHead) return head ? -1 : SpiritSizeRules.SLOT_HEAD;
        if (!left) return SpiritSizeRules.SLOT_LEFT;
        if (!right) return SpiritSizeRules.SLOT_RIGHT;
        return -1;
    }

    private static void tellSeatFull(ServerPlayer carrier, boolean wantHead) {
        String key;
        if (wantHead) {
            key = "spiritaddon.message.carry_head_full";
        } else {
            // For a shoulder request, the message depends on whether any passenger already holds a
            // shoulder seat. Otherwise the generic full message is shown.
            boolean hasShoulders = false;
            for (net.minecraft.world.entity.Entity p : carrier.getPassengers()) {
                if (SpiritSizeRules.isShoulderSlot(slotOf(p))) { hasShoulders = true; break; }
            }
            key = hasShoulders ? "spiritaddon.message.carry_shoulders_full" : "spiritaddon.message.carry_full";
        }
        carrier.displayClientMessage(Component.translatable(key)
                .withStyle(net.minecraft.ChatFormatting.RED), true);
    }

    private static void applyScale(ServerPlayer player, float height) {
        // Normal bodies are clamped into [0.5, 1.5] before scaling, unlike the calamity path.
        applyExactScale(player, SpiritSizeRules.clampHeight(height));
    }

    /** Applies the scale for the given height without clamping (used for calamity form). */
    private static void applyExactScale(ServerPlayer player, float height) {
        var attr = player.getAttribute(Attributes.SCALE);
        if (attr == null) return;
        // ADD_VALUE adds to the scale's base, so add = height/1.8 - 1. For example, 0.9 m gives
        // 0.5 - 1 = -0.5, leaving scale 0.5 on the default base of 1.0.
        double add = SpiritSizeRules.scaleForExactHeight(height) - 1.0;
        var mod = new AttributeModifier(SCALE_MODIFIER_ID, add, AttributeModifier.Operation.ADD_VALUE);
        // addOrReplace keeps a single modifier under SCALE_MODIFIER_ID, and because it is
        // permanent it is saved with the player.
        attr.addOrReplacePermanentModifier(mod);
        try { player.refreshDimensions(); } catch (Throwable ignored) {}
    }

    private static void announce(ServerPlayer player, float height, boolean rerolled) {
        String key = rerolled ? "spiritaddon.message.spirit_size_rolled" : "spiritaddon.message.spirit_size_rolled";
        player.sendSystemMessage(Component.translatable(key, format(height))
                .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
        // The hint uses the same 1.0 m threshold as seat choice, so 0.84 is reported as a shoulder
        // height.
        if (SpiritSizeRules.isShoulderHeight(height)) {
            player.sendSystemMessage(Component.translatable("spiritaddon.message.spirit_size_pickable_shoulder")
                    .withStyle(net.minecraft.ChatFormatting.AQUA));
        } else {
            player.sendSystemMessage(Component.translatable("spiritaddon.message.spirit_size_pickable_head")
                    .withStyle(net.minecraft.ChatFormatting.AQUA));
        }
    }

    static String format(float height) {
        // Locale.ROOT keeps a dot as the decimal separator, so 0.837f prints as 0.84.
        return String.format(java.util.Locale.ROOT, "%.2f", height);
    }

    /** Server players are checked by game mode, others by {@code isSpectator()}. */
    private static boolean isSpectator(Player player) {
        if (player instanceof ServerPlayer sp) return sp.gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
        return player.isSpectator();
    }
}
