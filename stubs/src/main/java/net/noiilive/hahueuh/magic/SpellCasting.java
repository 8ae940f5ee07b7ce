// Stand-in for the base mod's SpellCasting: casting a spell (checks, mana and Od costs, cooldowns) and keeping sustained spells up.
package net.noiilive.hahueuh.magic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.GateStrain;
import net.noiilive.hahueuh.ModAttachments;
import net.noiilive.hahueuh.PlayerExemptions;
import net.noiilive.hahueuh.SpellUpkeep;
import net.noiilive.hahueuh.SpiritMana;
import net.noiilive.hahueuh.network.AbilityCooldownPayload;

public class SpellCasting {
    public static final int OD_MAX = 100;

    /** Player -> spell id -> overworld game time at which the cooldown ends. */
    private final Map<UUID, Map<ResourceLocation, Long>> cooldownEnd = new HashMap<>();
    /** The sustained spell each player keeps up. */
    private final Map<UUID, Spell> sustained = new HashMap<>();

    public void reset() {
        cooldownEnd.clear();
        sustained.clear();
    }

    public boolean isCasting(ServerPlayer player) {
        return sustained.containsKey(player.getUUID());
    }

    public int remainingTicks(ServerPlayer player, ResourceLocation id) {
        Long end = cooldownEnd.getOrDefault(player.getUUID(), Map.of()).get(id);
        return end == null ? 0 : (int) Math.max(0, end - player.server.overworld().getGameTime());
    }

    /**
     * Casts {@code spell}: refused when the spell will not be cast by this player, or is cooling down (when checked),
     * or cannot be paid. A school spell draws through a spirit of its school; any other is paid from mana, and what
     * mana lacks from Od (straining the gate). A stored cast is paid but neither takes effect nor starts a cooldown.
     */
    public void startCast(ServerPlayer player, Spell spell, boolean checkCooldown, boolean forStorage) {
        Component name = Component.translatable(spell.translationKey());
        if (!spell.canCast(player)) {
            player.displayClientMessage(Component.translatable("hahueuh.message.spell_refused", name).withStyle(ChatFormatting.RED), true);
            return;
        }
        int remaining = remainingTicks(player, spell.id());
        if (checkCooldown && remaining > 0 && !PlayerExemptions.skipsCooldowns(player)) {
            player.displayClientMessage(Component.translatable("hahueuh.message.spell_cooldown", name, (remaining + 19) / 20)
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        int cost = PlayerExemptions.skipsCosts(player) ? 0 : spell.manaCost();
        if (spell.school() != null) {
            if (!spell.school().heldBy(player)) {
                player.displayClientMessage(Component.translatable("hahueuh.message.spell_needs_school", name,
                        Component.translatable(spell.school().translationKey())).withStyle(ChatFormatting.RED), true);
                return;
            }
            if (cost > 0 && SpiritMana.drain(player, spell.school(), cost) < cost) {
                player.displayClientMessage(Component.translatable("hahueuh.message.spell_no_mana", name, cost).withStyle(ChatFormatting.RED), true);
                return;
            }
        } else if (cost > 0) {
            int mana = player.getData(ModAttachments.PLAYER_MANA_CURRENT.get());
            int od = player.getData(ModAttachments.PLAYER_OD_CURRENT.get());
            if (mana + od < cost) {
                player.displayClientMessage(Component.translatable("hahueuh.message.spell_no_mana", name, cost).withStyle(ChatFormatting.RED), true);
                return;
            }
            int fromMana = Math.min(mana, cost);
            drainReservoir(player, fromMana);
            if (cost > fromMana) drainOd(player, cost - fromMana);
        }
        if (forStorage) {
            player.displayClientMessage(Component.translatable("hahueuh.message.spell_stored", name), true);
            return;
        }
        spell.apply(player);
        if (spell.upkeepPerSecond() > 0) sustained.put(player.getUUID(), spell);
        startCooldown(player, spell);
        player.displayClientMessage(Component.translatable("hahueuh.message.spell_cast", name).withStyle(ChatFormatting.AQUA), true);
    }

    /** Takes a cast's mana from the caster's gate reservoir (their current mana). */
    public static void drainReservoir(ServerPlayer player, int amount) {
        int mana = player.getData(ModAttachments.PLAYER_MANA_CURRENT.get());
        player.setData(ModAttachments.PLAYER_MANA_CURRENT.get(), Math.max(0, mana - amount));
    }

    /** Spending Od strains the gate by as much; spent Od leaves the player depleted. */
    private static void drainOd(ServerPlayer player, int amount) {
        int od = Math.max(0, player.getData(ModAttachments.PLAYER_OD_CURRENT.get()) - amount);
        player.setData(ModAttachments.PLAYER_OD_CURRENT.get(), od);
        if (od == 0) player.setData(ModAttachments.PLAYER_OD_DEPLETED.get(), true);
        GateStrain.addStrain(player, amount);
    }

    public void startCooldown(ServerPlayer player, Spell spell) {
        if (spell.cooldownSeconds() > 0 && !PlayerExemptions.skipsCooldowns(player)) {
            setCooldown(player, spell.id(), spell.cooldownSeconds());
        }
    }

    /** Records the cooldown's end and shows it on the player's client; 0 or less clears it. */
    public void setCooldown(ServerPlayer player, ResourceLocation id, int seconds) {
        Map<ResourceLocation, Long> ends = cooldownEnd.computeIfAbsent(player.getUUID(), k -> new HashMap<>());
        if (seconds <= 0) {
            ends.remove(id);
        } else {
            ends.put(id, player.server.overworld().getGameTime() + seconds * 20L);
        }
        PacketDistributor.sendToPlayer(player, new AbilityCooldownPayload(id, Math.max(0, seconds * 20)));
    }

    /** Ends every cooldown of the player, on the server and on the client. */
    public void clearCooldowns(ServerPlayer player) {
        Map<ResourceLocation, Long> ends = cooldownEnd.remove(player.getUUID());
        if (ends == null) return;
        for (ResourceLocation id : ends.keySet()) {
            PacketDistributor.sendToPlayer(player, new AbilityCooldownPayload(id, 0));
        }
    }

    public void stopCasting(ServerPlayer player) {
        Spell spell = sustained.remove(player.getUUID());
        if (spell != null) {
            player.displayClientMessage(Component.translatable("hahueuh.message.spell_ended", Component.translatable(spell.translationKey())), true);
        }
    }

    /** Each second: a sustained spell pays its upkeep and works again, or ends; Od comes back by one. */
    public void tick(ServerPlayer player) {
        if (player.tickCount % 20 != 0) return;
        Spell spell = sustained.get(player.getUUID());
        if (spell != null) {
            if (SpellUpkeep.drain(player, spell.upkeepPerSecond())) {
                spell.apply(player);
            } else {
                stopCasting(player);
            }
        }
        int od = player.getData(ModAttachments.PLAYER_OD_CURRENT.get());
        if (od < OD_MAX) {
            player.setData(ModAttachments.PLAYER_OD_CURRENT.get(), od + 1);
            player.setData(ModAttachments.PLAYER_OD_DEPLETED.get(), false);
        }
    }
}
