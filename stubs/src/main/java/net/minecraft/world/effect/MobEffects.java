// Stand-in for Minecraft's MobEffects: the registered vanilla effects the mod uses.
package net.minecraft.world.effect;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", MobEffectCategory.HARMFUL, 0x8BAFE0);
    public static final Holder<MobEffect> DIG_SLOWDOWN = register("mining_fatigue", MobEffectCategory.HARMFUL, 0x4A4217);
    public static final Holder<MobEffect> REGENERATION = register("regeneration", MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    public static final Holder<MobEffect> CONFUSION = register("nausea", MobEffectCategory.HARMFUL, 0x551D4A);
    public static final Holder<MobEffect> BLINDNESS = register("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final Holder<MobEffect> HUNGER = register("hunger", MobEffectCategory.HARMFUL, 0x587653);
    public static final Holder<MobEffect> WEAKNESS = register("weakness", MobEffectCategory.HARMFUL, 0x484D48);

    private static Map<ResourceLocation, Holder<MobEffect>> holders;

    private MobEffects() {
    }

    /** The registered effect with this id, or null. */
    public static Holder<MobEffect> holder(ResourceLocation id) {
        // Minecraft's MobEffects has no such lookup; holders come from the registry there.
        return holders.get(id);
    }

    /**
     * Public here and taking a category and colour; Minecraft's register is private and takes a
     * built effect.
     */
    public static Holder<MobEffect> register(String name, MobEffectCategory category, int color) {
        return register(ResourceLocation.withDefaultNamespace(name), new MobEffect(category, color));
    }

    public static Holder<MobEffect> register(ResourceLocation id, MobEffect effect) {
        Registry.register(BuiltInRegistries.MOB_EFFECT, id, effect);
        Holder<MobEffect> holder = new Holder.Reference<>(ResourceKey.create(Registries.MOB_EFFECT, id), effect);
        if (holders == null) holders = new HashMap<>();
        holders.put(id, holder);
        return holder;
    }
}
