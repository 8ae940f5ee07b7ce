// Stand-in for the base mod's HahUeuhAbilities: the base ability and authority ids, the base spells, and what each ability does on the server.
package net.noiilive.hahueuh;

import java.util.Comparator;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.noiilive.hahueuh.magic.Spell;
import net.noiilive.hahueuh.network.WitchFactorAuthority;

public final class HahUeuhAbilities {
    /** The authority every player's general spiritual abilities belong to. */
    public static final ResourceLocation SPIRITUAL_GENERAL = id("spiritual");
    public static final ResourceLocation SPIRIT_COMMUNE = id("spirit_commune");
    public static final ResourceLocation SPIRIT_MANAGE = id("spirit_manage");
    public static final ResourceLocation TEMPORARY_CONTRACT = id("temporary_contract");
    public static final ResourceLocation ANCHOR_SPIRIT = id("anchor_spirit");
    public static final ResourceLocation GOA = id("goa");
    public static final ResourceLocation HUMA = id("huma");
    public static final ResourceLocation MURAK = id("murak");
    public static final ResourceLocation VISION_OF_LIFE_SENSE = id("vision_of_life_sense");
    public static final ResourceLocation MANA_CHARGE = id("mana_charge");

    static {
        // The NPC spirit arts are spells too.
        Spell.register(new Spell(SPIRIT_COMMUNE, null, 10, 10, 0, SpiritCommuneFlow::attempt));
        Spell.register(new Spell(TEMPORARY_CONTRACT, null, 20, 30, 0, TemporaryContract::attempt));
        Spell.register(new Spell(SPIRIT_MANAGE, null, 0, 0, 0, SpiritBinding::openMenu));
        Spell.register(new Spell(ANCHOR_SPIRIT, null, 10, 5, 0, SpiritBinding::bindNext));
        Spell.register(new Spell(GOA, null, 20, 5, 0, caster -> {
            LivingEntity target = nearestTarget(caster, 8.0);
            if (target != null) target.hurt(caster.damageSources().source(DamageTypes.MAGIC, caster), 4.0F);
        }));
        Spell.register(new Spell(HUMA, MagicSchool.WATER, 15, 4, 0, caster -> {
            LivingEntity target = nearestTarget(caster, 8.0);
            if (target != null) target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1), caster);
        }));
        Spell.register(new Spell(MURAK, null, 10, 10, 5, caster -> caster.fallDistance = 0));
    }

    private HahUeuhAbilities() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("hahueuh", path);
    }

    /** Loads the base spells. */
    public static void bootstrap() {
    }

    public static ResourceLocation authorityId(WitchFactorAuthority authority) {
        return id(authority.name().toLowerCase(Locale.ROOT));
    }

    /** A base ability activated by the player: a spell is cast; the others act directly. */
    public static void activate(ServerPlayer player, ResourceLocation id) {
        Spell spell = Spell.get(id);
        if (spell != null) {
            HahUeuh.SPELL_CASTING.startCast(player, spell, true, false);
        } else if (id.equals(VISION_OF_LIFE_SENSE)) {
            VisionOfLife.scan(player);
        } else if (id.equals(MANA_CHARGE)) {
            HahUeuh.MANA_CHARGING.setCharging(player, !HahUeuh.MANA_CHARGING.isCharging(player));
        } else {
            player.displayClientMessage(Component.translatable("hahueuh.message.unknown_ability", id.toString()).withStyle(ChatFormatting.RED), true);
        }
    }

    private static LivingEntity nearestTarget(ServerPlayer caster, double range) {
        return caster.level().getEntitiesOfClass(LivingEntity.class, caster.getBoundingBox().inflate(range),
                        e -> e != caster && e.isAlive() && !e.isSpectator())
                .stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(caster))).orElse(null);
    }
}
