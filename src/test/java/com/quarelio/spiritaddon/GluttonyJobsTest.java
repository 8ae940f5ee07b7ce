/*
 * Integration tests for the Gluttony authority that drive a live server only through console
 * lines, then check its state three ways: Gluttony data read straight from entities, payloads
 * recorded on each player's connection, and captured text output. Each test opens its own Game in
 * try-with-resources so the host stops even when an assertion fails. Several tests change static
 * GluttonyConfig or ConfigMain values before or after starting a game, and the @AfterEach method
 * puts them back. The private helpers build the usual Eclipse scene, read recorded payloads, and
 * find entities across all levels.
 */
package com.quarelio.spiritaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.quarelio.spiritaddon.network.GluttonyStatePayload;
import com.quarelio.spiritaddon.network.GluttonyUsePayload;
import com.quarelio.spiritaddon.network.ServantListPayload;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.noiilive.hahueuh.ConfigMain;
import net.noiilive.hahueuh.EntityStats;
import net.noiilive.hahueuh.api.AbilityCooldowns;
import net.noiilive.hahueuh.network.AbilityCooldownPayload;
import net.noiilive.hahueuh.network.PlayerStat;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Gluttony authority: its commands, Eclipse's eats, the strain, the roaming witch factor, Mabeasts. */
class GluttonyJobsTest {

    /** The client's cooldowns are static in the stand-in; each test starts with a fresh client. */
    @BeforeEach
    void freshClient() {
        // Without this, a cooldown recorded by the previous test's client would still be present
        // when the next test's first ability use is checked.
        AbilityCooldowns.clearAll();
    }

    /**
     * JUnit runs this even after a failed test, so config values a test lowered never leak into
     * later tests. The restored numbers are the ones other tests' assertions are written against.
     */
    @AfterEach
    void defaults() {
        // 20 s is the wait shown in the "Eating is ready again in 20 s." refusal, and 400 ticks at
        // 20 ticks per second is enough to outlast it.
        GluttonyConfig.EAT_COOLDOWN_SECONDS.set(20);
        // Read only by the stun test, which lowers it to 1 s.
        GluttonyConfig.BOTH_STUN_SECONDS.set(180);
        // 10 matches "Gluttony strains your body for 10 s." in the Eat Name test.
        GluttonyConfig.COMPATIBILITY_BACKLASH_SECONDS.set(10);
        // 8 s at 20 ticks per second is 160 ticks, the cooldown payload the first Mabeast test
        // expects.
        GluttonyConfig.MABEAST_COOLDOWN_SECONDS.set(8);
        // The pool test sets this to 0; restoring 50 lets the next game roll Overeating again.
        GluttonyConfig.VARIANT_OVEREATING_WEIGHT.set(50);
        // The lone-factor test turns this off after starting its game; Game.start does not reset
        // it, so it has to be restored here.
        ConfigMain.MOB_WITCH_FACTOR_FORCE_WHITELIST_ENABLED.set(true);
    }

    /** Alice holds Eclipse at full compatibility with her client attached; Bob, worn down to exactly six hearts, stands before her. */
    private static Game eclipse() {
        // Game.start wipes the world folder, so every scene starts from a fresh world.
        Game game = Game.start();
        // Bob starts with 20 health, and "hurt Bob 8" leaves 12, which is exactly six hearts: the
        // highest health the eat check accepts. Bob stands at x 4.5, close enough to eat. "client
        // Alice" attaches her client before the tick, and the final "look" sets the target that
        // later ability lines aim at.
        game.run("join Alice", "join Bob", "rezero authority set Alice gluttony variant eclipse",
                "rezero authority set Alice gluttony compatibility set 1000", "tp Bob 4.5 64 0.5", "hurt Bob 8",
                "client Alice", "tick 1", "look Alice Bob");
        // Drains the setup messages, so a test's output checks see only what its own commands
        // print.
        game.output();
        return game;
    }

    /**
     * Takes the last payload of the type recorded on the connection. If none was sent, get(-1)
     * throws, which fails the test instead of returning null.
     */
    private static <T extends CustomPacketPayload> T last(ServerPlayer player, Class<T> type) {
        // Every payload of this type sent to this player is recorded here.
        List<T> all = player.connection.payloads(type);
        return all.get(all.size() - 1);
    }

    /**
     * Scans the whole payload history, so once an eat has started a cooldown this stays true for
     * the rest of the game. Tests therefore check for false before the first successful eat, not
     * after it. Payloads with zero ticks, which clear a cooldown, do not count.
     */
    private static boolean eatCooldownSent(ServerPlayer player) {
        return player.connection.payloads(AbilityCooldownPayload.class).stream()
                .anyMatch(p -> p.id().equals(GluttonyAbilities.EAT_COOLDOWN_ID) && p.ticks() > 0);
    }

