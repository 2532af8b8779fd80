// Stand-in for Brigadier 1.3 (com.mojang.brigadier): plain working behaviour, only the members the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The command tree. A line is read word by word down the tree (a literal matching the next word is preferred to
 * arguments, and a branch that fails to read is left for the next), among the nodes the source may use; the node
 * where the line ends must have a command, which then runs with the arguments read.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Parsed<S> parsed = parse(root, reader, source, new LinkedHashMap<>());
        return parsed.node().getCommand().run(new CommandContext<>(source, input, parsed.arguments()));
    }

    private record Parsed<S>(CommandNode<S> node, Map<String, ParsedArgument<S, ?>> arguments) {}

    private Parsed<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, ParsedArgument<S, ?>> arguments) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node == root || node.getCommand() == null) throw CommandSyntaxException.at(reader, "Unknown or incomplete command");
            return new Parsed<>(node, arguments);
        }
        CommandSyntaxException error = null;
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) continue;
            Map<String, ParsedArgument<S, ?>> read = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, read);
                if (reader.canRead()) {
                    if (reader.peek() != ' ') throw CommandSyntaxException.at(reader, "Expected whitespace to end one argument, but found trailing data");
                    reader.skip();
                }
                return parse(child, reader, source, read);
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
                reader.setCursor(start);
            }
        }
        throw error != null ? error : CommandSyntaxException.at(reader, "Unknown or incomplete command");
    }
}
