/*
 * Checks the mod's client features end to end, with console lines driving keys, ability presses,
 * clicks, scrolls and renders on a client bound to one player. The asserts read several sources:
 * the client's open screen, payloads counted from ClientConsole.sent(), and the server player's
 * chat and payload log. They also read printed frames. The drawOf, offerId and pact helpers pull
 * pieces out of that output or build a finished spirit pact. Many tests call game.output() just
 * before an action to throw away earlier text, so the next output() holds only what that action
 * printed.
 */
package com.quarelio.spiritaddon;

import static com.quarelio.spiritaddon.MixinTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.quarelio.spiritaddon.client.ContractsScreen;
import com.quarelio.spiritaddon.client.ManageServantsScreen;
import com.quarelio.spiritaddon.network.ServantListPayload;
import com.quarelio.spiritaddon.network.SmellingGlowPayload;
import com.quarelio.spiritaddon.network.SmellingPayload;

import net.minecraft.client.ClientConsole;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Pig;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.api.AbilityCooldowns;
import net.noiilive.hahueuh.client.gui.SpiritualArtsScreen;
import org.junit.jupiter.api.Test;

/**
 * Each client job of the mod, started from lines typed at the console: keys, abilities, screens and
 * frames of the stand-in client, with payloads going through their registered codecs both ways.
 */
class ClientTest {

    /**
     * The screen the client shows now, or null when none is open.
     */
    private static Object screen() {
        return ClientConsole.minecraft().screen;
    }

    /**
     * Counts every payload of this type in ClientConsole.sent(), not only those from the last
     * action, so asserts compare running totals.
     */
    private static long sent(Class<? extends CustomPacketPayload> type) {
        return ClientConsole.sent().stream().filter(type::isInstance).count();
    }

    /** What one entity drew in a printed frame: its head line and the lines under it. */
    private static String drawOf(String frame, String name) {
        // A block starts at the quoted name followed by " at "; with no such name the result is
        // empty, so later contains checks fail rather than throw.
        int start = frame.indexOf("\"" + name + "\" at ");
        if (start < 0) return "";
        // The block ends at the next line that begins with a bracketed word, three spaces and one
        // of '#', 'f' or 'p', searched from the block's start; with none, it runs to the end of
        // the frame.
        Matcher next = Pattern.compile("\n\\[\\w+\\]   [#fp]").matcher(frame);
        return frame.substring(start, next.find(start) ? next.start() : frame.length());
    }

    /** The offer id in the player's "[Accept]" chat link. */
    private static String offerId(ServerPlayer partner) {
        // Thirty-six hex digits and dashes match a UUID in its usual text form; the first chat
        // line with an accept command wins, and with none the test fails showing the chat.
        Pattern accept = Pattern.compile("spiritcontract accept ([0-9a-f-]{36})");
        for (String line : partner.connection.chat) {
            Matcher m = accept.matcher(line);
            if (m.find()) return m.group(1);
        }
        throw new AssertionError("no offer in " + partner.connection.chat);
    }

    /** Alice, a Natural Lesser Spirit, in a Great Spirit Pact with Bob. */
    private static void pact(Game game) {
        // Alice, set to natural and lesser, offers Bob a permanent great_spirit contract.
        game.run("join Alice", "join Bob", "rezero race set Alice spirit", "rezero spirit kind Alice set natural",
                "rezero spirit rank Alice set lesser", "as Alice spiritcontract offer Bob great_spirit permanent");
        // Bob accepts with the id read from his own chat, and 20 ticks pass before the test goes
        // on.
        game.run("as Bob spiritcontract accept " + offerId(game.player("Bob")), "tick 20");
    }

    // ---- contracts: key, screen, button ----