    /** Living entities of a class, in every level. */
    private static <T extends Entity> List<T> all(Game game, Class<T> type) {
        // Collects matches from every loaded level, so entities in the overworld, the Nether and
        // the End are all found.
        List<T> found = new ArrayList<>();
        for (ServerLevel level : game.host.server().getAllLevels()) {
            for (Entity e : level.getAllEntities()) {
                // Killed or moved-off entities can still be listed for a moment. isRemoved filters
                // them out so a dead zombie or a replaced factor is not counted.
                if (type.isInstance(e) && !e.isRemoved()) found.add(type.cast(e));
            }
        }
        return found;
    }

    /**
     * Fails unless exactly one match exists. Tests use it to show that a single witch-factor
     * entity exists, neither duplicated nor missing.
     */
    private static <T extends Entity> T one(Game game, Class<T> type) {
        List<T> found = all(game, type);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /**
     * Matches on the registry path alone, so "zombie" matches whatever namespace registers it. If
     * several match, the first one found is returned; if none match, orElseThrow fails the test.
     */
    private static Mob mob(Game game, String typePath) {
        return all(game, Mob.class).stream().filter(m -> BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).getPath().equals(typePath))
                .findFirst().orElseThrow();
    }

    // ---- commands ----

    @Test
    void commandsSetAPlayersAuthorityVariantFactorAndCompatibility() {
        // Each command's result is checked twice: in GluttonyData, and in the last
        // GluttonyStatePayload sent to Alice.
        try (Game game = Game.start()) {
            // "acquired true" grants the Witch Factor as well, which the next two assertions
            // confirm.
            game.run("join Alice", "rezero authority set Alice gluttony acquired true");
            ServerPlayer alice = game.player("Alice");
            assertTrue(GluttonyData.witchFactor(alice));
            assertTrue(last(alice, GluttonyStatePayload.class).witchFactor());

            // The variant command and the witchfactor toggle work independently: the variant stays
            // while the factor is removed.
            game.run("rezero authority set Alice gluttony variant true_gluttony", "rezero authority set Alice gluttony witchfactor false");
            assertTrue(GluttonyData.trueGluttony(alice));
            assertFalse(GluttonyData.witchFactor(alice));
            // 5000 is above the maximum, so the value is clamped to 1000. Both the get result and
            // the "1000/1000" message show the cap.
            game.run("rezero authority set Alice gluttony witchfactor true", "rezero authority set Alice gluttony compatibility set 5000");
            assertTrue(GluttonyData.witchFactor(alice));
            // host.command returns the command's numeric result, here the stored compatibility.
            assertEquals(1000, game.host.command("rezero authority set Alice gluttony compatibility get"));

            // Revoking the authority also clears the variant in the synced state, so the last
            // payload reports trueGluttony as false.
            game.run("rezero authority set Alice gluttony acquired false");
            assertFalse(GluttonyData.acquired(alice));
            assertFalse(last(alice, GluttonyStatePayload.class).trueGluttony());
            // Output was never drained in this test, so this holds every message since the game
            // started.
            String out = game.output();
            assertTrue(out.contains("[Server] Set the Gluttony authority of Alice to true."));
            // The true_gluttony variant is reported as "true", the same word the Mabeast tests
            // pass to the variant command.
            assertTrue(out.contains("[Server] Set the Gluttony variant of Alice to true."));
            assertTrue(out.contains("[Server] Set the Gluttony Witch Factor of Alice to false."));
            assertTrue(out.contains("[Server] Set the Gluttony compatibility of Alice to 1000/1000."));
            assertTrue(out.contains("[Server] Alice has Gluttony compatibility 1000/1000."));
            assertTrue(out.contains("[Server] Set the Gluttony authority of Alice to false."));
        }
    }

