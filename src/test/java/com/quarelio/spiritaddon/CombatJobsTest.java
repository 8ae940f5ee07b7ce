/*
 * Exercises the Oni, Wrath and Sword Saint features from console lines, then reads player data,
 * effects, health, chunk mana and the payloads each ServerPlayer's connection logged. Several
 * tests change static config values during the test; defaults() runs after each test and sets
 * every one of them back. start() narrows the Gluttony spawn radius so mobs placed far from spawn
 * stay unpossessed. Raw payloads sent with PacketDistributor.sendToServer check that the server
 * applies cooldowns and refusals of its own, apart from the client's checks. saw() reads and
 * clears the output, so each call covers only what printed since the last read.
 */
package com.quarelio.spiritaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.quarelio.spiritaddon.network.HornActivationPayload;
import com.quarelio.spiritaddon.network.OniStatePayload;
import com.quarelio.spiritaddon.network.SmellingGlowPayload;
import com.quarelio.spiritaddon.network.SmellingPayload;
import com.quarelio.spiritaddon.network.SwordExplosionPayload;
import com.quarelio.spiritaddon.network.SwordSaintSkillPayload;
import com.quarelio.spiritaddon.network.WrathStatePayload;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Unbreakable;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.ChunkManaData;
import net.noiilive.hahueuh.CombatTempStats;
import net.noiilive.hahueuh.HahUeuh;
import net.noiilive.hahueuh.ModAttachments;
import net.noiilive.hahueuh.ModEffects;
import net.noiilive.hahueuh.network.PlayerStat;
import net.noiilive.hahueuh.network.StatEntry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Oni, Wrath and Sword Saint jobs, driven through console lines and the client's payloads. */
class CombatJobsTest {
    /**
     * Command prefixes ending in a space; each use appends the stat or action and its value.
     */
    private static final String ONI = "rezero oni set Alice ";
    private static final String WRATH = "rezero authority set Alice wrath ";

    /** A fresh world; mobs further than 16 blocks from spawn stay free of the opening Gluttony possession. */
    private static Game start() {
        Game game = Game.start();
        // Set after Game.start(); defaults() puts it back to 1000.
        GluttonyConfig.INITIAL_SPAWN_RADIUS.set(16);
        return game;
    }

    /**
     * Config values are static, so without this reset a value changed in one test would carry into
     * the next.
     */
    @AfterEach
    void defaults() {
        GluttonyConfig.INITIAL_SPAWN_RADIUS.set(1000);
        OniConfig.SURVIVAL_COOLDOWN_SECONDS.set(600);
        OniConfig.ACTIVATION_OD_COST.set(15);
        OniConfig.HORN_MAX_DURATION_SECONDS.set(180);
        WrathConfig.COMPAT_START_MIN.set(1);
        WrathConfig.COMPAT_START_MAX.set(500);
        WrathConfig.DAMAGE_MULTIPLIER.set(2.0);
        SwordSaintConfig.EXPLOSION_POWER.set(10.0);
        SwordSaintConfig.EXPLOSION_HIT_RADIUS.set(6.0);
        SwordSaintConfig.EXPLOSION_HIT_DAMAGE.set(16.0);
    }

