// Stand-in for Brigadier's CommandDispatcher: parses typed input against the registered tree, runs it, and completes it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw new CommandSyntaxException("Incorrect argument for command at position " + reader.getCursor() + ": " + input);
                reader.skip();
            }
            node = parseChild(childrenOf(node), reader, context);
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(context);
    }

    /** Completions for the last, partly typed word: matching literals and the argument's suggestions. */
    public Suggestions getCompletionSuggestions(String input, S source) {
        // Brigadier's method takes the ParseResults from parse and returns a CompletableFuture of
        // Suggestions; this stub takes raw input and returns them directly.
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        List<String> out = new ArrayList<>();
        try {
            while (input.indexOf(' ', reader.getCursor()) >= 0) {
                node = parseChild(childrenOf(node), reader, context);
                if (!reader.canRead() || reader.peek() != ' ') return new Suggestions(out);
                reader.skip();
            }
            int start = reader.getCursor();
            String typed = input.substring(start).toLowerCase();
            for (CommandNode<S> child : childrenOf(node).getChildren()) {
                if (child.getType() == null) {
                    if (child.getName().toLowerCase().startsWith(typed)) out.add(child.getName());
                } else if (child.getCustomSuggestions() != null) {
                    out.addAll(child.getCustomSuggestions().getSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
                }
            }
        } catch (CommandSyntaxException e) {
            out.clear();
        }
        return new Suggestions(out);
    }

    private CommandNode<S> childrenOf(CommandNode<S> node) {
        return node.getRedirect() != null ? node.getRedirect() : node;
    }

    private CommandNode<S> parseChild(CommandNode<S> parent, StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        // Takes the first child that parses, in registration order; Brigadier, when a literal
        // child matches the word, tries only that literal.
        for (CommandNode<S> child : parent.getChildren()) {
            reader.setCursor(start);
            if (child.getType() == null) {
                int end = reader.getString().indexOf(' ', start);
                String word = reader.getString().substring(start, end < 0 ? reader.getString().length() : end);
                if (word.equals(child.getName())) {
                    reader.setCursor(start + word.length());
                    return child;
                }
            } else {
                try {
                    context.putArgument(child.getName(), child.getType().parse(reader));
                    return child;
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
            }
        }
        reader.setCursor(start);
        throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command at position " + start + ": " + reader.getString());
    }
}