    @Test
    void commandsRefuseWhatTheRulesForbid() {
        // Each refused command in this run tests a separate rule. Alice receives a Witch Factor
        // without the authority. Bob has Od Lagna protection. Alice already holds Sloth when she
        // asks for Gluttony. A pig is not an eligible mob.
        try (Game game = Game.start()) {
            game.run("join Alice", "join Bob", "summon minecraft:pig 3 64 3", "rezero authority set Alice gluttony witchfactor true",
                    "rezero protection Bob grant od_lagna", "rezero authority set Bob gluttony variant eclipse",
                    "rezero authority set Alice sloth acquired true", "rezero authority set Alice sloth witchfactor true",
                    "rezero authority set Alice gluttony acquired true",
                    "rezero authority set @e[type=minecraft:pig,limit=1] gluttony acquired true");
            String out = game.output();
            assertTrue(out.contains("[Server] Alice must hold the Gluttony Authority before receiving its Witch Factor."));
            assertTrue(out.contains("[Server] Od Lagna refuses to let Bob hold Gluttony."));
            assertTrue(out.contains("[Server] Alice holds the Sloth or Greed Witch Factor and is not a Sage candidate."));
            assertTrue(out.contains("[Server] Gluttony can only be given to players and eligible mobs."));
            // Refusals must leave no partial grant behind, for the players or for the pig.
            assertFalse(GluttonyData.acquired(game.player("Alice")));
            assertFalse(GluttonyData.acquired(game.player("Bob")));
            assertFalse(GluttonyMobAuthority.isHolder(mob(game, "pig")));

            // A Sage candidate may hold a second witch factor.
            game.run("rezero authority set Alice sage_candidate true", "rezero authority set Alice gluttony acquired true");
            assertTrue(GluttonyData.witchFactor(game.player("Alice")));
        }
    }

    /** A zombie summoned near spawn while no one holds Gluttony takes it; commands then work on it by selector. */
    @Test
    void commandsWorkOnAMobBySelector() {
        // No player has joined, so the zombie at x 3.5 is the only candidate for the free
        // authority.
        try (Game game = Game.start()) {
            game.run("summon minecraft:zombie 3.5 64 0.5");
            Mob zombie = mob(game, "zombie");
            assertTrue(GluttonyMobAuthority.isHolder(zombie));

            // The selector resolves to the zombie, so mob holders get the same variant and
            // compatibility commands as players.
            game.run("rezero authority set @e[type=minecraft:zombie,limit=1] gluttony variant overeating",
                    "rezero authority set @e[type=minecraft:zombie,limit=1] gluttony compatibility set 300");
            assertEquals("overeating", GluttonyMobAuthority.variant(zombie));
            assertEquals(300, GluttonyCompatibility.get(zombie));

            // Taking a mob's factor away releases it as a free entity, and one() proves exactly
            // one exists.
            game.run("rezero authority set @e[type=minecraft:zombie,limit=1] gluttony witchfactor false");
            assertFalse(GluttonyMobAuthority.isHolder(zombie));
            one(game, GluttonyWitchFactorEntity.class);

            // Granting the authority back absorbs that loose factor, so no factor entity is left.
            game.run("rezero authority set @e[type=minecraft:zombie,limit=1] gluttony acquired true");
            assertTrue(GluttonyMobAuthority.isHolder(zombie));
            assertTrue(all(game, GluttonyWitchFactorEntity.class).isEmpty());
            String out = game.output();
            assertTrue(out.contains("[Server] Set the Gluttony variant of Zombie to overeating."));
            assertTrue(out.contains("[Server] Set the Gluttony compatibility of Zombie to 300/1000."));
            assertTrue(out.contains("[Server] Set the Gluttony Witch Factor of Zombie to false."));
        }
    }

    @Test
    void eatingFoodWhileFedRaisesCompatibility() {
        // Alice joins with a full food bar, so her first bread counts as eating while fed: 300 + 5
        // = 305. The 40 ticks leave time for the bread to finish being eaten.
        try (Game game = Game.start()) {
            game.run("join Alice", "rezero authority set Alice gluttony compatibility set 300", "give Alice minecraft:bread", "use Alice", "tick 40");
            assertTrue(game.output().contains("[Alice] chat: Gluttony compatibility +5 (305/1000)"));
            // Two eats that must not count: one at food level 10, when she is not fed, and one
            // while she holds Od Lagna protection. Both leave compatibility at 305.
            game.run("food Alice 10", "give Alice minecraft:bread", "use Alice", "tick 40",
                    "rezero protection Alice grant od_lagna", "food Alice 20", "give Alice minecraft:bread", "use Alice", "tick 40");
            assertEquals(305, game.host.command("rezero authority set Alice gluttony compatibility get"));
        }
    }

    // ---- Eclipse: Eat Name and Eat Memory ----

