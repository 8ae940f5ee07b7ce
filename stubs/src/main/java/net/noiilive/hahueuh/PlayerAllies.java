// Stand-in for the base mod's PlayerAllies: ally requests, alliances, and the rule that allies cannot hurt each other.
package net.noiilive.hahueuh;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class PlayerAllies {
    private final Map<UUID, Set<UUID>> allies = new HashMap<>();
    /** Who asked whom: requester -> the players they asked. */
    private final Map<UUID, Set<UUID>> requests = new HashMap<>();
    /** Players who may hurt their allies. */
    private final Set<UUID> allyAttacks = new HashSet<>();

    public synchronized void reset() {
        allies.clear();
        requests.clear();
        allyAttacks.clear();
    }

    public synchronized boolean areAllies(UUID a, UUID b) {
        return allies.getOrDefault(a, Set.of()).contains(b);
    }

    public synchronized Set<UUID> alliesOf(UUID player) {
        return Set.copyOf(allies.getOrDefault(player, Set.of()));
    }

    public synchronized void requestAlly(ServerPlayer requester, GameProfile target) {
        if (target.getId().equals(requester.getUUID())) {
            requester.sendSystemMessage(Component.translatable("hahueuh.message.ally_self").withStyle(ChatFormatting.RED));
            return;
        }
        if (areAllies(requester.getUUID(), target.getId())) {
            requester.sendSystemMessage(Component.translatable("hahueuh.message.ally_already", target.getName()));
            return;
        }
        if (requests.getOrDefault(target.getId(), Set.of()).contains(requester.getUUID())) {
            link(requester, target);
            return;
        }
        requests.computeIfAbsent(requester.getUUID(), k -> new HashSet<>()).add(target.getId());
        requester.sendSystemMessage(Component.translatable("hahueuh.message.ally_request_sent", target.getName()));
        ServerPlayer other = requester.server.getPlayerList().getPlayer(target.getId());
        if (other != null) {
            other.sendSystemMessage(Component.translatable("hahueuh.message.ally_request_received", requester.getName())
                    .withStyle(ChatFormatting.GREEN)
                    .append(Component.literal(" [+]").withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                            "/rezero ally accept " + requester.getGameProfile().getName())))));
        }
    }

    public synchronized void acceptRequest(ServerPlayer accepter, GameProfile requester) {
        if (!requests.getOrDefault(requester.getId(), Set.of()).contains(accepter.getUUID())) {
            accepter.sendSystemMessage(Component.translatable("hahueuh.message.ally_no_request", requester.getName()).withStyle(ChatFormatting.RED));
            return;
        }
        link(accepter, requester);
    }

    private void link(ServerPlayer player, GameProfile other) {
        requests.getOrDefault(player.getUUID(), new HashSet<>()).remove(other.getId());
        requests.getOrDefault(other.getId(), new HashSet<>()).remove(player.getUUID());
        allies.computeIfAbsent(player.getUUID(), k -> new HashSet<>()).add(other.getId());
        allies.computeIfAbsent(other.getId(), k -> new HashSet<>()).add(player.getUUID());
        player.sendSystemMessage(Component.translatable("hahueuh.message.ally_added", other.getName()).withStyle(ChatFormatting.GREEN));
        ServerPlayer online = player.server.getPlayerList().getPlayer(other.getId());
        if (online != null) {
            online.sendSystemMessage(Component.translatable("hahueuh.message.ally_added", player.getName()).withStyle(ChatFormatting.GREEN));
        }
    }

    public synchronized void removeAlly(ServerPlayer player, GameProfile target) {
        if (!areAllies(player.getUUID(), target.getId())) {
            player.sendSystemMessage(Component.translatable("hahueuh.message.ally_not_allies", target.getName()).withStyle(ChatFormatting.RED));
            return;
        }
        allies.get(player.getUUID()).remove(target.getId());
        allies.getOrDefault(target.getId(), new HashSet<>()).remove(player.getUUID());
        player.sendSystemMessage(Component.translatable("hahueuh.message.ally_removed", target.getName()));
        ServerPlayer online = player.server.getPlayerList().getPlayer(target.getId());
        if (online != null) {
            online.sendSystemMessage(Component.translatable("hahueuh.message.ally_removed", player.getName()));
        }
    }

    public synchronized void setAllyAttacks(UUID player, boolean allowed) {
        if (allowed) {
            allyAttacks.add(player);
        } else {
            allyAttacks.remove(player);
        }
    }

    public synchronized boolean allowsAllyAttacks(UUID player) {
        return allyAttacks.contains(player);
    }

    /** An attacker's blow on an allied player is stopped unless the attacker turned ally attacks on. */
    public boolean blocksAllyDamage(ServerPlayer attacker, LivingEntity target) {
        return target instanceof Player victim && !victim.getUUID().equals(attacker.getUUID())
                && areAllies(attacker.getUUID(), victim.getUUID()) && !allowsAllyAttacks(attacker.getUUID());
    }

    public void onAllyDamage(LivingIncomingDamageEvent event) {
        if (event.getSource().getEntity() instanceof ServerPlayer attacker && blocksAllyDamage(attacker, event.getEntity())) {
            event.setCanceled(true);
        }
    }
}
