/*
 * Records the first kill of each tracked boss in the world's saved data and keeps a derived
 * progression value up to date. The value is recomputed only when a kill changes the recorded set.
 * Every method reads the same data object, which it gets from the server through WorldDataService.
 */
package com.valnera.superiorspellcasting.progression;

import com.valnera.superiorspellcasting.state.SuperiorSpellcastingWorldData;
import com.valnera.superiorspellcasting.state.WorldDataService;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

public final class ProgressionService {
    private ProgressionService() {}

    public static boolean handleFirstDeath(MinecraftServer server, ResourceLocation entityId) {
        if (server == null || entityId == null || !TrackedBosses.contains(entityId)) {
            return false;
        }

        SuperiorSpellcastingWorldData data = WorldDataService.get(server);
        boolean changed = data.markBossKilled(entityId);
        // A repeat kill of a boss that is already recorded leaves the value untouched and reports
        // false.
        if (!changed) {
            return false;
        }

        data.recomputeProgressionValue();
        return true;
    }

    public static int recompute(MinecraftServer server) {
        SuperiorSpellcastingWorldData data = WorldDataService.get(server);
        return data.recomputeProgressionValue();
    }

    public static int getProgressionValue(MinecraftServer server) {
        return WorldDataService.get(server).getProgressionValue();
    }
}
