// Stand-in for the base mod's ModAttachments: the data attachments of players (race, od, mana, gate, lifespan, stats, schools, spirits, protections) and chunks (ambient mana, miasma).
package net.noiilive.hahueuh;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.noiilive.hahueuh.network.GateStatus;
import net.noiilive.hahueuh.network.PlayerRace;

public final class ModAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "hahueuh");

    private static final IAttachmentSerializer<Tag, Integer> INT = new IAttachmentSerializer<>() {
        @Override
        public Integer read(IAttachmentHolder holder, Tag tag) {
            return tag instanceof NumericTag n ? n.getAsInt() : 0;
        }

        @Override
        public Tag write(Integer value) {
            return NumericTag.ofInt(value);
        }
    };

    private static final IAttachmentSerializer<Tag, CompoundTag> TAG = new IAttachmentSerializer<>() {
        @Override
        public CompoundTag read(IAttachmentHolder holder, Tag tag) {
            return tag instanceof CompoundTag c ? c.copy() : new CompoundTag();
        }

        @Override
        public Tag write(CompoundTag value) {
            return value.copy();
        }
    };

    /** The race; written by id and read back through values(), so added races round-trip. */
    public static final Supplier<AttachmentType<PlayerRace>> PLAYER_RACE = ATTACHMENT_TYPES.register("player_race",
            () -> AttachmentType.builder(() -> PlayerRace.HUMAN)
                    .serialize(new IAttachmentSerializer<Tag, PlayerRace>() {
                        @Override
                        public PlayerRace read(IAttachmentHolder holder, Tag tag) {
                            PlayerRace race = PlayerRace.byId(tag.getAsString());
                            return race != null ? race : PlayerRace.HUMAN;
                        }

                        @Override
                        public Tag write(PlayerRace race) {
                            return StringTag.valueOf(race.id);
                        }
                    })
                    .copyOnDeath()
                    .sync(StreamCodec.<RegistryFriendlyByteBuf, PlayerRace>of(
                            (buf, race) -> buf.writeUtf(race.id),
                            buf -> {
                                PlayerRace race = PlayerRace.byId(buf.readUtf());
                                return race != null ? race : PlayerRace.HUMAN;
                            }))
                    .build());

    public static final Supplier<AttachmentType<Integer>> PLAYER_OD_CURRENT = intAttachment("player_od_current", 100, true);
    public static final Supplier<AttachmentType<Boolean>> PLAYER_OD_DEPLETED = ATTACHMENT_TYPES.register("player_od_depleted",
            () -> AttachmentType.builder(() -> false).copyOnDeath().build());
    public static final Supplier<AttachmentType<Integer>> PLAYER_MANA_CURRENT = intAttachment("player_mana_current", 0, true);
    public static final Supplier<AttachmentType<Integer>> PLAYER_GATE_STRAIN = intAttachment("player_gate_strain", 0, false);
    public static final Supplier<AttachmentType<Integer>> PLAYER_GATE_DEFECTIVE_VARIANT = intAttachment("player_gate_defective_variant", -1, false);
    /** A bit per NamedSpirit ordinal. */
    public static final Supplier<AttachmentType<Integer>> PLAYER_NAMED_SPIRITS = intAttachment("player_named_spirits", 0, false);
    public static final Supplier<AttachmentType<GateStatus>> PLAYER_GATE_STATUS = ATTACHMENT_TYPES.register("player_gate_status",
            () -> AttachmentType.builder(() -> GateStatus.CLOSED)
                    .copyOnDeath()
                    .sync(ByteBufCodecs.VAR_INT.map(i -> GateStatus.values()[i], GateStatus::ordinal))
                    .build());
    /** The rolled divine protections: "Rolled" flag and a "Held" list of ids. */
    public static final Supplier<AttachmentType<CompoundTag>> PLAYER_DIVINE_PROTECTIONS = ATTACHMENT_TYPES.register("player_divine_protections",
            () -> AttachmentType.builder(CompoundTag::new).serialize(TAG).copyOnDeath()
                    .sync(StreamCodec.<RegistryFriendlyByteBuf, CompoundTag>of(
                            (buf, tag) -> {
                                ListTag held = tag.getList("Held", Tag.TAG_STRING);
                                buf.writeBoolean(tag.getBoolean("Rolled"));
                                buf.writeVarInt(held.size());
                                for (int i = 0; i < held.size(); i++) buf.writeUtf(held.getString(i));
                            },
                            buf -> {
                                CompoundTag tag = new CompoundTag();
                                tag.putBoolean("Rolled", buf.readBoolean());
                                ListTag held = new ListTag();
                                for (int i = buf.readVarInt(); i > 0; i--) held.add(StringTag.valueOf(buf.readUtf()));
                                tag.put("Held", held);
                                return tag;
                            }))
                    .build());
    /** Max mana as last computed on the server (BookOfLifeStats.clampToMax), for the client's Book of Life. */
    public static final Supplier<AttachmentType<Integer>> PLAYER_MANA_MAX = intAttachment("player_mana_max", 0, true);
    /** The rolled lifespan in years; 0 until the first roll. */
    public static final Supplier<AttachmentType<Integer>> PLAYER_LIFESPAN = intAttachment("player_lifespan", 0, true);
    /** A bit per MagicSchool ordinal. */
    public static final Supplier<AttachmentType<Integer>> PLAYER_MAGIC_SCHOOLS = intAttachment("player_magic_schools", 0, false);
    /** Trained stats of a living entity: "Rolled", one compound per PlayerStat name, "Temp" for TemporaryStats. */
    public static final Supplier<AttachmentType<CompoundTag>> ENTITY_STATS = ATTACHMENT_TYPES.register("entity_stats",
            () -> AttachmentType.builder(CompoundTag::new).serialize(TAG).copyOnDeath().build());
    /** A player's spirits: "Roster" (contracted) and "Temp" (temporary contracts, each with "Until"). */
    public static final Supplier<AttachmentType<CompoundTag>> PLAYER_SPIRITS = ATTACHMENT_TYPES.register("player_spirits",
            () -> AttachmentType.builder(CompoundTag::new).serialize(TAG).copyOnDeath().build());
    /** A chunk's ambient mana: "Mana" as of game time "Time" (absent = full). */
    public static final Supplier<AttachmentType<CompoundTag>> CHUNK_MANA = ATTACHMENT_TYPES.register("chunk_mana",
            () -> AttachmentType.builder(CompoundTag::new).serialize(TAG).build());
    public static final Supplier<AttachmentType<Integer>> CHUNK_MIASMA = intAttachment("chunk_miasma", 0, false);

    private ModAttachments() {
    }

    private static Supplier<AttachmentType<Integer>> intAttachment(String name, int initial, boolean synced) {
        return ATTACHMENT_TYPES.register(name, () -> {
            AttachmentType.Builder<Integer> builder = AttachmentType.builder(() -> initial).serialize(INT).copyOnDeath();
            return (synced ? builder.sync(ByteBufCodecs.VAR_INT) : builder).build();
        });
    }
}
