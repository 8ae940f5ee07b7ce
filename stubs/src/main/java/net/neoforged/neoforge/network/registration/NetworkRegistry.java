// Stand-in for NeoForge's NetworkRegistry: every registered payload type, its codec and its handler. A payload
// crossing between server and client is encoded with its codec, decoded, and handed to the handler of that side.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.payload.SyncAttachmentsPayload;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, Entry<?>> PAYLOADS = new HashMap<>();
    /** The client's handler for NeoForge's own attachment sync, set by the client. */
    public static Consumer<SyncAttachmentsPayload> attachmentSyncHandler = p -> { };

    static {
        register(SyncAttachmentsPayload.TYPE, SyncAttachmentsPayload.STREAM_CODEC,
                (payload, context) -> attachmentSyncHandler.accept(payload), PacketFlow.CLIENTBOUND);
    }

    private NetworkRegistry() {
    }

    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                        IPayloadHandler<T> handler, PacketFlow flow) {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, PacketFlow flow) {
        if (PAYLOADS.putIfAbsent(type.id(), new Entry<>(codec, handler, flow)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    public static boolean isRegistered(ResourceLocation id) {
        return PAYLOADS.containsKey(id);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Entry<T> entry(T payload, PacketFlow flow) {
        Entry<T> entry = (Entry<T>) PAYLOADS.get(payload.type().id());
        if (entry == null) {
            throw new IllegalArgumentException("Attempted to send unregistered payload " + payload.type().id());
        }
        if (entry.flow != null && entry.flow != flow) {
            throw new IllegalArgumentException("Payload " + payload.type().id() + " may not be sent " + flow);
        }
        return entry;
    }

    /** Encodes the payload with its registered codec and decodes it again, as the wire would. */
    public static <T extends CustomPacketPayload> T transfer(T payload, PacketFlow flow) {
        Entry<T> entry = entry(payload, flow);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        entry.codec.encode(buf, payload);
        T decoded = entry.codec.decode(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        return decoded;
    }

    /** Runs the receiving side's handler with the player of that side. */
    public static <T extends CustomPacketPayload> void handle(T payload, PacketFlow flow, Player receiver) {
        entry(payload, flow).handler.handle(payload, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public PacketFlow flow() {
                return flow;
            }
        });
    }
}
