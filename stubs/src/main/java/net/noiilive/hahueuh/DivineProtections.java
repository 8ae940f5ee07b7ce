// Stand-in for the base mod's DivineProtections: the registered divine protections, and which ones each player (or mob) holds.
package net.noiilive.hahueuh;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class DivineProtections {
    private static final String MOB_KEY = "hahueuh.protections";
    private static final Map<ResourceLocation, DivineProtection> REGISTRY = new LinkedHashMap<>();

    /** A protection; a rollable one can be born with, and its authority holds its skills. */
    public record DivineProtection(ResourceLocation id, String translationKey, boolean hasActiveSkills, boolean rollable) {
        public ResourceLocation authorityId() {
            return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "protection_" + id.getPath());
        }
    }

    static {
        register(VisionOfDanger.PROTECTION_ID, "hahueuh.protection.vision_of_danger", false, true);
        register(VisionOfLife.PROTECTION_ID, "hahueuh.protection.vision_of_life", true, true);
        register(SwordSaint.PROTECTION_ID, "hahueuh.protection.sword_saint", false, false);
        register(OdLagna.PROTECTION_ID, "hahueuh.protection.od_lagna", false, false);
    }

    private DivineProtections() {
    }

    public static DivineProtection register(ResourceLocation id, String translationKey, boolean hasActiveSkills, boolean rollable) {
        DivineProtection protection = new DivineProtection(id, translationKey, hasActiveSkills, rollable);
        REGISTRY.put(id, protection);
        return protection;
    }

    public static DivineProtection get(ResourceLocation id) {
        return REGISTRY.get(id);
    }

    public static Collection<DivineProtection> all() {
        return List.copyOf(REGISTRY.values());
    }

    /** The ids of the protections the player holds. */
    public static List<ResourceLocation> held(Player player) {
        ListTag list = player.getData(ModAttachments.PLAYER_DIVINE_PROTECTIONS.get()).getList("Held", Tag.TAG_STRING);
        List<ResourceLocation> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) ids.add(ResourceLocation.parse(list.getString(i)));
        return ids;
    }

    public static boolean holds(LivingEntity entity, ResourceLocation id) {
        if (entity instanceof Player player) return held(player).contains(id);
        ListTag list = entity.getPersistentData().getList(MOB_KEY, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(id.toString())) return true;
        }
        return false;
    }

    /** Stores the held set (and marks it rolled), then tells the player's client which authorities that owns. */
    public static void set(ServerPlayer player, List<ResourceLocation> ids) {
        write(player, ids);
        HahUeuh.SNAPSHOT_MANAGER.sendAuthoritiesTo(player);
    }

    private static void write(Player player, List<ResourceLocation> ids) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Rolled", true);
        ListTag list = new ListTag();
        for (ResourceLocation id : ids) list.add(StringTag.valueOf(id.toString()));
        tag.put("Held", list);
        player.setData(ModAttachments.PLAYER_DIVINE_PROTECTIONS.get(), tag);
    }

    /** Rolls the protections a player is born with, once. */
    public static void ensureRolled(ServerPlayer player) {
        if (!player.getData(ModAttachments.PLAYER_DIVINE_PROTECTIONS.get()).getBoolean("Rolled")) {
            reroll(player);
        }
    }

    /** Each rollable protection with DIVINE_PROTECTION_CHANCE percent; none for a witch-factor holder. */
    public static void reroll(ServerPlayer player) {
        List<ResourceLocation> rolled = new ArrayList<>();
        if (!HahUeuh.SNAPSHOT_MANAGER.getAuthorityManager().hasAnyWitchFactor(player.getUUID())) {
            for (DivineProtection protection : REGISTRY.values()) {
                if (protection.rollable() && player.getRandom().nextInt(100) < ConfigMain.DIVINE_PROTECTION_CHANCE.getAsInt()) {
                    rolled.add(protection.id());
                }
            }
        }
        set(player, rolled);
    }

    /** Adds a protection; false when it is unknown, already held, or the player holds a witch factor. */
    public static boolean grant(Player player, ResourceLocation id) {
        List<ResourceLocation> held = held(player);
        if (!REGISTRY.containsKey(id) || held.contains(id)
                || HahUeuh.SNAPSHOT_MANAGER.getAuthorityManager().hasAnyWitchFactor(player.getUUID())) {
            return false;
        }
        held.add(id);
        if (player instanceof ServerPlayer serverPlayer) {
            set(serverPlayer, held);
        } else {
            write(player, held);
        }
        return true;
    }

    public static boolean grant(ServerPlayer player, DivineProtection protection) {
        return grant((Player) player, protection.id());
    }

    /** A player gets it through grant; a mob keeps it in its persistent data. */
    public static boolean grantTo(LivingEntity entity, ResourceLocation id) {
        if (entity instanceof Player player) return grant(player, id);
        if (!REGISTRY.containsKey(id) || holds(entity, id)) return false;
        ListTag list = entity.getPersistentData().getList(MOB_KEY, Tag.TAG_STRING);
        list.add(StringTag.valueOf(id.toString()));
        entity.getPersistentData().put(MOB_KEY, list);
        return true;
    }

    /** A witch factor drives every divine protection out. */
    public static void stripForWitchFactor(ServerPlayer player) {
        if (held(player).isEmpty()) return;
        set(player, List.of());
        player.displayClientMessage(Component.translatable("hahueuh.message.protections_stripped").withStyle(ChatFormatting.RED), true);
    }
}