    @Test
    void eatNameTakesTheNameAndEveryContractOfIt() {
        try (Game game = eclipse()) {
            // Carol becomes a spirit and offers Bob a great_spirit contract, so Bob has a contract
            // whose other side is Carol.
            game.run("join Carol", "tp Carol -4.5 64 0.5", "rezero race set Carol spirit", "rezero spirit add named Bob puck",
                    "as Carol spiritcontract offer Bob great_spirit");
            ServerPlayer bob = game.player("Bob");
            // Tag type 10 is NBT's compound type; the first pending offer's id is what the accept
            // command needs.
            UUID offer = bob.getPersistentData().getList("spiritaddon.contract_offers", 10).getCompound(0).getUUID("id");
            // Compatibility drops to 100 only after the contract is made, so the eat both gains +5
            // (105) and triggers the strain.
            game.run("as Bob spiritcontract accept " + offer, "rezero authority set Alice gluttony compatibility set 100");
            assertFalse(SpiritContracts.getContracts(bob).isEmpty());
            game.output();

            game.run("ability spiritaddon:eat_name");
            ServerPlayer alice = game.player("Alice");
            assertTrue(GluttonyActions.alreadyEaten(bob, "name", alice.getUUID()));
            // Eating Bob's name ends the contract on both sides, Bob's and Carol's.
            assertTrue(SpiritContracts.getContracts(bob).isEmpty());
            assertTrue(SpiritContracts.getContracts(game.player("Carol")).isEmpty());
            // A successful eat starts the eat cooldown on Alice's client.
            assertTrue(eatCooldownSent(alice));
            String out = game.output();
            assertTrue(out.contains("[Alice] chat: You ate the name of Bob."));
            assertTrue(out.contains("[Bob] chat: Your name has been eaten."));
            assertTrue(out.contains("[Alice] chat: Gluttony compatibility +5 (105/1000)"));
            assertTrue(out.contains("[Alice] action bar: Gluttony strains your body for 10 s."));
            // The spirit list confirms that no contracted or temporary spirits are left to Bob.
            game.run("rezero spirit list Bob");
            assertTrue(game.output().contains("[Server] Bob: 0 contracted spirits, 0 temporary"));
        }
    }

    @Test
    void eatMemoryLowersEveryStatAndLendsTheEaterTempLevels() {
        try (Game game = eclipse()) {
            ServerPlayer bob = game.player("Bob");
            // Indexed by ordinal, so each stat's old level can be compared after the eat.
            int[] before = new int[PlayerStat.values().length];
            for (PlayerStat stat : PlayerStat.values()) before[stat.ordinal()] = EntityStats.get(bob, stat).level();

            game.run("ability spiritaddon:eat_memory", "rezero stats Alice");
            for (PlayerStat stat : PlayerStat.values()) {
                // Each stat falls by 50 but is floored at 0; a stat at 30 would end at 0, not -20.
                assertEquals(Math.max(0, before[stat.ordinal()] - 50), EntityStats.get(bob, stat).level());
            }
            String out = game.output();
            // Alice gains 25 temporary levels. "(1/3)" counts memory eats of this target, and the
            // mob-holder test shows the count stopping at 3.
            assertTrue(out.contains("[Alice] chat: Ate the memories of Bob (1/3): +25 temporary levels, 25 in total."));
            assertTrue(out.contains("[Bob] chat: Your memories have been eaten."));
            // Printed by "rezero stats Alice", which shows the lent levels as a live bonus.
            assertTrue(out.contains("(25 live bonus)"));
            // Full compatibility: no strain.
            assertFalse(out.contains("Gluttony strains"));
        }
    }

    @Test
    void eatingIsRefusedOutOfRangeAboveSixHeartsOnCooldownAndWhenAlreadyEaten() {
        try (Game game = eclipse()) {
            ServerPlayer alice = game.player("Alice");
            // At x -20.5, Carol is too far for eating, so no target is found at all.
            game.run("join Carol", "tp Carol -20.5 64 0.5", "look Alice Carol", "ability spiritaddon:eat_name");
            assertTrue(game.output().contains("[Alice] action bar: No target to eat."));
            // Carol is now in range but at full health, so the six-heart rule refuses. Neither
            // refusal started a cooldown.
            game.run("tp Carol -4.5 64 0.5", "look Alice Carol", "ability spiritaddon:eat_name");
            assertTrue(game.output().contains("[Alice] action bar: The target must be at or below 6 hearts."));
            assertFalse(eatCooldownSent(alice));

            // Bob is at exactly six hearts, so this eat succeeds and the cooldown begins.
            game.run("look Alice Bob", "ability spiritaddon:eat_name");
            assertTrue(eatCooldownSent(alice));
            // A client that ignores its cooldown is refused by the server.
            PacketDistributor.sendToServer(new GluttonyUsePayload(1));
            assertTrue(game.output().contains("[Alice] action bar: Eating is ready again in 20 s."));
            // The refused packet ate nothing: Bob's memory count for Alice stays 0.
            assertEquals(0, GluttonyActions.memoryEatCount(game.player("Bob"), alice.getUUID()));

            // 400 ticks is 20 s, so the cooldown is over, and the remaining refusal is about the
            // name already eaten.
            game.run("tick 400", "ability spiritaddon:eat_name");
            assertTrue(game.output().contains("[Alice] action bar: You have already eaten this target's name."));
        }
    }