    @Test
    void contractsKeyOpensScreenWhoseOfferReachesThePartner() {
        try (Game game = Game.start()) {
            game.run("join Alice", "join Bob", "rezero race set Alice spirit", "client Alice",
                    "key key.spiritaddon.contracts", "tick");
            // The contracts key, pressed as a spirit and followed by a tick, opens
            // ContractsScreen.
            assertInstanceOf(ContractsScreen.class, screen());
            // Clears the output so the next read holds only the printed screen.
            game.output();
            game.run("screen");
            assertTrue(game.output().contains("text \"Spirit Contracts\" at 387,12\n"), "the title is drawn over the background");
            // Clicking Beatrice with an empty partner field sends nothing and leaves the screen
            // open.
            game.run("click Beatrice");
            assertInstanceOf(ContractsScreen.class, screen(), "no partner typed: nothing is offered");
            game.output();
            // With Bob typed, the Beatrice button sends the offer with beatrice as the kind and
            // permanent as the duration, Bob gets it in chat, and the screen closes.
            game.run("type Bob", "click Beatrice");
            assertTrue(game.output().contains("sends command: /spiritcontract offer Bob beatrice permanent"));
            assertTrue(game.player("Bob").connection.chat.contains("Alice wishes to form a contract with you."));
            assertTrue(game.player("Bob").connection.chat.contains("Permanent"));
            assertNull(screen());
        }
    }

    /** The typed name survives the rebuild, and the days stay within what the server accepts. */
    @Test
    void typedDaysBeyondTheServersRangeAreCapped() {
        try (Game game = Game.start()) {
            // Clicking Temporary rebuilds the screen, and Bob stays typed through it; after 99999
            // is typed into Days, Bob is offered 100000 days, the figure the server accepts, not
            // what was typed.
            game.run("join Alice", "join Bob", "rezero race set Alice spirit", "client Alice",
                    "key key.spiritaddon.contracts", "tick", "type Bob", "click Temporary", "click Days", "type 99999",
                    "click Beatrice");
            assertTrue(game.player("Bob").connection.chat.contains("Temporary: 100000 days"),
                    game.player("Bob").connection.chat.toString());
        }
    }

    @Test
    void contractsButtonOnSpiritualArtsOpensContractsAndBackReturns() {
        try (Game game = Game.start()) {
            // The base mod's Spiritual Arts screen carries a Contracts button for a spirit; it
            // opens ContractsScreen, and Back returns to a SpiritualArtsScreen.
            game.run("join Alice", "rezero race set Alice spirit", "client Alice", "key key.hahueuh.spiritual_arts", "tick",
                    "click Contracts");
            assertInstanceOf(ContractsScreen.class, screen());
            game.run("click Back");
            assertInstanceOf(SpiritualArtsScreen.class, screen());
        }
    }

    @Test
    void nonSpiritGetsNeitherContractsScreenNorButton() {
        try (Game game = Game.start()) {
            // For a human, the contracts key opens nothing.
            game.run("join Alice", "client Alice", "key key.spiritaddon.contracts", "tick");
            assertNull(screen());
            game.run("key key.hahueuh.spiritual_arts", "tick");
            game.output();
            // The click must report that no Contracts button exists, with the Spiritual Arts
            // screen left open.
            game.run("click Contracts");
            assertInstanceOf(SpiritualArtsScreen.class, screen());
            assertTrue(game.output().contains("nothing labelled \"Contracts\""));
        }
    }

    // ---- Manage Servants ----

