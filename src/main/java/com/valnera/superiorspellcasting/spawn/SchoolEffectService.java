/*
 * Assigns each caster mob one spell school, stores the choice in the mob's persistent data, and
 * shows it as a long-lasting school effect while removing the other school effects. Candidates
 * come from the profile's supported schools, else from the configured defaults, else from every
 * supported school. The choice goes first to a stored school, then to one already shown by an
 * effect, then to a pick derived from the mob's UUID, so repeated calls give the same school.
 */
package com.valnera.superiorspellcasting.spawn;

import com.valnera.superiorspellcasting.config.SuperiorSpellcastingConfig;
import com.valnera.superiorspellcasting.effect.SuperiorMobEffects;
import com.valnera.superiorspellcasting.profile.CasterProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.registries.ForgeRegistries;

public final class SchoolEffectService {
    public static final String PD_ASSIGNED_SCHOOL = "superior_spellcasting_school";

    private static final int INFINITE_DURATION = Integer.MAX_VALUE;

    private SchoolEffectService() {
    }

    public static void syncSchoolEffects(Mob mob, CasterProfile profile) {
        if (mob == null || profile == null) {
            return;
        }

        String school = resolveAssignedSchool(mob, profile);
        // An empty result means no candidate school is available, for example when all of a
        // profile's listed schools are unsupported. In that case every school effect is removed.
        if (school.isEmpty()) {
            clearAllSchoolEffects(mob);
            return;
        }

        MobEffect desired = effectForSchool(school);
        // If the school has no registered effect, the existing effects are left unchanged.
        if (desired == null) {
            return;
        }

        ensureInfiniteEffect(mob, desired);
        clearOtherSchoolEffects(mob, school);
    }

    public static Set<String> getCastingSchools(Mob mob, CasterProfile profile) {
        if (mob == null || profile == null) {
            return Set.of();
        }

        syncSchoolEffects(mob, profile);
        // The set is read from the effects after syncing, so it reflects what the mob carries
        // rather than the stored key.
        return activeSchools(mob);
    }

    public static void clearAssignedSchoolState(Mob mob) {
        if (mob == null) {
            return;
        }
        mob.getPersistentData().m_128473_(PD_ASSIGNED_SCHOOL);
        clearAllSchoolEffects(mob);
    }

    private static String resolveAssignedSchool(Mob mob, CasterProfile profile) {
        List<String> candidates = resolveCandidateSchools(profile);
        if (candidates.isEmpty()) {
            return "";
        }

        String persisted = SuperiorMobEffects.normalizeSchool(
                mob.getPersistentData().m_128461_(PD_ASSIGNED_SCHOOL)
        );
        // A stored school that is no longer a candidate, for example after a config change, is
        // ignored, and a new school is chosen and stored.
        if (!persisted.isEmpty() && candidates.contains(persisted)) {
            return persisted;
        }

        // Adopts the first active school effect that is a candidate, in supportedSchools order,
        // and stores it so that later calls return early at the stored-key check above.
        Set<String> active = activeSchools(mob);
        for (String school : active) {
            if (candidates.contains(school)) {
                mob.getPersistentData().m_128359_(PD_ASSIGNED_SCHOOL, school);
                return school;
            }
        }

        // floorMod keeps the index non-negative for negative hash codes. With candidates [fire,
        // ice, lightning] and a hash of -7, floorMod(-7, 3) = 2 selects lightning.
        int idx = Math.floorMod(mob.m_20148_().hashCode(), candidates.size());
        String selected = candidates.get(idx);
        mob.getPersistentData().m_128359_(PD_ASSIGNED_SCHOOL, selected);
        return selected;
    }

    private static List<String> resolveCandidateSchools(CasterProfile profile) {
        Set<String> deduped = new LinkedHashSet<>();

        if (!profile.schools().isEmpty()) {
            for (String school : profile.schools()) {
                String normalized = SuperiorMobEffects.normalizeSchool(school);
                if (SuperiorMobEffects.isSupportedSchool(normalized)) {
                    deduped.add(normalized);
                }
            }

            // A profile that lists schools, none of them valid, yields no candidates instead of
            // falling back to the defaults.
            if (deduped.isEmpty()) {
                return List.of();
            }
        } else {
            for (String school : SuperiorSpellcastingConfig.defaultSchools()) {
                String normalized = SuperiorMobEffects.normalizeSchool(school);
                if (SuperiorMobEffects.isSupportedSchool(normalized)) {
                    deduped.add(normalized);
                }
            }
        }

        // This is reached only from the default-schools branch. If no configured default is
        // supported, every supported school becomes a candidate.
        if (deduped.isEmpty()) {
            deduped.addAll(SuperiorMobEffects.supportedSchools());
        }

        List<String> out = new ArrayList<>(deduped);
        // Sorting makes the UUID-based index independent of the order in the profile or config.
        out.sort(Comparator.naturalOrder());
        return out;
    }

    private static Set<String> activeSchools(Mob mob) {
        Set<String> out = new LinkedHashSet<>();
        for (String school : SuperiorMobEffects.supportedSchools()) {
            MobEffect effect = effectForSchool(school);
            if (effect != null && mob.m_21023_(effect)) {
                out.add(school);
            }
        }
        return out;
    }

    private static MobEffect effectForSchool(String school) {
        String path = SuperiorMobEffects.effectPathForSchool(school);
        if (path.isEmpty()) {
            return null;
        }

        ResourceLocation id = ResourceLocation.m_135820_("superior_spellcasting:" + path);
        if (id == null) {
            return null;
        }

        return ForgeRegistries.MOB_EFFECTS.getValue(id);
    }

    private static void clearOtherSchoolEffects(Mob mob, String keepSchool) {
        // The loop walks allRegisteredSchools, so it removes any registered school effect other
        // than the kept one.
        for (String school : SuperiorMobEffects.allRegisteredSchools()) {
            if (school.equals(keepSchool)) {
                continue;
            }
            MobEffect effect = effectForSchool(school);
            if (effect != null && mob.m_21023_(effect)) {
                mob.m_21195_(effect);
            }
        }
    }

    private static void clearAllSchoolEffects(Mob mob) {
        for (String school : SuperiorMobEffects.allRegisteredSchools()) {
            MobEffect effect = effectForSchool(school);
            if (effect != null && mob.m_21023_(effect)) {
                mob.m_21195_(effect);
            }
        }
    }

    private static void ensureInfiniteEffect(Mob mob, MobEffect effect) {
        MobEffectInstance existing = mob.m_21124_(effect);
        // Same rule as the tier effects: the effect is kept only with more than 1200 ticks left at
        // amplifier 0, and is otherwise reapplied with Integer.MAX_VALUE duration.
        if (existing != null && existing.m_19557_() > 1200 && existing.m_19564_() == 0) {
            return;
        }

        mob.m_7292_(new MobEffectInstance(effect, INFINITE_DURATION, 0, false, true));
    }
}
