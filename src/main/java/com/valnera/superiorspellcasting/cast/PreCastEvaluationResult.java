/*
 * Holds the outcome of a pre-cast check as a success flag, a failure reason and detail text; the
 * factories never store a null detail, mapping null to an empty string. asCastResult converts it
 * to CastResult.ok with the detail, or to fail with both reason and detail.
 */
package com.valnera.superiorspellcasting.cast;

public record PreCastEvaluationResult(boolean success, CastFailureReason reason, String detail) {
    public static PreCastEvaluationResult ok() {
        return new PreCastEvaluationResult(true, CastFailureReason.NONE, "");
    }

    public static PreCastEvaluationResult fail(CastFailureReason reason) {
        return new PreCastEvaluationResult(false, reason, "");
    }

    public static PreCastEvaluationResult fail(CastFailureReason reason, String detail) {
        return new PreCastEvaluationResult(false, reason, detail == null ? "" : detail);
    }

    public CastResult asCastResult() {
        return success ? CastResult.ok(detail) : CastResult.fail(reason, detail);
    }
}
