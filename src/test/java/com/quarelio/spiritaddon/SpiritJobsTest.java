/*
 * Exercises the addon's spirit features end to end: contracts and their expiry, the Beatrice and
 * Great Spirit pacts, emergency manifestation, calamity form and its snow, spirit kind, rank and
 * size commands, carrying, and Overeating servitude. Each test starts a Game through start or
 * pact, then drives it with console lines, client abilities and payloads sent to the server. It
 * asserts on chat and action-bar text, on payloads seen by a player's connection, and on
 * attachments and static data stores. Restart tests close the Game and start a Host on the same
 * game directory to check what was saved. SpiritConfig values are shared statics, so resetConfig
 * puts them back after every test.
 */
package com.quarelio.spiritaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.quarelio.spiritaddon.network.CalamitySnowPayload;
import com.quarelio.spiritaddon.network.CarrySpiritPayload;
import com.quarelio.spiritaddon.network.ContractSyncPayload;
import com.quarelio.spiritaddon.network.EmergencyManifestPayload;
import com.quarelio.spiritaddon.network.ServantListPayload;
import com.quarelio.spiritaddon.network.ServantManagementPayload;
import com.quarelio.spiritaddon.network.SpiritKindPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Host;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.ChunkManaData;
import net.noiilive.hahueuh.CombatTempStats;
import net.noiilive.hahueuh.HahUeuh;
import net.noiilive.hahueuh.HahUeuhAbilities;
import net.noiilive.hahueuh.ModAttachments;
import net.noiilive.hahueuh.SpiritData;
import net.noiilive.hahueuh.network.PlayerStat;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Spirit area's jobs, driven from the console, the client and payloads as a player would. */
class SpiritJobsTest {
    /**
     * Dimension key for the CalamitySnow.isSnowing checks, which look chunks up per dimension.
     */
    private static final ResourceLocation OVERWORLD = Level.OVERWORLD.location();
    /**
     * Display name of the beatrice contract as printed in lists and ending messages; the dashes
     * must match the chat text exactly.
     */
    private static final String BEATRICE = "Beatrice — Artificial Great Spirit Pact";
    /**
     * Refusal Bob sees when accepting an offer that can no longer be formed; the decline, re-check
     * and offline-spirit tests share it.
     */
    private static final String INVALID = "[Bob] chat: That contract offer is invalid, expired, or no longer possible.";

    /** A fresh world where new spirits roll artificial and lesser; kinds and ranks that matter are set explicitly. */
    private static Game start(String... lines) {
        Game game = Game.start();
        // The weights are zeroed before the lines run, so a race set spirit among those lines
        // already rolls under these settings.
        for (var weight : List.of(SpiritConfig.NATURAL_WEIGHT, SpiritConfig.QUASI_WEIGHT, SpiritConfig.NORMAL_WEIGHT, SpiritConfig.GREAT_WEIGHT)) {
            weight.set(0);
        }
        // run returns the Game, so callers can chain further run calls onto start.
        return game.run(lines);
    }

    @AfterEach
    void resetConfig() {
        for (var value : List.of(SpiritConfig.NATURAL_WEIGHT, SpiritConfig.LESSER_WEIGHT, SpiritConfig.QUASI_WEIGHT,
                SpiritConfig.NORMAL_WEIGHT, SpiritConfig.GREAT_WEIGHT, SpiritConfig.NATURAL_SPELLS_QUASI)) {
            value.set(value.getDefault());
        }
    }

    private static UUID lastOffer(Game game, String contractor) {
        var offers = game.player(contractor).getPersistentData().getList("spiritaddon.contract_offers", 10);
        // Takes the last entry of the contractor's offer list; tests call this right after an
        // offer is sent, to read that offer's id.
        return offers.getCompound(offers.size() - 1).getUUID("id");
    }

    /** The spirit offers; the contractor runs the offer's [Accept] command. */
    private static void contract(Game game, String spirit, String contractor, String contract) {
        // The offer runs first so that lastOffer finds the new entry. The accept then runs as the
        // contractor with that id, just as the clickable command would.
        game.run("as " + spirit + " spiritcontract offer " + contractor + " " + contract);
        game.run("as " + contractor + " spiritcontract accept " + lastOffer(game, contractor));
    }

    /** Alice, a spirit, forms the Great Spirit Pact with Bob. */
    private static Game pact(String... more) {
        // The extra lines run after both players join but before Alice becomes a spirit, so a test
        // can place players or add Carol before the pact forms.
        Game game = start("join Alice", "join Bob").run(more).run("rezero race set Alice spirit");
        contract(game, "Alice", "Bob", "great_spirit");
        return game;
    }

    /** Each text was printed since the last look. */
    private static void said(Game game, String... texts) {
        // Output is read once and every text is checked against it, so the order of the texts does
        // not matter. Text printed before an earlier output call no longer counts.
        String out = game.output();
        for (String text : texts) assertTrue(out.contains(text), text);
    }

    private static GameType mode(ServerPlayer player) { return player.gameMode.getGameModeForPlayer(); }

    /**
     * The live MAGIC bonus; the penalties and boosts asserted below show up here as negative or
     * positive values, such as -25 or 1000.
     */
    private static int live(ServerPlayer player) { return CombatTempStats.liveBonus(player, PlayerStat.MAGIC); }

    private static <T extends CustomPacketPayload> T last(ServerPlayer player, Class<T> type) {
        List<T> all = player.connection.payloads(type);
        // Throws IndexOutOfBoundsException when the player got no payload of this type, so a
        // missing sync fails the test.
        return all.get(all.size() - 1);
    }

