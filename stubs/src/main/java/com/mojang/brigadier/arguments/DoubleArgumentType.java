// Stand-in for Mojang Brigadier's DoubleArgumentType: a finite decimal number argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private DoubleArgumentType() {
    }

    public static DoubleArgumentType doubleArg() {
        return new DoubleArgumentType();
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double value = reader.readDouble();
        // Rejects a number followed by other text right here; Brigadier's DoubleArgumentType
        // leaves that to the dispatcher's check for a space after an argument.
        if (reader.canRead() && reader.peek() != ' ') {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid double '" + reader.readUnquotedString() + "'");
        }
        return value;
    }
}
