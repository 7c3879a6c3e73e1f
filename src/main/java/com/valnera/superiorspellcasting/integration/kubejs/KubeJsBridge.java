/*
 * Exposes the override and progression values as static calls. Each operation has a form that
 * takes a MinecraftServer and a no-argument form that finds the running server through
 * ServerLifecycleHooks. When no server is running, the no-argument form returns 0, 0.0 or false,
 * or does nothing. Writes and the effective value go through EffectiveValueService. The
 * progression value, override flag and override value are read straight from the WorldDataService
 * state of that server.
 */
package com.valnera.superiorspellcasting.integration.kubejs;

import com.valnera.superiorspellcasting.state.WorldDataService;
import com.valnera.superiorspellcasting.value.EffectiveValueService;
import com.valnera.superiorspellcasting.value.ValueNormalizer;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class KubeJsBridge {
    private KubeJsBridge() {
    }

    /**
     * Stores the raw double through EffectiveValueService. The returned int is computed from the
     * argument by ValueNormalizer.normalizeToCastingBand, not read back from the stored state.
     */
    public static int setOverride(MinecraftServer server, double value) {
        EffectiveValueService.setOverride(server, value);
        return ValueNormalizer.normalizeToCastingBand(value);
    }

    /**
     * With no running server nothing is stored and 0 is returned, so the result alone does not
     * show whether the override was applied.
     */
    public static int setOverride(double value) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return 0;
        }
        return setOverride(server, value);
    }

    public static void clearOverride(MinecraftServer server) {
        EffectiveValueService.clearOverride(server);
    }

    /**
     * Does nothing when no server is running.
     */
    public static void clearOverride() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            clearOverride(server);
        }
    }

    public static int getEffectiveValue(MinecraftServer server) {
        return EffectiveValueService.getEffectiveValue(server);
    }

    /**
     * Returns 0 with no running server instead of failing.
     */
    public static int getEffectiveValue() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return 0;
        }
        return getEffectiveValue(server);
    }

    /**
     * Reads the stored progression value directly from WorldDataService, bypassing
     * EffectiveValueService.
     */
    public static int getProgressionValue(MinecraftServer server) {
        return WorldDataService.get(server).getProgressionValue();
    }

    public static int getProgressionValue() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return 0;
        }
        return getProgressionValue(server);
    }

    public static boolean isOverrideEnabled(MinecraftServer server) {
        return WorldDataService.get(server).isOverrideEnabled();
    }

    /**
     * Short-circuits to false with no running server, so WorldDataService is never asked for a
     * null server.
     */
    public static boolean isOverrideEnabled() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null && isOverrideEnabled(server);
    }

    public static double getOverrideValue(MinecraftServer server) {
        return WorldDataService.get(server).getOverrideValue();
    }

    /**
     * Returns 0.0 with no running server, the same as an unset override would look to a caller.
     */
    public static double getOverrideValue() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return 0.0D;
        }
        return getOverrideValue(server);
    }

}
