/*
 * Tests the True Gluttony form through scripted game sessions: a player toggles it with its
 * ability, and mobs holding the variant find a stare target themselves. Each test starts a Game,
 * drives it with console-style commands and ticks, then reads health, effects, sent payloads or
 * damage events. Two config values are changed by some tests and reset after each one, so one
 * test's settings do not carry into the next. The expected loss per stare is derived from the
 * target's max health rather than hard-coded.
 */
package com.quarelio.spiritaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.noiilive.hahueuh.network.AbilityCooldownPayload;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The True Gluttony form: toggled with its ability, its stare devours what the holder looks at. */
class TrueGluttonyTest {

    @AfterEach
    void defaults() {
        // Resets the values that the ally and cooldown tests change; these are static config
        // fields, so a changed value would persist into later tests.
        GluttonyConfig.TRUE_HURTS_ALLIES.set(true);
        GluttonyConfig.TRUE_COOLDOWN_SECONDS.set(0);
    }

    /** Alice holds the True variant, her client attached; Bob stands five blocks away. */
    private static Game twoPlayers() {
        Game game = Game.start();
        // Alice is made to look at Bob last, so he is her look target by the time a test switches
        // the form on.
        game.run("join Alice", "join Bob", "rezero authority set Alice gluttony variant true", "tp Bob 5.5 64 0.5",
                "client Alice", "tick 1", "look Alice Bob");
        return game;
    }

    /** One half-second of stare at the configured 20 percent per second. */
    private static float step(LivingEntity target) {
        // Ten ticks are half a second at 20 ticks per second; for a max health of 20 this gives 20
        // × 0.2 × 0.5 = 2 health per step.
        return target.getMaxHealth() * 0.2F * 0.5F;
    }

    @Test
    void stareDevoursTheLookTargetEveryHalfSecond() {
        try (Game game = twoPlayers()) {
            ServerPlayer bob = game.player("Bob");
            float full = bob.getHealth();
            game.run("ability spiritaddon:true_gluttony");
            assertTrue(TrueGluttony.isActive(game.player("Alice")));
            // Ten ticks cover one half-second step, so exactly one hit is expected here and a
            // second one after ten more.
            game.run("tick 10");
            assertEquals(full - step(bob), bob.getHealth(), 0.01F);
            assertTrue(bob.hasEffect(MobEffects.HUNGER));
            game.run("tick 10");
            assertEquals(full - 2 * step(bob), bob.getHealth(), 0.01F);
        }
    }

    @Test
    void alliesAreHurtOnlyWhileTheConfigSaysSo() {
        try (Game game = twoPlayers()) {
            game.run("as Alice rezero ally request Bob", "as Bob rezero ally accept Alice", "ability spiritaddon:true_gluttony");
            ServerPlayer bob = game.player("Bob");
            float full = bob.getHealth();
            game.run("tick 10");
            // While the config is true an ally still loses a step; after it is switched off,
            // twenty more ticks leave Bob at the same value, so no further hit lands.
            assertEquals(full - step(bob), bob.getHealth(), 0.01F);

            GluttonyConfig.TRUE_HURTS_ALLIES.set(false);
            game.run("tick 20");
            assertEquals(full - step(bob), bob.getHealth(), 0.01F);
        }
    }

    @Test
    void togglingOffEndsTheStareAndStartsTheCooldown() {
        // Five seconds must reach the client as a cooldown of 100 ticks, which the payload check
        // below looks for.
        GluttonyConfig.TRUE_COOLDOWN_SECONDS.set(5);
        try (Game game = twoPlayers()) {
            ServerPlayer alice = game.player("Alice");
            // Switches the form on, lets one half-second step pass, then switches it off with the
            // same ability.
            game.run("ability spiritaddon:true_gluttony", "tick 10", "ability spiritaddon:true_gluttony");
            assertFalse(TrueGluttony.isActive(alice));
            assertTrue(alice.connection.payloads(AbilityCooldownPayload.class).stream()
                    .anyMatch(p -> p.id().equals(GluttonyAbilities.TRUE_GLUTTONY_ID) && p.ticks() == 100));
            ServerPlayer bob = game.player("Bob");
            float health = bob.getHealth();
            game.run("tick 20");
            // Once the form is off, twenty ticks must leave Bob's health unchanged.
            assertEquals(health, bob.getHealth());

            // While it cools down the form stays off.
            game.run("ability spiritaddon:true_gluttony", "tick 1");
            assertFalse(TrueGluttony.isActive(alice));
        }
    }

    @Test
    void mobHoldingTheTrueVariantStaresAtItsTarget() {
        try (Game game = Game.start()) {
            // No look command is run here: the zombie has to pick Bob as its target itself.
            game.run("join Bob", "summon minecraft:zombie 4.5 64 0.5",
                    "rezero authority set @e[type=minecraft:zombie,limit=1] gluttony variant true");
            ServerPlayer bob = game.player("Bob");
            List<Float> stare = new ArrayList<>();
            // Records only stare damage dealt to Bob, so the first amount can be compared with one
            // step.
            NeoForge.EVENT_BUS.addListener((LivingIncomingDamageEvent event) -> {
                if (event.getEntity() == bob && TrueGluttony.isDamage(event.getSource())) stare.add(event.getAmount());
            });
            game.run("tick 20");
            assertFalse(stare.isEmpty());
            assertEquals(step(bob), stare.get(0), 0.01F);
            assertTrue(bob.hasEffect(MobEffects.HUNGER));
        }
    }

    /** A villager has no attack target: it stares at the nearest in sight, whatever her health. */
    @Test
    void mobWithoutATargetStaresAtTheNearestInSight() {
        try (Game game = Game.start()) {
            game.run("join Carol", "summon minecraft:villager 3.5 64 0.5",
                    "rezero authority set @e[type=minecraft:villager,limit=1] gluttony variant true");
            ServerPlayer carol = game.player("Carol");
            float full = carol.getHealth();
            game.run("tick 20");
            assertTrue(carol.getHealth() < full);
        }
    }
}
