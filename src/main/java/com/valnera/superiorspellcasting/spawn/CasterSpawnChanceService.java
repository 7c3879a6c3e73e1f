/*
 * Rolls whether a mob gets a caster profile. A configured base chance is scaled by the world's
 * effective value and by the profile's multiplier, and forced profiles skip the roll.
 */
package com.valnera.superiorspellcasting.spawn;

import com.valnera.superiorspellcasting.config.SuperiorSpellcastingConfig;
import com.valnera.superiorspellcasting.profile.CasterProfile;
import com.valnera.superiorspellcasting.value.EffectiveValueService;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Mob;

public final class CasterSpawnChanceService {
    private CasterSpawnChanceService() {
    }

    public static boolean shouldAssignCaster(Mob mob, CasterProfile profile) {
        if (profile.forceCaster()) {
            return true;
        }

        MinecraftServer server = mob.m_9236_().m_7654_();
        if (server == null) {
            return false;
        }

        int value = EffectiveValueService.getEffectiveValue(server);
        double base = SuperiorSpellcastingConfig.BASE_SPAWN_CHANCE.get();
        double per = SuperiorSpellcastingConfig.PER_VALUE_SPAWN_CHANCE.get();
        double cap = SuperiorSpellcastingConfig.SPAWN_CHANCE_CAP.get();

        // For example, base 0.05, per-value 0.01, value 10 and multiplier 2 give (0.05 + 0.1) * 2
        // = 0.30, which a cap of 0.25 lowers to 0.25. A negative multiplier counts as 0.
        double chance = (base + (per * value)) * Math.max(0.0D, profile.spawnChanceMultiplier());
        chance = Math.min(cap, Math.max(0.0D, chance));

        return mob.m_217043_().m_188500_() < chance;
    }
}
