/*
 * Checks that each area's server hooks fire from their events by driving a fresh Game with
 * console-style lines such as join, race changes, hurt, kill, respawn and tick. Each test then
 * reads player state, the payloads recorded on the player's connection, or the text printed so
 * far. The Game is opened in try-with-resources so each test gets its own world and it is closed
 * afterwards.
 */
package com.quarelio.spiritaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.quarelio.spiritaddon.network.ContractSyncPayload;
import com.quarelio.spiritaddon.network.SpiritKindPayload;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Each area's hooks run from the events the @Mod class joins them to. */
class HooksTest {

    /** LivingDeathEvent: a horn breaks in an Oni's place. */
    @Test
    void oniHornSurvivesALethalHit() {
        try (Game game = Game.start()) {
            // The 100 damage is meant to be lethal, so surviving with 2.0 health and one horn left
            // shows the death event was turned into a horn break.
            game.run("join Alice", "rezero race set Alice oni", "hurt Alice 100");
            ServerPlayer alice = game.player("Alice");
            assertTrue(alice.isAlive());
            assertEquals(2.0F, alice.getHealth());
            assertEquals(1, OniRace.physicalHorns(alice));
            assertTrue(game.output().contains("[Alice] chat: A horn broke in your place and you survived. Horns left: 1"));
        }
    }

    /** PlayerEvent.Clone and PlayerRespawnEvent: the spirit's kind lives on in the new player object. */
    @Test
    void spiritKindSurvivesDeathAndIsResent() {
        try (Game game = Game.start()) {
            game.run("join Alice", "rezero race set Alice spirit", "rezero spirit kind Alice set natural");
            ServerPlayer dead = game.player("Alice");
            // Respawning makes a new ServerPlayer, so the kind must be carried over by the clone
            // hook rather than kept on the old object.
            game.run("kill Alice", "respawn Alice");
            ServerPlayer alice = game.player("Alice");
            assertNotSame(dead, alice);
            assertEquals("natural", SpiritKind.kindOf(alice));
            // The last recorded SpiritKindPayload is the one sent after respawn, so it must
            // already carry the copied kind.
            SpiritKindPayload last = alice.connection.payloads(SpiritKindPayload.class).get(
                    alice.connection.payloads(SpiritKindPayload.class).size() - 1);
            assertEquals("natural", last.kind());
        }
    }

    /** LivingDeathEvent and PlayerTickEvent: the contractor's death wakes the spirit's Calamity. */
    @Test
    void contractorDeathBeginsTheCalamity() {
        try (Game game = Game.start()) {
            game.run("join Alice", "join Bob", "join Carol", "rezero race set Alice spirit",
                    "as Alice spiritcontract offer Bob great_spirit");
            // The offer id is read from the first compound entry (tag type 10) of the target's
            // pending-offer list.
            UUID offer = game.player("Bob").getPersistentData().getList("spiritaddon.contract_offers", 10).getCompound(0).getUUID("id");
            game.run("as Bob spiritcontract accept " + offer, "tick 40");
            assertTrue(game.player("Bob").connection.payloads(ContractSyncPayload.class).stream().anyMatch(ContractSyncPayload::hasPact));
            // Drains the output gathered so far, so the later checks see only what the death and
            // the following tick print.
            game.output();
            game.run("kill Bob", "tick 1");
            assertTrue(GreatSpiritPact.isCalamity(game.player("Alice")));
            String out = game.output();
            assertTrue(out.contains("[Alice] chat: Your contractor has died. Calamity Form awakens!"));
            assertTrue(out.contains("[Carol] chat: Alice has entered Calamity Form!"));
        }
    }

    /** LivingDeathEvent: killing a player attunes the killer to Wrath. */
    @Test
    void killingAPlayerRaisesWrathCompatibility() {
        try (Game game = Game.start()) {
            // Starting at 100, a player kill by the attacker named last on the hurt line adds 50,
            // giving 150 out of 1000.
            game.run("join Alice", "join Bob", "rezero authority set Alice wrath compatibility set 100", "hurt Bob 100 Alice");
            assertEquals(150, WrathCompatibility.get(game.player("Alice")));
            assertTrue(game.output().contains("[Alice] action bar: Wrath compatibility +50 (150/1000)"));
        }
    }

    /** PlayerLoggedInEvent: a new player's Gluttony compatibility is rolled and announced once. */
    @Test
    void loginAnnouncesTheStartingGluttonyCompatibilityOnce() {
        try (Game game = Game.start()) {
            game.run("join Alice");
            int score = GluttonyCompatibility.get(game.player("Alice"));
            assertTrue(game.output().contains("[Alice] chat: Gluttony compatibility: " + score + "/1000"));
            // Leaving and rejoining must keep the rolled score, and the earlier output was already
            // drained, so any new announcement would show up here.
            game.run("leave Alice", "join Alice");
            assertEquals(score, GluttonyCompatibility.get(game.player("Alice")));
            assertFalse(game.output().contains("Gluttony compatibility:"));
        }
    }
}