    @Test
    void manageServantsScreenSetsAServantToFollowAndWander() {
        try (Game game = Game.start()) {
            // Alice acquires Gluttony with the overeating variant before the servant abilities are
            // used; a pig is summoned 4 blocks off.
            game.run("join Alice", "rezero authority set Alice gluttony acquired true",
                    "rezero authority set Alice gluttony variant overeating", "summon minecraft:pig 4 64 0", "tick");
            // The pig is looked up on the server within 8 blocks of Alice, so its servitude state
            // can be read straight after the clicks.
            LivingEntity pig = game.host.server().overworld().getEntitiesOfClass(Pig.class, game.player("Alice")
                    .getBoundingBox().inflate(8), p -> true).get(0);
            // look aims Alice at the pig by entity id before force_servitude; manage_servants then
            // opens the screen on her client.
            game.run("look Alice #" + pig.getId(), "client Alice", "ability spiritaddon:force_servitude",
                    "ability spiritaddon:manage_servants");
            assertInstanceOf(ManageServantsScreen.class, screen());
            // A tick lets the screen fill in before the Pig row is picked; Follow sets FOLLOW
            // mode, and after one + press the follow distance reads 80.
            game.run("tick", "click Pig", "click Follow", "click +");
            assertEquals(ServitudeData.Mode.FOLLOW, ServitudeData.mode(pig));
            assertEquals(80, ServitudeData.followDistance(pig));
            game.run("close");
            assertNull(screen());

            // A servant list that arrives with no screen open opens the screen by itself.
            List<ServantListPayload> lists = game.player("Alice").connection.payloads(ServantListPayload.class);
            PacketDistributor.sendToPlayer(game.player("Alice"), lists.get(lists.size() - 1));
            assertInstanceOf(ManageServantsScreen.class, screen());
            game.run("click Pig", "click Wander");
            assertEquals(ServitudeData.Mode.WANDER, ServitudeData.mode(pig));
        }
    }

    @Test
    void manageServantsScrollsThroughMoreThanEightServants() {
        try (Game game = Game.start()) {
            game.run("join Alice", "rezero authority set Alice gluttony variant overeating");
            game.run("client Alice");
            // Ten pigs go on a circle of radius 3 around 0.5, 64, 0.5, 0.6 radians apart; for
            // example, i = 0 gives 3.5, 64, 0.5 and i = 1 about 2.98, 64, 2.19.
            for (int i = 0; i < 10; i++) {
                // The summon output carries the new entity's #id, which the look line reuses.
                String pig = run(game, "summon minecraft:pig " + (0.5 + 3 * Math.cos(i * 0.6)) + " 64 " + (0.5 + 3 * Math.sin(i * 0.6)));
                // The substring from '#' keeps the id token; each pig is looked at and taken by
                // force_servitude, with 5 ticks before the next one.
                game.run("tick", "look Alice " + pig.substring(pig.indexOf('#')).trim(), "ability spiritaddon:force_servitude", "tick 5");
            }
            game.run("ability spiritaddon:manage_servants", "tick", "click Pig", "click Follow");
            // Eight rows show; the first servant follows.
            String out = run(game, "screen");
            // Splitting on the Pig row text and subtracting one counts the rows drawn at x 231;
            // FLW at 367,156 is the first row's follow label.
            assertEquals(8, out.split("text \"Pig\" at 231,").length - 1, out);
            assertTrue(out.contains("text \"FLW\" at 367,156"), out);
            // Three notches down stop at the last two rows (10 - 8), one up leaves the first out of view.
            out = run(game, "scroll Pig -1", "scroll Pig -1", "scroll Pig -1", "scroll Pig 1", "screen");
            assertEquals(8, out.split("text \"Pig\" at 231,").length - 1, out);
            assertFalse(out.contains("FLW"), out);
            // One more notch up returns to offset 0, and the first row's FLW label is back at
            // 367,156.
            assertTrue(run(game, "scroll Pig 1", "screen").contains("text \"FLW\" at 367,156"));
        }
    }

    // ---- abilities ----

    @Test
    void smellingIsOnlyForOniAndCoolsDownAfterUse() {
        try (Game game = Game.start()) {
            game.run("join Alice", "client Alice");
            game.output();
            game.run("ability spiritaddon:smelling");
            // A human's press is refused on the client before anything is sent.
            assertTrue(game.output().contains("ability Smelling: not available"));
            game.run("rezero race set Alice oni", "ability spiritaddon:smelling");
            // As an Oni, the press sends one SmellingPayload, and the server's glow reply lasts
            // 100 ticks.
            assertEquals(1, sent(SmellingPayload.class));
            assertEquals(100, game.player("Alice").connection.payloads(SmellingGlowPayload.class).get(0).ticks());
            assertTrue(game.output().contains("ability Smelling: cooldown 5.0s"));
            // 20 ticks in, the 5-second (100-tick) cooldown still runs, so nothing is sent; 80
            // more make 100 in all and clear it.
            game.run("tick 20", "ability spiritaddon:smelling");
            assertEquals(1, sent(SmellingPayload.class), "a press on cooldown sends nothing");
            game.run("tick 80");
            assertFalse(AbilityCooldowns.isOnCooldown(OniAbilities.SMELLING_ID), "5 s after the use it is ready again");
        }
    }

