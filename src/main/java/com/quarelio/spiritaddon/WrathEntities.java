/*
 * Registers the wrath_witch_factor entity type under the spiritaddon namespace through a
 * DeferredRegister. The entry exists only once ENTITIES itself is registered on the mod event bus.
 */
package com.quarelio.spiritaddon;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class WrathEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(
            Registries.ENTITY_TYPE,
            "spiritaddon");

    /**
     * The entity has a small 0.4 by 0.3 hitbox in MISC, a tracking range of 16 chunks and position
     * updates every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WrathWitchFactorEntity>> WRATH_WITCH_FACTOR =
            ENTITIES.register(
                    "wrath_witch_factor",
                    () -> EntityType.Builder.of(WrathWitchFactorEntity::new, MobCategory.MISC)
                            .sized(0.4f, 0.3f)
                            .clientTrackingRange(16)
                            .updateInterval(1)
                            .build("wrath_witch_factor"));

    private WrathEntities() {}
}
