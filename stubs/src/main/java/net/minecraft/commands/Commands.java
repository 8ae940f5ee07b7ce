// Stand-in for Minecraft's Commands: the dispatcher with vanilla's kill, built when the server starts (posting
// NeoForge's RegisterCommandsEvent), and running a typed command line.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Only the form with targets is registered; Minecraft's kill with no argument kills the
        // source entity itself.
        dispatcher.register(literal("kill").requires(s -> s.hasPermission(2))
                .then(argument("targets", EntityArgument.entities()).executes(ctx -> {
                    int killed = 0;
                    for (Entity target : EntityArgument.getEntities(ctx, "targets")) {
                        if (target instanceof LivingEntity living) {
                            living.kill();
                        } else {
                            target.discard();
                        }
                        // Sends one success message per target, while Minecraft sends a single
                        // message, in its multiple-target form when more than one entity was
                        // killed.
                        ctx.getSource().sendSuccess(() -> Component.translatable("commands.kill.success.single", target.getDisplayName()), true);
                        killed++;
                    }
                    return killed;
                })));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line (with or without its slash); errors go back to the source in red, as in game. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
            e.printStackTrace();
            return 0;
        }
    }
}
