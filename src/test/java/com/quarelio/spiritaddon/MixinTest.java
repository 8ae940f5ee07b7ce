/*
 * Checks each server-side mixin's change by running console lines against a Game and reading what
 * they print, the player's data, or payloads recorded on the player's connection. Helper methods
 * strip away boilerplate: run drains earlier output so each check sees only its own lines, number
 * pulls one integer out of that text with a regex, spirit sets race, kind and rank in that order,
 * and client clears shared ability cooldowns before attaching a client. A few tests change config
 * values, so later tests in the same JVM can see those settings.
 */
package com.quarelio.spiritaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.noiilive.hahueuh.ConfigMagic;
import net.noiilive.hahueuh.ConfigMain;
import net.noiilive.hahueuh.DivineProtections;
import net.noiilive.hahueuh.MagicSchool;
import net.noiilive.hahueuh.ModAttachments;
import net.noiilive.hahueuh.SwordSaint;
import net.noiilive.hahueuh.api.AbilityCooldowns;
import net.noiilive.hahueuh.VisionOfDanger;
import net.noiilive.hahueuh.network.AbilityCooldownPayload;
import net.noiilive.hahueuh.network.PlayerRace;
import org.junit.jupiter.api.Test;

/** Each server-side mixin's change, reached the way a player or an admin reaches it on the console. */
class MixinTest {

    /** Runs the lines and returns what they printed. */
    static String run(Game game, String... lines) {
        // Discards anything printed earlier, so the returned text holds only what these lines
        // print.
        game.output();
        game.run(lines);
        return game.output();
    }

    /** The first group of the first match of {@code regex}, as a number. */
    static int number(String text, String regex) {
        // Fails with the regex and the whole text when nothing matches; group 1 must capture only
        // an integer, optionally signed, or parseInt throws.
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(m.find(), regex + " not in:\n" + text);
        return Integer.parseInt(m.group(1));
    }

    /** Makes the player a spirit of a fixed kind and rank. */
    static void spirit(Game game, String name, String kind, String rank) {
        // Race comes first because the kind and rank commands act on a player who is already a
        // spirit.
        game.run("rezero race set " + name + " spirit", "rezero spirit kind " + name + " set " + kind,
                "rezero spirit rank " + name + " set " + rank);
    }

    /** Attaches the client; the stand-in client keeps its ability cooldowns from one world to the next. */
    static void client(Game game, String name) {
        // The client keeps cooldowns across worlds, so clearing them first stops a cooldown left
        // by an earlier test from blocking an ability here.
        AbilityCooldowns.clearAll();
        game.run("client " + name);
    }

    @Test
    void clearingCooldownsAlsoClearsTheAddonOnes() {
        try (Game game = Game.start()) {
            game.run("join Alice", "rezero race set Alice oni");
            client(game, "Alice");
            // The first use starts the 5.0s cooldown, so a second use would normally be refused.
            assertTrue(run(game, "ability spiritaddon:smelling").contains("[Alice] ability Smelling: cooldown 5.0s"));
            // After the admin clear, the second use is sent and answered, which shows the addon's
            // cooldown was cleared too.
            String out = run(game, "rezero cooldowns clear Alice", "ability spiritaddon:smelling");
            assertTrue(out.contains("[Alice] sends spiritaddon:smelling"), out);
            assertTrue(out.contains("[Alice] action bar: You smell no Witch Factor nearby."), out);
        }
    }

