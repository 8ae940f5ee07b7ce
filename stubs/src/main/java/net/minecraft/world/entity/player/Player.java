// Stand-in for Minecraft's Player: profile, inventory, abilities, food and the player's size.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Lacks the attack speed, luck and reach attributes that Minecraft's player also has.
        return createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public void onUpdateAbilities() { }

    public abstract boolean isCreative();

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Saves only the food level; Minecraft also saves the inventory, abilities, food
        // saturation and more.
        tag.putInt("foodLevel", foodData.getFoodLevel());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("foodLevel")) foodData.setFoodLevel(tag.getInt("foodLevel"));
    }

    @Override
    public abstract boolean isSpectator();

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public Component getDisplayName() {
        // Plain name here; Minecraft adds team formatting and hover and click events.
        return getName();
    }

    public String getScoreboardName() {
        return gameProfile.getName();
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // Only crouching changes the size here; Minecraft also shrinks the player when swimming,
        // gliding, sleeping or dying.
        return pose == Pose.CROUCHING ? EntityDimensions.scalable(0.6F, 1.5F) : EntityType.PLAYER.getDimensions();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET -> inventory.armor.get(0);
            case LEGS -> inventory.armor.get(1);
            case CHEST -> inventory.armor.get(2);
            case HEAD -> inventory.armor.get(3);
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET -> inventory.armor.set(0, stack);
            case LEGS -> inventory.armor.set(1, stack);
            case CHEST -> inventory.armor.set(2, stack);
            case HEAD -> inventory.armor.set(3, stack);
            default -> { }
        }
    }

    @Override
    protected boolean isFlying() {
        return abilities.flying;
    }

    @Override
    public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource source) {
        // Skips the drowning, fall, fire and freeze damage game rules that Minecraft's player
        // checks here.
        return super.isInvulnerableTo(source)
                || abilities.invulnerable && !source.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL);
    }

    /** A dead player stays until respawned. */
    @Override
    protected void onDeath(net.minecraft.world.damagesource.DamageSource source) {
        setPose(Pose.DYING);
    }

    /** Death plain: the player may be revived by the base mod while dead. */
    public void clearDeath() {
        dead = false;
    }

    @Override
    protected void checkFallDamage(float distance) {
        if (!abilities.flying && !abilities.mayfly) {
            super.checkFallDamage(distance);
        }
    }
}
