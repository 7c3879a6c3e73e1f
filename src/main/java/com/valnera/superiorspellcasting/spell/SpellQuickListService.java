/*
 * Keeps the set of quick spell ids parsed from config. refreshFromConfig replaces the set whole
 * and isQuick checks against it. Until the first refresh the set is empty, so no spell counts as
 * quick.
 */
package com.valnera.superiorspellcasting.spell;

import com.valnera.superiorspellcasting.SuperiorSpellcastingMod;
import com.valnera.superiorspellcasting.config.SuperiorSpellcastingConfig;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class SpellQuickListService {
    private static volatile Set<ResourceLocation> quickIds = Set.of();

    private SpellQuickListService() {
    }

    public static void refreshFromConfig() {
        Set<ResourceLocation> parsed = new HashSet<>();
        for (String raw : SuperiorSpellcastingConfig.quickSpellIds()) {
            ResourceLocation id = ResourceLocation.m_135820_(raw);
            // Unparsable entries are logged and skipped instead of failing the refresh.
            if (id == null) {
                SuperiorSpellcastingMod.LOGGER.warn("Ignoring invalid quick spell id: {}", raw);
                continue;
            }
            parsed.add(id);
        }
        quickIds = Set.copyOf(parsed);
    }

    public static boolean isQuick(ResourceLocation spellId) {
        // A null id is answered false before the lookup, because the immutable set throws on a
        // null query.
        return spellId != null && quickIds.contains(spellId);
    }

    public static Set<ResourceLocation> snapshot() {
        return quickIds;
    }
}