    /** AttachmentSyncMixin and EntitySyncMixin: either one keeps the unconnected player out of the sync. */
    @Test
    void syncedDataSetWhileAReturningPlayerLoadsDoesNotBreakTheJoin() {
        // A one-element array lets the lambda read a flag the test can change; the listener stays
        // on the global bus, so the flag is reset in finally to keep it inert for later tests.
        boolean[] armed = {false};
        NeoForge.EVENT_BUS.addListener(PlayerEvent.LoadFromFile.class, event -> {
            // Writes a synced attachment while the player is loaded from file, before the player
            // has a connection.
            if (armed[0]) event.getEntity().setData(ModAttachments.PLAYER_RACE.get(), PlayerRace.byId("oni"));
        });
        try (Game game = Game.start()) {
            // The first join and leave give the player a saved file, so the second join goes
            // through LoadFromFile.
            game.run("join Alice", "rezero race set Alice spirit", "leave Alice");
            armed[0] = true;
            game.run("join Alice");
            String out = run(game, "rezero stats Alice");
            // Oni here means the value set during loading survived the join, and that the join
            // itself went through.
            assertTrue(out.contains("Race: Oni"), out);
        } finally {
            armed[0] = false;
        }
    }

    @Test
    void spiritMaxManaIsTheLandOrScaledByRank() {
        try (Game game = Game.start()) {
            game.run("join Alice");
            // Records the human maximum before any race change, for the rank-scaled check below.
            int human = number(run(game, "rezero stats Alice"), "Mana: \\d+/(\\d+)");
            String out = run(game, "rezero race set Alice spirit", "rezero spirit kind Alice set natural",
                    "rezero spirit rank Alice set great", "rezero chunk get", "rezero stats Alice");
            // A natural great spirit's maximum is the land's chunk count times each chunk's
            // ambient mana cap; for example, 4 chunks with a cap of 1000 would give a maximum of
            // 4000.
            int land = number(out, "up to (\\d+) chunks of land") * number(out, "ambient mana: \\d+/(\\d+)");
            assertEquals(land, number(out, "Mana: \\d+/(\\d+)"), out);
            out = run(game, "rezero spirit kind Alice set artificial", "rezero spirit rank Alice set lesser",
                    "rezero stats Alice");
            assertTrue(out.contains("Maximum mana multiplier: x0.5"), out);
            // Math.round rounds halves up, so a human maximum of 101 would give 51 at x0.5.
            assertEquals(Math.round(human * 0.5), number(out, "Mana: \\d+/(\\d+)"), out);
        }
    }

    @Test
    void adminTempLevelsRaiseTheLiveBonus() {
        try (Game game = Game.start()) {
            game.run("join Alice");
            String out = run(game, "rezero templevels Alice strength 50", "rezero stats Alice");
            // The regex allows a minus sign, so a negative bonus would parse and fail the equality
            // rather than the match.
            assertEquals(50, number(out, "strength: level \\d+ \\((-?\\d+) live bonus\\)"), out);
        }
    }

    /** No console path shows the flag alone: the Skills screen gets the same tab from SkillsScreenMixin. */
    @Test
    void swordSaintProtectionIsRegisteredWithActiveSkills() {
        try (Game game = Game.start()) {
            // Only the registry flag is checked; the Sword Saint entry has active skills and
            // Vision of Danger does not.
            assertTrue(DivineProtections.get(SwordSaint.PROTECTION_ID).hasActiveSkills());
            assertFalse(DivineProtections.get(VisionOfDanger.PROTECTION_ID).hasActiveSkills());
        }
    }

    @Test
    void spiritsHoldNoDivineProtections() {
        try (Game game = Game.start()) {
            // A 100 chance makes the join roll always grant a protection, so "none" afterwards
            // comes from the spirit rule and not from luck.
            ConfigMain.DIVINE_PROTECTION_CHANCE.set(100);
            game.run("join Alice", "rezero race set Alice spirit");
            // Becoming a spirit strips the protection rolled at join.
            assertTrue(run(game, "rezero stats Alice").contains("Divine protections: none"));
            // Rejoining, rerolling and a direct grant are three more routes that must each leave
            // the spirit with no protection.
            String out = run(game, "leave Alice", "join Alice", "rezero stats Alice",
                    "rezero protection Alice reroll", "rezero protection Alice grant vision_of_life");
            assertTrue(out.contains("Divine protections: none"), out);
            assertTrue(out.contains("Alice now holds: none"), out);
            assertTrue(out.contains("Alice cannot receive Vision of Life."), out);
        }
    }

