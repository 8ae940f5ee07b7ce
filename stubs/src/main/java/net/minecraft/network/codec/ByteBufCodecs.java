// Stand-in for Minecraft's ByteBufCodecs: codecs for plain values.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (buf, v) -> new FriendlyView(buf).writeVarInt(v), buf -> new FriendlyView(buf).readVarInt());
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, v) -> new FriendlyView(buf).writeUtf(v), buf -> new FriendlyView(buf).readUtf());

    private ByteBufCodecs() {
    }

    /** VarInt and UTF on any ByteBuf, reusing FriendlyByteBuf's forms when the buffer is one. */
    private record FriendlyView(ByteBuf buf) {
        void writeVarInt(int value) {
            if (buf instanceof FriendlyByteBuf f) {
                f.writeVarInt(value);
                return;
            }
            while ((value & -128) != 0) {
                buf.writeByte(value & 127 | 128);
                value >>>= 7;
            }
            buf.writeByte(value);
        }

        int readVarInt() {
            if (buf instanceof FriendlyByteBuf f) return f.readVarInt();
            int value = 0, shift = 0;
            byte b;
            do {
                b = buf.readByte();
                value |= (b & 127) << shift;
                // No five-byte limit here, unlike the game's VarInt reader, which throws on a
                // longer VarInt.
                shift += 7;
            } while ((b & 128) == 128);
            return value;
        }

        /**
         * No length check on either path, where the game's STRING_UTF8 caps strings at 32767
         * characters.
         */
        void writeUtf(String text) {
            byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            writeVarInt(bytes.length);
            buf.writeBytes(bytes);
        }

        String readUtf() {
            byte[] bytes = new byte[readVarInt()];
            buf.readBytes(bytes);
            return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
