// Stand-in for the base mod's Spell: a castable spell (cost, cooldown, upkeep, school) and the registry of spells.
package net.noiilive.hahueuh.magic;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.noiilive.hahueuh.MagicSchool;

public class Spell {
    private static final Map<ResourceLocation, Spell> REGISTRY = new LinkedHashMap<>();

    private final ResourceLocation id;
    private final MagicSchool school;
    private final int manaCost;
    private final int cooldownSeconds;
    private final int upkeepPerSecond;
    private final Consumer<ServerPlayer> effect;

    /** {@code school} null: paid from the caster's own mana (and Od); otherwise drawn through a spirit of that school. */
    public Spell(ResourceLocation id, MagicSchool school, int manaCost, int cooldownSeconds, int upkeepPerSecond, Consumer<ServerPlayer> effect) {
        this.id = id;
        this.school = school;
        this.manaCost = manaCost;
        this.cooldownSeconds = cooldownSeconds;
        this.upkeepPerSecond = upkeepPerSecond;
        this.effect = effect;
    }

    public static Spell register(Spell spell) {
        REGISTRY.put(spell.id(), spell);
        return spell;
    }

    public static Spell get(ResourceLocation id) {
        return REGISTRY.get(id);
    }

    public static Collection<Spell> all() {
        return List.copyOf(REGISTRY.values());
    }

    public ResourceLocation id() {
        return id;
    }

    public MagicSchool school() {
        return school;
    }

    public int manaCost() {
        return manaCost;
    }

    public int cooldownSeconds() {
        return cooldownSeconds;
    }

    public int upkeepPerSecond() {
        return upkeepPerSecond;
    }

    public String translationKey() {
        return "hahueuh.spell." + id.getPath();
    }

    public boolean canCast(ServerPlayer caster) {
        return caster.isAlive() && !caster.isSpectator();
    }

    /** What the spell does (once when cast, and each second while sustained). */
    public void apply(ServerPlayer caster) {
        effect.accept(caster);
    }
}
