/*
 * Caps spell rarity by effective value in steps of two, then compares rarity ranks to allow or
 * deny a spell.
 */
package com.valnera.superiorspellcasting.spell;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;

public final class SpellRarityGate {
    private SpellRarityGate() {
    }

    /**
     * Thresholds: 0–1 gives COMMON, 2–3 UNCOMMON, 4–5 RARE, 6–7 EPIC, and 8 or more LEGENDARY;
     * negative values get COMMON.
     */
    public static SpellRarity maxAllowedRarity(int effectiveValue) {
        if (effectiveValue >= 8) return SpellRarity.LEGENDARY;
        if (effectiveValue >= 6) return SpellRarity.EPIC;
        if (effectiveValue >= 4) return SpellRarity.RARE;
        if (effectiveValue >= 2) return SpellRarity.UNCOMMON;
        return SpellRarity.COMMON;
    }

    public static boolean allows(SpellRarity spellRarity, int effectiveValue) {
        return rank(spellRarity) <= rank(maxAllowedRarity(effectiveValue));
    }

    /**
     * Any rarity not matched above, LEGENDARY included, ranks 4. For example, value 5 allows RARE
     * (rank 2) but not EPIC (rank 3).
     */
    private static int rank(SpellRarity rarity) {
        if (rarity == SpellRarity.COMMON) return 0;
        if (rarity == SpellRarity.UNCOMMON) return 1;
        if (rarity == SpellRarity.RARE) return 2;
        if (rarity == SpellRarity.EPIC) return 3;
        return 4;
    }
}
