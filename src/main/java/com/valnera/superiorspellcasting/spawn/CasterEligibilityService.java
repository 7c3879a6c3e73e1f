/*
 * Decides whether a mob type is barred from spellcasting, and strips caster state from barred
 * mobs. A type is barred if its id is in the config blacklist or if the type carries the
 * spellcasting_blacklist entity tag. The config list is read only when refreshFromConfig runs, so
 * that method must be called after the config loads or changes. sanitizeLoadedCasters applies the
 * check to every loaded mob and leaves the cleanup to revokeCasterState.
 */
package com.valnera.superiorspellcasting.spawn;

import com.valnera.superiorspellcasting.SuperiorSpellcastingMod;
import com.valnera.superiorspellcasting.config.SuperiorSpellcastingConfig;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.registries.ForgeRegistries;

public final class CasterEligibilityService {
    public static final TagKey<EntityType<?>> SPELLCASTING_BLACKLIST_TAG = TagKey.m_203882_(
            Registries.f_256939_,
            new ResourceLocation("superior_spellcasting", "spellcasting_blacklist")
    );

    /**
     * The set is replaced as a whole on refresh and read without locking. Volatile makes the new
     * set visible to other threads, and the set stays empty until the first refresh.
     */
    private static volatile Set<ResourceLocation> configBlacklist = Set.of();

    private CasterEligibilityService() {
    }

    public static void refreshFromConfig() {
        Set<ResourceLocation> parsed = new HashSet<>();

        for (String raw : SuperiorSpellcastingConfig.entityBlacklist()) {
            // An entry that cannot be parsed gives null, and is logged and skipped, so one bad
            // entry does not discard the rest. Duplicate entries collapse into one in the set.
            ResourceLocation id = ResourceLocation.m_135820_(raw);
            if (id == null) {
                SuperiorSpellcastingMod.LOGGER.warn("Ignoring invalid entity blacklist id: {}", raw);
                continue;
            }
            parsed.add(id);
        }

        configBlacklist = Set.copyOf(parsed);
    }

    public static boolean isBlacklisted(Mob mob) {
        if (mob == null) {
            return false;
        }

        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        return isBlacklisted(entityId, mob.m_6095_());
    }

    public static boolean isBlacklisted(ResourceLocation entityId, EntityType<?> entityType) {
        return (entityId != null && configBlacklist.contains(entityId))
                || (entityType != null && entityType.m_204039_(SPELLCASTING_BLACKLIST_TAG));
    }

    public static boolean revokeCasterState(Mob mob) {
        if (mob == null) {
            return false;
        }

        // A mob with neither the mark nor a cast goal returns false early, and its tier and school
        // effects are left in place.
        boolean hadState = CasterAttachService.isCasterMarked(mob) || CasterAttachService.hasCastingGoal(mob);
        if (!hadState) {
            return false;
        }

        CasterAttachService.unmarkCaster(mob);
        CasterAttachService.detachGoal(mob);
        MageTierEffectService.clearMageTierEffects(mob);
        SchoolEffectService.clearAssignedSchoolState(mob);
        return true;
    }

    public static int sanitizeLoadedCasters(MinecraftServer server) {
        if (server == null) {
            return 0;
        }

        int sanitized = 0;
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (!(entity instanceof Mob mob)) {
                    continue;
                }
                // isBlacklisted runs first, so mobs that are not blacklisted are never touched.
                // The count includes only mobs that actually held caster state.
                if (isBlacklisted(mob) && revokeCasterState(mob)) {
                    sanitized++;
                }
            }
        }

        if (sanitized > 0) {
            SuperiorSpellcastingMod.LOGGER.info("Revoked caster state from {} blacklisted mobs", sanitized);
        }
        return sanitized;
    }
}
