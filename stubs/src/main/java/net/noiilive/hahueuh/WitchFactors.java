// Stand-in for the base mod's witch-factor rules: who may take a base witch factor, and handing it over (one holder at a time).
package net.noiilive.hahueuh;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.noiilive.hahueuh.network.WitchFactorAuthority;
import net.noiilive.hahueuh.snapshot.PlayerAuthorityManager;

public final class WitchFactors {
    private WitchFactors() {
    }

    /**
     * Why the player cannot take {@code authority}'s witch factor (or, with {@code witchFactor} false, its authority),
     * or null: Od Lagna's blessed refuse; the witch factor needs the authority first; only a Sage candidate may hold
     * a second witch factor.
     */
    public static Component refusal(ServerPlayer player, WitchFactorAuthority authority, boolean witchFactor) {
        PlayerAuthorityManager manager = HahUeuh.SNAPSHOT_MANAGER.getAuthorityManager();
        Component sin = Component.translatable(authority.translationKey);
        if (OdLagna.refusesWitchFactor(player)) {
            return Component.translatable("hahueuh.command.witch_factor_od_lagna", player.getName());
        }
        if (witchFactor && !manager.hasAuthority(player.getUUID(), authority)) {
            return Component.translatable("hahueuh.command.witch_factor_needs_authority", player.getName(), sin);
        }
        if (!manager.isSageCandidate(player.getUUID()) && manager.hasOtherWitchFactor(player.getUUID(), authority)) {
            return Component.translatable("hahueuh.command.witch_factor_needs_sage_candidate", player.getName());
        }
        return null;
    }

    /** Gives the player the authority and (with {@code witchFactor}) its witch factor, taking it from any other holder. */
    public static void grant(ServerPlayer player, WitchFactorAuthority authority, boolean witchFactor) {
        PlayerAuthorityManager manager = HahUeuh.SNAPSHOT_MANAGER.getAuthorityManager();
        if (ConfigMain.SINGLE_AUTHORITY_HOLDER.get()) {
            for (UUID other : manager.holdersOf(authority)) {
                if (!other.equals(player.getUUID())) revoke(player.server, other, authority, player);
            }
        }
        manager.setAuthority(player.getUUID(), authority, true);
        if (witchFactor) {
            manager.setWitchFactor(player.getUUID(), authority, true);
            DivineProtections.stripForWitchFactor(player);
        }
        HahUeuh.SNAPSHOT_MANAGER.sendAuthoritiesTo(player);
    }

    /** Takes the authority and its witch factor from {@code holder}, telling them who has it now. */
    public static void revoke(MinecraftServer server, UUID holder, WitchFactorAuthority authority, ServerPlayer newHolder) {
        PlayerAuthorityManager manager = HahUeuh.SNAPSHOT_MANAGER.getAuthorityManager();
        manager.setAuthority(holder, authority, false);
        manager.setWitchFactor(holder, authority, false);
        ServerPlayer online = server.getPlayerList().getPlayer(holder);
        if (online != null) {
            online.displayClientMessage(Component.translatable("hahueuh.message.witch_factor_reassigned",
                    Component.translatable(authority.translationKey), newHolder.getName()).withStyle(ChatFormatting.RED), true);
            HahUeuh.SNAPSHOT_MANAGER.sendAuthoritiesTo(online);
        }
    }

    /** A mob that can be given a witch factor. */
    public static boolean canTake(Mob mob) {
        return ConfigMain.MOB_WITCH_FACTORS_ENABLED.get() && MobStats.eligible(mob)
                && (!ConfigMain.MOB_WITCH_FACTOR_FORCE_WHITELIST_ENABLED.get() || MobWitchFactor.isEligibleMobType(mob));
    }
}
