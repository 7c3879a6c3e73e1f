/*
 * Parses a config string into NONE or API_COMMAND, ignoring case and surrounding spaces, and
 * returns the caller's fallback for null, blank or unrecognised text.
 */
package com.valnera.superiorspellcasting.cast;

import java.util.Locale;

public enum CastFallbackMode {
    NONE,
    API_COMMAND;

    public static CastFallbackMode fromConfig(String raw, CastFallbackMode fallback) {
        if (raw == null || raw.isBlank()) {
            return fallback;
        }
        try {
            return valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }
}
