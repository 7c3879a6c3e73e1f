/*
 * Maps a numeric effective value onto five ordered mage tiers. Each tier carries the registry path
 * of its marker effect and the highest base spell rarity it allows. fromEffectiveValue picks the
 * tier, rank turns a rarity into a comparable number from 0 to 4, and effectId builds the tier
 * effect's resource id under a given namespace.
 */
package com.valnera.superiorspellcasting.effect;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public enum MageTier {
    LESSER("lesser_mage", SpellRarity.COMMON),
    GREATER("greater_mage", SpellRarity.UNCOMMON),
    ADEPT("adept_mage", SpellRarity.RARE),
    SUPERIOR("superior_mage", SpellRarity.EPIC),
    GRANDMASTER("grandmaster_mage", SpellRarity.LEGENDARY);

    private final String effectPath;
    private final SpellRarity maxAllowedBaseRarity;

    MageTier(String effectPath, SpellRarity maxAllowedBaseRarity) {
        this.effectPath = effectPath;
        this.maxAllowedBaseRarity = maxAllowedBaseRarity;
    }

    public String effectPath() {
        return effectPath;
    }

    public SpellRarity maxAllowedBaseRarity() {
        return maxAllowedBaseRarity;
    }

    /**
     * The input is clamped to 0..10 and tiers take two-point bands. For example, 15 clamps to 10
     * and gives GRANDMASTER, 5 gives ADEPT, and -3 becomes 0 and gives LESSER.
     */
    public static MageTier fromEffectiveValue(int effectiveValue) {
        int v = Math.max(0, Math.min(10, effectiveValue));
        if (v >= 8) {
            return GRANDMASTER;
        }
        if (v >= 6) {
            return SUPERIOR;
        }
        if (v >= 4) {
            return ADEPT;
        }
        if (v >= 2) {
            return GREATER;
        }
        return LESSER;
    }

    public static int rank(SpellRarity rarity) {
        // A null rarity ranks 0, the same as COMMON.
        if (rarity == null) {
            return 0;
        }
        return switch (rarity) {
            case COMMON -> 0;
            case UNCOMMON -> 1;
            case RARE -> 2;
            case EPIC -> 3;
            case LEGENDARY -> 4;
        };
    }

    public ResourceLocation effectId(String modId) {
        // String.valueOf turns a null modId into the namespace "null" instead of throwing.
        String ns = String.valueOf(modId).toLowerCase(Locale.ROOT);
        return ResourceLocation.m_135820_(ns + ":" + effectPath);
    }
}
