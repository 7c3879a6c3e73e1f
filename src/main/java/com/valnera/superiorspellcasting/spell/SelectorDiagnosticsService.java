/*
 * Keeps counters for spell selection: how many attempts and successes there were, a count per
 * reject reason, and the latest set of missing definition ids. Callers record events through the
 * static methods. snapshot() copies the current values into an immutable record, which works out
 * the success rate and the display text. reset() puts every counter back to zero and clears the
 * missing set.
 */
package com.valnera.superiorspellcasting.spell;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;

public final class SelectorDiagnosticsService {
    private static final AtomicLong ATTEMPTS = new AtomicLong(0);
    private static final AtomicLong SUCCESSES = new AtomicLong(0);
    /**
     * Every enum constant gets its counter in the static block, and keys are never added or
     * removed afterward; later calls only change the counter values.
     */
    private static final EnumMap<SelectorRejectReason, AtomicLong> REJECT_COUNTS = new EnumMap<>(SelectorRejectReason.class);
    /**
     * Always replaced as a whole unmodifiable set, never changed in place.
     */
    private static volatile Set<ResourceLocation> missingDefinitions = Set.of();

    static {
        for (SelectorRejectReason reason : SelectorRejectReason.values()) {
            REJECT_COUNTS.put(reason, new AtomicLong(0));
        }
    }

    private SelectorDiagnosticsService() {
    }

    public static void recordSelectionAttempt() {
        ATTEMPTS.incrementAndGet();
    }

    public static void recordSelectionSuccess() {
        SUCCESSES.incrementAndGet();
    }

    /**
     * All constants have counters, so only a null reason finds none; EnumMap.get returns null for
     * it and the call does nothing.
     */
    public static void recordReject(SelectorRejectReason reason) {
        AtomicLong counter = REJECT_COUNTS.get(reason);
        if (counter != null) {
            counter.incrementAndGet();
        }
    }

    public static void setMissingDefinitions(Set<ResourceLocation> ids) {
        // Set.copyOf throws NullPointerException for a null set or null element, and later changes
        // to the caller's set do not show here.
        missingDefinitions = Set.copyOf(ids);
    }

    /**
     * Each counter is read separately, so values recorded during the call may appear in some
     * fields but not others.
     */
    public static Snapshot snapshot() {
        EnumMap<SelectorRejectReason, Long> counts = new EnumMap<>(SelectorRejectReason.class);
        for (Map.Entry<SelectorRejectReason, AtomicLong> entry : REJECT_COUNTS.entrySet()) {
            counts.put(entry.getKey(), entry.getValue().get());
        }
        return new Snapshot(
                ATTEMPTS.get(),
                SUCCESSES.get(),
                Map.copyOf(counts),
                missingDefinitions
        );
    }

    public static void reset() {
        ATTEMPTS.set(0);
        SUCCESSES.set(0);
        REJECT_COUNTS.values().forEach(counter -> counter.set(0));
        missingDefinitions = Set.of();
    }

    public record Snapshot(
            long attempts,
            long successes,
            Map<SelectorRejectReason, Long> rejectReasonCounts,
            Set<ResourceLocation> missingDefinitionIds
    ) {
        /**
         * For example, 3 successes over 4 attempts gives 0.75; zero attempts gives 0.0 instead of
         * NaN.
         */
        public double successRate() {
            if (attempts <= 0) {
                return 0.0D;
            }
            return (double) successes / attempts;
        }

        /**
         * Ids are sorted in ResourceLocation order, so the text stays the same for the same set
         * whatever its iteration order.
         */
        public String missingDefinitionText() {
            if (missingDefinitionIds.isEmpty()) {
                return "(none)";
            }
            return missingDefinitionIds.stream()
                    .sorted()
                    .map(ResourceLocation::toString)
                    .collect(Collectors.joining(", "));
        }
    }
}