    @Test
    void hornActivationTimerShowsOnTheActionBarUntilPressedAgain() {
        try (Game game = Game.start()) {
            game.run("join Alice", "rezero race set Alice oni", "rezero oni set Alice level 0", "client Alice",
                    "ability spiritaddon:horn_activation", "tick 20");
            // Level 0 of the horn gives 15% of the 180 s maximum: 27 s, a second later 0:26.
            List<String> bar = ClientConsole.player().actionBar;
            assertEquals(List.of("Horn Activation: 0:26"), bar);
            // Pressed again while active, it is sent despite the activation cooldown and ends the form.
            game.run("ability spiritaddon:horn_activation");
            assertFalse(OniRace.specialActive(game.player("Alice")));
            // The bar's size right after the form ends; 40 more ticks must add no line, so the
            // timer stops showing once the form is over.
            int shown = bar.size();
            game.run("tick 40");
            assertEquals(shown, bar.size(), bar.toString());
        }
    }

    // ---- what is drawn ----

    @Test
    void naturalSpiritIsDrawnAsTheOrbWithFirstPersonArmsHidden() {
        try (Game game = Game.start()) {
            // Alice is a Natural Lesser spirit, and Bob stands 3 blocks away so he can see her.
            game.run("join Alice", "join Bob", "rezero race set Alice spirit", "rezero spirit kind Alice set natural",
                    "rezero spirit rank Alice set lesser", "tp Bob 3 64 0", "client Alice", "tick");
            game.output();
            // In Alice's own first-person view, the arm is hidden by cancelling RenderArmEvent.
            game.run("render");
            assertTrue(game.output().contains("first person: arm hidden (RenderArmEvent cancelled)"));
            // With the client on Bob, Alice is seen from outside: her player render is cancelled,
            // and the spirit orb texture is drawn instead of the steve skin.
            game.run("client Bob", "tick");
            game.output();
            game.run("render");
            String frame = game.output();
            String alice = drawOf(frame, "Alice");
            assertTrue(alice.contains("RenderPlayerEvent.Pre cancelled"), frame);
            assertTrue(alice.contains("entity_cutout_no_cull spiritaddon:textures/entity/spirit_orb.png"), frame);
            assertTrue(alice.contains("(texture on the class path)"), frame);
            assertFalse(alice.contains("steve.png"), frame);
        }
    }

    @Test
    void greatNaturalSpiritKeepsItsPlayerModel() {
        try (Game game = Game.start()) {
            // The same setup at rank great: the arm is drawn, and no spirit_orb shows in either
            // frame.
            game.run("join Alice", "join Bob", "rezero race set Alice spirit", "rezero spirit kind Alice set natural",
                    "rezero spirit rank Alice set great", "tp Bob 3 64 0", "client Alice", "tick");
            game.output();
            game.run("render", "client Bob", "tick", "render");
            String frames = game.output();
            assertTrue(frames.contains("[Alice]   first person: arm drawn"), frames);
            assertFalse(frames.contains("spirit_orb"), frames);
        }
    }

