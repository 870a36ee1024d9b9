// Stand-in for Brigadier's literal command node: its word, requirement, command and children.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Serves as both builder and node: nothing is built, and the dispatcher walks these objects
 * directly, unlike Brigadier, which builds CommandNode trees.
 */
public final class LiteralArgumentBuilder<S> {
    private final String literal;
    private final List<LiteralArgumentBuilder<S>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    /** The node under this one that the word names and the source may use, or null. */
    public static <S> LiteralArgumentBuilder<S> find(List<LiteralArgumentBuilder<S>> nodes, String word, S source) {
        return nodes.stream().filter(node -> node.literal.equals(word) && node.requirement.test(source)).findFirst().orElse(null);
    }

    public List<LiteralArgumentBuilder<S>> children() {
        return children;
    }

    public Command<S> command() {
        return command;
    }
}
