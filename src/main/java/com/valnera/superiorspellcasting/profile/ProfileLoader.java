/*
 * Reloads caster profiles from every JSON file under the caster_profiles data directory. Each file
 * becomes one CasterProfile, with a default for any missing field. The entries are parsed in
 * sorted id order, so the first-match lookup in ProfileMatcher sees the same priority on every
 * reload. A file that fails to parse is logged and skipped. If nothing loads, one generated
 * catch-all profile is used, and the result replaces the whole ProfileRegistry list.
 */
package com.valnera.superiorspellcasting.profile;

import com.valnera.superiorspellcasting.SuperiorSpellcastingMod;
import com.valnera.superiorspellcasting.cast.CastBackendMode;
import com.valnera.superiorspellcasting.config.SuperiorSpellcastingConfig;
import com.valnera.superiorspellcasting.spell.SpellCategory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

public final class ProfileLoader extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().setLenient().create();

    public ProfileLoader() {
        super(GSON, "caster_profiles");
    }

    protected void apply(Map<ResourceLocation, JsonElement> map, ResourceManager manager, ProfilerFiller profiler) {
        List<CasterProfile> loaded = new ArrayList<>();

        // Sorts by the resource id string because the incoming map has no reliable order, and list
        // order decides which profile matches first.
        List<Map.Entry<ResourceLocation, JsonElement>> orderedEntries = map.entrySet().stream()
            .sorted(Comparator.comparing(e -> e.getKey().toString()))
            .toList();

        for (Map.Entry<ResourceLocation, JsonElement> entry : orderedEntries) {
            String path = entry.getKey().toString();
            try {
                // A non-object file or any exception thrown while parsing lands in the catch
                // below. Only that profile is dropped; the others still load.
                JsonObject obj = GsonHelper.m_13918_(entry.getValue(), "profile");
                loaded.add(parseProfile(obj, path));
            } catch (Exception e) {
                SuperiorSpellcastingMod.LOGGER.error("Failed to parse caster profile {}", path, e);
            }
        }

        // This keeps the registry from being left empty, for example when no files exist or every
        // file failed.
        if (loaded.isEmpty()) {
            loaded.add(createFallbackDefault());
        }

        ProfileRegistry.setProfiles(loaded);
        SuperiorSpellcastingMod.LOGGER.info("Loaded {} caster profiles", loaded.size());
    }

    /**
     * The id defaults to the resource id string. The defaults are enabled true, multiplier 1.0 and
     * force_caster false.
     */
    private static CasterProfile parseProfile(JsonObject obj, String fallbackId) {
        String id = GsonHelper.m_13851_(obj, "id", fallbackId);
        boolean enabled = GsonHelper.m_13855_(obj, "enabled", true);
        double spawnChanceMultiplier = GsonHelper.m_144742_(obj, "spawn_chance_multiplier", 1.0D);
        boolean forceCaster = GsonHelper.m_13855_(obj, "force_caster", false);

        CastBackendMode castBackendOverride = null;
        if (obj.has("cast_backend")) {
            String raw = GsonHelper.m_13906_(obj, "cast_backend");
            // A blank value yields null without a warning. A non-blank unknown value yields null
            // and is logged.
            castBackendOverride = CastBackendMode.fromConfigNullable(raw);
            if (castBackendOverride == null && raw != null && !raw.isBlank()) {
                SuperiorSpellcastingMod.LOGGER.warn("Ignoring invalid cast_backend '{}' in profile {}", raw, fallbackId);
            }
        }

        List<String> matchers = new ArrayList<>();
        if (obj.has("matchers") && obj.get("matchers").isJsonArray()) {
            for (JsonElement el : obj.getAsJsonArray("matchers")) {
                // A non-string element throws, which makes apply skip the whole profile.
                matchers.add(el.getAsString());
            }
        }
        // An absent, non-array or empty matchers field turns into ["*"], so such a profile matches
        // every entity.
        if (matchers.isEmpty()) {
            matchers.add("*");
        }

        Set<String> schools = new HashSet<>();
        if (obj.has("schools") && obj.get("schools").isJsonArray()) {
            for (JsonElement el : obj.getAsJsonArray("schools")) {
                // Schools are stored lowercased to agree with the lowercased lookup in
                // CasterProfile.allowsSchool. An empty list allows every school.
                schools.add(el.getAsString().toLowerCase(Locale.ROOT));
            }
        }

        EnumMap<SpellCategory, Integer> weights = new EnumMap<>(SpellCategory.class);
        if (obj.has("category_weights") && obj.get("category_weights").isJsonObject()) {
            JsonObject w = obj.getAsJsonObject("category_weights");
            // Only keys equal to a category's configKey are read and unknown keys are ignored. A
            // category left out of the object takes SpellCategory.defaultWeight.
            for (SpellCategory category : SpellCategory.values()) {
                String key = category.configKey();
                int defaultWeight = SpellCategory.defaultWeight(category);
                weights.put(category, w.has(key) ? w.get(key).getAsInt() : defaultWeight);
            }
        } else {
            for (SpellCategory category : SpellCategory.values()) {
                weights.put(category, SpellCategory.defaultWeight(category));
            }
        }

        return new CasterProfile(
            id,
            enabled,
            matchers,
            schools,
            weights,
            spawnChanceMultiplier,
            forceCaster,
            castBackendOverride
        );
    }

    /**
     * Builds the catch-all profile "generated_default". It is enabled, matches "*", uses the
     * configured default schools and the default weights, has a multiplier of 1.0, does not force
     * casting and has no backend override.
     */
    public static CasterProfile createFallbackDefault() {
        EnumMap<SpellCategory, Integer> weights = new EnumMap<>(SpellCategory.class);
        for (SpellCategory category : SpellCategory.values()) {
            weights.put(category, SpellCategory.defaultWeight(category));
        }
        return new CasterProfile(
            "generated_default",
            true,
            List.of("*"),
            new HashSet<>(SuperiorSpellcastingConfig.defaultSchools()),
            weights,
            1.0D,
            false,
            null
        );
    }

    // Reload entry point of the listener; forwards to apply.
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> map, ResourceManager manager, ProfilerFiller filler) {
        apply(map, manager, filler);
    }
}
