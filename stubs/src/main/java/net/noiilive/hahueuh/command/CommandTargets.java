// Stand-in for the base mod's CommandTargets: reads a command's entity argument as a living target (a player or a mob).
package net.noiilive.hahueuh.command;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class CommandTargets {
    private static final SimpleCommandExceptionType NOT_LIVING = new SimpleCommandExceptionType(new LiteralMessage("The target is not a living entity"));

    private CommandTargets() {
    }

    public static LivingEntity living(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        Entity entity = EntityArgument.getEntity(ctx, name);
        if (entity instanceof LivingEntity living) return living;
        throw NOT_LIVING.create();
    }
}