    @Test
    void playersCarrySpiritsStandingOnTheirShouldersAndDropThemUnhurt() {
        try (Game game = Game.start()) {
            // The two players become allies first, since carrying is tried between allies.
            game.run("join Alice", "join Bob", "as Bob rezero ally request Alice", "as Alice rezero ally accept Bob");
            spirit(game, "Alice", "artificial", "lesser");
            ServerPlayer alice = game.player("Alice"), bob = game.player("Bob");
            // Gives the spirit a small height through persistent data before it is carried.
            alice.getPersistentData().putFloat(SpiritSize.HEIGHT_KEY, 0.7F);
            // Dropping from y 100 and ticking builds up fall distance, which the seating must
            // clear.
            game.run("tp Alice 0.5 100 0.5", "tick 5");
            assertTrue(alice.fallDistance > 0);
            // Bob's interaction seats the spirit; attaching Bob's client and rendering prints
            // entity lines that include what each one is riding.
            String out = run(game, "interact Bob Alice", "tick", "client Bob", "render");
            assertTrue(out.contains("Alice is now riding on your shoulder."), out);
            // Seating resets fall distance to 0, so the earlier drop cannot cause damage later.
            assertEquals(0, alice.fallDistance);
            // The expected seat comes from the carrier's yaw, bounding-box height and the left
            // slot; the rider must sit within 1e-6 of that point.
            double[] seat = SpiritSizeRules.offset(bob.getYRot(), bob.getBbHeight(), SpiritSizeRules.SLOT_LEFT);
            assertEquals(bob.getX() + seat[0], alice.getX(), 1e-6);
            assertEquals(bob.getY() + seat[1], alice.getY(), 1e-6);
            assertTrue(out.contains("\"Alice\" at") && out.contains("riding #" + bob.getId() + " standing"), out);
            float health = alice.getHealth();
            // The carrier goes back up to y 100 and then leaves, so the rider is dropped from
            // height; 300 ticks give it time to land on the ground at 64.
            game.run("tp Bob 0.5 100 0.5", "leave Bob", "tick 300");
            assertEquals(64.0, alice.getY(), 1e-6);
            // Health must be unchanged even after that fall from height.
            assertEquals(health, alice.getHealth());
        }
    }

    @Test
    void spiritsTakeNoGateStrain() {
        try (Game game = Game.start()) {
            game.run("join Alice", "rezero race set Alice spirit");
            String out = run(game, "rezero strain Alice add 50", "rezero strain Alice set 50");
            // Splitting with -1 keeps trailing empty pieces, so pieces minus one counts matches;
            // both the add and the set must report strain 0.
            assertEquals(2, out.split("strain is now 0 \\(gate open\\)", -1).length - 1, out);
        }
    }

    @Test
    void gluttonyAndWrathAuthoritiesGetTheirSkillTabs() {
        try (Game game = Game.start()) {
            game.run("join Alice", "rezero authority set Alice gluttony acquired true",
                    "rezero authority set Alice wrath acquired true", "client Alice", "key key.hahueuh.skills", "tick");
            String out = run(game, "screen");
            assertTrue(out.contains("button \"Gluttony\"") && out.contains("button \"Wrath\""), out);
        }
    }

    @Test
    void cripplingASpiritLeavesTheGateOpen() {
        try (Game game = Game.start()) {
            game.run("join Alice", "rezero race set Alice spirit");
            assertTrue(run(game, "rezero gate Alice cripple").contains("Alice's gate is now open"));
        }
    }

    @Test
    void naturalSpiritsCannotChargeAndArtificialOnesRankUpByCharging() {
        try (Game game = Game.start()) {
            game.run("join Alice", "join Bob");
            spirit(game, "Alice", "natural", "lesser");
            spirit(game, "Bob", "artificial", "lesser");
            String out = run(game, "rezero charge Alice start");
            // The refusal and the charging flag left at false are both checked, so a refusal
            // message alone is not enough.
            assertTrue(out.contains("Natural spirits cannot charge mana") && out.contains("Alice charging: false"), out);
            // The gate is destroyed and then opened before charging starts; 5 ticks bringing 10
            // charged mana means 2 per tick.
            out = run(game, "rezero gate Bob destroy", "rezero gate Bob open", "rezero charge Bob start", "tick 5",
                    "rezero spirit rank Bob show");
            assertEquals(10, number(out, "(\\d+)/\\d+ charged mana"), out);
        }
    }

