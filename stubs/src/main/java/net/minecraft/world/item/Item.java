// Stand-in for Minecraft's Item: an item kind with its default components, use, eating and interaction hooks.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.Level;

public class Item {
    final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public int getMaxStackSize() { return properties.maxDamage > 0 ? 1 : properties.stacksTo; }
    public int getMaxDamage() { return properties.maxDamage; }
    public List<Modifier> getModifiers() { return properties.modifiers; }

    public String getDescriptionId() {
        return BuiltInRegistries.ITEM.getKey(this).toLanguageKey("item");
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return properties.useAnim;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return properties.useAnim == UseAnim.NONE ? 0 : properties.useAnim == UseAnim.EAT ? 32 : 72000;
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Starts using any item with a use animation, even food for a full player, unlike
        // Minecraft, which lets a player eat only when hungry or when the food is always edible.
        if (properties.useAnim != UseAnim.NONE) {
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(stack);
        }
        return InteractionResultHolder.pass(stack);
    }

    /** When the use time is over: a food feeds a player and one is eaten. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null) {
            if (entity instanceof Player player) player.getFoodData().eat(food);
            // Shrinks even a creative player's stack, unlike Minecraft, which leaves it whole.
            stack.shrink(1);
        }
        return stack;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(this).toString();
    }

    public record Modifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlot slot) {
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    public static class Properties {
        int stacksTo = 64;
        int maxDamage;
        UseAnim useAnim = UseAnim.NONE;
        FoodProperties food;
        final List<Modifier> modifiers = new ArrayList<>();

        public Properties stacksTo(int count) {
            stacksTo = count;
            return this;
        }

        public Properties durability(int damage) {
            maxDamage = damage;
            return this;
        }

        public Properties food(FoodProperties food) {
            this.food = food;
            return useAnimation(UseAnim.EAT);
        }

        public Properties useAnimation(UseAnim anim) {
            useAnim = anim;
            return this;
        }

        public Properties attribute(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlot slot) {
            modifiers.add(new Modifier(attribute, modifier, slot));
            return this;
        }
    }
}