    private static void send(Game game, String name, CustomPacketPayload payload) {
        // Switches the simulated client to the named player and ticks once before the send, so the
        // payload arrives as if from that player.
        game.run("client " + name, "tick 1");
        PacketDistributor.sendToServer(payload);
    }

    // contracts

    @Test
    void temporaryContractIsOfferedAcceptedListedAndExpires() {
        try (Game game = start("join Alice", "join Bob", "rezero race set Alice spirit", "as Alice spiritcontract offer Bob beatrice temporary 1")) {
            UUID offer = lastOffer(game, "Bob");
            said(game, "[Bob] chat: Alice wishes to form a contract with you.", "[Bob] chat: Temporary: 1 days",
                    "{click: /spiritcontract accept " + offer + "}", "[Alice] chat: Contract offer sent to Bob.");
            game.run("as Bob spiritcontract accept " + offer, "as Bob spiritcontract list", "as Alice spiritcontract list");
            said(game, "[Bob] chat: Contract accepted.", "[Bob] chat: • " + BEATRICE + " — Alice (1 days left)",
                    "[Alice] chat: • " + BEATRICE + " — Bob (1 days left)");
            ServerPlayer bob = game.player("Bob");
            assertEquals(game.player("Alice").getUUID(), SpiritData.roster(bob).get(0).id());

            // A day is 24000 ticks, so this reaches the end of the one-day contract accepted just
            // before.
            game.run("tick 24000", "as Bob spiritcontract list");
            said(game, "[Alice] chat: Your " + BEATRICE + " with Bob has ended.", "[Bob] chat: Your " + BEATRICE + " with Alice has ended.",
                    "[Bob] chat: You have no active spirit contracts.");
            assertTrue(SpiritData.roster(bob).isEmpty());
        }
    }

    /** The world's clock runs on over a restart: a one-day contract ends a day after it was accepted. */
    @Test
    void temporaryContractEndsOnTimeAcrossARestart() {
        Game game = start("join Alice", "join Bob", "rezero race set Alice spirit");
        contract(game, "Alice", "Bob", "beatrice temporary 1");
        // 20000 ticks pass before the server closes, so the contract must still have 4000 ticks
        // left when the world is saved.
        game.run("tick 20000").close();
        // Clears the lines printed before the restart, so the ended messages checked below must
        // come from the restarted host.
        game.output();
        // The Host reads the saved world from the same game directory the Game used.
        Host host = Host.start(Path.of("game"));
        try {
            host.run("join Alice");
            host.run("join Bob");
            // 20000 ticks before plus 5000 after is 25000, past the 24000 of one day. The contract
            // ends here only if the elapsed time survived the restart.
            host.run("tick 5000");
            said(game, "[Alice] chat: Your " + BEATRICE + " with Bob has ended.", "[Bob] chat: Your " + BEATRICE + " with Alice has ended.");
        } finally {
            // Stopping in finally frees the directory for later tests even when an assertion
            // fails.
            host.stop();
        }
    }

    @Test
    void declineDropsTheOfferAndTellsTheSpirit() {
        try (Game game = start("join Alice", "join Bob", "rezero race set Alice spirit", "as Alice spiritcontract offer Bob beatrice")) {
            UUID offer = lastOffer(game, "Bob");
            // Accepting after the decline must fail, which shows the decline removed the offer.
            game.run("as Bob spiritcontract decline " + offer, "as Bob spiritcontract accept " + offer);
            said(game, "[Bob] chat: Contract offer declined.", "[Alice] chat: Bob declined your contract offer.", INVALID);
        }
    }

    /** Unknown contract; sender not a spirit; self; spirit's slot taken; exclusive pact with a contracted player. */
    @Test
    void offersThatCannotBeFormedAreRefused() {
        try (Game game = start("join Alice", "join Bob", "join Carol", "rezero race set Alice spirit")) {
            contract(game, "Alice", "Bob", "beatrice");
            // Clears the output so the filter below sees only the refusals.
            game.output();
            // Six offer commands, each expected to print exactly one line containing "contract".
            // Carol becomes a spirit only after her first attempt, so her later offers are refused
            // for other reasons.
            game.run("as Alice spiritcontract offer Carol sylph", "as Carol spiritcontract offer Bob beatrice",
                    "as Alice spiritcontract offer Alice beatrice", "as Alice spiritcontract offer Carol great_spirit",
                    "rezero race set Carol spirit", "as Carol spiritcontract offer Alice beatrice",
                    "as Carol spiritcontract offer Bob great_spirit");
            String no = "chat: That contract cannot be formed with this partner.";
            // Only the unknown contract id gets its own message; the other five refusals share one
            // text.
            assertEquals(List.of("[Alice] chat: Unknown contract: sylph", "[Carol] " + no, "[Alice] " + no, "[Alice] " + no, "[Carol] " + no,
                            "[Carol] " + no),
                    game.lines().stream().filter(l -> l.contains("contract")).toList());
        }
    }

