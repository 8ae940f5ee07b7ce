// Stand-in for the base mod's SpiritRevocations: per server, who owns each named spirit.
package net.noiilive.hahueuh;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

public final class SpiritRevocations {
    private static final Map<MinecraftServer, SpiritRevocations> BY_SERVER = new WeakHashMap<>();
    private final Map<NamedSpirit, UUID> owners = new EnumMap<>(NamedSpirit.class);

    public static synchronized SpiritRevocations get(MinecraftServer server) {
        return BY_SERVER.computeIfAbsent(server, s -> new SpiritRevocations());
    }

    public UUID ownerOf(NamedSpirit spirit) {
        return owners.get(spirit);
    }

    public void setOwner(NamedSpirit spirit, UUID owner) {
        owners.put(spirit, owner);
    }

    /** Forgets {@code owner} as the spirit's owner; another owner is left alone. */
    public void clearOwner(NamedSpirit spirit, UUID owner) {
        owners.remove(spirit, owner);
    }
}
