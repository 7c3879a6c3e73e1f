/*
 * Decides whether a spell is excluded, using two id sets parsed from config by refreshFromConfig
 * and published as volatile immutable sets. The explicit blacklist is checked first. When the
 * summoning default is on, summoning spells are also excluded unless their id is on the allowlist.
 * Before the first refresh both sets are empty, so only the summoning rule can exclude anything.
 */
package com.valnera.superiorspellcasting.spell;

import com.valnera.superiorspellcasting.SuperiorSpellcastingMod;
import com.valnera.superiorspellcasting.config.SuperiorSpellcastingConfig;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class SpellBlacklistService {
    private static volatile Set<ResourceLocation> blacklist = Set.of();
    private static volatile Set<ResourceLocation> summoningAllowlist = Set.of();

    private SpellBlacklistService() {
    }

    public static void refreshFromConfig() {
        Set<ResourceLocation> parsed = new HashSet<>();
        for (String raw : SuperiorSpellcastingConfig.spellBlacklist()) {
            ResourceLocation id = ResourceLocation.m_135820_(raw);
            // An entry whose parse gives null is logged and skipped, so one bad entry doesn't
            // discard the rest of the list.
            if (id == null) {
                SuperiorSpellcastingMod.LOGGER.warn("Ignoring invalid spell blacklist id: {}", raw);
                continue;
            }
            parsed.add(id);
        }
        blacklist = Set.copyOf(parsed);

        Set<ResourceLocation> allowParsed = new HashSet<>();
        for (String raw : SuperiorSpellcastingConfig.summoningAllowlist()) {
            ResourceLocation id = ResourceLocation.m_135820_(raw);
            if (id == null) {
                SuperiorSpellcastingMod.LOGGER.warn("Ignoring invalid summon allowlist id: {}", raw);
                continue;
            }
            allowParsed.add(id);
        }
        summoningAllowlist = Set.copyOf(allowParsed);
    }

    public static boolean isBlacklisted(ResourceLocation spellId) {
        return spellId != null && blacklist.contains(spellId);
    }

    public static boolean isBlacklisted(ResourceLocation spellId, AbstractSpell spell) {
        // Order matters here: an explicit blacklist entry beats the summoning allowlist, so an id
        // on both lists is still excluded.
        if (isBlacklisted(spellId)) {
            return true;
        }
        if (!SuperiorSpellcastingConfig.BLACKLIST_SUMMONING_SPELLS_BY_DEFAULT.get()) {
            return false;
        }
        // The allowlist only exempts a spell from the summoning default and cannot override the
        // explicit blacklist checked above.
        if (spellId != null && summoningAllowlist.contains(spellId)) {
            return false;
        }
        return SpellSummoningService.isSummoningSpell(spell);
    }

    /**
     * Returns only the explicit blacklist; summoning exclusions are decided per call and are not
     * in this set.
     */
    public static Set<ResourceLocation> snapshot() {
        return blacklist;
    }
}