    /** Accepting checks the offer again: the pairing must still be possible and the spirit online. */
    @Test
    void acceptChecksTheOfferAgain() {
        try (Game game = start("join Alice", "join Bob", "join Carol", "rezero race set Alice spirit",
                "as Alice spiritcontract offer Bob great_spirit")) {
            UUID toBob = lastOffer(game, "Bob");
            // Alice's Beatrice pact with Carol makes the great_spirit offer to Bob impossible, so
            // accepting it below must check the offer again and fail.
            contract(game, "Alice", "Carol", "beatrice");
            game.output();
            game.run("as Bob spiritcontract accept " + toBob, "as Bob spiritcontract accept not-an-id");
            // lines() gives the exact lines; an id that does not parse gets its own message rather
            // than INVALID.
            assertEquals(List.of(INVALID, "[Bob] chat: Invalid offer ID."), game.lines());
            // Dave leaves right after offering, so the offer is well formed but its spirit is
            // offline when Bob accepts.
            game.run("join Dave", "rezero race set Dave spirit", "as Dave spiritcontract offer Bob beatrice", "leave Dave");
            game.output();
            game.run("as Bob spiritcontract accept " + lastOffer(game, "Bob"));
            said(game, INVALID);
        }
    }

    @Test
    void beatricePactStripsOtherSpiritsAndHealsNearby() {
        // Bob holds a named spirit before the exclusive pact, so the release message and the zero
        // count below have something to act on.
        try (Game game = start("join Alice", "join Bob", "rezero race set Alice spirit", "rezero spirit add named Bob puck")) {
            contract(game, "Alice", "Bob", "beatrice");
            said(game, "[Bob] chat: The exclusive pact released every other spirit you held.");
            assertEquals(0, game.player("Bob").getData(ModAttachments.PLAYER_NAMED_SPIRITS.get()));
            // Twenty ticks let the pact's healing apply to both; amplifier 1 is Regeneration II.
            game.run("tick 20");
            assertEquals(1, game.player("Alice").getEffect(MobEffects.REGENERATION).getAmplifier());
            assertEquals(1, game.player("Bob").getEffect(MobEffects.REGENERATION).getAmplifier());
        }
    }

    /** The spirit pays 25 per started 20 blocks past 500, 1250 in another dimension; both pay 20 after 600 s apart. */
    @Test
    void beatricePenaltyGrowsWithDistanceAndTimeApart() {
        try (Game game = start("join Alice", "join Bob", "rezero race set Alice spirit")) {
            contract(game, "Alice", "Bob", "beatrice");
            ServerPlayer alice = game.player("Alice");
            ServerPlayer bob = game.player("Bob");
            // Bob is at x 0.5, so Alice is 520 blocks away. That is 20 past 500, one started
            // 20-block step, hence -25 MAGIC. Perception is untouched, and Bob pays nothing for
            // distance.
            game.run("tp Alice 520.5 64 0.5", "tick 20");
            assertEquals(-25, live(alice));
            assertEquals(0, CombatTempStats.liveBonus(alice, PlayerStat.PERCEPTION));
            assertEquals(0, live(bob));
            // At 100 blocks she is back in range, so the penalty drops to 0 and the return message
            // is printed.
            game.run("tp Alice 100.5 64 0.5", "tick 20");
            assertEquals(0, live(alice));
            said(game, "[Alice] chat: You are back with your partner; your strength returns.");
            // In another dimension the flat -1250 applies instead of the distance steps.
            game.run("tp Alice 0.5 32 0.5 minecraft:the_nether", "tick 20");
            assertEquals(-1250, live(alice));
            // 12000 ticks is 600 s at 20 ticks per second, so both pay the time-apart -20; for
            // Alice it adds to the dimension penalty: -1250 - 20 = -1270.
            game.run("tick 12000");
            assertEquals(-20, live(bob));
            assertEquals(-1270, live(alice));
            // Back beside Bob in the overworld, both penalties and the time-apart count clear.
            game.run("tp Alice 0.5 64 0.5 minecraft:overworld", "tick 20");
            assertEquals(0, live(alice));
            assertEquals(0, live(bob));
            said(game, "[Bob] chat: You are back with your partner; your strength returns.");
        }
    }

    // Great Spirit Pact

    @Test
    void greatSpiritPactForcesAlliesAndKeepsTheSpiritNear() {
        // Alice starts at x 300.5 and the offer asks for temporary 5, yet the offer below reads
        // Permanent.
        try (Game game = start("join Alice", "join Bob", "rezero race set Alice spirit", "tp Alice 300.5 64 0.5",
                "as Alice spiritcontract offer Bob great_spirit temporary 5")) {
            said(game, "[Bob] chat: Permanent", "[Bob] chat: Accepting makes you permanent allies with this spirit.",
                    "[Bob] chat: Alice wants to be your ally.");
            game.run("as Bob spiritcontract accept " + lastOffer(game, "Bob"));
            ServerPlayer alice = game.player("Alice");
            ServerPlayer bob = game.player("Bob");
            said(game, "[Bob] chat: Great Spirit Pact formed. Your spirit is bound to you.");
            assertTrue(HahUeuh.PLAYER_ALLIES.areAllies(alice.getUUID(), bob.getUUID()));
            assertFalse(HahUeuh.PLAYER_ALLIES.allowsAllyAttacks(alice.getUUID()));
            assertFalse(HahUeuh.PLAYER_ALLIES.allowsAllyAttacks(bob.getUUID()));
            // Once the pact forms, Alice turns spectator and is pulled from x 300.5 to x 2.0
            // beside Bob.
            assertSame(GameType.SPECTATOR, mode(alice));
            assertEquals(2.0, alice.getX(), 1e-6);

            // The ally removal is refused, and after 10 ticks the teleport to x 150.5 is undone,
            // leaving Alice at x 2.0 again.
            game.run("as Bob rezero ally remove Alice", "tp Alice 150.5 64 0.5", "tick 10");
            said(game, "[Bob] action bar: You cannot remove your Great Spirit Pact partner as an ally.");
            assertTrue(HahUeuh.PLAYER_ALLIES.areAllies(alice.getUUID(), bob.getUUID()));
            assertEquals(2.0, alice.getX(), 1e-6);
            assertTrue(last(bob, ContractSyncPayload.class).hasPact());
        }
    }

