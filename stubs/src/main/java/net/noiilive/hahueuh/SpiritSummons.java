// Stand-in for the base mod's SpiritSummons: which named spirits are out beside their bearer.
package net.noiilive.hahueuh;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class SpiritSummons {
    private static final Map<MinecraftServer, Map<UUID, Set<NamedSpirit>>> SUMMONED = new WeakHashMap<>();

    private SpiritSummons() {
    }

    private static synchronized Map<UUID, Set<NamedSpirit>> of(MinecraftServer server) {
        return SUMMONED.computeIfAbsent(server, s -> new HashMap<>());
    }

    public static boolean isSummoned(MinecraftServer server, UUID owner, NamedSpirit spirit) {
        return of(server).getOrDefault(owner, Set.of()).contains(spirit);
    }

    /** The named spirit appears beside its bearer (once). */
    public static void summon(MinecraftServer server, ServerPlayer owner, NamedSpirit spirit) {
        if (of(server).computeIfAbsent(owner.getUUID(), k -> EnumSet.noneOf(NamedSpirit.class)).add(spirit)) {
            owner.sendSystemMessage(Component.translatable("hahueuh.message.spirit_summoned",
                    Component.translatable(spirit.translationKey)).withStyle(ChatFormatting.AQUA));
        }
    }

    /** The bearer lost the spirit: its summon leaves. */
    public static void onNamedReleased(MinecraftServer server, UUID owner, NamedSpirit spirit) {
        Set<NamedSpirit> summoned = of(server).get(owner);
        if (summoned != null && summoned.remove(spirit)) {
            ServerPlayer player = server.getPlayerList().getPlayer(owner);
            if (player != null) {
                player.sendSystemMessage(Component.translatable("hahueuh.message.spirit_dismissed",
                        Component.translatable(spirit.translationKey)).withStyle(ChatFormatting.GRAY));
            }
        }
    }
}
