package com.valnera.superiorspellcasting.spell;

import com.valnera.superiorspellcasting.effect.MageTier;
import com.valnera.superiorspellcasting.profile.CasterProfile;
import com.valnera.superiorspellcasting.spawn.MageTierEffectService;
import com.valnera.superiorspellcasting.spawn.SchoolEffectService;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.Mob;

public final class SpellPoolService {
    private SpellPoolService() {
    }

    /**
     * Returns a new mutable list, possibly empty, of enabled spells that pass every filter below,
     * each paired with its level for effectiveValue.
     */
    public static List<CandidateSpell> buildCandidatePool(
            Mob mob,
            CasterProfile profile,
            SpellCategory category,
            int effectiveValue
    ) {
        List<CandidateSpell> out = new ArrayList<>();

        // If the mob has no tier effect yet, give it one first,
        // then enforce tier-driven spell rarity availability.
        MageTier tier = MageTierEffectService.ensureMageTierEffect(mob, effectiveValue);
        SpellRarity maxAllowedBaseRarity = tier.maxAllowedBaseRarity();
        int maxRank = MageTier.rank(maxAllowedBaseRarity);
        // Likewise for the school: assign it if needed, then keep to the mob's casting schools.
        Set<String> castingSchools = SchoolEffectService.getCastingSchools(mob, profile);

        for (ResolvedSpellFacts facts : SpellCacheService.getResolvedEnabledSpells()) {
            if (facts == null) continue;
            if (SpellBlacklistService.isBlacklisted(facts.id(), facts.spell())) continue;

            // The school must be accepted by both the profile and the mob's casting schools.
            if (!profile.allowsSchool(facts.schoolPath())) continue;
            if (!castingSchools.contains(facts.schoolPath())) continue;

            // Only include spells whose base rarity does not exceed the mob tier.
            // Base rarity is rarity at min level; higher spell levels can have higher rarity.
            SpellRarity baseRarity = baseRarityAtMinLevel(facts.spell());
            // A spell whose rarity cannot be read is left out instead of failing the whole pool.
            if (baseRarity == null) continue;
            if (MageTier.rank(baseRarity) > maxRank) continue;

            if (facts.role() != category) continue;

            int level = SpellLevelResolver.levelForValue(facts.spell(), mob, effectiveValue);
            // A level below 1 is treated as unusable and excludes the spell.
            if (level < 1) continue;

            out.add(new CandidateSpell(facts, level));
        }

        return out;
    }

    private static SpellRarity baseRarityAtMinLevel(AbstractSpell spell) {
        try {
            // Clamped so a reported minimum of 0 or less still queries level 1.
            int minLevel = Math.max(1, spell.getMinLevel());
            return spell.getRarity(minLevel);
        } catch (Exception ignored) {
            return null;
        }
    }
}
