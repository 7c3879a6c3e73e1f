package com.valnera.superiorspellcasting.spell;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.capabilities.magic.SummonedEntitiesCastData;

/**
 * Detects whether an Iron's spell is a summoning spell by inspecting its
 * empty cast data. Summoning spells use {@link SummonedEntitiesCastData}.
 */
public final class SpellSummoningService {

    private SpellSummoningService() {}

    public static boolean isSummoningSpell(AbstractSpell spell) {
        if (spell == null) return false;

        // Any failure reading the empty cast data is treated as not a summoning spell.
        try {
            return spell.getEmptyCastData() instanceof SummonedEntitiesCastData;
        } catch (Exception ignored) {
            return false;
        }
    }
}
