/*
 * Stand-in for Brigadier's CommandDispatcher: walks the registered literal and argument nodes one
 * space-separated word at a time, skipping nodes whose requirement the source fails, and runs the
 * command of the node the input ends on.
 */
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Unlike Brigadier, which parses every candidate branch and keeps the best, this stub takes the
 * first child, in registration order, that accepts each word. register also returns nothing
 * instead of the built node.
 */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : input.trim().split(" +")) {
            node = null;
            CommandSyntaxException parseError = null;
            for (ArgumentBuilder<S, ?> child : children) {
                if (!child.getRequirement().test(source)) continue;
                try {
                    if (child.accepts(word, arguments)) {
                        node = child;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    parseError = e;
                }
            }
            if (node == null && parseError != null) throw parseError;
            if (node == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            children = node.getChildren();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