    @Test
    void pactPartnersStayAlliesAndWrathHitsAllies() {
        try (Game game = Game.start()) {
            game.run("join Alice", "join Bob", "rezero race set Alice spirit", "rezero spirit rank Alice set great");
            String offer = run(game, "as Alice spiritcontract offer Bob great_spirit");
            // The accept id is taken from the clickable command text in the offer output, which
            // ends with a closing brace.
            Matcher id = Pattern.compile("/spiritcontract accept (\\S+)\\}").matcher(offer);
            assertTrue(id.find(), offer);
            game.run("as Bob spiritcontract accept " + id.group(1));
            // Removing the pact partner must be refused, so the ally list still names that partner
            // and no removal message appears.
            String out = run(game, "as Bob rezero ally remove Alice", "as Bob rezero ally list");
            assertTrue(out.contains("You cannot remove your Great Spirit Pact partner as an ally."), out);
            assertTrue(out.contains("Your allies: Alice"), out);
            assertFalse(out.contains("no longer allies"), out);

            // The second pair stands far from the first, and the attacker toggles the Wrath sirius
            // state before attacking an ally.
            game.run("join Carol", "join Dave", "tp Carol 200 64 200", "tp Dave 200 64 200",
                    "as Carol rezero ally request Dave", "as Dave rezero ally accept Carol",
                    "rezero authority set Carol wrath acquired true", "rezero authority set Carol wrath sirius toggle");
            ServerPlayer dave = game.player("Dave");
            float health = dave.getHealth();
            game.run("attack Carol Dave");
            // Any loss of health means Wrath damage reached an ally.
            assertTrue(dave.getHealth() < health);
        }
    }

    @Test
    void gluttonyCountsAsAWitchFactor() {
        try (Game game = Game.start()) {
            game.run("join Alice", "rezero authority set Alice gluttony acquired true",
                    "rezero authority set Alice gluttony witchfactor true");
            String out = run(game, "rezero stats Alice", "rezero authority set Alice greed acquired true");
            // With the gluttony flag set, "any Witch Factor" reads true even though the Witch
            // Factors list shows none.
            assertTrue(out.contains("Witch Factors: none; Sage candidate: false; any Witch Factor: true"), out);
            // The greed grant then prints the line for a holder who is not a Sage candidate, which
            // shows gluttony counted toward that check.
            assertTrue(out.contains("Alice holds the Sloth or Greed Witch Factor and is not a Sage candidate."), out);
        }
    }

    @Test
    void anOrbSpiritHasTheOrbHitbox() {
        try (Game game = Game.start()) {
            game.run("join Alice");
            spirit(game, "Alice", "natural", "lesser");
            ServerPlayer alice = game.player("Alice");
            // A natural lesser spirit gets the 0.5 by 0.5 orb box.
            assertEquals(0.5F, alice.getBbWidth());
            assertEquals(0.5F, alice.getBbHeight());
        }
    }

