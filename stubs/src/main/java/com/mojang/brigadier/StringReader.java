// Stand-in for Mojang Brigadier's StringReader: a cursor over the command input.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public char read() {
        return string.charAt(cursor++);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /** Reads everything up to the next space (or the end of the input). */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumber();
        if (number.isEmpty()) {
            throw numberError("integer", start);
        }
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            throw numberError("integer", start);
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumber();
        if (number.isEmpty()) {
            throw numberError("double", start);
        }
        try {
            double value = Double.parseDouble(number);
            if (Double.isFinite(value)) {
                return value;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw numberError("double", start);
    }

    private String readNumber() {
        int start = cursor;
        while (canRead() && isNumberChar(peek())) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    private static boolean isNumberChar(char c) {
        // Accepts '+' as well; Brigadier's number reader takes only digits, '.' and '-'.
        return (c >= '0' && c <= '9') || c == '.' || c == '-' || c == '+';
    }

    private CommandSyntaxException numberError(String kind, int start) {
        cursor = start;
        int end = string.indexOf(' ', start);
        String token = string.substring(start, end < 0 ? string.length() : end);
        if (token.isEmpty()) {
            return new CommandSyntaxException("Expected " + kind);
        }
        return new CommandSyntaxException("Invalid " + kind + " '" + token + "'");
    }
}
