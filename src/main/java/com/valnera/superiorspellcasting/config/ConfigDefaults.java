/*
 * Holds the default values for the mod's Forge config: spell and entity lists, cast-backend
 * settings, quick-spell ids, schools, category keywords and a rapid-burst table.
 * SuperiorSpellcastingConfig passes these to its builder as the values a new config file starts
 * with.
 */
package com.valnera.superiorspellcasting.config;

import java.util.List;

public final class ConfigDefaults {
    private ConfigDefaults() {}

    /**
     * List.of lists are immutable, so any code that wants to change one of these lists must copy
     * it first.
     */
    public static final List<String> DEFAULT_BLACKLIST = List.of(
            "traveloptics:tidal_grasp",
            "traveloptics:annihilation",
            "irons_spellbooks:ice_spikes",
            "traveloptics:abyssal_blast"
    );

    public static final List<String> DEFAULT_ENTITY_BLACKLIST = List.of();

    public static final List<String> DEFAULT_SUMMONING_ALLOWLIST = List.of();

    /**
     * These modes are kept as plain strings here and are turned into enum values only by the
     * castBackendMode() and castFallbackMode() accessors in SuperiorSpellcastingConfig.
     */
    public static final String CAST_BACKEND_MODE = "LITERAL_CAST_COMMAND";
    public static final String CAST_FALLBACK_MODE = "API_COMMAND";
    public static final boolean LITERAL_CAST_PRECHECK_ENABLED = true;
    public static final boolean LITERAL_CAST_ALWAYS_NAMESPACED = false;
    public static final boolean LITERAL_CAST_DEBUG_LOGGING = false;

    public static final List<String> QUICK_SPELL_IDS = List.of(
            "irons_spellbooks:firebolt",
            "irons_spellbooks:firecracker",
            "irons_spellbooks:ball_lightning",
            "irons_spellbooks:gust",
            "irons_spellbooks:ray_of_frost",
            "irons_spellbooks:lightning_bolt"
    );

    public static final List<String> DEFAULT_SCHOOLS = List.of(
            "aqua",
            "blood",
            "eldritch",
            "ender",
            "evocation",
            "fire",
            "geo",
            "holy",
            "ice",
            "lightning",
            "nature"
    );

    public static final List<String> MOVEMENT_KEYWORDS = List.of("dash", "step", "teleport", "portal", "evasion", "ascension");
    public static final List<String> DEFENSE_KEYWORDS = List.of("shield", "ward", "fortify", "oakskin", "invisibility", "counterspell", "block");
    public static final List<String> SUPPORT_KEYWORDS = List.of("heal", "blessing", "wisp", "regeneration", "haste", "summon");

    /**
     * Has exactly 11 entries, one per effective value band 0..10. rapidCastBurstCountForValue uses
     * the list only when its size is 11; for example, band 7 yields 8 bursts.
     */
    public static final List<Integer> RAPID_CAST_BURST_COUNT_BY_VALUE = List.of(1, 1, 1, 2, 3, 4, 6, 8, 12, 16, 20);
}
