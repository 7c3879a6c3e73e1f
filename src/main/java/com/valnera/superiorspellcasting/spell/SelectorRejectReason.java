/*
 * Reasons a candidate is rejected; SpellCacheService records MISSING_AI_DEFINITION.
 */
package com.valnera.superiorspellcasting.spell;

public enum SelectorRejectReason {
    MISSING_AI_DEFINITION,
    QUICK_CHECK_FAILED,
    MEMORY_LOCKOUT,
    FULL_PRECHECK_FAILED,
    NO_CANDIDATES
}
