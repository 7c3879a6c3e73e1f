/*
 * Lets a mob cast a spell through its own IMagicEntity casting. canCast gates this backend on
 * config and on the mob's type. cast runs its checks in order, and each one can return a failed
 * CastResult; it then aims the mob using the context, applies the context's cast data to its
 * MagicData, and starts the cast.
 */
package com.valnera.superiorspellcasting.cast;

import com.valnera.superiorspellcasting.config.SuperiorSpellcastingConfig;

import io.redspace.ironsspellbooks.api.entity.IMagicEntity;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.world.entity.Mob;

public final class NativeMagicCastBackend implements CastBackend {
    @Override
    public CastBackendMode mode() {
        return CastBackendMode.NATIVE_MAGIC;
    }

    @Override
    public boolean canCast(Mob mob, AbstractSpell spell, int level) {
        // When command casting is forced and the configured mode is this backend's own
        // NATIVE_MAGIC, this backend declines every mob.
        if (SuperiorSpellcastingConfig.FORCE_COMMAND_CASTING_FOR_MOBS.get()
                && SuperiorSpellcastingConfig.castBackendMode() == CastBackendMode.NATIVE_MAGIC) {
            return false;
        }
        return mob instanceof IMagicEntity;
    }

    @Override
    public CastResult cast(Mob mob, CastContext context, AbstractSpell spell, int level, boolean prevalidated) {
        if (mob == null || spell == null) {
            return CastResult.fail(CastFailureReason.INVALID_INPUT);
        }
        if (!(mob instanceof IMagicEntity magic)) {
            return CastResult.fail(CastFailureReason.BACKEND_UNAVAILABLE);
        }
        MagicData magicData = CastTargetingService.resolveMagicData(mob);
        if (magicData == null) {
            return CastResult.fail(CastFailureReason.NO_MAGIC_DATA);
        }
        // A true prevalidated skips checkPreCastConditions; otherwise a failing check's result is
        // returned unchanged.
        if (!prevalidated) {
            CastResult preCheck = CastTargetingService.checkPreCastConditions(mob, spell, level, context, magicData);
            if (!preCheck.success()) {
                return preCheck;
            }
        }
        // The rotation snapshot is closed when this block exits, whether the cast returns normally
        // or throws.
        try (CastTargetingService.RotationSnapshot ignored = CastTargetingService.aimAtContext(mob, context)) {
            CastTargetingService.applyContextCastData(mob, spell, context, magicData);
            // Levels below 1 are raised to 1, so a level of 0 or less casts at level 1.
            magic.initiateCastSpell(spell, Math.max(1, level));
            return CastResult.ok();
        } catch (Exception exception) {
            return CastResult.fail(CastFailureReason.EXCEPTION, exception.getMessage());
        }
    }

    @Override
    public boolean handlesOwnPreCastCue() {
        return true;
    }
}
