// Stand-in for the base mod's WitchFactorEntity: an unseen, unhurtable witch factor (of one authority) waiting for a host.
package net.noiilive.hahueuh;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.noiilive.hahueuh.network.WitchFactorAuthority;

public class WitchFactorEntity extends PathfinderMob {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "hahueuh");
    public static final DeferredHolder<EntityType<?>, EntityType<WitchFactorEntity>> TYPE = ENTITY_TYPES.register("witch_factor",
            () -> EntityType.Builder.of(WitchFactorEntity::new, MobCategory.MISC).sized(0.4f, 0.4f).build("witch_factor"));

    private WitchFactorAuthority authority = WitchFactorAuthority.NONE;

    public WitchFactorEntity(EntityType<? extends WitchFactorEntity> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 6.0).add(Attributes.MOVEMENT_SPEED, 0.2);
    }

    /** Places a witch factor of {@code authority} at {@code pos}. */
    public static WitchFactorEntity spawn(ServerLevel level, Vec3 pos, WitchFactorAuthority authority) {
        WitchFactorEntity factor = TYPE.get().create(level);
        factor.setAssignedAuthority(authority);
        factor.moveTo(pos.x, pos.y, pos.z);
        level.addFreshEntity(factor);
        return factor;
    }

    public WitchFactorAuthority getAssignedAuthority() {
        return authority;
    }

    public void setAssignedAuthority(WitchFactorAuthority authority) {
        this.authority = authority == null ? WitchFactorAuthority.NONE : authority;
    }

    /** Witch factors cannot be seen. */
    @Override
    public boolean isInvisible() {
        return true;
    }

    /** Only /kill can end one. */
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return !source.is(DamageTypes.GENERIC_KILL);
    }

    @Override
    public Component getName() {
        return hasCustomName() ? super.getName()
                : Component.translatable("entity.hahueuh.witch_factor.named", Component.translatable(authority.translationKey));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Authority", authority.name());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        try {
            setAssignedAuthority(WitchFactorAuthority.valueOf(tag.getString("Authority")));
        } catch (IllegalArgumentException e) {
            setAssignedAuthority(WitchFactorAuthority.NONE);
        }
    }
}