    @Test
    void emergencyManifestationSummonsTheSpiritForTenMinutes() {
        // Bob stands at x 40.5 so the summoned position can be told apart from spawn.
        try (Game game = pact("tp Bob 40.5 64 0.5")) {
            ServerPlayer alice = game.player("Alice");
            game.run("client Bob", "tick 10");
            game.run("ability spiritaddon:emergency_manifestation", "tick 1");
            said(game, "[Bob] chat: Emergency Manifestation: you spent 10 Od to summon your spirit.",
                    "[Alice] chat: Bob spent 10 Od to manifest you.");
            // Bob's Od goes from 100 to 90 after paying the 10 the message names.
            assertEquals(90, game.player("Bob").getData(ModAttachments.PLAYER_OD_CURRENT.get()));
            assertSame(GameType.SURVIVAL, mode(alice));
            // Alice appears at x 42.0, next to Bob at 40.5, in survival mode.
            assertEquals(42.0, alice.getX(), 1e-6);
            // A second use while Alice is manifested is refused on the client side as not
            // available.
            game.run("ability spiritaddon:emergency_manifestation");
            said(game, "ability Emergency Manifestation: not available");

            // One tick after the cast plus 11998 is 11999 ticks, so she is still manifested. The
            // next tick makes 12000, ten minutes at 20 ticks per second, and ends it.
            game.run("tick 11998");
            assertSame(GameType.SURVIVAL, mode(alice));
            game.run("tick 1");
            said(game, "[Alice] chat: Your manifestation has ended.", "[Bob] chat: Alice is no longer manifested.");
            assertSame(GameType.SPECTATOR, mode(alice));
        }
    }

    /** The server refuses the payload whatever the client shows: Bob first manifests Alice. */
    @Test
    void emergencyManifestationRefusals() {
        try (Game game = pact("join Carol")) {
            // Matched by index: a setup line, the player who sends the payload, and the refusal
            // text expected.
            String[] before = {"", "", "", "kill Bob", "leave Alice"};
            String[] sender = {"Carol", "Alice", "Bob", "Bob", "Bob"};
            String[] refusal = {"[Carol] action bar: You have no Great Spirit Pact.", "[Alice] action bar: You have no Great Spirit Pact.",
                    "[Bob] action bar: Your spirit is already manifested.", "[Bob] action bar: Your spirit is already in Calamity Form.",
                    "[Bob] action bar: Your spirit is offline."};
            // Bob manifests Alice first, so the third case is refused as already manifested.
            // Killing Bob then gives the calamity case, and Alice leaving gives the offline case.
            send(game, "Bob", new EmergencyManifestPayload());
            for (int i = 0; i < refusal.length; i++) {
                // Each setup is followed by a tick before the send, so its effect has landed
                // first.
                game.run(before[i], "tick 1");
                send(game, sender[i], new EmergencyManifestPayload());
                said(game, refusal[i]);
            }
        }
    }

    /** Snow marks the calamity's chunk and settles there; others standing in it lose 50 levels. */
    @Test
    void calamitySnowFallsAroundTheSpiritAndDrainsOthers() {
        try (Game game = pact("join Carol")) {
            // Killing Bob, the contractor, puts Alice in calamity. Carol moves into Alice's chunk,
            // and 200 ticks let the snow settle.
            game.run("kill Bob", "tick 1", "tp Carol 3.5 64 0.5", "tick 200");
            ServerPlayer alice = game.player("Alice");
            ServerPlayer carol = game.player("Carol");
            int cx = alice.chunkPosition().x, cz = alice.chunkPosition().z, snow = 0;
            assertTrue(CalamitySnow.isSnowing(OVERWORLD, cx, cz));
            // The chunk one step east is not snowing yet, so the storm covers Alice's chunk alone.
            assertFalse(CalamitySnow.isSnowing(OVERWORLD, cx + 1, cz));
            // Walks the 16 × 16 columns of Alice's chunk at y 64: i % 16 is the x offset and i /
            // 16 the z offset.
            for (int i = 0; i < 256; i++) {
                if (alice.level().getBlockState(new BlockPos(cx * 16 + i % 16, 64, cz * 16 + i / 16)).is(Blocks.SNOW)) snow++;
            }
            assertTrue(snow > 0);
            // Carol's client receives exactly one snowing chunk.
            assertEquals(1, last(carol, CalamitySnowPayload.class).chunks().length);
            said(game, "[Carol] action bar: The calamity snow saps your strength.");
            // Carol loses 50 MAGIC inside the snow, while Alice in Calamity Form gains 1000.
            assertEquals(-50, live(carol));
            assertEquals(1000, live(alice));
            // x 40.5 lies in chunk 2, outside the storm, so Carol's drain ends and her bonus
            // returns to 0.
            game.run("tp Carol 40.5 64 0.5", "tick 10");
            said(game, "[Carol] action bar: You are out of the calamity snow.");
            assertEquals(0, live(carol));
        }
    }

