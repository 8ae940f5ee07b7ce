/*
 * Registers the gluttony witch factor entity type in the mod's deferred entity register. ENTITIES
 * must be registered on the mod event bus before GLUTTONY_WITCH_FACTOR resolves.
 */
package com.quarelio.spiritaddon;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class GluttonyEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "spiritaddon");

    /**
     * A MISC-category entity, 0.4 wide and 0.3 tall, tracked by clients within 16 chunks and sent
     * updates every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GluttonyWitchFactorEntity>> GLUTTONY_WITCH_FACTOR =
            ENTITIES.register("gluttony_witch_factor", () ->
                    EntityType.Builder.of(GluttonyWitchFactorEntity::new, MobCategory.MISC)
                            .sized(0.4f, 0.3f)
                            .clientTrackingRange(16)
                            .updateInterval(1)
                            .build("gluttony_witch_factor"));

    private GluttonyEntities() {}
}
