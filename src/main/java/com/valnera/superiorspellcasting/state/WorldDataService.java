/*
 * Gives server code one access point for the world data: get fetches it from the overworld's
 * storage, reading the saved tag with load when one exists and otherwise building a fresh instance
 * with the constructor.
 */
package com.valnera.superiorspellcasting.state;

import com.valnera.superiorspellcasting.progression.TrackedBosses;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.DimensionDataStorage;

public final class WorldDataService {
    private WorldDataService() {
    }

    public static void warmupTrackedBossSet() {
        TrackedBosses.all();
    }

    public static SuperiorSpellcastingWorldData get(MinecraftServer server) {
        // Stored on the overworld so it is shared across all dimensions
        DimensionDataStorage storage = server.m_129783_().m_8895_();
        return storage.m_164861_(
            SuperiorSpellcastingWorldData::load,
            SuperiorSpellcastingWorldData::new,
            SuperiorSpellcastingWorldData.DATA_NAME
        );
    }
}
