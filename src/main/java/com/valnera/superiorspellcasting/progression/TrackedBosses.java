/*
 * Holds the fixed set of five boss entity ids whose deaths count toward progression, and answers
 * membership checks against it.
 */
package com.valnera.superiorspellcasting.progression;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class TrackedBosses {
    /**
     * This is Guava's immutable set, so callers cannot modify the instance returned by all().
     */
    private static final Set<ResourceLocation> IDS = ImmutableSet.of(
            new ResourceLocation("irons_spellbooks", "necromancer"),
            new ResourceLocation("irons_spellbooks", "archevoker"),
            new ResourceLocation("irons_spellbooks", "ice_spider"),
            new ResourceLocation("irons_spellbooks", "dead_king"),
            new ResourceLocation("irons_spellbooks", "fire_boss")
    );

    private TrackedBosses() {
    }

    public static Set<ResourceLocation> all() {
        return IDS;
    }

    public static boolean contains(ResourceLocation id) {
        // A null id is reported as untracked instead of being passed to the set.
        return id != null && IDS.contains(id);
    }
}
