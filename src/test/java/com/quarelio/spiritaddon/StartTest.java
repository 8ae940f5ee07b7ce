package com.quarelio.spiritaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.stream.Collectors;

import net.neoforged.fml.loading.ModLoader;
import org.junit.jupiter.api.Test;

/** The mod starts the way the README says: loaded after the base mod, with every mixin applied. */
class StartTest {

    @Test
    void everyMixinOfTheConfigIsApplied() {
        try (Game game = Game.start()) {
            Set<String> applied = ModLoader.appliedMixins().stream()
                    .map(entry -> entry.substring(entry.indexOf("<- ") + 3))
                    .filter(name -> name.startsWith("com.quarelio.spiritaddon.mixin."))
                    .collect(Collectors.toSet());
            assertEquals(40, applied.size(), applied.toString());
            assertEquals(java.util.List.of("hahueuh", "spiritaddon"),
                    ModLoader.mods().stream().map(m -> m.getModId()).toList());
        }
    }

    /** gluttony.toml promises that armor does not reduce the stare: the game reads that from the damage type tag. */
    @Test
    void stareDamageIsTaggedToBypassArmor() throws Exception {
        try (InputStream tag = StartTest.class.getResourceAsStream("/data/minecraft/tags/damage_type/bypasses_armor.json")) {
            assertTrue(new String(tag.readAllBytes(), StandardCharsets.UTF_8).contains("\"" + TrueGluttony.DAMAGE_TYPE.location() + "\""));
        }
    }

    /** The session of the start issue: what the mod's own code computes reaches Alice and the console. */
    @Test
    void pipedSessionPrintsTheModsMessages() {
        try (Game game = Game.start()) {
            game.run("join Alice", "rezero race set Alice spirit");
            String kind = SpiritKind.kindOf(game.player("Alice"));
            String rolled = game.output();
            assertTrue(rolled.contains("[Alice] chat: Spirit rank: "), rolled);
            game.run("rezero spirit kind Alice show");
            String expected = kind.equals("natural") ? "Natural" : "Artificial";
            assertTrue(game.output().contains("[Server] Alice is a spirit of the " + expected + " kind."));
            game.run("rezero race set Alice oni", "rezero oni stats Alice", "tick 40");
            assertTrue(game.output().contains("[Server] Alice: Potential "));
        }
    }
}