    /** A mob's memory can be eaten once; with its name gone too it is stunned, its AI off until the stun lapses. */
    @Test
    void eatingNameAndMemoryStunsTheTarget() {
        // With no eat cooldown, name and memory can be eaten in two lines in a row. A 1 s stun
        // lasts 20 ticks.
        GluttonyConfig.EAT_COOLDOWN_SECONDS.set(0);
        GluttonyConfig.BOTH_STUN_SECONDS.set(1);
        try (Game game = eclipse()) {
            game.run("summon minecraft:villager 0.5 64 6.5");
            Mob villager = mob(game, "villager");
            // "#" followed by an entity id aims Alice at the villager rather than at a player.
            game.run("look Alice #" + villager.getId(), "ability spiritaddon:eat_name", "ability spiritaddon:eat_memory");
            assertTrue(GluttonyStun.isStunned(villager));
            assertTrue(villager.isNoAi());
            String out = game.output();
            assertTrue(out.contains("[Alice] chat: You ate the memories of Villager."));
            // Eating a mob's memory lends Alice no temporary levels, unlike eating Bob's.
            assertFalse(out.contains("temporary levels"));
            assertTrue(out.contains("[Alice] chat: You have eaten both name and memories. Your target is stunned."));

            // After one memory eat the villager is no longer offered as a target at all.
            game.run("ability spiritaddon:eat_memory");
            assertTrue(game.output().contains("[Alice] action bar: No target to eat."));
            // 21 ticks is one tick past the 20-tick stun, so the stun and the AI lock both lapse.
            game.run("tick 21");
            assertFalse(GluttonyStun.isStunned(villager));
            assertFalse(villager.isNoAi());
        }
    }

    // ---- compatibility and strain ----

    @Test
    void strainHurtsWhileItsWindowIsOpenUntilCompatibilityIsFull() {
        // A 3 s backlash gives a strain window of 60 ticks.
        GluttonyConfig.EAT_COOLDOWN_SECONDS.set(0);
        GluttonyConfig.COMPATIBILITY_BACKLASH_SECONDS.set(3);
        try (Game game = eclipse()) {
            ServerPlayer alice = game.player("Alice");
            // The one tick lets the strain effects apply.
            game.run("rezero authority set Alice gluttony compatibility set 100", "ability spiritaddon:eat_name", "tick 1");
            assertTrue(alice.hasEffect(MobEffects.BLINDNESS));
            // Amplifier 1 is Hunger II.
            assertEquals(1, alice.getEffect(MobEffects.HUNGER).getAmplifier());
            assertTrue(alice.hasEffect(MobEffects.CONFUSION));
            float health = alice.getHealth();
            game.run("tick 40");
            // 40 ticks inside the window cost exactly 2 health, one heart.
            assertEquals(health - 2.0F, alice.getHealth(), 0.01F);
            // After 81 ticks the 60-tick window has closed. The next 40 ticks do no damage, and
            // confusion has worn off.
            game.run("tick 40");
            health = alice.getHealth();
            game.run("tick 40");
            assertEquals(health, alice.getHealth());
            assertFalse(alice.hasEffect(MobEffects.CONFUSION));

            // Eating up to the maximum ends the drawbacks at once.
            game.output();
            // At 998, an eat that would give +5 elsewhere is capped at +2, reaching 1000. Reaching
            // full compatibility ends the confusion within the same tick.
            game.run("rezero authority set Alice gluttony compatibility set 998", "ability spiritaddon:eat_memory", "tick 1");
            String out = game.output();
            assertTrue(out.contains("[Alice] chat: Gluttony compatibility +2 (1000/1000)"));
            assertTrue(out.contains("[Alice] chat: You are fully compatible with Gluttony. Its drawbacks no longer apply."));
            assertFalse(alice.hasEffect(MobEffects.CONFUSION));
        }
    }

    // ---- Overeating ----

