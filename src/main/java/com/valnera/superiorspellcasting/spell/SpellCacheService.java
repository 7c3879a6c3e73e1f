/*
 * Builds and memoizes two lists from the spell registry. The first holds the enabled spells sorted
 * by id string. The second holds a ResolvedSpellFacts for each of those spells that has an AI
 * definition. Both caches are filled lazily into volatile fields, and invalidateAll clears them so
 * the next read rebuilds from the current registries. Spells with no definition are dropped,
 * counted as rejects, logged and published as the missing-definition set.
 */
package com.valnera.superiorspellcasting.spell;

import com.valnera.superiorspellcasting.SuperiorSpellcastingMod;
import com.valnera.superiorspellcasting.cast.CastTargetingService;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.resources.ResourceLocation;

public final class SpellCacheService {
    private static volatile List<AbstractSpell> enabledSpells;
    private static volatile List<ResolvedSpellFacts> resolvedEnabledSpells;

    private SpellCacheService() {
    }

    /**
     * Callers racing on an empty cache may each build the list, and the last assignment replaces
     * an equal sorted copy.
     */
    public static List<AbstractSpell> getEnabledSpells() {
        List<AbstractSpell> cached = enabledSpells;
        if (cached != null) {
            return cached;
        }

        List<AbstractSpell> loaded = new ArrayList<>(SpellRegistry.getEnabledSpells());
        // Sorting by the id string gives a fixed order whatever order the registry iterates in.
        loaded.sort(Comparator.comparing(s -> String.valueOf(s.getSpellId())));
        enabledSpells = List.copyOf(loaded);
        return enabledSpells;
    }

    /**
     * Call this after definitions or the spell registry change. The missing-definition diagnostics
     * are cleared as well, since they describe the discarded resolved list.
     */
    public static void invalidateAll() {
        enabledSpells = null;
        resolvedEnabledSpells = null;
        SelectorDiagnosticsService.setMissingDefinitions(Set.of());
    }

    public static ResourceLocation spellId(AbstractSpell spell) {
        if (spell == null) {
            return null;
        }
        // The id is built by reparsing the spell id's string form, so an unparsable id returns
        // null and getResolvedEnabledSpells skips that spell.
        return ResourceLocation.m_135820_(String.valueOf(spell.getSpellId()));
    }

    public static List<ResolvedSpellFacts> getResolvedEnabledSpells() {
        List<ResolvedSpellFacts> cached = resolvedEnabledSpells;
        if (cached != null) {
            return cached;
        }

        List<ResolvedSpellFacts> loaded = new ArrayList<>();
        // A TreeSet keeps the logged and published missing ids sorted and without duplicates.
        Set<ResourceLocation> missingDefinitionIds = new TreeSet<>();
        for (AbstractSpell spell : getEnabledSpells()) {
            ResourceLocation id = spellId(spell);
            if (id == null) {
                continue;
            }

            SpellAiDefinition definition = SpellAiDefinitionRegistry.get(id);
            if (definition == null) {
                missingDefinitionIds.add(id);
                // A reject is recorded on each rebuild, not once overall, for every enabled spell
                // without a definition.
                SelectorDiagnosticsService.recordReject(SelectorRejectReason.MISSING_AI_DEFINITION);
                continue;
            }

            loaded.add(new ResolvedSpellFacts(
                    id,
                    spell,
                    definition.role(),
                    resolveSchoolPath(spell),
                    resolveCastType(spell),
                    Math.max(1, spell.getMinLevel()),
                    Math.max(1, spell.getMaxLevel()),
                    CastTargetingService.supportsEntityTarget(spell),
                    CastTargetingService.supportsPositionTarget(spell),
                    SpellSummoningService.isSummoningSpell(spell)
            ));
        }

        if (!missingDefinitionIds.isEmpty()) {
            SuperiorSpellcastingMod.LOGGER.warn(
                    "Excluded {} enabled spells from Superior Spellcasting because they have no spell_ai role definition: {}",
                    missingDefinitionIds.size(),
                    missingDefinitionIds
            );
        }
        // Published even when empty, so a rebuild with every definition present replaces any
        // earlier missing set.
        SelectorDiagnosticsService.setMissingDefinitions(missingDefinitionIds);

        // Sorted by the parsed id's string form, which is the form used in logs and lookups.
        loaded.sort(Comparator.comparing(facts -> facts.id().toString()));
        resolvedEnabledSpells = List.copyOf(loaded);
        return resolvedEnabledSpells;
    }

    private static String resolveSchoolPath(AbstractSpell spell) {
        // A missing school or any exception yields an empty path, so one spell cannot stop the
        // whole build.
        try {
            SchoolType schoolType = spell.getSchoolType();
            if (schoolType == null || schoolType.getId() == null) {
                return "";
            }
            // The school id's m_135815_ value is lowercased with Locale.ROOT, so the result does
            // not depend on the system locale.
            return schoolType.getId().m_135815_().toLowerCase(Locale.ROOT);
        } catch (Exception ignored) {
            return "";
        }
    }

    private static CastType resolveCastType(AbstractSpell spell) {
        // A spell whose getCastType throws is treated as INSTANT, so the build continues.
        try {
            return spell.getCastType();
        } catch (Exception ignored) {
            return CastType.INSTANT;
        }
    }
}
