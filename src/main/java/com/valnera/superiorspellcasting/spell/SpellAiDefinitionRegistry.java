/*
 * Holds spell AI definitions keyed by id in one immutable map. setDefinitions swaps in the whole
 * map at once, so get and snapshot each see one complete map.
 */
package com.valnera.superiorspellcasting.spell;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class SpellAiDefinitionRegistry {
    private static volatile Map<ResourceLocation, SpellAiDefinition> definitions = Map.of();

    private SpellAiDefinitionRegistry() {
    }

    public static void setDefinitions(Map<ResourceLocation, SpellAiDefinition> newDefinitions) {
        definitions = Map.copyOf(newDefinitions);
    }

    public static SpellAiDefinition get(ResourceLocation spellId) {
        // Map.copyOf maps throw on null lookups, so a null id is answered as unknown here.
        if (spellId == null) {
            return null;
        }
        return definitions.get(spellId);
    }

    public static Map<ResourceLocation, SpellAiDefinition> snapshot() {
        return definitions;
    }
}
