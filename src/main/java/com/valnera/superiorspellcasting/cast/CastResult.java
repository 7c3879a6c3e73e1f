/*
 * Outcome of a single backend cast: a success flag, a failure reason and a detail text. Successes
 * always carry NONE, failures carry the reason passed in, and a null detail becomes an empty
 * string.
 */
package com.valnera.superiorspellcasting.cast;

public record CastResult(boolean success, CastFailureReason reason, String detail) {
    public static CastResult ok() {
        return new CastResult(true, CastFailureReason.NONE, "");
    }

    public static CastResult ok(String detail) {
        return new CastResult(true, CastFailureReason.NONE, safeDetail(detail));
    }

    public static CastResult fail(CastFailureReason reason) {
        return new CastResult(false, reason, "");
    }

    public static CastResult fail(CastFailureReason reason, String detail) {
        return new CastResult(false, reason, safeDetail(detail));
    }

    private static String safeDetail(String detail) {
        return detail == null ? "" : detail;
    }
}