    /** What was printed since the last look holds each of these texts. */
    private static void saw(Game game, String... texts) {
        // Output is read once, so every text is checked against the same slice.
        String out = game.output();
        for (String text : texts) assertTrue(out.contains(text), () -> text + " not in:\n" + out);
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** The mob the scene placed at this x. */
    private static LivingEntity mobAt(Game game, double x) {
        // Matches by x within 0.01, so each scene places its mobs at distinct x values; players
        // are not Mob instances and are skipped.
        for (Entity e : game.host.server().overworld().getAllEntities()) {
            if (e instanceof Mob mob && Math.abs(mob.getX() - x) < 0.01) return mob;
        }
        throw new AssertionError("no mob at x " + x);
    }

    /**
     * Current Od, read from the base mod's player attachment.
     */
    private static int od(ServerPlayer player) {
        return player.getData(ModAttachments.PLAYER_OD_CURRENT.get());
    }

    // Oni

    @Test
    void hornActivationStartsTheFormThenEndsItAndCoolsDown() {
        try (Game game = start()) {
            game.run("join Alice", "rezero race set Alice oni", ONI + "capacity 1",
                    ONI + "proficiency 10", ONI + "level 10", "client Alice");
            ServerPlayer alice = game.player("Alice");
            game.output();
            game.run("ability spiritaddon:horn_activation");
            saw(game, "[Alice] chat: Horn Activation!");
            assertTrue(OniRace.specialActive(alice));
            // While the form is active, Strength carries a positive temporary bonus; it falls back
            // to 0 when the form ends.
            assertTrue(CombatTempStats.liveBonus(alice, PlayerStat.STRENGTH) > 0);
            // The state payload sent on activation reports a 200-second activation cooldown.
            assertEquals(200, last(alice.connection.payloads(OniStatePayload.class)).activationCooldownSeconds());

            game.run("ability spiritaddon:horn_activation");
            saw(game, "[Alice] chat: Horn Activation has ended.");
            assertFalse(OniRace.specialActive(alice));
            assertEquals(0, CombatTempStats.liveBonus(alice, PlayerStat.STRENGTH));

            // The cooldown holds on the client and, for a raw press, on the server.
            game.run("ability spiritaddon:horn_activation");
            PacketDistributor.sendToServer(new HornActivationPayload());
            saw(game, "ability Horn Activation: nothing sent");
            assertFalse(OniRace.specialActive(alice));
        }
    }

    @Test
    void hornlessOniMimicsAHornForOdAndFallsIntoInsanityAfter() {
        try (Game game = start()) {
            // With the survival cooldown at 0, the two hurts of 100, 40 ticks apart, leave Alice
            // with no physical horns, as asserted below.
            OniConfig.SURVIVAL_COOLDOWN_SECONDS.set(0);
            game.run("join Alice", "rezero race set Alice oni", ONI + "capacity 1",
                    ONI + "proficiency 6", "hurt Alice 100", "tick 40", "hurt Alice 100", "tick 40",
                    "client Alice", "ability spiritaddon:horn_activation");
            ServerPlayer alice = game.player("Alice");
            assertEquals(0, OniRace.physicalHorns(alice));
            saw(game, "[Alice] chat: Your potential is too low to mimic a horn.");

            // Proficiency 7 is enough to mimic a horn; at a cost of 101 the press is refused with
            // the cost in the message.
            game.run(ONI + "proficiency 7");
            OniConfig.ACTIVATION_OD_COST.set(101);
            game.run("ability spiritaddon:horn_activation");
            saw(game, "[Alice] chat: Not enough Od: mimicking a horn costs 101.");
            assertFalse(OniRace.specialActive(alice));

            // At the default cost of 15, the mimic starts and takes exactly 15 Od.
            OniConfig.ACTIVATION_OD_COST.set(15);
            int od = od(alice);
            game.run("ability spiritaddon:horn_activation");
            saw(game, "[Alice] chat: You mimic a horn. Horn Activation!");
            assertEquals(od - 15, od(alice));

            // Ending a mimic form brings insanity after 5 ticks, at amplifier 2: none after 4
            // ticks, present after the fifth.
            game.run("ability spiritaddon:horn_activation");
            saw(game, "[Alice] chat: Your mimic horn fades, and madness follows.");
            game.run("tick 4");
            assertFalse(alice.hasEffect(ModEffects.INSANITY));
            game.run("tick 1");
            assertEquals(2, alice.getEffect(ModEffects.INSANITY).getAmplifier());

            // A mimic press has no cooldown: it starts again at once, paying again.
            od = od(alice);
            game.run("ability spiritaddon:horn_activation");
            assertTrue(OniRace.specialActive(alice));
            assertEquals(od - 15, od(alice));
        }
    }

    @Test
    void hornFormGrantsLevelProgressEachSecondUntilItRunsOut() {
        try (Game game = start()) {
            OniConfig.HORN_MAX_DURATION_SECONDS.set(10);
            // Level 0 of 10: the form lasts 15 % of 10 s, 30 ticks; the first second's progress comes at once.
            game.run("join Alice", "rezero race set Alice oni", ONI + "capacity 1",
                    ONI + "level 0", ONI + "progress 90", "client Alice",
                    "ability spiritaddon:horn_activation");
            ServerPlayer alice = game.player("Alice");
            // The first second's progress arrives at once: 90 plus 5 gives 95.
            assertEquals(95, OniRace.entry(alice).progress());
            game.output();

            // Ten ticks on, another 5 points reach 100, which rolls into level 1 with progress 0.
            game.run("tick 10");
            assertEquals(1, OniRace.entry(alice).level());
            assertEquals(0, OniRace.entry(alice).progress());
            saw(game, "[Alice] chat: Oni level up! Level 1/10");

            // 10 + 19 ticks keeps the form at 29 ticks, still active; the next tick makes 30, the
            // form's full length, and it ends.
            game.run("tick 19");
            assertTrue(OniRace.specialActive(alice));
            game.run("tick 1");
            assertFalse(OniRace.specialActive(alice));
            saw(game, "[Alice] chat: Horn Activation has ended.");
        }
    }

    @Test
    void smellingFindsWitchFactorsInRangeAndReadsTheChunkMiasma() {
        try (Game game = start()) {
            // Bob, 10 blocks off, and Carol, about 56 blocks off (40 on both x and z), each hold a
            // witch factor; the chunk's miasma is set to 7.
            game.run("join Alice", "join Bob", "join Carol", "rezero race set Alice oni",
                    "tp Bob 10.5 64 0.5", "tp Carol 40.5 64 40.5",
                    "rezero authority set Bob greed acquired true", "rezero authority set Bob greed witchfactor true",
                    "rezero authority set Carol sloth acquired true", "rezero authority set Carol sloth witchfactor true",
                    "rezero chunk miasma 7", "client Alice");
            ServerPlayer alice = game.player("Alice");
            game.output();
            game.run("ability spiritaddon:smelling");
            // Only Bob is smelled, so Carol lies outside the range.
            saw(game, "[Alice] action bar: You smell: Bob\n", "[Alice] chat: Chunk [0, 0] miasma: 7/100");
            // The glow payload lists Bob's id alone and lasts 100 ticks.
            SmellingGlowPayload glow = last(alice.connection.payloads(SmellingGlowPayload.class));
            assertEquals(List.of(game.player("Bob").getId()), glow.entityIds());
            assertEquals(100, glow.ticks());

            // The server holds its own 5-second cooldown.
            int sent = alice.connection.payloads(SmellingGlowPayload.class).size();
            PacketDistributor.sendToServer(new SmellingPayload());
            assertEquals(sent, alice.connection.payloads(SmellingGlowPayload.class).size());

            // When the 100-tick glow is over, the server sends a closing glow payload with no ids
            // and 0 ticks.
            game.run("tick 100");
            glow = last(alice.connection.payloads(SmellingGlowPayload.class));
            assertTrue(glow.entityIds().isEmpty());
            assertEquals(0, glow.ticks());
        }
    }

    @Test
    void oniCommandsSetStatsWithinTheServerMaximum() {
        try (Game game = start()) {
            game.run("join Alice", "join Bob", "rezero race set Alice oni");
            game.output();
            // Capacity 2 gives a level cap of 20, so level 15 fits; the stats line then reads the
            // values back.
            game.run(ONI + "proficiency 7", ONI + "capacity 2", ONI + "level 15",
                    ONI + "progress 40", "rezero oni stats Alice");
            saw(game, "Set Alice's proficiency to 7/10.", "Set Alice's capacity to 2 (level cap 20).",
                    "Set Alice's Oni level to 15/20.", "Set Alice's level progress to 40/100.",
                    "Alice: Potential 7/10, Capacity 2, Level 15/20, Progress 40/100, Horn bonus +0");

            // A smaller capacity pulls the level under its cap, with a full bar.
            game.run("rezero oni proficiency set Alice 9", "rezero oni capacity set Alice 1");
            ServerPlayer alice = game.player("Alice");
            // StatEntry holds proficiency, capacity, level and progress: capacity 1 caps the level
            // at 10, so level 15 drops to 10 with progress 100.
            assertEquals(new StatEntry(9, 1, 10, 100), OniRace.entry(alice));

            // Values above the server maximum of 10 are refused, and Bob, not an Oni, gets no
            // level key; Alice's entry stays as it was.
            game.run(ONI + "proficiency 11", "rezero oni capacity set Alice 11", "rezero oni set Bob level 3");
            saw(game, "Proficiency cannot be set to 11; the server maximum is 10.",
                    "Capacity cannot be set to 11; the server maximum is 10.", "Bob is not an Oni.");
            assertEquals(new StatEntry(9, 1, 10, 100), OniRace.entry(alice));
            assertFalse(game.player("Bob").getPersistentData().contains(OniRace.KEY_LEVEL));
        }
    }

    @Test
    void tempLevelsCommandAddsToTheLiveBonus() {
        try (Game game = start()) {
            // Temporary levels add up: 5 then -2 leave 3 in Strength, with Tenacity untouched.
            game.run("join Alice", "rezero templevels Alice strength 5", "rezero templevels Alice strength -2");
            saw(game, "Alice now has 3 admin temporary levels in STRENGTH.");
            ServerPlayer alice = game.player("Alice");
            assertEquals(3, CombatTempStats.liveBonus(alice, PlayerStat.STRENGTH));
            assertEquals(0, CombatTempStats.liveBonus(alice, PlayerStat.TENACITY));
        }
    }

    @Test
    void respawnKeepsTheOniAndEndsAMimicFormIntoInsanity() {
        try (Game game = start()) {
            OniConfig.SURVIVAL_COOLDOWN_SECONDS.set(0);
            game.run("join Alice", "rezero race set Alice oni", ONI + "capacity 1",
                    ONI + "proficiency 7", ONI + "level 4",
                    "hurt Alice 100", "tick 40", "hurt Alice 100", "tick 40",
                    "client Alice", "ability spiritaddon:horn_activation");
            // The mimic form is active on this player object before death.
            ServerPlayer dead = game.player("Alice");
            assertTrue(OniRace.specialActive(dead));
            game.run("kill Alice", "respawn Alice", "tick 5");
            ServerPlayer alice = game.player("Alice");
            // Respawn gives a new ServerPlayer, and the Oni data must carry over to it.
            assertNotSame(dead, alice);
            assertEquals(0, OniRace.physicalHorns(alice));
            assertEquals(2, OniRace.survivalUses(alice));
            // Level 4 keeps progress 5, the first second's progress earned when the form started.
            assertEquals(new StatEntry(7, 1, 4, 5), OniRace.entry(alice));
            // The mimic form does not survive respawn and leaves insanity behind, as ending it by
            // a press does.
            assertFalse(OniRace.specialActive(alice));
            assertTrue(alice.hasEffect(ModEffects.INSANITY));
        }
    }

    // Wrath

    @Test
    void wrathCommandsGrantToggleRevokeAndWipe() {
        try (Game game = start()) {
            // The pig, 40 blocks off, is the non-player target at the end of the test.
            game.run("join Alice", "summon minecraft:pig 40.5 64 0.5");
            ServerPlayer alice = game.player("Alice");
            game.output();
            // Without Wrath, toggling Sirius is refused.
            game.run(WRATH + "sirius toggle");
            saw(game, "Target does not have Wrath.");

            game.run(WRATH + "acquired true", WRATH + "sirius toggle");
            saw(game, "Granted Wrath to Alice", "[Alice] action bar: Sirius activated", "Toggled Sirius for Alice");
            // The last WrathStatePayload is (true, true) after the grant and toggle, and (false,
            // false) after the wipe below.
            assertEquals(new WrathStatePayload(true, true), last(alice.connection.payloads(WrathStatePayload.class)));

            // Revoking also puts the aura out, so the variant grants it back switched off.
            game.run(WRATH + "acquired false", WRATH + "variant sirius");
            saw(game, "Revoked Wrath from Alice", "Set Alice Wrath variant to sirius");
            assertTrue(WrathSirius.hasAuthority(alice));
            assertFalse(WrathSirius.isActive(alice));

            // Wipe returns Wrath to the pool, and granting to a pig by selector is refused because
            // only players may hold Wrath.
            game.run(WRATH + "wipe", "rezero authority set @e[type=minecraft:pig,limit=1] wrath acquired true");
            saw(game, "Wiped Wrath from Alice (returned to pool)", "Wrath can only be granted to players.");
            assertEquals(new WrathStatePayload(false, false), last(alice.connection.payloads(WrathStatePayload.class)));
        }
    }

    @Test
    void wrathCompatibilityCommandsGetSetAndReroll() {
        try (Game game = start()) {
            // Equal min and max fix the reroll's result at 333.
            WrathConfig.COMPAT_START_MIN.set(333);
            WrathConfig.COMPAT_START_MAX.set(333);
            game.run("join Alice");
            game.output();
            // 1001 is above the 1000 bound and fails argument parsing, so the value stays 700.
            game.run(WRATH + "compatibility set 700", WRATH + "compatibility get",
                    WRATH + "compatibility set 1001");
            saw(game, "Set Alice Wrath compatibility to 700", "Alice Wrath compatibility: 700",
                    "Integer must not be more than 1000");
            ServerPlayer alice = game.player("Alice");
            assertEquals(700, WrathCompatibility.get(alice));

            game.run(WRATH + "compatibility reroll");
            saw(game, "[Alice] chat: Wrath compatibility: 333/1000", "Rerolled Wrath compatibility for Alice");
            assertEquals(333, WrathCompatibility.get(alice));
        }
    }

    /** Alice holds Wrath at x 100 with a villager beside her and one 100 blocks off; Bob stands far away. */
    private static Game siriusScene() {
        Game game = start();
        // The villagers at x 103.5 and 200.5 stand 3 and 100 blocks from Alice, and mobAt finds
        // them by those x values.
        game.run("join Alice", "join Bob", "tp Alice 100.5 64 0.5", "tp Bob 300.5 64 0.5",
                "summon minecraft:villager 103.5 64 0.5", "summon minecraft:villager 200.5 64 0.5",
                WRATH + "acquired true", "client Alice");
        return game;
    }

    @Test
    void siriusAbilityTurnsTheDamageAuraOnAndOff() {
        try (Game game = siriusScene()) {
            game.run("ability spiritaddon:sirius");
            saw(game, "[Alice] action bar: Sirius activated");
            ServerPlayer alice = game.player("Alice");
            ServerPlayer bob = game.player("Bob");
            LivingEntity near = mobAt(game, 103.5);
            LivingEntity far = mobAt(game, 200.5);

            // A hit on the holder stays as it is and reaches everything in range twice over.
            float a = alice.getHealth(), n = near.getHealth(), f = far.getHealth();
            game.run("hurt Alice 4");
            assertEquals(a - 4, alice.getHealth(), 0.01F);
            assertEquals(n - 8, near.getHealth(), 0.01F);
            assertEquals(f, far.getHealth());

            // A hit on another player grows by half, and that much reaches the range and the holder.
            game.run("tick 20");
            a = alice.getHealth();
            n = near.getHealth();
            float b = bob.getHealth();
            game.run("hurt Bob 4");
            // The 4-point hit grows by half to 6 on Bob, and 6 reaches both the near villager and
            // Alice.
            assertEquals(b - 6, bob.getHealth(), 0.01F);
            assertEquals(n - 6, near.getHealth(), 0.01F);
            assertEquals(a - 6, alice.getHealth(), 0.01F);

            // With Sirius turned off, a hit on Alice no longer reaches the villager.
            game.run("tick 20", "ability spiritaddon:sirius");
            saw(game, "[Alice] action bar: Sirius deactivated");
            n = near.getHealth();
            game.run("hurt Alice 4");
            assertEquals(n, near.getHealth());
        }
    }

    @Test
    void siriusCopiesTheHoldersNewEffectOneLevelStrongerWithinRange() {
        try (Game game = siriusScene()) {
            // Hunger for 10 seconds at amplifier 0 reaches the near villager at amplifier 1 for
            // 200 ticks, the same 10 seconds; the far villager gets none.
            game.run("ability spiritaddon:sirius", "effect Alice minecraft:hunger 10 0");
            assertEquals(0, game.player("Alice").getEffect(MobEffects.HUNGER).getAmplifier());
            LivingEntity near = mobAt(game, 103.5);
            assertEquals(1, near.getEffect(MobEffects.HUNGER).getAmplifier());
            assertEquals(200, near.getEffect(MobEffects.HUNGER).getDuration());
            assertFalse(mobAt(game, 200.5).hasEffect(MobEffects.HUNGER));
        }
    }

    @Test
    void siriusAmongOtherPlayersDealsEachHitOnce() {
        try (Game game = siriusScene()) {
            // With Bob, another player, in range, Alice still loses just the 4 points of the hit.
            game.run("tp Bob 101.5 64 0.5", "ability spiritaddon:sirius");
            float a = game.player("Alice").getHealth();
            game.run("hurt Alice 4");
            assertEquals(a - 4, game.player("Alice").getHealth(), 0.01F);
        }
    }

    @Test
    void siriusCopiesAnEffectToAnotherPlayerOnce() {
        try (Game game = siriusScene()) {
            // Bob ends at amplifier 1, one above Alice's, as from a single copy.
            game.run("tp Bob 101.5 64 0.5", "ability spiritaddon:sirius", "effect Alice minecraft:hunger 10 0");
            assertEquals(1, game.player("Bob").getEffect(MobEffects.HUNGER).getAmplifier());
        }
    }

    @Test
    void siriusReflectsWithTheConfiguredMultiplier() {
        try (Game game = siriusScene()) {
            // Multiplier 3.0 turns a 4-point hit into 12 on the near villager; defaults() sets it
            // back to 2.0.
            WrathConfig.DAMAGE_MULTIPLIER.set(3.0);
            game.run("ability spiritaddon:sirius");
            float n = mobAt(game, 103.5).getHealth();
            game.run("hurt Alice 4");
            assertEquals(n - 12, mobAt(game, 103.5).getHealth(), 0.01F);
        }
    }

    @Test
    void wrathWitchFactorSeeksTheMostCompatiblePlayerAndGrantsWrath() {
        try (Game game = start()) {
            // Alice, with compatibility 100, stands at x -6.5, and Bob, with 900, at x 8.5; after
            // 200 ticks the factor has taken Bob and left no factor entity in the overworld.
            game.run("join Alice", "join Bob", "tp Alice -6.5 64 0.5", "tp Bob 8.5 64 0.5",
                    WRATH + "compatibility set 100", "rezero authority set Bob wrath compatibility set 900",
                    WRATH + "spawn", "tick 200");
            assertTrue(WrathSirius.hasAuthority(game.player("Bob")));
            assertFalse(WrathSirius.hasAuthority(game.player("Alice")));
            saw(game, "[Bob] action bar: The Witch Factor of Wrath takes hold of you.");
            for (Entity e : game.host.server().overworld().getAllEntities()) {
                assertFalse(e instanceof WrathWitchFactorEntity);
            }

            // Op lets Alice run the spawn command herself from the Nether, where it is refused.
            game.run("op Alice", "tp Alice 0.5 64 0.5 minecraft:the_nether", "as Alice rezero authority set Alice wrath spawn");
            saw(game, "Wrath Witch Factor can only spawn in the Overworld.");
        }
    }

    @Test
    void loginAnnouncesTheStartingWrathCompatibilityOnce() {
        try (Game game = start()) {
            // Equal min and max fix the starting score at 250.
            WrathConfig.COMPAT_START_MIN.set(250);
            WrathConfig.COMPAT_START_MAX.set(250);
            // A name no other test joins with: WrathCompatibility's score cache outlives the world.
            game.run("join Wren");
            saw(game, "[Wren] chat: Wrath compatibility: 250/1000", "[Wren] action bar: Wrath compatibility: 250/1000");
            // Leaving and joining again prints no announcement, and the stored score stays 250.
            game.run("leave Wren", "join Wren");
            assertFalse(game.output().contains("Wrath compatibility:"));
            assertEquals(250, WrathCompatibility.get(game.player("Wren")));
        }
    }

    // Sword Saint

    /** Alice, a Sword Saint with an iron sword and the client, faces Bob ahead of her. */
    private static Game saintFacingBob(double bobZ) {
        Game game = start();
        // Alice stays at the join point, z 0.5, with Bob placed at bobZ on the same line; after
        // looking at him she faces +z.
        game.run("join Alice", "join Bob", "tick 1", "rezero protection Alice grant sword_saint",
                "give Alice minecraft:iron_sword", "tp Bob 0.5 64 " + bobZ, "look Alice Bob", "client Alice", "tick 1");
        // Clears the setup's output, so each test sees only its own lines.
        game.output();
        return game;
    }

    @Test
    void slashStrikesWhatTheSaintFacesThenCoolsDown() {
        try (Game game = saintFacingBob(2.5)) {
            // Carol stands behind Alice at z -1.5, out of the slash's path.
            game.run("join Carol", "tp Carol 0.5 64 -1.5");
            ServerPlayer bob = game.player("Bob");
            ServerPlayer carol = game.player("Carol");
            float b = bob.getHealth(), c = carol.getHealth();
            game.run("ability spiritaddon:slash");
            assertTrue(bob.getHealth() < b);
            assertEquals(c, carol.getHealth());
            assertFalse(game.output().contains("Your slash hit nothing."));

            game.run("tick 20");
            b = bob.getHealth();
            // 20 ticks in, a raw payload with 0, the one used after the slash, does no damage.
            PacketDistributor.sendToServer(new SwordSaintSkillPayload(0));
            assertEquals(b, bob.getHealth());

            // After 100 ticks in all, the slash works again.
            game.run("tick 80", "tp Bob 0.5 64 2.5", "look Alice Bob", "ability spiritaddon:slash");
            assertTrue(bob.getHealth() < b);
        }
    }

    @Test
    void swordSkillsAreRefusedToNonSaintsAndWithoutAFreeWeaponHand() {
        try (Game game = start()) {
            // Alice is no Sword Saint yet: the client refuses the press, and the raw payload does
            // nothing either.
            game.run("join Alice", "join Bob", "tick 1", "tp Bob 0.5 64 2.5", "look Alice Bob", "client Alice",
                    "ability spiritaddon:slash");
            ServerPlayer bob = game.player("Bob");
            float b = bob.getHealth();
            PacketDistributor.sendToServer(new SwordSaintSkillPayload(0));
            saw(game, "[Alice] ability Slash: not available");

            // Once granted, but with an empty hand, she is told to hold a weapon.
            game.run("rezero protection Alice grant sword_saint", "ability spiritaddon:slash");
            saw(game, "[Alice] action bar: Hold a weapon to use sword skills.");

            // A shield raised by use counts as blocking: Sword Flash is refused, Bob is unhurt,
            // and Alice has not moved from z 0.5.
            game.run("give Alice minecraft:shield", "tick 1", "use Alice", "ability spiritaddon:sword_flash");
            saw(game, "[Alice] action bar: You cannot use sword skills while blocking.");
            assertEquals(b, bob.getHealth());
            assertEquals(0.5, game.player("Alice").getZ(), 0.01);
        }
    }

    @Test
    void swordFlashBlinksAheadStrikingWhatIsOnThePath() {
        try (Game game = saintFacingBob(4.5)) {
            ServerPlayer alice = game.player("Alice");
            ServerPlayer bob = game.player("Bob");
            float b = bob.getHealth();
            // Bob is 4 blocks ahead; the flash moves Alice from z 0.5 to 10.5, 10 blocks forward,
            // and strikes Bob on the way.
            game.run("ability spiritaddon:sword_flash");
            assertEquals(10.5, alice.getZ(), 0.01);
            assertTrue(bob.getHealth() < b);
            saw(game, "[Alice] action bar: Sword Flash struck 1 targets.");

            // Eight seconds of cooldown on the server.
            game.run("tick 20");
            // A raw payload with 1 after 20 ticks leaves Alice where she is.
            PacketDistributor.sendToServer(new SwordSaintSkillPayload(1));
            assertEquals(10.5, alice.getZ(), 0.01);
        }
    }

    @Test
    void swordExplosionDrainsTheLandIntoTheGateAndChargesTheBlade() {
        try (Game game = saintFacingBob(2.5)) {
            ServerPlayer alice = game.player("Alice");
            int mana = alice.getData(ModAttachments.PLAYER_MANA_CURRENT.get());
            game.run("ability spiritaddon:sword_explosion");
            ServerLevel level = alice.serverLevel();
            // Chunk 0,0 and its four side neighbours are drained to 0, while the diagonal 1,1
            // still holds 1000; the gain of 5000 equals five such chunks.
            for (int[] c : new int[][] {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                assertEquals(0, ChunkManaData.available(level.getChunk(c[0], c[1])));
            }
            assertEquals(1000, ChunkManaData.available(level.getChunk(1, 1)));
            assertEquals(mana + 5000, (int) alice.getData(ModAttachments.PLAYER_MANA_CURRENT.get()));
            assertTrue(SwordExplosion.isCharged(alice.getMainHandItem()));
            assertTrue(SwordExplosion.hasGateBoost(alice));
            saw(game, "[Alice] chat: Blade charged: absorbed 5000 mana from the land (mana now " + (mana + 5000) + ").");

            // The charged blade crackles in Alice's hand, at eye height, not at the world's origin.
            game.run("tick 1", "render");
            // The first group is the lower y bound of the end_rod box; above 64 places it by
            // Alice's body rather than at the origin.
            Matcher sparks = Pattern.compile("end_rod x\\d+ in x [^,]+, y ([-\\d.]+)\\.\\.").matcher(game.output());
            assertTrue(sparks.find() && Double.parseDouble(sparks.group(1)) > 64);
        }
    }

    @Test
    void swordExplosionRefusals() {
        try (Game game = saintFacingBob(2.5)) {
            ServerPlayer alice = game.player("Alice");
            game.run("ability spiritaddon:sword_explosion", "tick 1");
            // With the blade charged, both another charge and any other sword skill are refused
            // with their own messages.
            PacketDistributor.sendToServer(new SwordExplosionPayload(0));
            PacketDistributor.sendToServer(new SwordSaintSkillPayload(0));
            saw(game, "[Alice] action bar: Your blade is already charged.",
                    "[Alice] action bar: Release your charged blade before using other sword skills.");

            // The blast broke the blade: an empty hand, then a new sword still cooling down.
            game.run("attack Alice air");
            // After the blade breaks, a charge with an empty hand is refused.
            PacketDistributor.sendToServer(new SwordExplosionPayload(0));
            saw(game, "[Alice] action bar: Hold a weapon to charge Sword Explosion.");
            game.run("give Alice minecraft:iron_sword", "tick 1");
            // With a fresh sword the charge still fails while the cooldown runs, so the item stays
            // uncharged.
            PacketDistributor.sendToServer(new SwordExplosionPayload(0));
            assertFalse(SwordExplosion.isCharged(alice.getMainHandItem()));

            // With cooldowns cleared but the gate destroyed, the client refuses the press, and the
            // server refuses the raw payload.
            game.run("rezero cooldowns clear Alice", "rezero gate Alice destroy", "tick 1", "ability spiritaddon:sword_explosion");
            PacketDistributor.sendToServer(new SwordExplosionPayload(0));
            saw(game, "[Alice] ability Sword Explosion: not available",
                    "[Alice] action bar: Your gate is destroyed; you cannot use Sword Explosion.");
            assertFalse(SwordExplosion.isCharged(alice.getMainHandItem()));
        }
    }

    @Test
    void detonationBlastsAheadAndBreaksTheBlade() {
        try (Game game = saintFacingBob(3.5)) {
            ServerPlayer alice = game.player("Alice");
            ServerPlayer bob = game.player("Bob");
            // Bob stands 3 blocks ahead of the charged Alice.
            game.run("ability spiritaddon:sword_explosion", "tick 1");
            float a = alice.getHealth(), b = bob.getHealth();
            // Attacking air detonates forward, hurting Bob but not Alice, emptying her hand and
            // ending the gate boost.
            game.run("attack Alice air");
            assertTrue(bob.getHealth() < b);
            assertEquals(a, alice.getHealth());
            assertTrue(alice.getMainHandItem().isEmpty());
            assertFalse(SwordExplosion.hasGateBoost(alice));
            saw(game, "[Alice] chat: The blast shattered your weapon.");
        }
    }

    @Test
    void dragonSwordAndUnbreakableBladesSurviveTheirBlast() {
        try (Game game = start()) {
            // The swing at Bob, far off, sets the charged Dragon Sword off.
            game.run("join Alice", "join Bob", "tp Bob 0.5 64 60.5", "tick 1", "rezero protection Alice grant sword_saint",
                    "give Alice hahueuh:dragon_sword_reid", "client Alice", "tick 1", "ability spiritaddon:sword_explosion",
                    "tick 1", "attack Alice Bob", "tick 1");
            ServerPlayer alice = game.player("Alice");
            // The Dragon Sword stays in hand and loses its charge.
            saw(game, "[Alice] chat: Your weapon survived the blast.");
            assertTrue(alice.getMainHandItem().is(HahUeuh.DRAGON_SWORD_REID));
            assertFalse(SwordExplosion.isCharged(alice.getMainHandItem()));

            // No console line picks a hotbar slot: Alice takes the second, an unbreakable sword.
            game.run("rezero cooldowns clear Alice", "give Alice minecraft:iron_sword");
            // The second iron sword lands in slot 1; selecting it server-side lets the unbreakable
            // component be set on that item.
            alice.getInventory().selected = 1;
            alice.getMainHandItem().set(DataComponents.UNBREAKABLE, new Unbreakable(true));
            game.run("tick 1");
            PacketDistributor.sendToServer(new SwordExplosionPayload(0));
            game.run("tick 1", "attack Alice air");
            // The unbreakable sword survives the detonation and stays an iron sword.
            saw(game, "[Alice] chat: Your weapon survived the blast.");
            assertTrue(alice.getMainHandItem().is(Items.IRON_SWORD));
        }
    }

    @Test
    void casterIsImmuneToBlastsRightAfterHerOwnDetonation() {
        try (Game game = start()) {
            // Power 2, radius 1 and damage 0 keep the blast small and leave no extra hit damage.
            SwordSaintConfig.EXPLOSION_POWER.set(2.0);
            SwordSaintConfig.EXPLOSION_HIT_RADIUS.set(1.0);
            SwordSaintConfig.EXPLOSION_HIT_DAMAGE.set(0.0);
            // Alice looks away from Bob; Bob, five blocks behind her, looks at her.
            game.run("join Alice", "join Bob", "join Carol", "tick 1", "tp Alice 100.5 64 0.5", "tp Bob 100.5 64 -4.5",
                    "tp Carol 100.5 64 40.5", "look Alice Carol", "look Bob Alice", "rezero protection Alice grant sword_saint",
                    "rezero protection Bob grant sword_saint", "give Alice minecraft:iron_sword", "give Bob minecraft:iron_sword",
                    "client Bob", "ability spiritaddon:sword_explosion", "client Alice", "ability spiritaddon:sword_explosion",
                    "tick 1", "attack Alice air", "client Bob", "tick 1", "summon minecraft:pig 101.5 64 0.5");
            // Alice charged and detonated first with her client; the client then moved back to
            // Bob, and a pig was summoned 1 block beside Alice.
            ServerPlayer alice = game.player("Alice");
            LivingEntity pig = mobAt(game, 101.5);
            float a = alice.getHealth(), p = pig.getHealth();
            // Bob's detonation, one tick after Alice's, hurts the pig beside her but leaves her
            // health unchanged.
            game.run("attack Bob air");
            saw(game, "[Bob] chat: The blast shattered your weapon.");
            assertTrue(pig.getHealth() < p);
            assertEquals(a, alice.getHealth());
        }
    }
}
