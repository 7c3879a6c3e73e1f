/*
 * Couples the candidate spell chosen for casting with its cast context.
 */
package com.valnera.superiorspellcasting.spell;

import com.valnera.superiorspellcasting.cast.CastContext;

public record SelectedCast(CandidateSpell candidate, CastContext context) {
}
