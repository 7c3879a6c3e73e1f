/*
 * Registers the superior_spellcasting command tree and runs its subcommands. value get, set and
 * clear read or change the world's override through EffectiveValueService and WorldDataService.
 * progression get shows the progression value and the first-kill flags. diagnostics get and reset
 * report or clear the cast and selector counters. Each handler sends lines built by
 * CommandOutputFormatter and returns an int as the command result, such as the effective value or
 * the attempt count. Private helpers turn rates, enum count maps and long counts into text or an
 * int.
 */
package com.valnera.superiorspellcasting.command;

import com.valnera.superiorspellcasting.cast.CastBackendMode;
import com.valnera.superiorspellcasting.cast.CastDiagnosticsService;
import com.valnera.superiorspellcasting.cast.CastFailureReason;
import com.valnera.superiorspellcasting.spell.SelectorDiagnosticsService;
import com.valnera.superiorspellcasting.spell.SelectorRejectReason;
import com.valnera.superiorspellcasting.spell.SpellCacheService;
import com.valnera.superiorspellcasting.state.SuperiorSpellcastingWorldData;
import com.valnera.superiorspellcasting.state.WorldDataService;
import com.valnera.superiorspellcasting.value.EffectiveValueService;
import com.valnera.superiorspellcasting.value.ValueNormalizer;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;

public final class SuperiorSpellcastingCommands {
    private SuperiorSpellcastingCommands() {
    }

    /**
     * The whole tree sits behind one requires predicate, m_6761_(2), on the root literal, so every
     * subcommand inherits it; only value set takes an argument, a double named value.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("superior_spellcasting")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("value")
                                .then(Commands.m_82127_("get")
                                        .executes(ctx -> getValue(ctx.getSource())))
                                .then(Commands.m_82127_("set")
                                        .then(Commands.m_82129_("value", DoubleArgumentType.doubleArg())
                                                .executes(ctx -> setValue(ctx.getSource(), DoubleArgumentType.getDouble(ctx, "value")))))
                                .then(Commands.m_82127_("clear")
                                        .executes(ctx -> clearValue(ctx.getSource()))))
                        .then(Commands.m_82127_("progression")
                                .then(Commands.m_82127_("get")
                                        .executes(ctx -> getProgression(ctx.getSource()))))
                        .then(Commands.m_82127_("diagnostics")
                                .then(Commands.m_82127_("get")
                                        .executes(ctx -> getDiagnostics(ctx.getSource())))
                                .then(Commands.m_82127_("reset")
                                        .executes(ctx -> resetDiagnostics(ctx.getSource()))))
        );
    }

    /**
     * Reports the effective value, the override and the progression value, and returns the
     * effective value. When the override is enabled it is shown through normalizeToCastingBand;
     * otherwise it shows as the word disabled.
     */
    private static int getValue(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        SuperiorSpellcastingWorldData data = WorldDataService.get(server);
        int effective = EffectiveValueService.getEffectiveValue(server);
        String overrideText = data.isOverrideEnabled()
                ? Integer.toString(ValueNormalizer.normalizeToCastingBand(data.getOverrideValue()))
                : "disabled";
        // Read-only replies pass false as the second argument, while the set, clear and reset
        // handlers pass true.
        source.m_288197_(() -> CommandOutputFormatter.valueLine(effective), false);
        source.m_288197_(() -> CommandOutputFormatter.overrideLine(overrideText), false);
        source.m_288197_(() -> CommandOutputFormatter.progressionLine(data.getProgressionValue()), false);
        return effective;
    }

    /**
     * The raw double goes to setOverride, while the reply and the return value are
     * normalizeToCastingBand of the same input, computed separately here.
     */
    private static int setValue(CommandSourceStack source, double value) {
        MinecraftServer server = source.m_81377_();
        EffectiveValueService.setOverride(server, value);
        int normalized = ValueNormalizer.normalizeToCastingBand(value);
        source.m_288197_(() -> CommandOutputFormatter.setOverrideLine(normalized), true);
        return normalized;
    }

    private static int clearValue(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        // Clearing comes before reading, so effective is the value with no override in place.
        EffectiveValueService.clearOverride(server);
        int effective = EffectiveValueService.getEffectiveValue(server);
        source.m_288197_(CommandOutputFormatter::clearOverrideLine, true);
        source.m_288197_(() -> CommandOutputFormatter.valueLine(effective), false);
        return effective;
    }

