// Stand-in for Brigadier's CommandDispatcher: literals win over arguments, as in Brigadier.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Appends a new root and returns nothing, whereas Brigadier merges a repeated literal into its
     * node and returns that node.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Whether a registered command starts with this word. */
    public boolean hasLiteral(String name) {
        return roots.stream().anyMatch(root -> ((LiteralArgumentBuilder<S>) root).getLiteral().equals(name));
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = next(roots, reader, arguments);
        if (node == null) throw new CommandSyntaxException("Comando desconocido: " + input);
        while (reader.canRead()) {
            if (reader.peek() != ' ') throw new CommandSyntaxException("Argumento incorrecto: " + reader.getRemaining());
            reader.skip();
            node = next(node.getArguments(), reader, arguments);
            if (node == null) throw new CommandSyntaxException("Argumento incorrecto: " + reader.getRemaining());
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Comando incompleto: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Commits to the first argument that parses, without Brigadier's trying of every argument
     * branch.
     */
    private ArgumentBuilder<S, ?> next(List<ArgumentBuilder<S, ?>> children, StringReader reader, Map<String, Object> arguments) {
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder && child.read(reader) != null) return child;
        }
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                Object value = child.read(reader);
                if (value != null) {
                    arguments.put(argument.getName(), value);
                    return child;
                }
            }
        }
        return null;
    }
}
