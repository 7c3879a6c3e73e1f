/*
 * Pairs resolved spell facts with a chosen cast level and passes the id, spell, school path and
 * target-support flags straight through to those facts. category() returns the facts' role, so the
 * two names give one value.
 */
package com.valnera.superiorspellcasting.spell;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.resources.ResourceLocation;

public record CandidateSpell(ResolvedSpellFacts facts, int level) {
    public ResourceLocation id() {
        return facts.id();
    }

    public AbstractSpell spell() {
        return facts.spell();
    }

    public SpellCategory category() {
        return facts.role();
    }

    public String schoolPath() {
        return facts.schoolPath();
    }

    public boolean supportsEntityTarget() {
        return facts.supportsEntityTarget();
    }

    public boolean supportsPositionTarget() {
        return facts.supportsPositionTarget();
    }
}
