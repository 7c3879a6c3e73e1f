/*
 * Runs a mob's spell cast through one of several registered backends and tries a configured
 * fallback backend when the first choice fails. The requested mode comes from a per-profile
 * override or from global config, and the fallback mode comes from config. Both are looked up in a
 * map that is filled once in the constructor. cast performs the attempt and wraps the outcome in a
 * CastAttemptResult. backendHandlesPreCastCue repeats the same selection without casting and
 * reports whether the chosen backend plays its own pre-cast cue.
 */
package com.valnera.superiorspellcasting.cast;

import com.valnera.superiorspellcasting.config.SuperiorSpellcastingConfig;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.EnumMap;

import net.minecraft.world.entity.Mob;

public final class CastExecutor {
    /**
     * Holds one backend per mode; registering a second backend with the same mode replaces the
     * first.
     */
    private final EnumMap<CastBackendMode, CastBackend> backends = new EnumMap<>(CastBackendMode.class);

    public CastExecutor() {
        registerBackend(new LiteralCommandCastBackend());
        registerBackend(new CommandCastBackend());
        registerBackend(new NativeMagicCastBackend());
    }

    /**
     * Example: the fallback setting is API_COMMAND and the requested backend's canCast returns
     * false, so the primary result is BACKEND_UNAVAILABLE. If the API_COMMAND backend then
     * succeeds, the result is ok with executed mode API_COMMAND, fallbackUsed true and primary
     * reason BACKEND_UNAVAILABLE.
     */
    public CastAttemptResult cast(Mob mob, CastContext context, AbstractSpell spell, int level, CastBackendMode profileOverrideMode, boolean prevalidated) {
        CastBackendMode requestedMode = resolveRequestedMode(profileOverrideMode);
        CastBackend primary = backendForMode(requestedMode);
        // When no backend is registered for the requested mode, the requested mode is still
        // reported as the executed one.
        CastBackendMode primaryExecutedMode = primary == null ? requestedMode : primary.mode();
        CastResult primaryResult;
        if (primary != null && primary.canCast(mob, spell, level)) {
            primaryResult = primary.cast(mob, context, spell, level, prevalidated);
        } else {
            primaryResult = CastResult.fail(CastFailureReason.BACKEND_UNAVAILABLE, "Primary backend unavailable");
        }

        if (primaryResult.success()) {
            return CastAttemptResult.ok(requestedMode, primaryExecutedMode, false, CastFailureReason.NONE, primaryResult.detail());
        }

        CastFailureReason primaryFailureReason = primaryResult.reason();
        CastBackendMode fallbackMode = resolveFallbackMode(requestedMode);
        if (fallbackMode == null) {
            return CastAttemptResult.failure(
                    requestedMode,
                    primaryExecutedMode,
                    false,
                    primaryFailureReason,
                    primaryFailureReason,
                    primaryResult.detail()
            );
        }

        CastBackend fallback = backendForMode(fallbackMode);
        // The executed mode reported here is the fallback mode even though nothing ran. The final
        // reason is BACKEND_UNAVAILABLE whatever the primary cause was.
        if (fallback == null || !fallback.canCast(mob, spell, level)) {
            return CastAttemptResult.failure(
                    requestedMode,
                    fallbackMode,
                    true,
                    primaryFailureReason,
                    CastFailureReason.BACKEND_UNAVAILABLE,
                    "Fallback backend unavailable"
            );
        }

        CastResult fallbackResult = fallback.cast(mob, context, spell, level, prevalidated);
        if (fallbackResult.success()) {
            return CastAttemptResult.ok(
                    requestedMode,
                    fallback.mode(),
                    true,
                    primaryFailureReason,
                    fallbackResult.detail()
            );
        }
        return CastAttemptResult.failure(
                requestedMode,
                fallback.mode(),
                true,
                primaryFailureReason,
                fallbackResult.reason(),
                fallbackResult.detail()
        );
    }

    public boolean backendHandlesPreCastCue(
            Mob mob,
            AbstractSpell spell,
            int level,
            CastContext context,
            CastBackendMode profileOverrideMode
    ) {
        CastBackend backend = backendForCue(mob, spell, level, context, profileOverrideMode);
        if (backend == null) {
            return false;
        }
        return backend.handlesOwnPreCastCue();
    }

    /**
     * Mirrors the selection in cast without casting. It picks the primary if it can cast,
     * otherwise a fallback that can cast, otherwise the primary, which is null when no backend is
     * registered for the mode.
     */
    private CastBackend backendForCue(
            Mob mob,
            AbstractSpell spell,
            int level,
            CastContext context,
            CastBackendMode profileOverrideMode
    ) {
        CastBackendMode requestedMode = resolveRequestedMode(profileOverrideMode);
        CastBackend primary = backendForMode(requestedMode);
        if (primary != null && primary.canCast(mob, spell, level)) {
            return primary;
        }
        CastBackendMode fallbackMode = resolveFallbackMode(requestedMode);
        if (fallbackMode == null) {
            return primary;
        }
        CastBackend fallback = backendForMode(fallbackMode);
        if (fallback != null && fallback.canCast(mob, spell, level)) {
            return fallback;
        }
        if (context == null) {
            return primary;
        }
        return primary;
    }

    private void registerBackend(CastBackend backend) {
        backends.put(backend.mode(), backend);
    }

    private CastBackend backendForMode(CastBackendMode mode) {
        if (mode == null) {
            return null;
        }
        return backends.get(mode);
    }

    private CastBackendMode resolveRequestedMode(CastBackendMode profileOverrideMode) {
        if (profileOverrideMode != null) {
            return profileOverrideMode;
        }
        return SuperiorSpellcastingConfig.castBackendMode();
    }

    /**
     * Only the API_COMMAND setting yields a fallback, and not when the primary mode is already
     * API_COMMAND, so the same backend is never tried twice. NONE and any other setting give no
     * fallback.
     */
    private CastBackendMode resolveFallbackMode(CastBackendMode primaryMode) {
        CastFallbackMode fallbackMode = SuperiorSpellcastingConfig.castFallbackMode();
        if (fallbackMode == CastFallbackMode.NONE) {
            return null;
        }
        if (fallbackMode == CastFallbackMode.API_COMMAND) {
            if (primaryMode == CastBackendMode.API_COMMAND) {
                return null;
            }
            return CastBackendMode.API_COMMAND;
        }
        return null;
    }
}