    /** Three rolls each: a broken maximum would pin every roll to the minimum. */
    @Test
    void spiritsAndOniLiveTheirOwnSpans() {
        try (Game game = Game.start()) {
            game.run("join Alice");
            int[] spirit = new int[3], oni = new int[3];
            for (int i = 0; i < 3; i++) {
                // Switching races back and forth makes every set command roll a fresh lifespan,
                // which gives three rolls per race.
                spirit[i] = number(run(game, "rezero race set Alice spirit"), "lifespan of (\\d+) years");
                oni[i] = number(run(game, "rezero race set Alice oni"), "lifespan of (\\d+) years");
            }
            // The rolls are added to each failure message so a bad roll can be seen.
            String rolls = java.util.Arrays.toString(spirit) + java.util.Arrays.toString(oni);
            assertTrue(java.util.Arrays.stream(spirit).allMatch(y -> y >= 1500 && y <= 2000), rolls);
            assertTrue(java.util.Arrays.stream(oni).allMatch(y -> y >= 200 && y <= 350), rolls);
            // At least one roll per race must be above its minimum, which a maximum equal to the
            // minimum would prevent.
            assertTrue(java.util.Arrays.stream(spirit).anyMatch(y -> y > 1500)
                    && java.util.Arrays.stream(oni).anyMatch(y -> y > 200), rolls);
        }
    }

    @Test
    void spiritAndOniAreRaces() {
        try (Game game = Game.start()) {
            game.run("join Alice");
            String out = run(game, "rezero race set Alice spirit", "rezero stats Alice");
            assertTrue(out.contains("Alice's race is now Spirit") && out.contains("Race: Spirit,"), out);
            // Leaving and rejoining checks that the race survives being saved and loaded.
            out = run(game, "rezero race set Alice oni", "leave Alice", "join Alice", "rezero stats Alice");
            assertTrue(out.contains("Alice's race is now Oni") && out.contains("Race: Oni,"), out);
        }
    }

    @Test
    void rollbackBringsBackTheAddonPlayerData() {
        try (Game game = Game.start()) {
            game.run("join Alice");
            spirit(game, "Alice", "natural", "lesser");
            // The checkpoint is taken while the kind is natural, so the rollback must undo the
            // switch to artificial.
            game.run("rezero checkpoint create", "rezero spirit kind Alice set artificial", "rezero checkpoint rollback");
            assertTrue(run(game, "rezero spirit kind Alice show").contains("Alice is a spirit of the Natural kind."));
        }
    }

    @Test
    void raceChangesAndDataClearResetTheAddonData() {
        try (Game game = Game.start()) {
            game.run("join Alice", "rezero race set Alice oni");
            // The same compound is read after the race change, so the horn key is removed from the
            // live data.
            var data = game.player("Alice").getPersistentData();
            assertTrue(data.contains(OniRace.KEY_HORNS));
            game.run("rezero race set Alice spirit");
            assertFalse(data.contains(OniRace.KEY_HORNS));
            assertTrue(data.contains(SpiritKind.KEY));
            game.run("rezero data clear Alice");
            // The player is fetched again after the clear instead of using the data reference held
            // earlier.
            assertFalse(game.player("Alice").getPersistentData().contains(SpiritKind.KEY));
        }
    }

    @Test
    void aSagesBoxTrapsGluttonyAndGivesItToItsUser() {
        try (Game game = Game.start()) {
            game.run("join Alice", "give Alice hahueuh:sages_box");
            // The summon output includes the new entity's id after a '#', which the interact line
            // uses.
            int factor = number(run(game, "summon spiritaddon:gluttony_witch_factor 3 64 3"), "#(\\d+)");
            // Interacting with the factor while holding the box traps it and renames the held item
            // to name the sin.
            String out = run(game, "interact Alice #" + factor);
            assertTrue(out.contains("Trapped the Gluttony Witch Factor in the Sage's Box."), out);
            assertEquals("Sage's Box (Gluttony)", game.player("Alice").getMainHandItem().getHoverName().getString());
            // Using the filled box gives the factor to its user, which the stats line then
            // reports.
            out = run(game, "use Alice", "rezero stats Alice");
            assertTrue(out.contains("You absorbed the Gluttony Witch Factor from the Sage's Box."), out);
            assertTrue(out.contains("any Witch Factor: true"), out);
        }
    }