    /** The spirit keeps her pact over a restart and comes back in Calamity Form. */
    @Test
    void calamityResumesAfterARestart() {
        try (Game game = pact()) {
            // The Game closes with Alice in calamity, so that state is saved for the Host to read.
            game.run("kill Bob", "tick 1");
        }
        Host host = Host.start(Path.of("game"));
        try {
            host.run("join Alice");
            // Alice's first sync after rejoining already reports the calamity.
            assertTrue(last(host.player("Alice"), ContractSyncPayload.class).calamity());
        } finally {
            host.stop();
        }
    }

    /** The storm grows a ring of chunks every three hours of real time, with nobody online. */
    @Test
    void calamitySnowSpreadsWhileEveryoneIsAway() throws Exception {
        // Declared outside the try so the chunk coordinates outlive the closed Game.
        int cx, cz;
        // Alice stands at x 40.5 and z 40.5, chunk 2, 2 (40.5 / 16 rounds down to 2), away from
        // the spawn chunk.
        try (Game game = pact("tp Alice 40.5 64 40.5")) {
            game.run("kill Bob", "tick 1");
            cx = game.player("Alice").chunkPosition().x;
            cz = game.player("Alice").chunkPosition().z;
        }
        Path file = Path.of("game", "world", "spiritaddon_calamity_snow.json");
        // Dates the last spread one interval and a further 60 s in the past, so a spread is due as
        // soon as the Host ticks, with no one online.
        long due = System.currentTimeMillis() - CalamitySnowRules.SPREAD_INTERVAL_MS - 60_000;
        // Rewrites only the saved timestamp; the regex expects the key, a colon, one space and
        // digits.
        Files.writeString(file, Files.readString(file).replaceAll("\"lastSpreadMs\": \\d+", "\"lastSpreadMs\": " + due));
        Host host = Host.start(Path.of("game"));
        try {
            host.run("tick 20");
            // After one spread the neighbour at cz - 1 snows while the diagonal chunk at cx + 1,
            // cz - 1 does not.
            assertTrue(CalamitySnow.isSnowing(OVERWORLD, cx, cz - 1));
            assertFalse(CalamitySnow.isSnowing(OVERWORLD, cx + 1, cz - 1));
        } finally {
            host.stop();
        }
    }

    /** Stores left malformed, say by a write cut short, read as empty: the server starts with no calamity and no storm. */
    @Test
    void malformedCalamityStoresReadAsEmpty() throws Exception {
        try (Game game = pact()) {
            game.run("kill Bob", "tick 1");
        }
        // Both stores are cut off mid-array, so neither is valid JSON.
        Files.writeString(Path.of("game", "world", "spiritaddon_great_spirit.json"), "{\"calamity\": [");
        Files.writeString(Path.of("game", "world", "spiritaddon_calamity_snow.json"), "{\"storms\": [");
        Host host = Host.start(Path.of("game"));
        try {
            host.run("join Alice");
            assertFalse(GreatSpiritData.isCalamity(host.player("Alice").getUUID()));
            // With the snow store read as empty, no chunk reports snow, chunk 0, 0 included.
            assertFalse(CalamitySnow.isSnowing(OVERWORLD, 0, 0));
        } finally {
            host.stop();
        }
    }

    @Test
    void clearingTheContractorVoidsItsIdentityAndTheCalamityOutlivesRevival() {
        try (Game game = pact()) {
            game.run("kill Bob", "tick 1");
            // Bob's data is wiped while he is dead, then he is revived; the revival no longer ends
            // Alice's calamity.
            game.run("rezero data clear Bob", "rezero revive Bob", "tick 20");
            ServerPlayer alice = game.player("Alice");
            said(game, "[Alice] chat: Your contractor's identity is gone. Calamity Form can no longer end by revival.");
            assertTrue(GreatSpiritData.isIdentityVoid(alice.getUUID()));
            // Both sides lose the contract, yet Alice stays in calamity and is marked
            // identity-void.
            assertTrue(SpiritContracts.getContracts(alice).isEmpty());
            assertTrue(SpiritContracts.getContracts(game.player("Bob")).isEmpty());
            assertTrue(GreatSpiritPact.isCalamity(alice));
        }
    }

    /** Wiping the spirit itself leaves its contractor's identity alone. */
    @Test
    void clearingTheSpiritDoesNotVoidTheContractor() {
        try (Game game = pact()) {
            game.output();
            // Clearing the spirit's data must neither mark Bob identity-void nor send him the
            // identity message.
            game.run("rezero data clear Alice");
            assertFalse(GreatSpiritData.isIdentityVoid(game.player("Bob").getUUID()));
            assertFalse(game.output().contains("[Bob] chat: Your contractor's identity is gone."));
        }
    }

    @Test
    void revivingTheContractorEndsTheCalamity() {
        try (Game game = pact()) {
            game.run("kill Bob", "tick 1");
            ServerPlayer alice = game.player("Alice");
            // Reviving the contractor ends the calamity: Alice returns to spectator, her chunk
            // stops snowing and her 1000 bonus goes back to 0.
            game.run("rezero revive Bob", "tick 1");
            said(game, "[Alice] chat: Your contractor lives again. Calamity Form has ended.", "[Bob] chat: Your spirit's Calamity Form has ended.");
            assertFalse(GreatSpiritPact.isCalamity(alice));
            assertSame(GameType.SPECTATOR, mode(alice));
            assertFalse(CalamitySnow.isSnowing(OVERWORLD, alice.chunkPosition().x, alice.chunkPosition().z));
            assertEquals(0, live(alice));
        }
    }

