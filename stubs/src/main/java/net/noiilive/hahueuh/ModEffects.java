// Stand-in for the base mod's ModEffects: its mob effects (Insanity), registered in the vanilla effect registry.
package net.noiilive.hahueuh;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;

public final class ModEffects {
    public static final Holder<MobEffect> INSANITY = MobEffects.register(ResourceLocation.fromNamespaceAndPath("hahueuh", "insanity"),
            new MobEffect(MobEffectCategory.HARMFUL, 0x5B1F6B));

    private ModEffects() {
    }
}
