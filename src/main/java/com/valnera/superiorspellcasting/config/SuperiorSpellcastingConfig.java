/*
 * Declares the mod's Forge config spec in one static initializer, with keys grouped into general,
 * spawn, ai, weights and spells sections. Each value is exposed as a public static handle that
 * other code reads with get(). The helper methods copy list values into fresh ArrayLists, pick a
 * rapid-burst count for an effective value band, and turn the configured backend and fallback
 * strings into enum values. List and cast-backend defaults come from ConfigDefaults, so changing a
 * default there changes what a newly generated config file contains.
 */
package com.valnera.superiorspellcasting.config;

import com.valnera.superiorspellcasting.cast.CastBackendMode;
import com.valnera.superiorspellcasting.cast.CastFallbackMode;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class SuperiorSpellcastingConfig {
    /**
     * Built last in the static block, after every key has been defined; the handles below read
     * their values from the file this spec is loaded into.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue DEBUG_LOGGING;
    public static final ForgeConfigSpec.DoubleValue BASE_SPAWN_CHANCE;
    public static final ForgeConfigSpec.DoubleValue PER_VALUE_SPAWN_CHANCE;
    public static final ForgeConfigSpec.DoubleValue SPAWN_CHANCE_CAP;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ENTITY_BLACKLIST;
    public static final ForgeConfigSpec.IntValue GOAL_PRIORITY;
    public static final ForgeConfigSpec.IntValue MIN_CAST_COOLDOWN_TICKS;
    public static final ForgeConfigSpec.IntValue MAX_CAST_COOLDOWN_TICKS;
    public static final ForgeConfigSpec.DoubleValue CAST_FREQUENCY_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue CAST_COOLDOWN_REDUCTION_PER_VALUE;
    public static final ForgeConfigSpec.DoubleValue CAST_COOLDOWN_MIN_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue MAX_CAST_RANGE;
    public static final ForgeConfigSpec.IntValue RAPID_CAST_BURST_COUNT;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> RAPID_CAST_BURST_COUNT_BY_VALUE;
    public static final ForgeConfigSpec.ConfigValue<String> CAST_BACKEND_MODE;
    public static final ForgeConfigSpec.ConfigValue<String> CAST_FALLBACK_MODE;
    public static final ForgeConfigSpec.BooleanValue FORCE_COMMAND_CASTING_FOR_MOBS;
    public static final ForgeConfigSpec.BooleanValue LITERAL_CAST_PRECHECK_ENABLED;
    public static final ForgeConfigSpec.BooleanValue LITERAL_CAST_ALWAYS_NAMESPACED;
    public static final ForgeConfigSpec.BooleanValue LITERAL_CAST_DEBUG_LOGGING;
    public static final ForgeConfigSpec.DoubleValue LOW_HEALTH_THRESHOLD;
    public static final ForgeConfigSpec.DoubleValue LOW_HEALTH_ATTACK_WEIGHT_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue LOW_HEALTH_DEFENSE_WEIGHT_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue LOW_HEALTH_MOVEMENT_WEIGHT_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue LOW_HEALTH_SUPPORT_WEIGHT_MULTIPLIER;

    public static final ForgeConfigSpec.IntValue DEFAULT_ATTACK_WEIGHT;
    public static final ForgeConfigSpec.IntValue DEFAULT_DEFENSE_WEIGHT;
    public static final ForgeConfigSpec.IntValue DEFAULT_MOVEMENT_WEIGHT;
    public static final ForgeConfigSpec.IntValue DEFAULT_SUPPORT_WEIGHT;
    public static final ForgeConfigSpec.DoubleValue QUICK_SPELL_WEIGHT_MULTIPLIER;

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SPELL_BLACKLIST;
    public static final ForgeConfigSpec.BooleanValue BLACKLIST_SUMMONING_SPELLS_BY_DEFAULT;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SUMMONING_ALLOWLIST;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> QUICK_SPELL_IDS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DEFAULT_SCHOOLS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ELDRITCH_MAGES;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> MOVEMENT_KEYWORDS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DEFENSE_KEYWORDS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SUPPORT_KEYWORDS;

    static {
        // Every field is final, so each one must be assigned exactly once in this block; the
        // builder places each key under whichever section path is pushed when it is defined.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Each push is paired with a pop before the next section begins; a missing pop would nest
        // the following keys inside this section and change their paths in the file.
        b.push("general");
        DEBUG_LOGGING = b.comment("Enable verbose logging for debugging.")
                .define("debugLogging", false);
        b.pop();

        b.push("spawn");
        BASE_SPAWN_CHANCE = b.comment("Base chance for a newly spawned eligible mob to become a caster.")
                .defineInRange("baseSpawnChance", 0.04D, 0.0D, 1.0D);
        PER_VALUE_SPAWN_CHANCE = b.comment("Additional spawn chance per effective value step.")
                .defineInRange("perValueSpawnChance", 0.07D, 0.0D, 1.0D);
        SPAWN_CHANCE_CAP = b.comment("Maximum final chance for caster assignment.")
                .defineInRange("spawnChanceCap", 0.90D, 0.0D, 1.0D);
        // The validator only checks that each element is a String; it does not check whether the
        // id names a real entity type.
        ENTITY_BLACKLIST = b.comment(
                        "Exact entity IDs that must never receive Superior Spellcasting caster behavior.",
                        "For broad pack-level exclusions, prefer the entity type tag superior_spellcasting:spellcasting_blacklist."
                )
                .defineListAllowEmpty("entityBlacklist", ConfigDefaults.DEFAULT_ENTITY_BLACKLIST, o -> o instanceof String);
        b.pop();

        b.push("ai");
        GOAL_PRIORITY = b.comment("Goal priority used when attaching universal casting goal.")
                .defineInRange("goalPriority", 3, 0, 10);
        // Both cooldown bounds accept 0..12000 ticks each.
        MIN_CAST_COOLDOWN_TICKS = b.comment("Minimum cooldown between casts.")
                .defineInRange("minCastCooldownTicks", 20, 0, 12000);
        MAX_CAST_COOLDOWN_TICKS = b.comment("Maximum cooldown between casts.")
                .defineInRange("maxCastCooldownTicks", 100, 0, 12000);
        CAST_FREQUENCY_MULTIPLIER = b.comment("Global cast frequency multiplier. 2.0 means cast twice as often (cooldowns are halved).")
                .defineInRange("castFrequencyMultiplier", 2.0D, 0.10D, 10.0D);
        CAST_COOLDOWN_REDUCTION_PER_VALUE = b.comment(
                        "Percent cooldown reduction per effective value step. 0.05 = 5% per value.")
                .defineInRange("castCooldownReductionPerValue", 0.05D, 0.0D, 1.0D);
        CAST_COOLDOWN_MIN_MULTIPLIER = b.comment(
                        "Minimum cooldown multiplier after scaling. 0.5 means cooldown can be reduced to 50% at most.")
                .defineInRange("castCooldownMinMultiplier", 0.5D, 0.01D, 1.0D);
        MAX_CAST_RANGE = b.comment("Max target range for casting decisions.")
                .defineInRange("maxCastRange", 20.0D, 1.0D, 128.0D);

        // This is also the count used whenever the per-band list below has any length other than
        // 11. Its own range of 1..100 matches the clamp in rapidCastBurstCountForValue.
        RAPID_CAST_BURST_COUNT = b.comment(
                        "Fallback rapid burst count (used if rapidCastBurstCountByValue is invalid).",
                        "Only applies to ATTACK spells with cast time < 5 ticks (0.25s). 1 disables bursts.")
                .defineInRange("rapidCastBurstCount", 5, 1, 100);
        // The validator checks only that each element is an Integer; it checks neither the element
        // count nor each element's range. That is why rapidCastBurstCountForValue checks the size
        // and clamps every result.
        RAPID_CAST_BURST_COUNT_BY_VALUE = b.comment(
                        "Rapid burst count per effective value band (index 0..10).",
                        "Only applies to ATTACK spells with cast time < 5 ticks (0.25s).",
                        "If this list is not exactly 11 values long, rapidCastBurstCount is used instead.")
                .defineList(
                        "rapidCastBurstCountByValue",
                        ConfigDefaults.RAPID_CAST_BURST_COUNT_BY_VALUE,
                        o -> o instanceof Integer
                );

        // Stored as a free-form string with no validator, so an unrecognised value is only dealt
        // with when castBackendMode() parses it.
        CAST_BACKEND_MODE = b.comment(
                        "Primary backend mode for mob casting.",
                        "Valid values: LITERAL_CAST_COMMAND, API_COMMAND, NATIVE_MAGIC.")
                .define("castBackendMode", ConfigDefaults.CAST_BACKEND_MODE);
        CAST_FALLBACK_MODE = b.comment(
                        "Fallback backend mode used when the primary backend fails.",
                        "Valid values: NONE, API_COMMAND.")
                .define("castFallbackMode", ConfigDefaults.CAST_FALLBACK_MODE);
        // Defaults to true, so with shipped defaults a NATIVE_MAGIC setting is replaced by
        // LITERAL_CAST_COMMAND in castBackendMode().
        FORCE_COMMAND_CASTING_FOR_MOBS = b.comment(
                        "Deprecated compatibility switch.",
                        "When true and castBackendMode is NATIVE_MAGIC, the mode is forced to LITERAL_CAST_COMMAND.")
                .define("forceCommandCastingForMobs", true);

        LITERAL_CAST_PRECHECK_ENABLED = b.comment("When true, literal command backend validates checkPreCastConditions before dispatch.")
                .define("literalCastPrecheckEnabled", ConfigDefaults.LITERAL_CAST_PRECHECK_ENABLED);
        LITERAL_CAST_ALWAYS_NAMESPACED = b.comment("When true, literal command backend always dispatches namespaced spell ids (modid:path).")
                .define("literalCastAlwaysNamespaced", ConfigDefaults.LITERAL_CAST_ALWAYS_NAMESPACED);
        LITERAL_CAST_DEBUG_LOGGING = b.comment("Enable literal command backend logging of command payloads and dispatcher return codes.")
                .define("literalCastDebugLogging", ConfigDefaults.LITERAL_CAST_DEBUG_LOGGING);

        LOW_HEALTH_THRESHOLD = b.comment(
                        "When caster health fraction is <= this value, selection heavily biases DEFENSE/MOVEMENT/SUPPORT.",
                        "Range: 0.0 .. 1.0 (0.35 = 35% HP).")
                .defineInRange("lowHealthThreshold", 0.35D, 0.0D, 1.0D);
        LOW_HEALTH_ATTACK_WEIGHT_MULTIPLIER = b.comment("Category weight multiplier applied when below lowHealthThreshold.")
                .defineInRange("lowHealthAttackWeightMultiplier", 1.0D, 0.0D, 20.0D);
        LOW_HEALTH_DEFENSE_WEIGHT_MULTIPLIER = b.comment("Category weight multiplier applied when below lowHealthThreshold.")
                .defineInRange("lowHealthDefenseWeightMultiplier", 4.0D, 0.0D, 20.0D);
        LOW_HEALTH_MOVEMENT_WEIGHT_MULTIPLIER = b.comment("Category weight multiplier applied when below lowHealthThreshold.")
                .defineInRange("lowHealthMovementWeightMultiplier", 5.0D, 0.0D, 20.0D);
        LOW_HEALTH_SUPPORT_WEIGHT_MULTIPLIER = b.comment("Category weight multiplier applied when below lowHealthThreshold.")
                .defineInRange("lowHealthSupportWeightMultiplier", 3.0D, 0.0D, 20.0D);
        b.pop();

        b.push("weights");
        // These four keys carry no comment text, so they appear in the generated file without
        // explanation.
        DEFAULT_ATTACK_WEIGHT = b.defineInRange("attack", 8, 0, 1000);
        DEFAULT_DEFENSE_WEIGHT = b.defineInRange("defense", 3, 0, 1000);
        DEFAULT_MOVEMENT_WEIGHT = b.defineInRange("movement", 2, 0, 1000);
        DEFAULT_SUPPORT_WEIGHT = b.defineInRange("support", 2, 0, 1000);
        QUICK_SPELL_WEIGHT_MULTIPLIER = b.comment("Multiplier applied to spells listed in spells.quickSpellIds.")
                .defineInRange("quickSpellWeightMultiplier", 3.0D, 0.0D, 20.0D);
        b.pop();

        b.push("spells");
        // Starts with the four ids in ConfigDefaults.DEFAULT_BLACKLIST; an empty list is accepted.
        SPELL_BLACKLIST = b.comment("Exact spell IDs that mobs must never cast.")
                .defineListAllowEmpty("spellBlacklist", ConfigDefaults.DEFAULT_BLACKLIST, o -> o instanceof String);
        BLACKLIST_SUMMONING_SPELLS_BY_DEFAULT = b.comment(
                        "When true, spells that use SummonedEntitiesCastData are blacklisted by default.",
                        "Use summoningAllowlist to permit specific summon spells.")
                .define("blacklistSummoningSpellsByDefault", true);
        SUMMONING_ALLOWLIST = b.comment("Exact summon spell IDs that are allowed even when blacklistSummoningSpellsByDefault is true.")
                .defineListAllowEmpty("summoningAllowlist", ConfigDefaults.DEFAULT_SUMMONING_ALLOWLIST, o -> o instanceof String);
        QUICK_SPELL_IDS = b.comment("Exact spell IDs that should be treated as 'quick' and receive quickSpellWeightMultiplier.")
                .defineListAllowEmpty("quickSpellIds", ConfigDefaults.QUICK_SPELL_IDS, o -> o instanceof String);
        DEFAULT_SCHOOLS = b.comment("Fallback schools for default profile.")
                .defineListAllowEmpty("defaultSchools", ConfigDefaults.DEFAULT_SCHOOLS, o -> o instanceof String);
        ENABLE_ELDRITCH_MAGES = b.comment("Allow mobs to use the eldritch school.")
                .define("enableEldritchMages", false);
        // The three keyword lists have no comment text, and each accepts an empty list.
        MOVEMENT_KEYWORDS = b.defineListAllowEmpty("movementKeywords", ConfigDefaults.MOVEMENT_KEYWORDS, o -> o instanceof String);
        DEFENSE_KEYWORDS = b.defineListAllowEmpty("defenseKeywords", ConfigDefaults.DEFENSE_KEYWORDS, o -> o instanceof String);
        SUPPORT_KEYWORDS = b.defineListAllowEmpty("supportKeywords", ConfigDefaults.SUPPORT_KEYWORDS, o -> o instanceof String);
        b.pop();

        // Must come after the final pop so that every section is closed when the spec is built.
        SPEC = b.build();
    }

    private SuperiorSpellcastingConfig() {}

    /**
     * Returns a new mutable copy on every call, so callers can sort or edit the result without
     * altering the config's stored list; the same holds for the seven list accessors below.
     */
    public static List<String> spellBlacklist() {
        return castStringList(SPELL_BLACKLIST.get());
    }

    public static List<String> entityBlacklist() {
        return castStringList(ENTITY_BLACKLIST.get());
    }

    public static List<String> summoningAllowlist() {
        return castStringList(SUMMONING_ALLOWLIST.get());
    }

    public static List<String> quickSpellIds() {
        return castStringList(QUICK_SPELL_IDS.get());
    }

    public static List<String> defaultSchools() {
        return castStringList(DEFAULT_SCHOOLS.get());
    }

    public static List<String> movementKeywords() {
        return castStringList(MOVEMENT_KEYWORDS.get());
    }

    public static List<String> defenseKeywords() {
        return castStringList(DEFENSE_KEYWORDS.get());
    }

    public static List<String> supportKeywords() {
        return castStringList(SUPPORT_KEYWORDS.get());
    }

    /**
     * Maps an effective value to a burst count. The value is first clamped to an index of 0..10,
     * so 15 reads index 10 (20 with defaults) and -3 reads index 0 (1).
     */
    public static int rapidCastBurstCountForValue(int effectiveValue) {
        int index = Math.max(0, Math.min(10, effectiveValue));
        List<? extends Integer> list = RAPID_CAST_BURST_COUNT_BY_VALUE.get();
        int raw;
        // A list that is null or not exactly 11 long falls back to rapidCastBurstCount; for
        // example, a 10-entry list yields the default 5 for every value.
        if (list == null || list.size() != 11) {
            raw = RAPID_CAST_BURST_COUNT.get();
        } else {
            // A null element counts as 1, meaning no burst; otherwise the Integer is unboxed into
            // raw.
            raw = list.get(index) == null ? 1 : list.get(index);
        }
        // The clamp applies to both sources, so a list entry of 0 becomes 1 and an entry of 500
        // becomes 100.
        return clampInt(raw, 1, 100);
    }

    /**
     * LITERAL_CAST_COMMAND is passed to fromConfig as the default argument, and the compatibility
     * switch is then applied to the parsed result.
     */
    public static CastBackendMode castBackendMode() {
        CastBackendMode mode = CastBackendMode.fromConfig(
                CAST_BACKEND_MODE.get(),
                CastBackendMode.LITERAL_CAST_COMMAND
        );
        // The override runs after parsing, so it also catches NATIVE_MAGIC when it comes from the
        // file rather than from a default; turning forceCommandCastingForMobs off lets
        // NATIVE_MAGIC through unchanged.
        if (FORCE_COMMAND_CASTING_FOR_MOBS.get() && mode == CastBackendMode.NATIVE_MAGIC) {
            mode = CastBackendMode.LITERAL_CAST_COMMAND;
        }
        return mode;
    }

    /**
     * Unlike castBackendMode(), no override step applies here; API_COMMAND is passed to fromConfig
     * as the default argument.
     */
    public static CastFallbackMode castFallbackMode() {
        return CastFallbackMode.fromConfig(
                CAST_FALLBACK_MODE.get(),
                CastFallbackMode.API_COMMAND
        );
    }

    /**
     * Copying into a new ArrayList also turns List<? extends String> into List<String> without an
     * unchecked cast.
     */
    private static List<String> castStringList(List<? extends String> in) {
        return new ArrayList<>(in);
    }

    /**
     * Bounds are inclusive, and the method assumes min <= max, which holds at its only call site
     * (1, 100).
     */
    private static int clampInt(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }
}
