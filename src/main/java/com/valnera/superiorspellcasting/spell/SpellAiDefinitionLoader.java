/*
 * On each resource reload, turns the JSON files of the "spell_ai" directory into SpellAiDefinition
 * entries keyed by spell id. A file holding a "spells" object is read as a batch of
 * id-to-definition entries; any other file is read as one definition with its own "id" field.
 * Files are handled in sorted order, so which file wins a duplicate id is fixed. Entries with a
 * bad id or role are logged and skipped. Once all files are read, the collected map replaces the
 * registry contents and the spell cache is invalidated.
 */
package com.valnera.superiorspellcasting.spell;

import com.valnera.superiorspellcasting.SuperiorSpellcastingMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

public final class SpellAiDefinitionLoader extends SimpleJsonResourceReloadListener {
    /**
     * Lenient Gson is handed to the superclass to parse the files.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();

    public SpellAiDefinitionLoader() {
        super(GSON, "spell_ai");
    }

    protected void apply(
            Map<ResourceLocation, JsonElement> map,
            ResourceManager manager,
            ProfilerFiller profiler
    ) {
        // Insertion order is kept, so the registry receives definitions in sorted file order.
        Map<ResourceLocation, SpellAiDefinition> loaded = new LinkedHashMap<>();
        var entries = new ArrayList<>(map.entrySet());
        // Sorting by file id fixes override order: if a:x and b:y both define one spell, b:y's
        // entry is put last and wins.
        entries.sort(Map.Entry.comparingByKey());

        for (Map.Entry<ResourceLocation, JsonElement> entry : entries) {
            ResourceLocation sourceId = entry.getKey();
            try {
                JsonObject root = GsonHelper.m_13918_(entry.getValue(), "spell_ai");
                // The "spells" key alone picks the format; a file with both "spells" and "id" is
                // read as a batch.
                if (root.has("spells")) {
                    loadBatchFile(sourceId, root, loaded);
                } else {
                    loadSingleDefinition(sourceId, root, loaded);
                }
            } catch (Exception e) {
                SuperiorSpellcastingMod.LOGGER.error("Failed to parse spell AI definitions from {}", sourceId, e);
            }
        }

        // The registry is replaced only after every file has been read. The cache is invalidated
        // afterward, so cached spell data is dropped once the new definitions are in place.
        SpellAiDefinitionRegistry.setDefinitions(loaded);
        SpellCacheService.invalidateAll();
        SuperiorSpellcastingMod.LOGGER.info("Loaded {} spell AI definitions", loaded.size());
    }

    private static void loadBatchFile(ResourceLocation sourceId, JsonObject root, Map<ResourceLocation, SpellAiDefinition> loaded) {
        JsonObject spells = GsonHelper.m_13930_(root, "spells");
        // Each key of the "spells" object is a spell id string.
        for (Map.Entry<String, JsonElement> entry : spells.entrySet()) {
            ResourceLocation spellId = ResourceLocation.m_135820_(entry.getKey());
            // A null id skips only this entry; the rest of the batch still loads.
            if (spellId == null) {
                SuperiorSpellcastingMod.LOGGER.warn("Ignoring invalid spell id '{}' in {}", entry.getKey(), sourceId);
                continue;
            }
            JsonObject definition = GsonHelper.m_13918_(entry.getValue(), entry.getKey());
            putDefinition(sourceId, loaded, spellId, definition);
        }
    }

    private static void loadSingleDefinition(ResourceLocation sourceId, JsonObject root, Map<ResourceLocation, SpellAiDefinition> loaded) {
        // The id comes from the "id" field, not from the file's own resource id.
        ResourceLocation spellId = ResourceLocation.m_135820_(GsonHelper.m_13906_(root, "id"));
        if (spellId == null) {
            SuperiorSpellcastingMod.LOGGER.warn("Ignoring spell AI file {} because it has no valid id", sourceId);
            return;
        }
        putDefinition(sourceId, loaded, spellId, root);
    }

    private static void putDefinition(
            ResourceLocation sourceId,
            Map<ResourceLocation, SpellAiDefinition> loaded,
            ResourceLocation spellId,
            JsonObject definition
    ) {
        SpellCategory role = parseRole(sourceId, spellId, definition);
        // parseRole has already logged the reason for a null role.
        if (role == null) {
            return;
        }

        // A later definition replaces the earlier one, and the warning names the file that
        // overwrote it.
        SpellAiDefinition previous = loaded.put(spellId, new SpellAiDefinition(spellId, role));
        if (previous != null) {
            SuperiorSpellcastingMod.LOGGER.warn("Duplicate spell AI definition for {} while loading {}", spellId, sourceId);
        }
    }

    private static SpellCategory parseRole(ResourceLocation sourceId, ResourceLocation spellId, JsonObject definition) {
        // Trimming and uppercasing with Locale.ROOT let the JSON use any case and surrounding
        // spaces. Locale.ROOT keeps uppercasing independent of the system locale.
        String raw = GsonHelper.m_13851_(definition, "role", "").trim().toUpperCase(Locale.ROOT);
        if (raw.isEmpty()) {
            SuperiorSpellcastingMod.LOGGER.warn("Ignoring spell AI definition for {} in {} because role is missing", spellId, sourceId);
            return null;
        }
        try {
            // Any normalized name that is not an enum constant throws and is logged as invalid.
            return SpellCategory.valueOf(raw);
        } catch (IllegalArgumentException ignored) {
            SuperiorSpellcastingMod.LOGGER.warn("Ignoring spell AI definition for {} in {} because role '{}' is invalid", spellId, sourceId, raw);
            return null;
        }
    }

    // Reload entry point of the listener; forwards to apply.
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> map, ResourceManager manager, ProfilerFiller filler) {
        apply(map, manager, filler);
    }
}
