// Stand-in for Brigadier's CommandDispatcher: the command tree, parsing a line through it and running the command
// at its end. A literal that matches the next word is taken over argument siblings, as Brigadier does.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Unlike Brigadier, parsing is not exposed as a separate step, and redirects, forks and result
     * consumers are not supported.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> end = parse(root, reader, source, args);
        if (end == null || end.getCommand() == null) {
            throw CommandSyntaxException.error("Unknown or incomplete command", reader);
        }
        return end.getCommand().run(new CommandContext<>(source, input, args));
    }

    /** The node the whole input ends on, or null; the first failing argument's error is thrown. */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            return node;
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                throw CommandSyntaxException.error("Expected whitespace to end one argument, but found trailing data", reader);
            }
            reader.skip();
        }
        int start = reader.getCursor();
        String word = reader.getRemaining().split(" ", 2)[0];
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode<S> && literal.canUse(source)) {
            reader.setCursor(start + word.length());
            return parse(literal, reader, source, args);
        }
        CommandSyntaxException error = null;
        // Argument siblings are tried in insertion order and the first path that ends on a
        // runnable node wins; Brigadier instead parses every candidate and ranks them, preferring
        // one that consumes all input with no errors.
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> tried = new HashMap<>(args);
            try {
                tried.put(argument.getName(), argument.getType().parse(reader));
                CommandNode<S> end = parse(child, reader, source, tried);
                if (end != null && end.getCommand() != null) {
                    args.putAll(tried);
                    return end;
                }
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
            }
        }
        reader.setCursor(start);
        if (error != null) throw error;
        throw CommandSyntaxException.error("Incorrect argument for command", reader);
    }
}
