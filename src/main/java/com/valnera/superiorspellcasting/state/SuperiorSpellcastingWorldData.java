/*
 * Keeps per-world boss progression in saved data: a first-kill flag for each tracked boss, a
 * progression value derived from those flags, and an optional override value with its on/off
 * switch. The constructor seeds every tracked boss as not killed, load builds such a default and
 * overlays the saved tag, and m_7176_ writes the same fields back out. Mutators call m_77762_
 * after changing state; markBossKilled only sets a flag, and recomputeProgressionValue must then
 * be called to refresh the progression value from the flags.
 */
package com.valnera.superiorspellcasting.state;

import com.valnera.superiorspellcasting.progression.TrackedBosses;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.saveddata.SavedData;

public final class SuperiorSpellcastingWorldData extends SavedData {
    public static final String DATA_NAME = "superior_spellcasting_world";

    private static final String TAG_SCHEMA = "schema";
    private static final String TAG_KILLS = "kills";
    private static final String TAG_PROGRESSION = "progression_value";
    private static final String TAG_OVERRIDE_ENABLED = "override_enabled";
    private static final String TAG_OVERRIDE_VALUE = "override_value";

    private static final int SCHEMA_VERSION = 1;

    /**
     * Keyed by the boss id string; only ids from TrackedBosses are ever inserted, so any other id
     * reads as not killed.
     */
    private final Map<String, Boolean> firstKillFlags = new HashMap<>();
    private int progressionValue = 0;
    private boolean overrideEnabled = false;
    private double overrideValue = 0.0;

    public SuperiorSpellcastingWorldData() {
        for (ResourceLocation id : TrackedBosses.all()) {
            this.firstKillFlags.put(id.toString(), false);
        }
    }

    public static SuperiorSpellcastingWorldData load(CompoundTag tag) {
        SuperiorSpellcastingWorldData data = new SuperiorSpellcastingWorldData();
        data.readFrom(tag);
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_(TAG_SCHEMA, SCHEMA_VERSION);

        CompoundTag kills = new CompoundTag();
        // One flag is written per currently tracked boss through isBossKilled, so a boss without
        // an entry is saved as false.
        for (ResourceLocation id : TrackedBosses.all()) {
            kills.m_128379_(id.toString(), this.isBossKilled(id));
        }
        tag.m_128365_(TAG_KILLS, kills);

        tag.m_128405_(TAG_PROGRESSION, this.progressionValue);
        tag.m_128379_(TAG_OVERRIDE_ENABLED, this.overrideEnabled);
        tag.m_128347_(TAG_OVERRIDE_VALUE, this.overrideValue);
        return tag;
    }

    public void readFrom(CompoundTag tag) {
        // Without a kills tag the constructor's all-false flags stay in place, and stored entries
        // for ids that are no longer tracked are ignored.
        if (tag.m_128441_(TAG_KILLS)) {
            CompoundTag kills = tag.m_128469_(TAG_KILLS);
            for (ResourceLocation id : TrackedBosses.all()) {
                this.firstKillFlags.put(id.toString(), kills.m_128471_(id.toString()));
            }
        }

        // The stored progression value is clamped to 0..10 rather than recomputed from the flags,
        // so a saved 14 loads as 10.
        this.progressionValue = Mth.m_14045_(tag.m_128451_(TAG_PROGRESSION), 0, 10);
        this.overrideEnabled = tag.m_128471_(TAG_OVERRIDE_ENABLED);
        this.overrideValue = tag.m_128459_(TAG_OVERRIDE_VALUE);
    }

    public boolean isBossKilled(ResourceLocation id) {
        if (id == null) {
            return false;
        }
        return Boolean.TRUE.equals(this.firstKillFlags.get(id.toString()));
    }

    public boolean markBossKilled(ResourceLocation id) {
        // Untracked ids are refused, and a boss that is already flagged returns false without
        // calling m_77762_, so true means this call recorded the first kill.
        if (id == null || !TrackedBosses.contains(id)) {
            return false;
        }

        String key = id.toString();
        if (Boolean.TRUE.equals(this.firstKillFlags.get(key))) {
            return false;
        }

        this.firstKillFlags.put(key, true);
        this.m_77762_();
        return true;
    }

    public int recomputeProgressionValue() {
        // For example 3 killed bosses give 6, while 6 killed give 12, which is capped to 10.
        int completed = 0;
        for (ResourceLocation id : TrackedBosses.all()) {
            if (this.isBossKilled(id)) {
                completed++;
            }
        }

        // Each killed tracked boss adds 2, capped to the 0..10 band
        this.progressionValue = Mth.m_14045_(completed * 2, 0, 10);
        this.m_77762_();
        return this.progressionValue;
    }

    public int getProgressionValue() {
        return this.progressionValue;
    }

    public boolean isOverrideEnabled() {
        return this.overrideEnabled;
    }

    public double getOverrideValue() {
        return this.overrideValue;
    }

    public void setOverrideEnabled(boolean enabled) {
        this.overrideEnabled = enabled;
        this.m_77762_();
    }

    public void setOverrideValue(double value) {
        this.overrideValue = value;
        this.m_77762_();
    }

    public void setOverride(boolean enabled, double value) {
        this.overrideEnabled = enabled;
        this.overrideValue = value;
        this.m_77762_();
    }

    public Map<String, Boolean> getFirstKillFlagsSnapshot() {
        // Builds a fresh map, so callers can change it without touching the stored flags; it lists
        // every tracked boss, including ones absent from the loaded tag.
        Map<String, Boolean> out = new HashMap<>();
        for (ResourceLocation id : TrackedBosses.all()) {
            out.put(id.toString(), this.isBossKilled(id));
        }
        return out;
    }
}
