/*
 * Holds the per-spell data that SpellCacheService builds: registry id, role from the AI
 * definition, lowercased school path, cast type, level bounds raised to at least 1, target-support
 * flags and the summoning flag.
 */
package com.valnera.superiorspellcasting.spell;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;

import net.minecraft.resources.ResourceLocation;

public record ResolvedSpellFacts(
        ResourceLocation id,
        AbstractSpell spell,
        SpellCategory role,
        String schoolPath,
        CastType castType,
        int minLevel,
        int maxLevel,
        boolean supportsEntityTarget,
        boolean supportsPositionTarget,
        boolean summoningSpell
) {
}