    @Test
    void forceServitudeNeedsLowHealthAndManageServantsListsAndSustainsTheStrain() {
        // A 2 s backlash gives a strain window of 40 ticks.
        GluttonyConfig.COMPATIBILITY_BACKLASH_SECONDS.set(2);
        try (Game game = Game.start()) {
            // Carol is at full health when Force Servitude is first used, so it is refused.
            game.run("join Alice", "join Carol", "rezero authority set Alice gluttony variant overeating",
                    "rezero authority set Alice gluttony compatibility set 100", "tp Carol 4.5 64 0.5", "client Alice", "tick 1",
                    "look Alice Carol", "ability spiritaddon:force_servitude");
            ServerPlayer alice = game.player("Alice");
            assertTrue(game.output().contains("[Alice] action bar: The target must be at or below 6 hearts to be bound."));
            assertFalse(ServitudeData.isServantOf(game.player("Carol"), alice.getUUID()));

            // 20 - 10 leaves 10 health, five hearts, so binding succeeds. manage_servants then
            // sends the servant list.
            game.run("hurt Carol 10", "ability spiritaddon:force_servitude", "ability spiritaddon:manage_servants");
            assertTrue(ServitudeData.isServantOf(game.player("Carol"), alice.getUUID()));
            // The first entry of the last list payload is the newly bound servant.
            assertEquals("Carol", last(alice, ServantListPayload.class).entries().get(0).name());
            String out = game.output();
            assertTrue(out.contains("[Alice] chat: Carol is now bound in servitude to you."));
            assertTrue(out.contains("[Carol] chat: You have been bound in servitude."));

            // Confusion still lasting 200 ticks in, far past the 40-tick window, shows the strain
            // is sustained.
            game.run("tick 200");
            assertTrue(alice.hasEffect(MobEffects.CONFUSION));
            // After "close" and 60 more ticks, longer than the window, the confusion is gone.
            game.run("close", "tick 60");
            assertFalse(alice.hasEffect(MobEffects.CONFUSION));
        }
    }

    // ---- mob holders and the witch-factor entity ----

    @Test
    void mobHolderEatsANearbyPlayerByItself() {
        // With no eat cooldown, the villager holder can eat again on every chance it gets.
        GluttonyConfig.EAT_COOLDOWN_SECONDS.set(0);
        try (Game game = Game.start()) {
            // No player holds Gluttony, so the villager at spawn takes it. Bob, at six hearts and
            // four blocks away, is in its reach.
            game.run("join Bob", "tp Bob 4.5 64 0.5", "hurt Bob 8", "summon minecraft:villager 0.5 64 0.5", "tick 20");
            ServerPlayer bob = game.player("Bob");
            Mob villager = mob(game, "villager");
            // Within 20 ticks the villager has eaten only Bob's name.
            assertTrue(GluttonyActions.alreadyEaten(bob, "name", villager.getUUID()));
            assertEquals(0, GluttonyActions.memoryEatCount(bob, villager.getUUID()));
            assertTrue(game.output().contains("[Bob] chat: Your name has been eaten."));

            game.run("tick 60");
            // By 60 ticks later the memory count has stopped at 3. With name and memories both
            // eaten, Bob is stunned, just as the villager was in the Eclipse test.
            assertEquals(3, GluttonyActions.memoryEatCount(bob, villager.getUUID()));
            assertTrue(GluttonyStun.isStunned(bob));
        }
    }

    /** A killed mob holder lets the factor loose; it hunts the most compatible player, not the nearest, and takes hold of her. */
    @Test
    void witchFactorHuntsAndIsAbsorbedByTheMostCompatiblePlayer() {
        try (Game game = Game.start()) {
            // Bob at x 14.5 is 6 blocks from the zombie at 20.5, and Alice at 28.5 is 8 blocks
            // away. The factor must still pick Alice, because her compatibility is 900 against
            // Bob's 100.
            game.run("join Alice", "join Bob", "rezero authority set Alice gluttony compatibility set 900",
                    "rezero authority set Bob gluttony compatibility set 100", "tp Bob 14.5 64 0.5", "tp Alice 28.5 64 0.5",
                    "summon minecraft:zombie 20.5 64 0.5");
            game.run("kill #" + mob(game, "zombie").getId());
            // The factor appears exactly where its holder died.
            assertEquals(20.5, one(game, GluttonyWitchFactorEntity.class).getX(), 0.01);
            game.output();
            // Only the chosen host gets the warning on the next tick.
            game.run("tick 1");
            String out = game.output();
            assertTrue(out.contains("[Alice] action bar: Something hungry is drawing near..."));
            assertFalse(out.contains("[Bob] action bar: Something hungry"));

            // 200 ticks give the factor time to reach Alice and be absorbed. Nothing is granted to
            // Bob.
            game.run("tick 200");
            assertTrue(GluttonyData.witchFactor(game.player("Alice")));
            assertFalse(GluttonyData.acquired(game.player("Bob")));
            assertTrue(all(game, GluttonyWitchFactorEntity.class).isEmpty());
            assertTrue(game.output().contains("[Alice] action bar: The Witch Factor of Gluttony takes hold of you."));
        }
    }

    /** With every mob type open to witch factors, a factor with no one in range roams on; it never hunts itself. */
    @Test
    void aFactorAloneDoesNotTakeItselfAsHost() {
        try (Game game = Game.start()) {
            // Set after start so it overrides whatever value the game loaded. The factor entity's
            // own type is now eligible, which is the case under test.
            ConfigMain.MOB_WITCH_FACTOR_FORCE_WHITELIST_ENABLED.set(false);
            game.run("summon minecraft:zombie 20.5 64 0.5");
            // 100 ticks of roaming with no player in range.
            game.run("kill #" + mob(game, "zombie").getId(), "tick 100");
            assertFalse(GluttonyMobAuthority.isHolder(one(game, GluttonyWitchFactorEntity.class)));
        }
    }