    @Test
    void rollbackBringsBackTheAddonWorldState() {
        try (Game game = Game.start()) {
            // The checkpoint holds 100 and 900 is set after it, so only a working rollback of
            // world state brings back 100.
            game.run("join Alice", "rezero authority set Alice gluttony compatibility set 100", "rezero checkpoint create",
                    "rezero authority set Alice gluttony compatibility set 900", "rezero checkpoint rollback");
            String out = run(game, "rezero authority set Alice gluttony compatibility get");
            assertTrue(out.contains("Alice has Gluttony compatibility 100/"), out);
        }
    }

    @Test
    void aNaturalSpiritCastsFromTheLandWithShorterCooldowns() {
        try (Game game = Game.start()) {
            game.run("join Alice");
            spirit(game, "Alice", "natural", "lesser");
            game.run("tick");
            String out = run(game, "rezero cast Alice goa", "rezero chunk get");
            assertTrue(out.contains("Spells 1/"), out);
            // After Goa the chunk holds 980 ambient mana, which shows the spell was paid from the
            // land.
            assertEquals(980, number(out, "ambient mana: (\\d+)/"), out);
            List<AbilityCooldownPayload> cooldowns = game.player("Alice").connection.payloads(AbilityCooldownPayload.class);
            // The last cooldown payload sent carries 50 ticks, the shorter cooldown a natural
            // spirit gets.
            assertEquals(50, cooldowns.get(cooldowns.size() - 1).ticks());
            // With only 5 ambient mana in the chunk Murak cannot be paid, and Od still full at 100
            // shows the cost did not fall back to the spirit's own Od.
            out = run(game, "rezero chunk mana 5", "rezero cast Alice murak", "rezero stats Alice");
            assertTrue(out.contains("Not enough mana to cast Murak"), out);
            assertTrue(out.contains("Od: 100/100"), out);
        }
    }

    @Test
    void spiritsCannotCastNpcSpiritArts() {
        try (Game game = Game.start()) {
            game.run("join Alice", "rezero race set Alice spirit");
            assertTrue(run(game, "rezero cast Alice temporary_contract").contains("You cannot cast Temporary Contract."));
        }
    }

    @Test
    void aNaturalSpiritPaysUpkeepFromTheLand() {
        try (Game game = Game.start()) {
            game.run("join Alice");
            spirit(game, "Alice", "natural", "lesser");
            game.run("tick");
            // The ambient mana right after casting Murak is the baseline for the upkeep check.
            int cast = number(run(game, "rezero cast Alice murak", "rezero chunk get"), "ambient mana: (\\d+)/");
            int later = number(run(game, "tick 20", "rezero chunk get"), "ambient mana: (\\d+)/");
            // Twenty ticks later the chunk must hold less, so the upkeep is drawn from the land.
            assertTrue(later < cast, cast + " then " + later);
        }
    }

    @Test
    void loginTakesNamedSpiritsOwnedByOthers() {
        try (Game game = Game.start()) {
            // The named spirit is given to another player while its first owner is offline.
            game.run("join Alice", "join Bob", "rezero spirit add named Alice puck", "leave Alice",
                    "rezero spirit add named Bob puck");
            // At the first owner's next login the named spirit is gone from their list.
            String out = run(game, "join Alice", "rezero spirit list Alice");
            assertTrue(out.contains("Alice: 0 contracted spirits, 0 temporary; named: none"), out);
        }
    }

    @Test
    void spiritsCannotBindSpirits() {
        try (Game game = Game.start()) {
            game.run("join Alice", "rezero race set Alice spirit");
            String out = run(game, "rezero spirit menu Alice", "rezero spirit bind Alice");
            // Neither the menu nor the bind command may show its normal content, and each prints
            // the refusal once, two in all.
            assertFalse(out.contains("Your spirits") || out.contains("Spirit Crystal"), out);
            assertEquals(2, out.split("As a spirit, you cannot bond with other spirits.", -1).length - 1, out);
        }
    }

