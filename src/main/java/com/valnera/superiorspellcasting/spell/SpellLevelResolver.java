/*
 * Turns an effective value into a spell level within the spell's bounds, using the spell's own
 * getLevelFor when it works.
 */
package com.valnera.superiorspellcasting.spell;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public final class SpellLevelResolver {
    private SpellLevelResolver() {
    }

    public static int levelForValue(AbstractSpell spell, LivingEntity caster, int effectiveValue) {
        // Returns -1 to signal that there is no level when the spell or the caster is null.
        if (spell == null || caster == null) {
            return -1;
        }

        int min = Math.max(1, spell.getMinLevel());
        // max is raised to min so the bounds cannot invert.
        int max = Math.max(min, spell.getMaxLevel());
        int v = Mth.m_14045_(effectiveValue, 0, 10);

        try {
            int computed = spell.getLevelFor(v, caster);
            return Mth.m_14045_(computed, min, max);
        } catch (Exception ignored) {
            // Falls back to linear interpolation; for example, min 1, max 5 and v 5 give 1 +
            // floor(4 * 0.5) = 3.
            int scaled = min + (int) Math.floor((max - min) * (v / 10.0));
            return Mth.m_14045_(scaled, min, max);
        }
    }
}