    /** Gluttony keeps to the overworld's surface: holders and the factor leaving it send the factor back. */
    @Test
    void holdersAndTheFactorStayOnTheOverworldSurface() {
        try (Game game = Game.start()) {
            // No one holds Gluttony, so the villager at spawn takes it.
            game.run("summon minecraft:villager 0.5 64 0.5");
            Mob villager = mob(game, "villager");
            // y 40 is below the surface. One tick later the villager loses the authority and the
            // factor is released.
            game.run("tp #" + villager.getId() + " 0.5 40 0.5", "tick 1");
            assertFalse(GluttonyMobAuthority.isHolder(villager));
            GluttonyWitchFactorEntity factor = one(game, GluttonyWitchFactorEntity.class);
            // Two ticks later the factor has moved to a block that can see the sky.
            game.run("tick 2");
            assertTrue(factor.level().canSeeSky(factor.blockPosition()));

            // In the Nether the factor is not moved; it is replaced by a new entity in the
            // overworld.
            game.run("tp #" + factor.getId() + " 0.5 64 0.5 minecraft:the_nether", "tick 1");
            GluttonyWitchFactorEntity back = one(game, GluttonyWitchFactorEntity.class);
            assertNotSame(factor, back);
            assertEquals(Level.OVERWORLD, back.level().dimension());

            // The End's surface sees the sky: only the dimension sends it back.
            game.run("tp #" + villager.getId() + " 0.5 49 0.5 minecraft:the_end",
                    "rezero authority set @e[type=minecraft:villager,limit=1] gluttony acquired true", "tick 1");
            assertFalse(GluttonyMobAuthority.isHolder(villager));
            assertEquals(Level.OVERWORLD, one(game, GluttonyWitchFactorEntity.class).level().dimension());
        }
    }

    // ---- Mabeasts ----

    @Test
    void mabeastBindsTheLookTargetAndOnlyOnePlayerPerWorld() {
        try (Game game = Game.start()) {
            game.run("join Alice", "join Bob", "join Carol", "rezero authority set Alice gluttony variant true",
                    "rezero authority set Alice gluttony compatibility set 1000", "summon minecraft:pig 0.5 64 5.5",
                    "tp Bob 0.5 64 -5.5", "tp Carol -5.5 64 0.5", "client Alice", "tick 1");
            ServerPlayer alice = game.player("Alice");
            Mob pig = mob(game, "pig");
            game.run("look Alice #" + pig.getId(), "ability spiritaddon:mabeast");
            assertTrue(Mabeast.is(pig) && !Mabeast.isGreat(pig));
            assertEquals(alice.getUUID(), Mabeast.owner(pig));
            // 160 ticks is the default 8 s Mabeast cooldown.
            assertTrue(alice.connection.payloads(AbilityCooldownPayload.class).stream()
                    .anyMatch(p -> p.id().equals(GluttonyAbilities.MABEAST_ID) && p.ticks() == 160));

            // Dropping the cooldown lets the next four uses run back to back.
            GluttonyConfig.MABEAST_COOLDOWN_SECONDS.set(0);
            // 160 ticks also lets the cooldown already sent to the client run out.
            game.run("tick 160", "summon minecraft:zombie 5.5 64 0.5");
            Mob zombie = mob(game, "zombie");
            // The zombie becomes a Great Mabeast. Using the ability on it again is refused, Bob is
            // bound as the world's one player Mabeast, and Carol is then refused.
            game.run("look Alice #" + zombie.getId(), "ability spiritaddon:mabeast", "ability spiritaddon:mabeast",
                    "look Alice Bob", "ability spiritaddon:mabeast", "look Alice Carol", "ability spiritaddon:mabeast");
            assertTrue(Mabeast.isGreat(zombie));
            assertEquals(game.player("Bob").getUUID(), MabeastData.playerMabeast());
            assertFalse(Mabeast.is(game.player("Carol")));
            String out = game.output();
            // A normal Mabeast lends +100 temporary levels; a Great Mabeast or a player lends
            // +400.
            assertTrue(out.contains("[Alice] chat: Pig is now your Mabeast (+100 temporary levels)."));
            assertTrue(out.contains("[Alice] chat: Great Zombie is now your Great Mabeast (+400 temporary levels)."));
            assertTrue(out.contains("[Alice] action bar: That creature is already a Mabeast."));
            assertTrue(out.contains("[Bob] chat: Alice has bound you as a Mabeast (+400 temporary levels)."));
            assertTrue(out.contains("[Alice] action bar: A player is already bound as a Mabeast."));
        }
    }

