// Stand-in for Minecraft's ServerGamePacketListenerImpl: one player's connection. It shows what the player sees
// (printed with the player's name), records it for tests, and hands payloads to the attached client, if any.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PacketFlow;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    public final List<String> chat = new ArrayList<>();
    public final List<String> actionBar = new ArrayList<>();
    public final List<CustomPacketPayload> payloads = new ArrayList<>();
    private boolean open = true;
    /** Where payloads for this player go when a client is attached to it. */
    public Consumer<CustomPacketPayload> client;
    /** Where other packets (particles) go when a client is attached to it. */
    public Consumer<Object> clientPackets;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public boolean isAcceptingMessages() {
        return open;
    }

    public void disconnect() {
        open = false;
    }

    public void showChat(Component message) {
        String text = render(message);
        chat.add(text);
        MinecraftServer.out("[" + player.getScoreboardName() + "] chat: " + text);
    }

    public void showActionBar(Component message) {
        String text = message.getString();
        actionBar.add(text);
        MinecraftServer.out("[" + player.getScoreboardName() + "] action bar: " + text);
    }

    /** Encodes and decodes the payload with its registered codec, records it, and hands it to the client. */
    public void send(CustomPacketPayload payload) {
        CustomPacketPayload received = NetworkRegistry.transfer(payload, PacketFlow.CLIENTBOUND);
        payloads.add(received);
        if (client != null) {
            client.accept(received);
        }
    }

    public void sendPacket(Object packet) {
        if (clientPackets != null) {
            clientPackets.accept(packet);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> List<T> payloads(Class<T> type) {
        return (List<T>) payloads.stream().filter(type::isInstance).toList();
    }

    /** The text, with each clickable part followed by the command a click runs. */
    public static String render(Component c) {
        StringBuilder sb = new StringBuilder(c.ownText());
        ClickEvent click = c.getStyle().getClickEvent();
        if (click != null && click.getAction() == ClickEvent.Action.RUN_COMMAND) {
            sb.append(" {click: ").append(click.getValue()).append('}');
        }
        for (Component sibling : c.getSiblings()) {
            sb.append(render(sibling));
        }
        return sb.toString();
    }

    public String lastChat() {
        return chat.isEmpty() ? null : chat.get(chat.size() - 1);
    }
}
