// Stand-in for ISB's SpellRarity: how rare a spell is at a given level, from COMMON up to LEGENDARY.
package io.redspace.ironsspellbooks.api.spells;

public enum SpellRarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC,
    LEGENDARY
}
