/*
 * Marks a mob as a caster through two persistent-data keys, and manages the universal cast goal in
 * the mob's goal list. Marking and goal attachment are separate, so a mob can carry the mark
 * without the goal, and callers check or repair each side on its own. ensureGoalAttached can be
 * called repeatedly without stacking goals.
 */
package com.valnera.superiorspellcasting.spawn;

import com.valnera.superiorspellcasting.ai.SuperiorUniversalCastGoal;
import com.valnera.superiorspellcasting.config.SuperiorSpellcastingConfig;
import com.valnera.superiorspellcasting.profile.CasterProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;

public final class CasterAttachService {
    public static final String PD_CASTER_ENABLED = "superior_spellcasting_caster";
    public static final String PD_PROFILE_ID = "superior_spellcasting_profile";

    private CasterAttachService() {
    }

    public static boolean isCasterMarked(Mob mob) {
        return mob.getPersistentData().m_128471_(PD_CASTER_ENABLED);
    }

    /**
     * Writing the profile key again replaces the earlier id, so re-marking a mob switches its
     * profile in place.
     */
    public static void markCaster(Mob mob, String profileId) {
        CompoundTag pd = mob.getPersistentData();
        pd.m_128379_(PD_CASTER_ENABLED, true);
        pd.m_128359_(PD_PROFILE_ID, profileId);
    }

    public static void unmarkCaster(Mob mob) {
        CompoundTag pd = mob.getPersistentData();
        pd.m_128473_(PD_CASTER_ENABLED);
        pd.m_128473_(PD_PROFILE_ID);
    }

    public static String getMarkedProfileId(Mob mob) {
        return mob.getPersistentData().m_128461_(PD_PROFILE_ID);
    }

    public static boolean hasCastingGoal(Mob mob) {
        for (WrappedGoal wrapped : mob.f_21345_.m_148105_()) {
            if (wrapped.m_26015_() instanceof SuperiorUniversalCastGoal) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when at least one cast goal was removed. Every matching goal is removed, not
     * just the first.
     */
    public static boolean detachGoal(Mob mob) {
        // The goals are collected first so that removing them does not change the goal collection
        // while it is still being iterated.
        List<Goal> toRemove = new ArrayList<>();
        for (WrappedGoal wrapped : mob.f_21345_.m_148105_()) {
            if (wrapped.m_26015_() instanceof SuperiorUniversalCastGoal) {
                toRemove.add(wrapped.m_26015_());
            }
        }

        for (Goal goal : toRemove) {
            mob.f_21345_.m_25363_(goal);
        }

        return !toRemove.isEmpty();
    }

    /**
     * A null profile does nothing. An existing cast goal is kept as it is, even if it was built
     * for a different profile id.
     */
    public static void ensureGoalAttached(Mob mob, CasterProfile profile) {
        if (profile == null) {
            return;
        }

        for (WrappedGoal wrapped : mob.f_21345_.m_148105_()) {
            if (wrapped.m_26015_() instanceof SuperiorUniversalCastGoal) {
                return;
            }
        }

        mob.f_21345_.m_25352_(
                SuperiorSpellcastingConfig.GOAL_PRIORITY.get(),
                new SuperiorUniversalCastGoal(mob, profile.id())
        );
    }
}
