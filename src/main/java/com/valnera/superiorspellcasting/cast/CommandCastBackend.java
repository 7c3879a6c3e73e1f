/*
 * Casts a spell for a mob by calling the spell's cast and completion hooks directly on the server,
 * with the cast source set to COMMAND. Inputs, the server and the mob's MagicData are checked
 * first, and the pre-cast checks are optional. The mob is then aimed and context cast data applied
 * inside try-with-resources, so the MagicData state and the rotation are restored even if the cast
 * throws. Failures come back as a CastResult and are not thrown.
 */
package com.valnera.superiorspellcasting.cast;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Mob;

public final class CommandCastBackend implements CastBackend {
    @Override
    public CastBackendMode mode() {
        return CastBackendMode.API_COMMAND;
    }

    @Override
    public boolean canCast(Mob mob, AbstractSpell spell, int castLevel) {
        if (mob == null) {
            return false;
        }
        // Only a non-null mob and a reachable server are required here; spell and level are not
        // checked, so cast can still fail.
        return mob.m_9236_().m_7654_() != null;
    }

    @Override
    public CastResult cast(Mob mob, CastContext context, AbstractSpell spell, int castLevel, boolean prevalidated) {
        if (mob == null || spell == null) {
            return CastResult.fail(CastFailureReason.INVALID_INPUT);
        }
        MinecraftServer server = mob.m_9236_().m_7654_();
        if (server == null) {
            return CastResult.fail(CastFailureReason.NO_SERVER);
        }
        // Levels below 1 are clamped, so 0 or -3 casts at level 1.
        int level = Math.max(1, castLevel);
        MagicData magicData = CastTargetingService.resolveMagicData(mob);
        if (magicData == null) {
            return CastResult.fail(CastFailureReason.NO_MAGIC_DATA);
        }
        if (!prevalidated) {
            CastResult viability = CastTargetingService.checkPreCastConditions(mob, spell, level, context, magicData);
            if (!viability.success()) {
                return viability;
            }
        }

        // Resources close in reverse order, so the rotation is restored before the MagicData
        // guard.
        try (MagicDataStateGuard ignored = MagicDataStateGuard.capture(magicData);
             CastTargetingService.RotationSnapshot ignoredAim = CastTargetingService.aimAtContext(mob, context)) {
            CastTargetingService.applyContextCastData(mob, spell, context, magicData);
            spell.onCast(mob.m_9236_(), level, mob, CastSource.COMMAND, magicData);
            spell.onServerCastComplete(mob.m_9236_(), level, mob, magicData, false);
            return CastResult.ok();
        } catch (Exception exception) {
            return CastResult.fail(CastFailureReason.EXCEPTION, exception.getMessage());
        }
    }
}