    // kind, rank, size

    @Test
    void becomingASpiritReleasesTheNpcSpirits() {
        // Carol communes with and contracts an NPC spirit before becoming a spirit; 20 ticks after
        // the race change the list shows none left.
        try (Game game = start("join Carol", "rezero spirit commune Carol", "as Carol rezero spirit commune accept",
                "rezero spirit contract Carol", "rezero race set Carol spirit", "tick 20", "rezero spirit list Carol")) {
            said(game, "[Server] Carol: 0 contracted spirits, 0 temporary");
        }
    }

    @Test
    void spiritKindShowSetAndReroll() {
        try (Game game = start("join Alice", "rezero race set Alice spirit")) {
            ServerPlayer alice = game.player("Alice");
            // As the assertions show, set land yields the natural kind.
            game.run("rezero spirit kind Alice show", "rezero spirit kind Alice set land");
            said(game, "[Server] Alice is a spirit of the Artificial kind.", "[Server] Alice is now a spirit of the Natural kind.");
            assertEquals("natural", SpiritKind.kindOf(alice));
            // The new kind is also sent to Alice's client.
            assertEquals("natural", last(alice, SpiritKindPayload.class).kind());
            // The reroll can only give artificial, because start zeroed NATURAL_WEIGHT.
            game.run("rezero spirit kind Alice reroll");
            assertEquals("artificial", SpiritKind.kindOf(alice));
            said(game, "[Server] Alice is now a spirit of the Artificial kind.");
        }
    }

    @Test
    void spiritRankShowSetAndReroll() {
        try (Game game = start("join Alice", "rezero race set Alice spirit", "rezero spirit kind Alice set natural")) {
            ServerPlayer alice = game.player("Alice");
            game.run("rezero spirit rank Alice set quasi", "rezero spirit rank Alice show");
            said(game, "[Alice] chat: You draw mana from up to 2 chunks of land.", "[Server] Alice is now a Quasi Spirit.",
                    "[Server] Alice is a Quasi Spirit: 0/150 spells toward Normal Spirit.");
            // A natural quasi spirit draws from 2 chunks, so her mana is 2 × 1000 = 2000.
            assertEquals(2 * 1000, alice.getData(ModAttachments.PLAYER_MANA_CURRENT.get()));
            // With LESSER_WEIGHT at 0 and start's other zeroes, GREAT_WEIGHT 1 is the only weight
            // left, so the reroll must give great.
            SpiritConfig.LESSER_WEIGHT.set(0);
            SpiritConfig.GREAT_WEIGHT.set(1);
            game.run("rezero spirit rank Alice reroll", "rezero spirit rank Alice show");
            assertEquals("great", SpiritRanks.idOf(alice));
            said(game, "[Alice] chat: As a Great Spirit you no longer take the orb form.", "[Server] Alice is a Great Spirit, the highest rank.");
        }
    }

    /** A rolled height for an ordinary spirit, fixed sizes for an orb and a calamity. */
    @Test
    void spiritSizeReroll() {
        try (Game game = pact()) {
            ServerPlayer alice = game.player("Alice");
            game.run("rezero spirit size Alice reroll");
            String height = SpiritSize.format(SpiritSize.heightOf(alice));
            said(game, "[Alice] chat: Your spirit body is " + height + " m tall.", "[Server] Rerolled Alice's height: " + height + " m.");
            assertEquals(SpiritSize.heightOf(alice), alice.getBbHeight(), 0.01);
            game.run("client Bob", "tick 1", "render");
            // ROOT locale keeps the dot as the decimal separator, matching the render line.
            said(game, "scale " + String.format(java.util.Locale.ROOT, "%.2f", alice.getScale()) + " (" + height + " m tall)");
            // The natural kind makes Alice an orb, so a reroll keeps her at 0.50 m. Killing Bob
            // then puts her in Calamity Form, fixed at 4.00 m.
            game.run("rezero spirit kind Alice set natural", "rezero spirit size Alice reroll");
            said(game, "[Server] Alice is an orb spirit; size is fixed at 0.50 m.");
            assertEquals(0.5, alice.getBbHeight(), 0.01);
            game.run("kill Bob", "tick 1", "rezero spirit size Alice reroll");
            said(game, "[Server] Alice is in Calamity Form; size is fixed at 1.80 m wide and 4.00 m tall.");
            assertEquals(4.0, alice.getBbHeight(), 0.01);
        }
    }

    /** The admin commands refuse a target that is not a spirit, and a caller without permission. */
    @Test
    void spiritCommandsRefuseOthers() {
        try (Game game = start("join Alice", "join Bob", "rezero race set Alice spirit")) {
            game.output();
            // The first three commands target Bob, who is not a spirit. The fourth is run by Bob
            // and prints no [Server] line, leaving Alice's kind artificial.
            game.run("rezero spirit kind Bob show", "rezero spirit rank Bob set great", "rezero spirit size Bob reroll",
                    "as Bob rezero spirit kind Alice set natural");
            assertEquals(List.of("[Server] Bob is not a spirit.", "[Server] Bob is not a spirit.", "[Server] Bob is not a spirit."),
                    game.lines().stream().filter(l -> l.startsWith("[Server]")).toList());
            assertEquals("artificial", SpiritKind.kindOf(game.player("Alice")));
        }
    }

