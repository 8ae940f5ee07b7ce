/*
 * Checks that rolling back to a base-mod checkpoint restores the addon's per-player state: spirit
 * kind, spirit rank, gluttony and wrath compatibility, and Great Spirit calamity. Each test drives
 * a Game with console lines in this order: set state, create a checkpoint, change the state, roll
 * back, then assert the checkpoint's values. Players online at the rollback are checked at once. A
 * player offline at the rollback is checked when she rejoins, including the SpiritKindPayload her
 * client receives.
 */
package com.quarelio.spiritaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.quarelio.spiritaddon.network.SpiritKindPayload;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The addon's state follows the base mod's checkpoints: a rollback brings back the checkpoint's. */
class RewindTest {

    /** Alice (a Spirit) forms the Great Spirit Pact with Bob. */
    private static void pact(Game game) {
        game.run("join Alice", "join Bob", "rezero race set Alice spirit", "as Alice spiritcontract offer Bob great_spirit");
        // Bob holds only Alice's offer at this point, so the first entry under
        // spiritaddon.contract_offers is the one to accept.
        UUID offer = game.player("Bob").getPersistentData().getList("spiritaddon.contract_offers", 10).getCompound(0).getUUID("id");
        game.run("as Bob spiritcontract accept " + offer);
    }

    @Test
    void rollbackRestoresKindRankCompatibilityAndCalamity() {
        try (Game game = Game.start()) {
            pact(game);
            // Killing Bob, Alice's Great Spirit Pact contractor, puts Alice in calamity. Bob then
            // leaves, so he is offline from here on.
            game.run("rezero spirit kind Alice set natural", "rezero spirit rank Alice set quasi",
                    "rezero authority set Alice gluttony compatibility set 321", "kill Bob", "tick 1", "leave Bob");
            ServerPlayer alice = game.player("Alice");
            assertTrue(GreatSpiritData.isCalamity(alice.getUUID()));
            // The checkpoint captures natural, quasi, 321 and an active calamity.
            game.run("rezero checkpoint create");

            // The calamity ends when Bob is revived; Bob leaves again before the rollback.
            game.run("rezero spirit kind Alice set artificial", "rezero spirit rank Alice set great",
                    "rezero authority set Alice gluttony compatibility set 999", "join Bob", "rezero revive Bob", "leave Bob");
            assertFalse(GreatSpiritData.isCalamity(alice.getUUID()));
            // Payloads are cleared so the check at the end sees only the SpiritKindPayload sent by
            // the rollback, not the ones from the earlier set commands.
            alice.connection.payloads.clear();

            // The tick after the rollback lets the restored state take effect before the
            // assertions.
            game.run("rezero checkpoint rollback", "tick 1");
            assertEquals("natural", SpiritKind.kindOf(alice));
            assertEquals("quasi", SpiritRanks.idOf(alice));
            assertEquals(321, GluttonyCompatibility.get(alice));
            assertTrue(GreatSpiritData.isCalamity(alice.getUUID()));
            assertTrue(alice.connection.payloads(SpiritKindPayload.class).stream()
                    .anyMatch(p -> p.kind().equals("natural")));
        }
    }

    @Test
    void rollbackRestoresWrathCompatibilityOnlineAndAtRejoin() {
        try (Game game = Game.start()) {
            // Carol leaves before the rollback, so her 111 must be applied when she rejoins, while
            // Alice's 456 is restored while she is online.
            game.run("join Alice", "join Carol", "rezero authority set Alice wrath compatibility set 456",
                    "rezero authority set Carol wrath compatibility set 111", "rezero checkpoint create",
                    "rezero authority set Alice wrath compatibility set 777", "rezero authority set Carol wrath compatibility set 888",
                    "leave Carol", "rezero checkpoint rollback", "join Carol");
            assertEquals(456, WrathCompatibility.get(game.player("Alice")));
            assertEquals(111, WrathCompatibility.get(game.player("Carol")));
        }
    }

    /** A player offline at the rollback gets the checkpoint's state back when she rejoins. */
    @Test
    void rejoiningPlayerGetsTheCheckpointState() {
        try (Game game = Game.start()) {
            game.run("join Carol", "rezero race set Carol spirit", "rezero spirit kind Carol set natural", "rezero checkpoint create",
                    "rezero spirit kind Carol set artificial", "leave Carol", "rezero checkpoint rollback", "join Carol");
            ServerPlayer carol = game.player("Carol");
            assertEquals("natural", SpiritKind.kindOf(carol));
            assertTrue(carol.connection.payloads(SpiritKindPayload.class).stream()
                    .anyMatch(p -> p.kind().equals("natural")));
        }
    }
}
