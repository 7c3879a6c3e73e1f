/*
 * Contract for every cast backend: report its mode, say whether it can cast a spell at a level,
 * then perform the cast.
 */
package com.valnera.superiorspellcasting.cast;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.world.entity.Mob;

public interface CastBackend {
    CastBackendMode mode();

    boolean canCast(Mob caster, AbstractSpell spell, int level);

    CastResult cast(Mob caster, CastContext context, AbstractSpell spell, int level, boolean prevalidated);

    default boolean handlesOwnPreCastCue() {
        return false;
    }
}