    @Test
    void mabeastFarFromItsOwnerWalksBack() {
        try (Game game = Game.start()) {
            game.run("join Alice", "rezero authority set Alice gluttony variant true", "rezero authority set Alice gluttony compatibility set 1000",
                    "summon minecraft:pig 0.5 64 5.5", "client Alice", "tick 1");
            Mob pig = mob(game, "pig");
            // The pig is moved 40 blocks away and given 100 ticks to walk back.
            game.run("look Alice #" + pig.getId(), "ability spiritaddon:mabeast", "tp #" + pig.getId() + " 40.5 64 0.5", "tick 100");
            assertTrue(pig.distanceTo(game.player("Alice")) < MabeastRules.FOLLOW_RANGE_BLOCKS);
        }
    }

    @Test
    void mabeastsSpareTheHolderAndRallyAgainstWhoeverStrikesHer() {
        // Without a cooldown, the single bind is not held back by a stale client cooldown.
        GluttonyConfig.MABEAST_COOLDOWN_SECONDS.set(0);
        try (Game game = Game.start()) {
            game.run("join Alice", "join Carol", "rezero authority set Alice gluttony variant true",
                    "rezero authority set Alice gluttony compatibility set 1000", "summon minecraft:zombie 3.5 64 0.5",
                    "tp Carol -20.5 64 0.5", "client Alice", "tick 1");
            ServerPlayer alice = game.player("Alice");
            Mob zombie = mob(game, "zombie");
            // 20 ticks of AI without the zombie targeting its holder.
            game.run("look Alice #" + zombie.getId(), "ability spiritaddon:mabeast", "tick 20");
            assertNull(zombie.getTarget());
            float health = alice.getHealth();
            // A hit from her own Mabeast leaves Alice's health unchanged.
            game.run("hurt Alice 3 #" + zombie.getId());
            assertEquals(health, alice.getHealth());

            // Carol is about 20 blocks away, yet striking Alice turns the zombie onto her.
            game.run("hurt Alice 2 Carol");
            assertEquals(game.player("Carol"), zombie.getTarget());
        }
    }

    // ---- death ----

    @Test
    void deathKeepsTheAuthorityAndVariantButNotTheFactor() {
        try (Game game = Game.start()) {
            // Only a variant is set, yet the death test also expects the Witch Factor to be lost.
            game.run("join Alice", "rezero authority set Alice gluttony variant overeating");
            ServerPlayer dead = game.player("Alice");
            // Respawning creates a new player object, so Alice must be fetched again.
            game.run("kill Alice", "respawn Alice");
            ServerPlayer alice = game.player("Alice");
            assertNotSame(dead, alice);
            assertTrue(GluttonyData.overeating(alice));
            assertFalse(GluttonyData.witchFactor(alice));
            // The server still records Alice as the holder after her death.
            assertTrue(GluttonyPresence.playerAcquired(alice.getUUID()));
        }
    }

    @Test
    void aHolderPlayersDeathLetsTheFactorLoose() {
        try (Game game = Game.start()) {
            // The tick lets the released factor spawn and survive one update.
            game.run("join Alice", "rezero authority set Alice gluttony variant overeating", "tp Alice 20.5 64 0.5", "kill Alice", "tick 1");
            // Alive a tick later, near where she fell.
            assertEquals(20.5, one(game, GluttonyWitchFactorEntity.class).getX(), 1.0);
        }
    }

    @Test
    void aRevokedHolderFreesItsVariant() {
        try (Game game = Game.start()) {
            // Bob is given Overeating, then Alice is given Eclipse.
            game.run("join Alice", "join Bob", "rezero authority set Bob gluttony variant overeating",
                    "rezero authority set Alice gluttony variant eclipse");
            // After that, Overeating is no longer locked, meaning Bob's claim on it was released.
            assertFalse(VariantPool.isGluttonyLocked("overeating"));
        }
    }

    @Test
    void releasingACommandedVariantFreesThePool() {
        // With Overeating's weight at 0 no roll picks it, so any lock can only come from the
        // command.
        GluttonyConfig.VARIANT_OVEREATING_WEIGHT.set(0);
        try (Game game = Game.start()) {
            // The variant is granted by command and then revoked.
            game.run("join Alice", "rezero authority set Alice gluttony variant overeating",
                    "rezero authority set Alice gluttony acquired false");
            // Neither variant remains locked in the pool.
            assertFalse(VariantPool.isGluttonyLocked("eclipse") || VariantPool.isGluttonyLocked("overeating"));
        }
    }
}