    /** Orb spirits fly, also once manifested out of spectator; a Great spirit is no orb. */
    @Test
    void orbSpiritsFly() {
        try (Game game = pact()) {
            ServerPlayer alice = game.player("Alice");
            // The natural kind makes Alice an orb; once manifested she leaves spectator for
            // survival and still flies.
            game.run("rezero spirit kind Alice set natural", "client Bob", "tick 1", "ability spiritaddon:emergency_manifestation", "tick 1");
            assertSame(GameType.SURVIVAL, mode(alice));
            assertTrue(alice.getAbilities().mayfly);
            assertTrue(alice.getAbilities().flying);
            // Raising her to great removes the orb form, so she loses both mayfly and flying.
            game.run("rezero spirit rank Alice set great", "tick 1");
            assertFalse(alice.getAbilities().mayfly);
            assertFalse(alice.getAbilities().flying);
        }
    }

    /** A natural spirit's pool is the land's mana; she casts from it, never from Od, with halved cooldowns. */
    @Test
    void naturalSpiritCastsFromTheLand() {
        // Alice is opped so she can run rezero chunk mana herself below.
        try (Game game = start("join Alice", "op Alice", "rezero race set Alice spirit", "rezero spirit kind Alice set natural")) {
            ServerPlayer alice = game.player("Alice");
            var chunk = alice.level().getChunk(alice.chunkPosition().x, alice.chunkPosition().z);
            // Goa's 20 mana comes from the chunk, 1000 to 980; her pool mirrors the chunk and her
            // Od stays 100.
            game.run("rezero cast Alice goa", "tick 1");
            assertEquals(980, ChunkManaData.available(chunk));
            assertEquals(980, alice.getData(ModAttachments.PLAYER_MANA_CURRENT.get()));
            assertEquals(100, alice.getData(ModAttachments.PLAYER_OD_CURRENT.get()));
            // 49 ticks of cooldown remain one tick after the cast.
            assertEquals(49, HahUeuh.SPELL_CASTING.remainingTicks(alice, HahUeuhAbilities.GOA));
            // With the chunk's mana at 0, her pool follows to 0.
            game.run("as Alice rezero chunk mana 0", "tick 1");
            assertEquals(0, alice.getData(ModAttachments.PLAYER_MANA_CURRENT.get()));
            // Together with the earlier ticks, these 59 pass the 49-tick cooldown, so the refusal
            // below comes from mana alone, and Od is not used as a fallback.
            game.run("tick 59");
            game.run("rezero cast Alice goa");
            said(game, "[Alice] action bar: Not enough mana to cast Goa (20 needed).");
            assertEquals(100, alice.getData(ModAttachments.PLAYER_OD_CURRENT.get()));
        }
    }

    @Test
    void spellUseRaisesTheRank() {
        try (Game game = start("join Alice", "rezero race set Alice spirit", "rezero spirit kind Alice set natural")) {
            // Lowers the threshold to 2 spells so two casts reach Quasi.
            SpiritConfig.NATURAL_SPELLS_QUASI.set(2);
            // Clearing cooldowns allows the second cast at once.
            game.run("rezero cast Alice goa", "rezero cooldowns clear Alice");
            said(game, "[Alice] action bar: Spells 1/2 toward Quasi Spirit");
            game.run("rezero cast Alice goa");
            said(game, "[Alice] chat: Your rank rose to Quasi Spirit!");
            assertEquals("quasi", SpiritRanks.idOf(game.player("Alice")));
            // Progress resets to 0 on promotion.
            assertEquals(0, SpiritRankProgress.spells(game.player("Alice")));
        }
    }

    // carrying

    /** Only an ally (or partner) picks a spirit up; sneaking puts it down, and its next fall does no harm. */
    @Test
    void alliesCarrySpiritsAndSetThemDownWithoutFallDamage() {
        try (Game game = start("join Alice", "join Bob", "join Carol", "rezero race set Alice spirit")) {
            ServerPlayer alice = game.player("Alice");
            ServerPlayer bob = game.player("Bob");
            // Carol is not an ally, so her interaction picks nothing up. Bob and Alice then become
            // allies.
            game.run("interact Carol Alice", "as Bob rezero ally request Alice", "as Alice rezero ally accept Bob");
            assertNull(alice.getVehicle());
            game.run("interact Bob Alice");
            assertSame(bob, alice.getVehicle());
            // Seat 0, the head, is for a spirit at least 1.0 m tall; seat 1, the shoulder, is for
            // a shorter one.
            int seat = SpiritSize.heightOf(alice) >= 1.0F ? 0 : 1;
            said(game, "[Bob] action bar: Alice is now riding on your " + (seat == 0 ? "head." : "shoulder."),
                    "[Alice] action bar: Bob picked you up.");
            // Compared as a whole: carrier id, rider id, riding true and the seat.
            assertEquals(new CarrySpiritPayload(bob.getId(), alice.getId(), true, seat), last(alice, CarrySpiritPayload.class));

            float health = alice.getHealth();
            // Bob is raised to y 80 before setting Alice down while sneaking, so she falls 16
            // blocks to y 64.
            game.run("tp Bob 0.5 80 0.5", "sneak Bob on", "interact Bob Alice", "sneak Bob off");
            assertNull(alice.getVehicle());
            said(game, "[Bob] action bar: You put Alice down.", "[Alice] action bar: You were set down.");
            assertFalse(last(bob, CarrySpiritPayload.class).riding());
            game.run("tick 40");
            assertEquals(64.0, alice.getY(), 1e-6);
            // Unchanged health shows that the fall after being set down does no harm.
            assertEquals(health, alice.getHealth());
            // A second fall from y 80 hurts, so the protection covers only the first fall.
            game.run("tp Alice 0.5 80 0.5", "tick 40");
            assertTrue(alice.getHealth() < health);
        }
    }

