/*
 * Links a spell id to the role that SpellCacheService copies into resolved facts.
 */
package com.valnera.superiorspellcasting.spell;

import net.minecraft.resources.ResourceLocation;

public record SpellAiDefinition(ResourceLocation spellId, SpellCategory role) {
}
