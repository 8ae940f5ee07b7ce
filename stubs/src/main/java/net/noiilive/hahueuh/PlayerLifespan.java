// Stand-in for the base mod's PlayerLifespan: each race's lifespan range in years, and rolling a player's lifespan.
package net.noiilive.hahueuh;

import net.minecraft.server.level.ServerPlayer;
import net.noiilive.hahueuh.network.PlayerRace;

public final class PlayerLifespan {
    private PlayerLifespan() {
    }

    public static int minFor(PlayerRace race) {
        return switch (race.id) {
            case "elf" -> 800;
            case "half_elf" -> 300;
            case "beastman" -> 60;
            default -> 70;
        };
    }

    public static int maxFor(PlayerRace race) {
        return switch (race.id) {
            case "elf" -> 1200;
            case "half_elf" -> 500;
            case "beastman" -> 90;
            default -> 100;
        };
    }

    /** Rolls a lifespan between the race's minimum and maximum and stores it. */
    public static int roll(ServerPlayer player, PlayerRace race) {
        int min = minFor(race);
        int max = Math.max(min, maxFor(race));
        int years = min + player.getRandom().nextInt(max - min + 1);
        player.setData(ModAttachments.PLAYER_LIFESPAN.get(), years);
        return years;
    }
}