    // servitude

    /** Alice, holding Overeating, binds Carol (worn down to five hearts) with Force Servitude. */
    private static Game servant() {
        // Carol stands 4 blocks from Alice and is hurt by 10 first; Alice's client looks at her,
        // then uses the ability.
        return start("join Alice", "join Carol", "tp Carol 4.5 64 0.5", "hurt Carol 10",
                "rezero authority set Alice gluttony variant overeating", "client Alice", "tick 1",
                "look Alice Carol", "ability spiritaddon:force_servitude", "tick 1");
    }

    /** The servant is bound, forced into the owner's alliance, cannot leave it and cannot hurt the owner. */
    @Test
    void forceServitudeBindsTheServantToItsOwner() {
        try (Game game = servant()) {
            ServerPlayer alice = game.player("Alice");
            ServerPlayer carol = game.player("Carol");
            said(game, "[Alice] chat: Carol is now bound in servitude to you.", "[Carol] chat: You are forced into an alliance with Alice.");
            assertTrue(ServitudeData.isServantOf(carol, alice.getUUID()));
            float health = alice.getHealth();
            // Carol's hit on Alice does no damage, and her ally removal is refused.
            game.run("hurt Alice 3 Carol", "as Carol rezero ally remove Alice");
            assertEquals(health, alice.getHealth());
            said(game, "[Carol] action bar: A servitude bond keeps you allied with this player.");
            assertTrue(HahUeuh.PLAYER_ALLIES.areAllies(alice.getUUID(), carol.getUUID()));
        }
    }

    @Test
    void servantsAreListedAndToldToFollowOrWander() {
        try (Game game = servant()) {
            ServerPlayer alice = game.player("Alice");
            UUID carol = game.player("Carol").getUUID();
            // As the assertions show, a first field of 0 with no target asks for the list, and
            // Carol appears as WANDER with 75.
            PacketDistributor.sendToServer(new ServantManagementPayload(0, null, 0));
            assertEquals(List.of(new ServantListSync.Entry(carol, "Carol", "WANDER", 75, List.of())), last(alice, ServantListPayload.class).entries());
            // A first field of 2 with value 30 switches Carol to FOLLOW; the list then shows 50.
            PacketDistributor.sendToServer(new ServantManagementPayload(2, carol, 30));
            assertEquals(new ServantListSync.Entry(carol, "Carol", "FOLLOW", 50, List.of()), last(alice, ServantListPayload.class).entries().get(0));
            // A first field of 1 sets her back to WANDER.
            PacketDistributor.sendToServer(new ServantManagementPayload(1, carol, 0));
            assertEquals("WANDER", last(alice, ServantListPayload.class).entries().get(0).mode());
            int lists = alice.connection.payloads(ServantListPayload.class).size();
            // A target that is not Alice's servant makes the server send no new list.
            PacketDistributor.sendToServer(new ServantManagementPayload(2, UUID.randomUUID(), 80));
            assertEquals(lists, alice.connection.payloads(ServantListPayload.class).size());
        }
    }

    /** A following servant that strays past its distance, or to another dimension, is pulled back. */
    @Test
    void followingServantIsRecalled() {
        try (Game game = servant()) {
            ServerPlayer carol = game.player("Carol");
            // Sets a follow distance of 60.
            PacketDistributor.sendToServer(new ServantManagementPayload(2, carol.getUUID(), 60));
            // Twenty ticks first let the follow mode settle. At x 60.5 Carol is left in place; at
            // x 70.5 she is past the limit and is pulled back to x 1.25 beside Alice.
            game.run("tick 20", "tp Carol 60.5 64 0.5", "tick 1");
            assertEquals(60.5, carol.getX(), 1e-6);
            game.run("tp Carol 70.5 64 0.5", "tick 1");
            assertEquals(1.25, carol.getX(), 1e-6);
            said(game, "[Carol] action bar: You are pulled back to your master.", "[Alice] action bar: Carol was pulled back to your side.");
            // Crossing into the Nether also counts as straying, and she is returned to Alice's
            // level.
            game.run("tick 10", "tp Carol 0.5 32 0.5 minecraft:the_nether", "tick 1");
            assertSame(game.player("Alice").level(), carol.level());
        }
    }

    @Test
    void deathReleasesTheServant() {
        try (Game game = servant()) {
            ServerPlayer alice = game.player("Alice");
            ServerPlayer carol = game.player("Carol");
            // Carol's death ends the bond. Her owner entry is cleared, Alice's list of servants
            // under spiritaddon.overeating.servants empties, and the forced alliance is dropped.
            game.run("kill Carol", "tick 1");
            said(game, "[Carol] chat: You are free of your servitude.", "[Alice] chat: Carol is no longer your servant.");
            assertNull(ServitudeData.owner(carol));
            assertTrue(alice.getPersistentData().getList("spiritaddon.overeating.servants", 10).isEmpty());
            assertFalse(HahUeuh.PLAYER_ALLIES.areAllies(alice.getUUID(), carol.getUUID()));
        }
    }
}
