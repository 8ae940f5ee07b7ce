package com.quarelio.spiritaddon;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.noiilive.hahueuh.HahUeuh;
import org.junit.jupiter.api.Test;

/** Overeating's Force Servitude: a bound player servant is forced into its owner's alliance. */
class ServitudeTest {

    /** The owner, holding Overeating, binds Carol (worn down to five hearts) with the ability. */
    private static void bindCarol(Game game, String owner) {
        game.run("rezero authority set " + owner + " gluttony variant overeating", "client " + owner, "tick 1",
                "look " + owner + " Carol", "ability spiritaddon:force_servitude", "tick 1");
    }

    /** Allies before the binding stay allies when the servant dies: only a forced alliance ends with the servitude. */
    @Test
    void aServantsDeathKeepsAnAllianceThatWasNotForced() {
        try (Game game = Game.start()) {
            game.run("join Alice", "join Carol", "tp Carol 4.5 64 0.5", "as Alice rezero ally request Carol",
                    "as Carol rezero ally accept Alice", "hurt Carol 10");
            bindCarol(game, "Alice");
            game.run("kill Carol", "respawn Carol");
            assertFalse(ServitudeData.isServantOf(game.player("Carol"), game.player("Alice").getUUID()));
            assertTrue(HahUeuh.PLAYER_ALLIES.areAllies(game.player("Alice").getUUID(), game.player("Carol").getUUID()));
        }
    }

    @Test
    void pruningDropsTheStaleForcedAlliance() {
        try (Game game = Game.start()) {
            game.run("join Alice", "join Bob", "join Carol", "tp Carol 4.5 64 0.5", "hurt Carol 10");
            bindCarol(game, "Alice");
            UUID alice = game.player("Alice").getUUID();
            UUID carol = game.player("Carol").getUUID();
            assertTrue(HahUeuh.PLAYER_ALLIES.areAllies(alice, carol));

            bindCarol(game, "Bob");
            assertTrue(ServitudeData.isServantOf(game.player("Carol"), game.player("Bob").getUUID()));
            game.output();
            game.run("tick 40");
            assertFalse(HahUeuh.PLAYER_ALLIES.areAllies(alice, carol));
            assertFalse(game.output().contains("A servitude bond keeps you allied"));
        }
    }
}