    @Test
    void spiritsCannotCommune() {
        try (Game game = Game.start()) {
            // The commune call made while still human leaves a pending offer for the spirit to try
            // to accept.
            game.run("join Alice", "rezero spirit commune Alice", "rezero race set Alice spirit");
            String out = run(game, "as Alice rezero spirit commune accept", "rezero spirit commune Alice",
                    "rezero spirit list Alice");
            assertFalse(out.contains("answers your call"), out);
            assertTrue(out.contains("As a spirit, you cannot bond with other spirits."), out);
            assertTrue(out.contains("Alice: 0 contracted spirits"), out);
            game.run("rezero race set Alice human");
            // Back as a human, no offer is waiting, so the pending one was dropped rather than
            // kept.
            assertTrue(run(game, "as Alice rezero spirit commune accept").contains("No spirit is waiting for your answer."));
        }
    }

    @Test
    void aNaturalSpiritDrawsSchoolManaFromTheLand() {
        try (Game game = Game.start()) {
            game.run("join Alice");
            spirit(game, "Alice", "natural", "lesser");
            // The mask sets only the bit for WATER's ordinal, giving the player just that school.
            game.player("Alice").setData(ModAttachments.PLAYER_MAGIC_SCHOOLS.get(), 1 << MagicSchool.WATER.ordinal());
            game.run("tick");
            String out = run(game, "rezero cast Alice huma", "rezero chunk get");
            assertTrue(out.contains("You cast Huma."), out);
            // After Huma the chunk holds 985, so the school spell was paid from the land as well.
            assertEquals(985, number(out, "ambient mana: (\\d+)/"), out);
        }
    }

    @Test
    void becomingASpiritAgainRollsNoGate() {
        try (Game game = Game.start()) {
            game.run("join Alice");
            spirit(game, "Alice", "artificial", "lesser");
            // Charging for 200 ticks gives the artificial spirit some mana to track.
            game.run("rezero gate Alice destroy", "rezero gate Alice open", "rezero charge Alice start", "tick 200",
                    "rezero charge Alice stop");
            int mana = number(run(game, "rezero stats Alice"), "Mana: (\\d+)/");
            assertTrue(mana > 0);
            // With a 100 chance any new gate roll would come out defective, so unchanged mana
            // shows no gate was rolled.
            ConfigMagic.GATE_DEFECTIVE_CHANCE.set(100);
            String out = run(game, "rezero race set Alice spirit", "rezero stats Alice");
            assertEquals(mana, number(out, "Mana: (\\d+)/"), out);
        }
    }

    @Test
    void spiritsCannotFormTemporaryContracts() {
        try (Game game = Game.start()) {
            game.run("join Alice", "rezero race set Alice spirit");
            String out = run(game, "rezero spirit contract Alice", "rezero spirit list Alice");
            assertTrue(out.contains("As a spirit, you cannot bond with other spirits."), out);
            assertTrue(out.contains("0 contracted spirits, 0 temporary"), out);
        }
    }

    @Test
    void swordSaintSkillsCannotBeDodged() {
        try (Game game = Game.start()) {
            // One player holds the dodging protection and the other holds Sword Saint with a
            // sword, facing the first.
            game.run("join Alice", "join Bob", "rezero protection Alice grant vision_of_danger",
                    "rezero protection Bob grant sword_saint", "give Bob minecraft:iron_sword", "tp Alice 0.5 64 2",
                    "look Bob Alice");
            client(game, "Bob");
            float health = game.player("Alice").getHealth();
            // The slash must land with no dodge text in the output, and the target must lose
            // health.
            String out = run(game, "ability spiritaddon:slash");
            assertFalse(out.contains("dodge"), out);
            assertTrue(game.player("Alice").getHealth() < health);
        }
    }

    @Test
    void visionOfLifeSensesGluttony() {
        try (Game game = Game.start()) {
            game.run("join Alice", "rezero protection Alice grant vision_of_life",
                    "summon spiritaddon:gluttony_witch_factor 3 64 3");
            String out = run(game, "rezero vision Alice");
            // The vision reports one holder nearby and names the summoned Gluttony factor.
            assertTrue(out.contains("You sense 1 Witch Factor holders nearby.") && out.contains("Gluttony Witch Factor"), out);
        }
    }
}