    private static int getProgression(CommandSourceStack source) {
        SuperiorSpellcastingWorldData data = WorldDataService.get(source.m_81377_());
        // Flags are sorted by key so the listing order is stable; each shows as key=value joined
        // by commas, and an empty map gives an empty string.
        String flags = data.getFirstKillFlagsSnapshot().entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining(", "));
        source.m_288197_(() -> CommandOutputFormatter.progressionLine(data.getProgressionValue()), false);
        source.m_288197_(() -> CommandOutputFormatter.firstKillFlagsLine(flags), false);
        return data.getProgressionValue();
    }

    /**
     * Takes one snapshot from each diagnostics service up front, and all eight lines read from
     * these two snapshots; the command result is the cast attempt count, clamped to int.
     */
    private static int getDiagnostics(CommandSourceStack source) {
        CastDiagnosticsService.Snapshot snapshot = CastDiagnosticsService.snapshot();
        SelectorDiagnosticsService.Snapshot selectorSnapshot = SelectorDiagnosticsService.snapshot();
        source.m_288197_(
                () -> CommandOutputFormatter.diagnosticsCountsLine(
                        snapshot.attempts(),
                        snapshot.successes(),
                        snapshot.finalFailures(),
                        snapshot.fallbackUsed(),
                        snapshot.fallbackSuccesses()
                ),
                false
        );
        source.m_288197_(
                () -> CommandOutputFormatter.diagnosticsRatesLine(
                        formatPercent(snapshot.successRate()),
                        formatPercent(snapshot.fallbackRate())
                ),
                false
        );
        source.m_288197_(
                () -> CommandOutputFormatter.diagnosticsRequestedModesLine(formatEnumCountMap(snapshot.requestedModeCounts(), CastBackendMode.values())),
                false
        );
        source.m_288197_(
                () -> CommandOutputFormatter.diagnosticsExecutedModesLine(formatEnumCountMap(snapshot.executedModeCounts(), CastBackendMode.values())),
                false
        );
        source.m_288197_(
                () -> CommandOutputFormatter.diagnosticsFailureReasonsLine(formatEnumCountMap(snapshot.failureReasonCounts(), CastFailureReason.values())),
                false
        );
        source.m_288197_(
                () -> CommandOutputFormatter.selectorDiagnosticsCountsLine(
                        selectorSnapshot.attempts(),
                        selectorSnapshot.successes(),
                        selectorSnapshot.missingDefinitionText()
                ),
                false
        );
        source.m_288197_(
                () -> CommandOutputFormatter.selectorDiagnosticsRatesLine(
                        formatPercent(selectorSnapshot.successRate())
                ),
                false
        );
        source.m_288197_(
                () -> CommandOutputFormatter.selectorDiagnosticsRejectReasonsLine(
                        formatEnumCountMap(selectorSnapshot.rejectReasonCounts(), SelectorRejectReason.values())
                ),
                false
        );
        return clampToInt(snapshot.attempts());
    }

    /**
     * Resets both counter services and invalidates the spell cache, then calls
     * getResolvedEnabledSpells and discards its result before confirming; the handler always
     * returns 1.
     */
    private static int resetDiagnostics(CommandSourceStack source) {
        CastDiagnosticsService.reset();
        SelectorDiagnosticsService.reset();
        SpellCacheService.invalidateAll();
        SpellCacheService.getResolvedEnabledSpells();
        source.m_288197_(CommandOutputFormatter::diagnosticsResetLine, true);
        return 1;
    }

    /**
     * Scales a rate by 100 with one decimal, using Locale.ROOT so the decimal separator is always
     * a dot; 0.8567 gives 85.7%, and a negative rate is floored to 0.0%.
     */
    private static String formatPercent(double rate) {
        return String.format(Locale.ROOT, "%.1f%%", Math.max(0.0d, rate) * 100.0d);
    }

    /**
     * Walks orderedKeys rather than the map, so every constant appears in the given order with 0
     * where the map has no entry; names are lower-cased, so a map holding only NATIVE_MAGIC=3
     * lists native_magic=3 and each other constant at 0.
     */
    private static <E extends Enum<E>> String formatEnumCountMap(Map<E, Long> counts, E[] orderedKeys) {
        return Arrays.stream(orderedKeys)
                .map(key -> key.name().toLowerCase(Locale.ROOT) + "=" + counts.getOrDefault(key, 0L))
                .collect(Collectors.joining(", "));
    }

    /**
     * Saturates instead of wrapping: 3,000,000,000 becomes 2,147,483,647, whereas a plain cast
     * would give a negative number.
     */
    private static int clampToInt(long value) {
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }
}
