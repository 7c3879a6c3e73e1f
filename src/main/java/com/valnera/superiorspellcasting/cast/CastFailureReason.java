/*
 * Reasons a cast can fail. NONE marks success, and EXCEPTION is the default final reason for a
 * failure given none.
 */
package com.valnera.superiorspellcasting.cast;

public enum CastFailureReason {
    NONE,
    INVALID_INPUT,
    NO_SERVER,
    BACKEND_UNAVAILABLE,
    NO_MAGIC_DATA,
    INVALID_CAST_CONTEXT,
    STALE_CAST_CONTEXT,
    NO_LINE_OF_SIGHT,
    QUEUED_PRECHECK_FAILED,
    PRECHECK_FAILED,
    DISPATCH_FAILED,
    EXCEPTION
}
