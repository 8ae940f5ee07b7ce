// Stand-in for Minecraft's DamageSource: a damage type with the entities behind it.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }
    public DamageType type() { return type.value(); }
    public Holder<DamageType> typeHolder() { return type; }
    public String getMsgId() { return type.value().msgId(); }
    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }
    public Vec3 getSourcePosition() { return directEntity != null ? directEntity.position() : null; }

    /** As Minecraft words it: "<victim> ... <attacker>", or "... while fighting <last attacker>" with no entity. */
    public Component getLocalizedDeathMessage(LivingEntity victim) {
        // Never uses the .item key, which Minecraft picks when the attacker holds a custom-named
        // item. With no entity, the victim's last hurting mob gets the credit here, where
        // Minecraft asks the victim for its kill credit.
        String key = "death.attack." + getMsgId();
        if (causingEntity == null && directEntity == null) {
            LivingEntity credit = victim.getLastHurtByMob();
            return credit != null
                    ? Component.translatable(key + ".player", victim.getDisplayName(), credit.getDisplayName())
                    : Component.translatable(key, victim.getDisplayName());
        }
        Entity attacker = causingEntity != null ? causingEntity : directEntity;
        return Component.translatable(key, victim.getDisplayName(), attacker.getDisplayName());
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
