// Stand-in for Mojang Brigadier's CommandDispatcher: holds the command tree, parses input and runs commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        return (LiteralCommandNode<S>) root.addChild(command.build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> values = new HashMap<>();
        Failure failure = new Failure();
        Command<S> command = parseChildren(root, reader, source, values, failure);
        if (command == null) {
            throw new CommandSyntaxException(failure.message);
        }
        return command.run(new CommandContext<>(source, values));
    }

    /** Matches the token at the cursor against the usable children of {@code node}; returns the command reached. */
    private Command<S> parseChildren(CommandNode<S> node, StringReader reader, S source, Map<String, Object> values,
            Failure failure) {
        String input = reader.getString();
        int start = reader.getCursor();
        if (!reader.canRead() || reader.peek() == ' ') {
            failure.offer(start, node == root ? "Unknown command: " + input
                    : "Expected argument at position " + start + ": " + input);
            return null;
        }
        // Children are tried in turn and the first branch that reaches a command wins, with the
        // argument values rolled back before each next try; Brigadier instead parses every
        // relevant child and keeps the best result, and when the token matches a literal it tries
        // only that literal.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            Map<String, Object> saved = new HashMap<>(values);
            try {
                if (child.parse(reader, values)) {
                    Command<S> command = parseAfter(child, reader, source, values, failure);
                    if (command != null) {
                        return command;
                    }
                }
            } catch (CommandSyntaxException e) {
                failure.offer(start, e.getMessage());
            }
            reader.setCursor(start);
            values.clear();
            values.putAll(saved);
        }
        if (node == root) {
            failure.offer(start, "Unknown command: " + input);
        } else {
            reader.setCursor(start);
            String token = reader.readUnquotedString();
            reader.setCursor(start);
            failure.offer(start, "Unknown argument '" + token + "' at position " + start + ": " + input);
        }
        return null;
    }

    /** Continues after {@code node} has consumed its token. */
    private Command<S> parseAfter(CommandNode<S> node, StringReader reader, S source, Map<String, Object> values,
            Failure failure) {
        String input = reader.getString();
        int position = reader.getCursor();
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                failure.offer(position, "Incomplete command: " + input);
            }
            return node.getCommand();
        }
        if (reader.peek() != ' ') {
            failure.offer(position, "Expected a space at position " + position + ": " + input);
            return null;
        }
        boolean hasUsableChild = node.getChildren().stream().anyMatch(child -> child.canUse(source));
        if (!hasUsableChild) {
            String rest = reader.getRemaining().trim();
            String what = rest.isEmpty() ? "Unexpected trailing space" : "Trailing input not consumed '" + rest + "'";
            failure.offer(position, what + " at position " + position + ": " + input);
            return null;
        }
        reader.skip();
        return parseChildren(node, reader, source, values, failure);
    }

    /** The error reached furthest into the input; the first one wins on a tie. */
    private static final class Failure {
        private int position = -1;
        private String message = "Unknown command";

        void offer(int position, String message) {
            if (position > this.position) {
                this.position = position;
                this.message = message;
            }
        }
    }
}
