/*
 * Counts spell-cast attempts in process-wide static counters so cast outcomes can be read back as
 * a single value. Callers feed each finished attempt to recordAttempt, which bumps totals,
 * per-mode tallies and, for failures, a per-reason tally, all held in AtomicLong values for
 * concurrent updates. snapshot copies every counter into an immutable Snapshot that also derives
 * success and fallback rates, and reset zeroes everything in place.
 */
package com.valnera.superiorspellcasting.cast;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class CastDiagnosticsService {
    private static final AtomicLong ATTEMPTS = new AtomicLong(0L);
    private static final AtomicLong SUCCESSES = new AtomicLong(0L);
    private static final AtomicLong FINAL_FAILURES = new AtomicLong(0L);
    private static final AtomicLong FALLBACK_USED = new AtomicLong(0L);
    private static final AtomicLong FALLBACK_SUCCESSES = new AtomicLong(0L);

    /**
     * The static block fills every enum constant with its own counter before any use, so lookups
     * for a non-null mode or reason find a counter.
     */
    private static final EnumMap<CastBackendMode, AtomicLong> REQUESTED_MODE_COUNTS = new EnumMap<>(CastBackendMode.class);
    private static final EnumMap<CastBackendMode, AtomicLong> EXECUTED_MODE_COUNTS = new EnumMap<>(CastBackendMode.class);
    private static final EnumMap<CastFailureReason, AtomicLong> FAILURE_REASON_COUNTS = new EnumMap<>(CastFailureReason.class);

    static {
        for (CastBackendMode mode : CastBackendMode.values()) {
            REQUESTED_MODE_COUNTS.put(mode, new AtomicLong(0L));
            EXECUTED_MODE_COUNTS.put(mode, new AtomicLong(0L));
        }
        for (CastFailureReason reason : CastFailureReason.values()) {
            FAILURE_REASON_COUNTS.put(reason, new AtomicLong(0L));
        }
    }

    private CastDiagnosticsService() {
    }

    /**
     * A null result is ignored entirely. Requested and executed modes are tallied separately, so
     * an attempt that fell back adds one to each of two different modes.
     */
    public static void recordAttempt(CastAttemptResult result) {
        if (result == null) {
            return;
        }
        ATTEMPTS.incrementAndGet();
        incrementMode(REQUESTED_MODE_COUNTS, result.requestedMode());
        incrementMode(EXECUTED_MODE_COUNTS, result.executedMode());
        // Fallback use is counted whatever the outcome, so fallbackUsed is never below
        // fallbackSuccesses.
        if (result.fallbackUsed()) {
            FALLBACK_USED.incrementAndGet();
        }
        if (result.success()) {
            SUCCESSES.incrementAndGet();
            if (result.fallbackUsed()) {
                FALLBACK_SUCCESSES.incrementAndGet();
            }
            // Returning here keeps a successful attempt from touching the failure totals even if
            // it carries a reason.
            return;
        }
        // Each non-success counts as one final failure, but a null reason adds to no reason
        // bucket, so the reason counts can sum to less than finalFailures.
        FINAL_FAILURES.incrementAndGet();
        incrementReason(result.finalFailureReason());
    }

    /**
     * Each counter is read on its own rather than under a lock.
     */
    public static Snapshot snapshot() {
        return new Snapshot(
                ATTEMPTS.get(),
                SUCCESSES.get(),
                FINAL_FAILURES.get(),
                FALLBACK_USED.get(),
                FALLBACK_SUCCESSES.get(),
                copyModeMap(REQUESTED_MODE_COUNTS),
                copyModeMap(EXECUTED_MODE_COUNTS),
                copyReasonMap(FAILURE_REASON_COUNTS)
        );
    }

    /**
     * Counters are zeroed rather than replaced, so the map keys set up in the static block stay in
     * place.
     */
    public static void reset() {
        ATTEMPTS.set(0L);
        SUCCESSES.set(0L);
        FINAL_FAILURES.set(0L);
        FALLBACK_USED.set(0L);
        FALLBACK_SUCCESSES.set(0L);
        REQUESTED_MODE_COUNTS.values().forEach(v -> v.set(0L));
        EXECUTED_MODE_COUNTS.values().forEach(v -> v.set(0L));
        FAILURE_REASON_COUNTS.values().forEach(v -> v.set(0L));
    }

    private static Map<CastBackendMode, Long> copyModeMap(EnumMap<CastBackendMode, AtomicLong> source) {
        EnumMap<CastBackendMode, Long> out = new EnumMap<>(CastBackendMode.class);
        for (Map.Entry<CastBackendMode, AtomicLong> entry : source.entrySet()) {
            out.put(entry.getKey(), entry.getValue().get());
        }
        // Map.copyOf returns an unmodifiable map holding plain Long values, so a Snapshot cannot
        // alter the live counters.
        return Map.copyOf(out);
    }

    private static Map<CastFailureReason, Long> copyReasonMap(EnumMap<CastFailureReason, AtomicLong> source) {
        EnumMap<CastFailureReason, Long> out = new EnumMap<>(CastFailureReason.class);
        for (Map.Entry<CastFailureReason, AtomicLong> entry : source.entrySet()) {
            out.put(entry.getKey(), entry.getValue().get());
        }
        return Map.copyOf(out);
    }

    private static void incrementMode(EnumMap<CastBackendMode, AtomicLong> source, CastBackendMode mode) {
        if (mode == null) {
            return;
        }
        AtomicLong counter = source.get(mode);
        if (counter != null) {
            counter.incrementAndGet();
        }
    }

    private static void incrementReason(CastFailureReason reason) {
        if (reason == null) {
            return;
        }
        AtomicLong counter = FAILURE_REASON_COUNTS.get(reason);
        if (counter != null) {
            counter.incrementAndGet();
        }
    }

    public record Snapshot(
            long attempts,
            long successes,
            long finalFailures,
            long fallbackUsed,
            long fallbackSuccesses,
            Map<CastBackendMode, Long> requestedModeCounts,
            Map<CastBackendMode, Long> executedModeCounts,
            Map<CastFailureReason, Long> failureReasonCounts
    ) {
        /**
         * Reports 0 when no attempts were recorded instead of dividing by zero; with 3 successes
         * in 4 attempts it returns 0.75.
         */
        public double successRate() {
            if (attempts <= 0L) {
                return 0D;
            }
            return (double) successes / attempts;
        }

        /**
         * Uses the same zero guard; with 1 fallback in 4 attempts it returns 0.25.
         */
        public double fallbackRate() {
            if (attempts <= 0L) {
                return 0D;
            }
            return (double) fallbackUsed / attempts;
        }
    }
}
