// Stand-in for Minecraft's NbtIo: a compound tag written to and read from a file in the game's NBT format, gzipped.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            write(tag, out);
        }
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            byte type = in.readByte();
            in.readUTF();
            // A root that is not a compound fails this cast with ClassCastException, where the
            // game's NbtIo throws an IOException.
            return (CompoundTag) read(type, in);
        }
    }

    private static void write(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case NumericTag n -> {
                switch (n.getId()) {
                    case Tag.TAG_BYTE -> out.writeByte(n.getAsByte());
                    case Tag.TAG_SHORT -> out.writeShort(n.getAsShort());
                    case Tag.TAG_INT -> out.writeInt(n.getAsInt());
                    case Tag.TAG_LONG -> out.writeLong(n.getAsLong());
                    case Tag.TAG_FLOAT -> out.writeFloat(n.getAsFloat());
                    default -> out.writeDouble(n.getAsDouble());
                }
            }
            case StringTag s -> out.writeUTF(s.getAsString());
            case IntArrayTag a -> {
                out.writeInt(a.getAsIntArray().length);
                for (int v : a.getAsIntArray()) out.writeInt(v);
            }
            case ListTag list -> {
                out.writeByte(list.getElementType());
                out.writeInt(list.size());
                for (Tag element : list) write(element, out);
            }
            case CompoundTag compound -> {
                for (String key : compound.getAllKeys()) {
                    Tag value = compound.get(key);
                    out.writeByte(value.getId());
                    out.writeUTF(key);
                    write(value, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            // Byte-array and long-array tags reach this exception, where the game's NbtIo writes
            // them.
            default -> throw new IOException("Cannot write " + tag.getClass().getName());
        }
    }

    private static Tag read(byte type, DataInput in) throws IOException {
        return switch (type) {
            case Tag.TAG_BYTE -> NumericTag.ofByte(in.readByte());
            case Tag.TAG_SHORT -> NumericTag.ofShort(in.readShort());
            case Tag.TAG_INT -> NumericTag.ofInt(in.readInt());
            case Tag.TAG_LONG -> NumericTag.ofLong(in.readLong());
            case Tag.TAG_FLOAT -> NumericTag.ofFloat(in.readFloat());
            case Tag.TAG_DOUBLE -> NumericTag.ofDouble(in.readDouble());
            case Tag.TAG_STRING -> StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY -> {
                int[] data = new int[in.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = in.readInt();
                yield new IntArrayTag(data);
            }
            case Tag.TAG_LIST -> {
                byte elementType = in.readByte();
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) list.add(read(elementType, in));
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (byte t = in.readByte(); t != Tag.TAG_END; t = in.readByte()) {
                    String key = in.readUTF();
                    compound.put(key, read(t, in));
                }
                yield compound;
            }
            // Type ids 7 and 12, byte and long arrays, fail here, where the game reads them.
            default -> throw new IOException("Unknown tag type " + type);
        };
    }
}
