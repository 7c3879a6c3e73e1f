/*
 * Chooses the value reported for a server: when the world data's override is enabled its override
 * value is used, otherwise the progression value, and either one is passed through
 * ValueNormalizer.normalizeToCastingBand. getSource reports which of the two applies, and
 * setOverride and clearOverride switch between them with a single setOverride call on the data.
 */
package com.valnera.superiorspellcasting.value;

import com.valnera.superiorspellcasting.state.SuperiorSpellcastingWorldData;
import com.valnera.superiorspellcasting.state.WorldDataService;

import net.minecraft.server.MinecraftServer;

public final class EffectiveValueService {
    public enum Source {
        OVERRIDE,
        PROGRESSION
    }

    private EffectiveValueService() {
    }

    public static int getEffectiveValue(MinecraftServer server) {
        // A null server yields 0 here and PROGRESSION from getSource.
        if (server == null) {
            return 0;
        }

        SuperiorSpellcastingWorldData data = WorldDataService.get(server);
        if (data.isOverrideEnabled()) {
            return ValueNormalizer.normalizeToCastingBand(data.getOverrideValue());
        }

        return ValueNormalizer.normalizeToCastingBand(data.getProgressionValue());
    }

    public static Source getSource(MinecraftServer server) {
        if (server == null) {
            return Source.PROGRESSION;
        }

        return WorldDataService.get(server).isOverrideEnabled() ? Source.OVERRIDE : Source.PROGRESSION;
    }

    /**
     * Needs a non-null server, unlike the getters; it also enables the override, so getSource
     * returns OVERRIDE afterwards.
     */
    public static void setOverride(MinecraftServer server, double value) {
        SuperiorSpellcastingWorldData data = WorldDataService.get(server);
        data.setOverride(true, value);
    }

    public static void clearOverride(MinecraftServer server) {
        SuperiorSpellcastingWorldData data = WorldDataService.get(server);
        // Besides disabling the override this resets the stored value to 0.0, so enabling the
        // override alone later would use 0.0.
        data.setOverride(false, 0.0D);
    }
}
