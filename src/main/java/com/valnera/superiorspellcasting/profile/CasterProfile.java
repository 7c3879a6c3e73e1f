/*
 * Holds one caster profile: which entity ids it applies to, which schools it allows, per-category
 * weights, a spawn-chance multiplier, a force flag and an optional cast backend override. The
 * constructor copies every collection, so later changes to the caller's list, set or map do not
 * reach the profile. matches and allowsSchool are the two checks that callers combine with the
 * weights.
 */
package com.valnera.superiorspellcasting.profile;

import com.valnera.superiorspellcasting.cast.CastBackendMode;
import com.valnera.superiorspellcasting.spell.SpellCategory;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class CasterProfile {
    private final String id;
    private final boolean enabled;
    private final List<String> matchers;
    private final Set<String> schools;
    private final EnumMap<SpellCategory, Integer> categoryWeights;
    private final double spawnChanceMultiplier;
    private final boolean forceCaster;
    /**
     * Null means the profile sets no backend; the loader leaves it null when cast_backend is
     * absent, blank or invalid.
     */
    private final CastBackendMode castBackendOverride;

    public CasterProfile(
        String id,
        boolean enabled,
        List<String> matchers,
        Set<String> schools,
        Map<SpellCategory, Integer> categoryWeights,
        double spawnChanceMultiplier,
        boolean forceCaster,
        CastBackendMode castBackendOverride
    ) {
        this.id = id;
        this.enabled = enabled;
        // List.copyOf and Set.copyOf reject null elements, so every matcher and school must be
        // non-null.
        this.matchers = List.copyOf(matchers);
        this.schools = Set.copyOf(schools);
        this.categoryWeights = new EnumMap<>(SpellCategory.class);
        this.categoryWeights.putAll(categoryWeights);
        this.spawnChanceMultiplier = spawnChanceMultiplier;
        this.forceCaster = forceCaster;
        this.castBackendOverride = castBackendOverride;
    }

    public String id() {
        return id;
    }

    public boolean enabled() {
        return enabled;
    }

    public List<String> matchers() {
        return matchers;
    }

    public Set<String> schools() {
        return schools;
    }

    /**
     * A missing category counts as 0 and negative weights are clamped to 0: -5 gives 0 and 7 gives
     * 7.
     */
    public int weight(SpellCategory category) {
        return Math.max(0, categoryWeights.getOrDefault(category, 0));
    }

    /**
     * Returns a read-only view of the internal map, not a copy. Negative weights appear here
     * unclamped.
     */
    public Map<SpellCategory, Integer> categoryWeights() {
        return Collections.unmodifiableMap(categoryWeights);
    }

    public double spawnChanceMultiplier() {
        return spawnChanceMultiplier;
    }

    public boolean forceCaster() {
        return forceCaster;
    }

    public CastBackendMode castBackendOverride() {
        return castBackendOverride;
    }

    /**
     * Returns false for a null id or an empty matcher list. Each matcher is lowercased and
     * trimmed; blank matchers are skipped.
     */
    public boolean matches(ResourceLocation entityId) {
        if (entityId == null || matchers.isEmpty()) {
            return false;
        }
        String full = entityId.toString().toLowerCase(Locale.ROOT);
        // For an id of minecraft:zombie, full is "minecraft:zombie" and namespaceWildcard is
        // "minecraft:*".
        String namespaceWildcard = entityId.m_135827_().toLowerCase(Locale.ROOT) + ":*";

        for (String raw : matchers) {
            String matcher = raw.toLowerCase(Locale.ROOT).trim();
            if (matcher.isEmpty()) {
                continue;
            }
            // Only three forms are accepted here: "*" for any id, an exact id, or "namespace:*". A
            // pattern like "minecraft:zom*" therefore matches nothing.
            if ("*".equals(matcher) || full.equals(matcher) || namespaceWildcard.equals(matcher)) {
                return true;
            }
            // A matcher ending in ":*" also matches by prefix including the colon, so "
            // Minecraft:* " becomes the prefix "minecraft:", which matches "minecraft:zombie".
            if (matcher.endsWith(":*")) {
                String prefix = matcher.substring(0, matcher.length() - 1);
                if (full.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An empty school set allows every school. Otherwise the path is lowercased and looked up, so
     * schoolPath must be non-null in that case.
     */
    public boolean allowsSchool(String schoolPath) {
        if (schools.isEmpty()) {
            return true;
        }
        return schools.contains(schoolPath.toLowerCase(Locale.ROOT));
    }
}
