/*
 * Builds the chat lines sent by the superior_spellcasting commands, with one static factory for
 * each line. Each factory passes a fixed key under commands.superior_spellcasting, followed by its
 * arguments in order, to Component.m_237110_. The two lines that take no arguments use m_237115_
 * with the key alone.
 */
package com.valnera.superiorspellcasting.command;

import net.minecraft.network.chat.Component;

public final class CommandOutputFormatter {
    /**
     * No instances; only the static factories are used.
     */
    private CommandOutputFormatter() {
    }

    public static Component valueLine(int value) {
        return Component.m_237110_("commands.superior_spellcasting.value.current", value);
    }

    /**
     * Takes text rather than an int, so the caller can pass either a normalized number or a word
     * such as disabled.
     */
    public static Component overrideLine(String valueText) {
        return Component.m_237110_("commands.superior_spellcasting.value.override", valueText);
    }

    public static Component progressionLine(int value) {
        return Component.m_237110_("commands.superior_spellcasting.value.progression", value);
    }

    public static Component setOverrideLine(int value) {
        return Component.m_237110_("commands.superior_spellcasting.value.set", value);
    }

    /**
     * Takes no argument, unlike the other value lines.
     */
    public static Component clearOverrideLine() {
        return Component.m_237115_("commands.superior_spellcasting.value.cleared");
    }

    public static Component firstKillFlagsLine(String text) {
        return Component.m_237110_("commands.superior_spellcasting.progression.flags", text);
    }

    /**
     * The five counts are passed in this order, so reordering the parameters or arguments changes
     * which value fills which placeholder of the key.
     */
    public static Component diagnosticsCountsLine(long attempts, long successes, long finalFailures, long fallbackUsed, long fallbackSuccesses) {
        return Component.m_237110_(
                "commands.superior_spellcasting.diagnostics.counts",
                attempts,
                successes,
                finalFailures,
                fallbackUsed,
                fallbackSuccesses
        );
    }

    /**
     * Both rates arrive already formatted as strings, for example 85.7%.
     */
    public static Component diagnosticsRatesLine(String successRate, String fallbackRate) {
        return Component.m_237110_("commands.superior_spellcasting.diagnostics.rates", successRate, fallbackRate);
    }

    public static Component diagnosticsRequestedModesLine(String text) {
        return Component.m_237110_("commands.superior_spellcasting.diagnostics.requested_modes", text);
    }

    public static Component diagnosticsExecutedModesLine(String text) {
        return Component.m_237110_("commands.superior_spellcasting.diagnostics.executed_modes", text);
    }

    public static Component diagnosticsFailureReasonsLine(String text) {
        return Component.m_237110_("commands.superior_spellcasting.diagnostics.failure_reasons", text);
    }

    /**
     * missingDefinitions is text and goes third, after the two numeric counts.
     */
    public static Component selectorDiagnosticsCountsLine(long attempts, long successes, String missingDefinitions) {
        return Component.m_237110_(
                "commands.superior_spellcasting.selector.counts",
                attempts,
                successes,
                missingDefinitions
        );
    }

    public static Component selectorDiagnosticsRatesLine(String successRate) {
        return Component.m_237110_("commands.superior_spellcasting.selector.rates", successRate);
    }

    public static Component selectorDiagnosticsRejectReasonsLine(String text) {
        return Component.m_237110_("commands.superior_spellcasting.selector.reject_reasons", text);
    }

    public static Component diagnosticsResetLine() {
        return Component.m_237115_("commands.superior_spellcasting.diagnostics.reset");
    }
}