    @Test
    void smellingOutlinesAWitchFactorUntilTheGlowEnds() {
        try (Game game = Game.start()) {
            // Od Lagna's protection refuses witch factors, so the factor does not take Alice.
            game.run("join Alice", "rezero race set Alice oni", "rezero protection Alice grant od_lagna",
                    "summon spiritaddon:gluttony_witch_factor 3 64 3", "client Alice", "tick");
            game.output();
            game.run("render");
            // Before Smelling, the factor is invisible, and nothing is drawn for it.
            String factor = drawOf(game.output(), "Gluttony Witch Factor");
            assertTrue(factor.contains(" invisible\n") && factor.contains("nothing drawn"), factor);
            // Smelling and one tick make it glow #BF40FF with an endermite-texture outline.
            game.run("ability spiritaddon:smelling", "tick");
            game.output();
            game.run("render");
            factor = drawOf(game.output(), "Gluttony Witch Factor");
            assertTrue(factor.contains(" glowing #BF40FF\n"), factor);
            assertTrue(factor.contains("outline minecraft:textures/entity/endermite.png"), factor);
            // After 100 ticks, the length of the glow, the factor is invisible again.
            game.run("tick 100");
            game.output();
            game.run("render");
            factor = drawOf(game.output(), "Gluttony Witch Factor");
            assertTrue(factor.contains(" invisible\n") && factor.contains("nothing drawn"), factor);
        }
    }

    @Test
    void calamitySnowFallsAroundClientsNearTheStormOnly() {
        try (Game game = Game.start()) {
            // After the pact, Bob dies and respawns, then 20 ticks run on his client before the
            // frame.
            pact(game);
            game.run("kill Bob", "respawn Bob", "client Bob", "tick 20");
            game.output();
            game.run("render");
            String frame = game.output();
            // Flakes fill the storm's chunk (0, 0) from 6 to 14 blocks above Bob's feet (y 64).
            Matcher snow = Pattern.compile("snowflake x\\d+ in x (\\S+)\\.\\.(\\S+), y (\\S+)\\.\\.(\\S+), z (\\S+)\\.\\.(\\S+)")
                    .matcher(frame);
            assertTrue(snow.find(), frame);
            double[] range = new double[6];
            for (int i = 0; i < 6; i++) range[i] = Double.parseDouble(snow.group(i + 1));
            assertTrue(range[0] >= 0 && range[1] <= 16 && range[4] >= 0 && range[5] <= 16, frame);
            // 70 to 78 is 6 to 14 blocks above y 64.
            assertTrue(range[2] >= 70 && range[3] <= 78, frame);
            // Four chunks away the server still syncs the storm, but the client only snows within three.
            game.run("tp Bob 72 64 0", "tick 20");
            game.output();
            game.run("render");
            frame = game.output();
            assertTrue(frame.contains("particles: none"), frame);
        }
    }

    @Test
    void pickedUpSpiritRidesItsCarrierOnTheClientAtOnce() {
        try (Game game = Game.start()) {
            // Bob stands 1 block from Alice, and the ally request and accept come before he
            // interacts with her.
            game.run("join Alice", "join Bob", "rezero race set Alice spirit", "rezero spirit kind Alice set natural",
                    "rezero spirit rank Alice set lesser", "tp Bob 1 64 0", "as Alice rezero ally request Bob",
                    "as Bob rezero ally accept Alice", "client Bob", "tick");
            game.output();
            // No tick between the click and the frame: the riding comes from the mod's carry payload.
            String riding = "riding #" + game.player("Bob").getId();
            // interact and render run with no tick between.
            game.run("interact Bob Alice", "render");
            String frame = game.output();
            assertTrue(drawOf(frame, "Alice").contains(riding), frame);
            // Sneaking while interacting puts Alice down, with a chat line, and her draw no longer
            // shows her riding Bob.
            game.run("sneak Bob on", "interact Bob Alice", "render");
            frame = game.output();
            assertTrue(frame.contains("You put Alice down."), frame);
            assertFalse(drawOf(frame, "Alice").contains(riding), frame);
        }
    }

    @Test
    void configScreenListsTheModsConfigs() {
        try (Game game = Game.start()) {
            // Opening the mod's config list must show each of the five files as a common config
            // under spiritaddon/.
            game.run("join Alice", "client Alice", "config spiritaddon", "screen");
            String shown = game.output();
            for (String file : List.of("oni", "spirit", "gluttony", "wrath", "sword_saint")) {
                assertTrue(shown.contains("common: spiritaddon/" + file + ".toml"), shown);
            }
        }
    }
}
