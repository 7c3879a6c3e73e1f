/*
 * Registers neutral, colour-only marker effects for every spell school and every mage tier through
 * one deferred register, and answers which schools are usable right now. All twelve school effects
 * are registered unconditionally, but a school counts as supported only when its condition holds:
 * nine always, eldritch when the config flag is on, and aqua or geo when their companion mod is
 * loaded. normalizeSchool feeds isSupportedSchool, which feeds effectPathForSchool, so case,
 * whitespace and aliases are treated the same everywhere. register(IEventBus) must hand EFFECTS to
 * the mod bus for the RegistryObject fields to resolve.
 */
package com.valnera.superiorspellcasting.effect;

import com.valnera.superiorspellcasting.config.SuperiorSpellcastingConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class SuperiorMobEffects {
    private static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "superior_spellcasting");

    private static final String MOD_TRAVELOPTICS = "traveloptics";
    private static final String MOD_GEOMANCY_PLUS = "gtbcs_geomancy_plus";

    private static final String SCHOOL_AQUA = "aqua";
    private static final String SCHOOL_ELDRITCH = "eldritch";
    private static final String SCHOOL_GEO = "geo";

    /**
     * Eldritch, aqua and geo are left out here because each depends on a runtime condition checked
     * separately.
     */
    private static final Set<String> ALWAYS_SUPPORTED_SCHOOLS = Set.of(
            "blood",
            "ender",
            "evocation",
            "fire",
            "holy",
            "ice",
            "lightning",
            "nature",
            "void"
    );

    /**
     * Lists every school that has an effect registered below, whatever the config or loaded mods.
     * allRegisteredSchools reports it as is.
     */
    private static final Set<String> REGISTERED_SCHOOLS = Set.of(
            SCHOOL_AQUA,
            "blood",
            SCHOOL_ELDRITCH,
            "ender",
            "evocation",
            "fire",
            SCHOOL_GEO,
            "holy",
            "ice",
            "lightning",
            "nature",
            "void"
    );

    /**
     * "arcane" is accepted as another name for eldritch, so it resolves to the eldritch_mage
     * effect.
     */
    private static final Map<String, String> SCHOOL_ALIASES = Map.of(
            "arcane", SCHOOL_ELDRITCH
    );

    /**
     * These are registered even for schools that are currently unsupported, so the effect ids
     * always exist. The int is the effect's colour.
     */
    public static final RegistryObject<MobEffect> BLOOD_MAGE = register("blood_mage", 0x8D1E2A);
    public static final RegistryObject<MobEffect> ELDRITCH_MAGE = register("eldritch_mage", 0x6A42A8);
    public static final RegistryObject<MobEffect> ENDER_MAGE = register("ender_mage", 0x5A2185);
    public static final RegistryObject<MobEffect> EVOCATION_MAGE = register("evocation_mage", 0x5F4C8A);
    public static final RegistryObject<MobEffect> FIRE_MAGE = register("fire_mage", 0xD55F22);
    public static final RegistryObject<MobEffect> HOLY_MAGE = register("holy_mage", 0xE9D986);
    public static final RegistryObject<MobEffect> ICE_MAGE = register("ice_mage", 0x6FC9E8);
    public static final RegistryObject<MobEffect> LIGHTNING_MAGE = register("lightning_mage", 0xE5C63F);
    public static final RegistryObject<MobEffect> NATURE_MAGE = register("nature_mage", 0x4D9B4A);
    public static final RegistryObject<MobEffect> VOID_MAGE = register("void_mage", 0x3B2E52);
    public static final RegistryObject<MobEffect> AQUA_MAGE = register("aqua_mage", 0x2C93C9);
    public static final RegistryObject<MobEffect> GEO_MAGE = register("geo_mage", 0x9B734B);

    /**
     * These paths match MageTier.effectPath values, so MageTier.effectId points at these entries.
     */
    public static final RegistryObject<MobEffect> LESSER_MAGE = register("lesser_mage", 0xC6C6C6);
    public static final RegistryObject<MobEffect> GREATER_MAGE = register("greater_mage", 0x56D164);
    public static final RegistryObject<MobEffect> ADEPT_MAGE = register("adept_mage", 0x4A76D4);
    public static final RegistryObject<MobEffect> SUPERIOR_MAGE = register("superior_mage", 0xB35CF5);
    public static final RegistryObject<MobEffect> GRANDMASTER_MAGE = register("grandmaster_mage", 0xF5C12C);

    private SuperiorMobEffects() {
    }

    public static void register(IEventBus bus) {
        EFFECTS.register(bus);
    }

    /**
     * Builds a new mutable list on each call and rereads the config flag and mod list every time.
     * For example, with eldritch off and only traveloptics loaded it returns ten names sorted
     * alphabetically, with "aqua" first.
     */
    public static List<String> supportedSchools() {
        List<String> out = new ArrayList<>(ALWAYS_SUPPORTED_SCHOOLS);
        if (SuperiorSpellcastingConfig.ENABLE_ELDRITCH_MAGES.get()) {
            out.add(SCHOOL_ELDRITCH);
        }
        if (isModLoaded(MOD_TRAVELOPTICS)) {
            out.add(SCHOOL_AQUA);
        }
        if (isModLoaded(MOD_GEOMANCY_PLUS)) {
            out.add(SCHOOL_GEO);
        }
        out.sort(String::compareTo);
        return out;
    }

    public static List<String> allRegisteredSchools() {
        List<String> out = new ArrayList<>(REGISTERED_SCHOOLS);
        out.sort(String::compareTo);
        return out;
    }

    /**
     * Null or blank input yields "". For example, "  Arcane " trims and lowercases to "arcane",
     * then maps to "eldritch".
     */
    public static String normalizeSchool(String school) {
        if (school == null) {
            return "";
        }
        String normalized = school.trim().toLowerCase(Locale.ROOT);
        if (normalized.isEmpty()) {
            return "";
        }
        return SCHOOL_ALIASES.getOrDefault(normalized, normalized);
    }

    public static boolean isSupportedSchool(String school) {
        String normalized = normalizeSchool(school);
        if (normalized.isEmpty()) {
            return false;
        }
        // Eldritch depends only on the config flag, read at call time.
        if (SCHOOL_ELDRITCH.equals(normalized)) {
            return SuperiorSpellcastingConfig.ENABLE_ELDRITCH_MAGES.get();
        }
        if (ALWAYS_SUPPORTED_SCHOOLS.contains(normalized)) {
            return true;
        }
        if (SCHOOL_AQUA.equals(normalized)) {
            return isModLoaded(MOD_TRAVELOPTICS);
        }
        if (SCHOOL_GEO.equals(normalized)) {
            return isModLoaded(MOD_GEOMANCY_PLUS);
        }
        // Names outside every known school, such as a typo, end here as unsupported.
        return false;
    }

    /**
     * For example, "Fire" gives "fire_mage". Unsupported or blank input gives "". Normalizing a
     * second time inside isSupportedSchool leaves an already normalized name unchanged.
     */
    public static String effectPathForSchool(String school) {
        String normalized = normalizeSchool(school);
        if (!isSupportedSchool(normalized)) {
            return "";
        }
        return normalized + "_mage";
    }

    private static RegistryObject<MobEffect> register(String path, int color) {
        // The supplier delays constructing the effect until the registry event runs.
        return EFFECTS.register(path, () -> new SchoolMarkerEffect(color));
    }

    private static boolean isModLoaded(String modId) {
        // Any exception from querying the mod list counts as not loaded, so the dependent school
        // reads as unsupported.
        try {
            return ModList.get().isLoaded(modId);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Adds nothing beyond category and colour; having the effect on an entity is what other code
     * can check.
     */
    private static final class SchoolMarkerEffect extends MobEffect {
        private SchoolMarkerEffect(int color) {
            super(MobEffectCategory.NEUTRAL, color);
        }
    }
}
