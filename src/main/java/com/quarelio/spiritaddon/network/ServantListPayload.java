/*
 * Serializes a list of servant entries (id, name, mode, distance and inventory item strings) so
 * the server can send them to a player, as ServantManagementPayload.sendList does. Each entry is
 * written field by field, and its inventory is written as a count followed by the item strings.
 * The write and read methods must keep the same field order and string limits of 128, 16 and 256
 * characters.
 */
package com.quarelio.spiritaddon.network;

import com.quarelio.spiritaddon.ServantListSync;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServantListPayload(List<ServantListSync.Entry> entries) implements CustomPacketPayload {
    public static final Type<ServantListPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("spiritaddon", "servant_list"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ServantListPayload> STREAM_CODEC = StreamCodec.of(ServantListPayload::write, ServantListPayload::read);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The per-entry order here (UUID, name, mode, distance, inventory count, items) must match
     * read below exactly, or every later field is read from the wrong bytes.
     */
    private static void write(RegistryFriendlyByteBuf buf, ServantListPayload payload) {
        buf.writeVarInt(payload.entries.size());
        for (ServantListSync.Entry entry : payload.entries) {
            buf.writeUUID(entry.id());
            buf.writeUtf(entry.name(), 128);
            buf.writeUtf(entry.mode(), 16);
            buf.writeVarInt(entry.distance());
            buf.writeVarInt(entry.inventory().size());
            for (String item : entry.inventory()) buf.writeUtf(item, 256);
        }
    }

    private static ServantListPayload read(RegistryFriendlyByteBuf buf) {
        // The declared count is capped before the list is allocated, so a count of 500 yields an
        // initial capacity and loop of 128; inventories are capped the same way at 54 just below.
        int size = Math.min(128, buf.readVarInt());
        List<ServantListSync.Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            UUID id = buf.readUUID();
            String name = buf.readUtf(128);
            String mode = buf.readUtf(16);
            int distance = buf.readVarInt();
            int invSize = Math.min(54, buf.readVarInt());
            List<String> inventory = new ArrayList<>(invSize);
            for (int j = 0; j < invSize; j++) {
                inventory.add(buf.readUtf(256));
            }
            entries.add(new ServantListSync.Entry(id, name, mode, distance, inventory));
        }
        return new ServantListPayload(entries);
    }
}
