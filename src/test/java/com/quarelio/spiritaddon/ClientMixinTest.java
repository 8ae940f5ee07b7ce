/*
 * Drives a Game through console lines to check each client-side change the mod makes to the base
 * mod. The tests cover which abilities a spirit may fire and what the Book of Life and Skills
 * screens draw. They also cover how entities look in a rendered frame after an Oni uses Smelling.
 * The helpers run, client and spirit come from MixinTest, while open and smellAndRender build the
 * common steps. Each test opens its own Game in try-with-resources, so the world is closed after
 * its asserts.
 */
package com.quarelio.spiritaddon;

import static com.quarelio.spiritaddon.MixinTest.client;
import static com.quarelio.spiritaddon.MixinTest.run;
import static com.quarelio.spiritaddon.MixinTest.spirit;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Each client mixin's change, seen on the stand-in client's screens, keys and rendered frames. */
class ClientMixinTest {

    /** Opens the screen of a key mapping and prints it. */
    private static String open(Game game, String key) {
        // One tick follows the key press before the screen is printed, so what open returns is the
        // screen as that tick leaves it.
        game.run("key " + key, "tick");
        return run(game, "screen");
    }

    /** An Oni who holds a witch factor herself (so no free one takes her) smells around her, then a frame. */
    private static String smellAndRender(Game game, String... spawn) {
        // Greed with its witch factor makes Alice a factor holder herself, and Wrath is acquired
        // as well; the race is set to Oni only after the authorities.
        game.run("join Alice", "rezero authority set Alice greed acquired true",
                "rezero authority set Alice greed witchfactor true", "rezero authority set Alice wrath acquired true",
                "rezero race set Alice oni");
        // The spawn lines run after Alice is set up and before her client attaches, so whatever
        // they create already exists when Smelling runs.
        game.run(spawn);
        client(game, "Alice");
        // One tick on each side of the ability; the frame is taken only after the second tick.
        game.run("tick", "ability spiritaddon:smelling", "tick");
        return run(game, "render");
    }

    /** The rendered line of the entity of that type. */
    private static String line(String frame, String type) {
        // Each entity line carries its type id between spaces; the first match wins, and a missing
        // entity fails the test with the whole frame as the message.
        return frame.lines().filter(l -> l.contains(" " + type + " ")).findFirst().orElseThrow(() -> new AssertionError(frame));
    }

    @Test
    void npcSpiritArtsAreHiddenFromSpirits() {
        try (Game game = Game.start()) {
            // Alice becomes a spirit before her client attaches; the base mod's Spirit Commune
            // must then be refused on that client.
            game.run("join Alice", "rezero race set Alice spirit", "client Alice");
            assertTrue(run(game, "ability hahueuh:spirit_commune").contains("ability Spirit Commune: not available"));
        }
    }

    @Test
    void bookOfLifeShowsTheSpiritRankAndTheMovedGateRow() {
        try (Game game = Game.start()) {
            game.run("join Alice");
            spirit(game, "Alice", "natural", "lesser");
            game.run("client Alice");
            // The rows step 11 units down from 106: Race at 106, Rank at 117, then Gate at 139
            // instead of 128, so one row's slot is left free between Rank and Gate.
            String out = open(game, "key.hahueuh.book_of_life");
            assertTrue(out.contains("text \"Race: Spirit (Natural)\" at 277,106"), out);
            assertTrue(out.contains("text \"Rank: Lesser Spirit (0/50 spells)\" at 277,117"), out);
            assertTrue(out.contains("text \"Gate: Open\" at 277,139"), out);
            assertTrue(out.contains("text \"Authorities: Spiritual Arts\" at 277,161"), out);
            // Hovering the Gate row must show both the row's text and the one-line explanation as
            // tooltip lines.
            out = run(game, "hover Gate");
            assertTrue(out.contains("tooltip \"Gate: Open\"") && out.contains("tooltip \"Your gate is open and healthy.\""), out);
            // After the race changes to Oni the book is reopened; the Race row now carries a level
            // in "n/m" form with any digits, hence the regex rather than a fixed text.
            game.run("close", "rezero race set Alice oni");
            out = open(game, "key.hahueuh.book_of_life");
            assertTrue(Pattern.compile("text \"Race: Oni \\(2\\)  Lv\\. \\d+/\\d+\" at 277,106").matcher(out).find(), out);
        }
    }

