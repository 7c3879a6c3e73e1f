/*
 * Parses a config string into one of three cast backends, ignoring case and surrounding spaces;
 * blank or unknown text gives null here, or the caller's fallback through fromConfig.
 */
package com.valnera.superiorspellcasting.cast;

import java.util.Locale;

public enum CastBackendMode {
    LITERAL_CAST_COMMAND,
    API_COMMAND,
    NATIVE_MAGIC;

    public static CastBackendMode fromConfig(String raw, CastBackendMode fallback) {
        CastBackendMode mode = fromConfigNullable(raw);
        return mode == null ? fallback : mode;
    }

    public static CastBackendMode fromConfigNullable(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            // Locale.ROOT keeps upper-casing of letters such as 'i' the same on any system locale.
            return valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
