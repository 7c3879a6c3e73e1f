/*
 * Immutable record of one cast attempt: which backend mode was requested, which one ran, whether a
 * fallback was tried, and the first and final failure reasons. Results are built through ok or
 * failure, which replace null reasons and a null detail with defaults.
 */
package com.valnera.superiorspellcasting.cast;

public record CastAttemptResult(
        boolean success,
        CastBackendMode requestedMode,
        CastBackendMode executedMode,
        boolean fallbackUsed,
        CastFailureReason primaryFailureReason,
        CastFailureReason finalFailureReason,
        String detail
) {
    /**
     * A success always has final reason NONE. The primary reason can still be set when the primary
     * backend failed and the fallback succeeded; a null primary reason becomes NONE.
     */
    public static CastAttemptResult ok(
            CastBackendMode requestedMode,
            CastBackendMode executedMode,
            boolean fallbackUsed,
            CastFailureReason primaryFailureReason,
            String detail
    ) {
        return new CastAttemptResult(
                true,
                requestedMode,
                executedMode,
                fallbackUsed,
                primaryFailureReason == null ? CastFailureReason.NONE : primaryFailureReason,
                CastFailureReason.NONE,
                safeDetail(detail)
        );
    }

    /**
     * A null final reason is recorded as EXCEPTION, while a null primary reason becomes NONE.
     */
    public static CastAttemptResult failure(
            CastBackendMode requestedMode,
            CastBackendMode executedMode,
            boolean fallbackUsed,
            CastFailureReason primaryFailureReason,
            CastFailureReason finalFailureReason,
            String detail
    ) {
        return new CastAttemptResult(
                false,
                requestedMode,
                executedMode,
                fallbackUsed,
                primaryFailureReason == null ? CastFailureReason.NONE : primaryFailureReason,
                finalFailureReason == null ? CastFailureReason.EXCEPTION : finalFailureReason,
                safeDetail(detail)
        );
    }

    private static String safeDetail(String detail) {
        return detail == null ? "" : detail;
    }
}
