// Stand-in for Brigadier's CommandDispatcher: registers literal trees and runs a typed command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

public final class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Runs the command; a word that is unknown or that the source may not use is refused. */
    public int execute(String input, S source) {
        List<LiteralArgumentBuilder<S>> nodes = roots;
        LiteralArgumentBuilder<S> node = null;
        for (String word : input.trim().split("\\s+")) {
            node = LiteralArgumentBuilder.find(nodes, word, source);
            if (node == null) {
                throw new IllegalArgumentException("Unknown or incomplete command: " + input);
            }
            nodes = node.children();
        }
        if (node == null || node.command() == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.command().run(new CommandContext<>(source));
    }
}