    @Test
    void smelledEntitiesGlowPurple() {
        try (Game game = Game.start()) {
            // Bob holds Sloth and its witch factor, so Smelling should find him; he is drawn at
            // the join point 0.50, 64.00, 0.50 with the purple glow.
            String frame = smellAndRender(game, "join Bob", "rezero authority set Bob sloth acquired true",
                    "rezero authority set Bob sloth witchfactor true");
            assertTrue(frame.contains("\"Bob\" at (0.50, 64.00, 0.50) glowing #BF40FF"), frame);
        }
    }

    @Test
    void aSmelledGluttonyWitchFactorIsVisible() {
        try (Game game = Game.start()) {
            // The factor is summoned 3 blocks off on both x and z; only the visibility of its line
            // is checked here, not its glow.
            String entity = line(smellAndRender(game, "summon spiritaddon:gluttony_witch_factor 3 64 3"),
                    "spiritaddon:gluttony_witch_factor");
            assertFalse(entity.contains("invisible"), entity);
        }
    }

    @Test
    void aSmelledWitchFactorIsVisible() {
        try (Game game = Game.start()) {
            // The witchfactor spawn command creates the base mod's hahueuh:witch_factor entity,
            // which is the type the line lookup searches for.
            String entity = line(smellAndRender(game, "rezero witchfactor spawn sloth"), "hahueuh:witch_factor");
            assertFalse(entity.contains("invisible"), entity);
        }
    }

    @Test
    void aSmelledWrathWitchFactorIsVisible() {
        try (Game game = Game.start()) {
            // The Wrath factor is spawned by an authority command on Alice herself, which yields a
            // spiritaddon:wrath_witch_factor line.
            String entity = line(smellAndRender(game, "rezero authority set Alice wrath spawn"),
                    "spiritaddon:wrath_witch_factor");
            assertFalse(entity.contains("invisible"), entity);
        }
    }

    @Test
    void addonAbilitiesAreOnTheClient() {
        try (Game game = Game.start()) {
            // Sirius is used from Alice's client with Wrath acquired; it must both send a payload
            // and report activation on her action bar.
            game.run("join Alice", "rezero authority set Alice wrath acquired true");
            client(game, "Alice");
            String out = run(game, "ability spiritaddon:sirius");
            assertTrue(out.contains("[Alice] sends") && out.contains("[Alice] action bar: Sirius activated"), out);
        }
    }

    @Test
    void skillsScreenTabsFollowRaceAndSwordSaint() {
        try (Game game = Game.start()) {
            // While Alice is human, Vision of Life shows as the selected button in the Skills
            // screen; after she turns spirit and picks Spiritual Arts, it must be gone.
            game.run("join Alice", "rezero protection Alice grant vision_of_life", "client Alice");
            assertTrue(open(game, "key.hahueuh.skills").contains("button \"> Vision of Life <\""));
            game.run("rezero race set Alice spirit");
            String out = run(game, "click Spiritual Arts", "screen");
            assertFalse(out.contains("Vision of Life"), out);

            // Back to human with the Sword Saint protection and a destroyed gate, the Sword Saint
            // tab still lists Sword Explosion as a button.
            game.run("close", "rezero race set Alice human", "rezero protection Alice grant sword_saint",
                    "rezero gate Alice destroy", "key key.hahueuh.skills", "tick");
            out = run(game, "click Divine Protection of the Sword Saint", "screen");
            assertTrue(out.contains("button \"Sword Explosion [SE]\""), out);

            // As an Oni, the Book of Life still lists Spiritual Arts under Authorities.
            game.run("close", "rezero race set Alice oni", "tick");
            out = open(game, "key.hahueuh.book_of_life");
            assertTrue(out.contains("text \"Authorities: Spiritual Arts\""), out);
        }
    }
}
