/*
 * Decides which mobs become spell casters at two points: when a spawn is finalized and when any
 * mob joins a level. Both paths make sure a profile exists, resolve the entity type id, strip
 * caster state from blacklisted types and match a CasterProfile. A finalized spawn becomes a
 * caster only if its profile is enabled and the spawn-chance check passes. A joining mob that is
 * already marked gets its goal and tier effect restored, while an unmarked one converts only when
 * its profile forces casting.
 */
package com.valnera.superiorspellcasting.event;

import com.valnera.superiorspellcasting.profile.CasterProfile;
import com.valnera.superiorspellcasting.profile.ProfileLoader;
import com.valnera.superiorspellcasting.profile.ProfileMatcher;
import com.valnera.superiorspellcasting.profile.ProfileRegistry;
import com.valnera.superiorspellcasting.spawn.CasterAttachService;
import com.valnera.superiorspellcasting.spawn.CasterEligibilityService;
import com.valnera.superiorspellcasting.spawn.CasterSpawnChanceService;
import com.valnera.superiorspellcasting.spawn.MageTierEffectService;
import com.valnera.superiorspellcasting.value.EffectiveValueService;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "superior_spellcasting", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MobSpawnHandler {
    private MobSpawnHandler() {
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        Mob mob = event.getEntity();
        if (mob.m_9236_().f_46443_) {
            return;
        }

        // If the profile registry is empty, a fallback default is installed so that matching never
        // runs against no profiles.
        ensureFallbackProfile();

        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        if (entityId == null) {
            return;
        }

        // The blacklist is checked before matching, so a blacklisted mob loses any existing caster
        // state even if a profile would match it.
        if (CasterEligibilityService.isBlacklisted(entityId, mob.m_6095_())) {
            CasterEligibilityService.revokeCasterState(mob);
            return;
        }

        CasterProfile profile = ProfileMatcher.match(entityId);
        if (profile == null || !profile.enabled()) {
            return;
        }

        // A failed chance check leaves the mob completely unchanged.
        if (!CasterSpawnChanceService.shouldAssignCaster(mob, profile)) {
            return;
        }

        // The profile id stored by the mark is what onEntityJoin reads back later to restore the
        // goal.
        CasterAttachService.markCaster(mob, profile.id());
        CasterAttachService.ensureGoalAttached(mob, profile);

        MinecraftServer server = mob.m_9236_().m_7654_();
        // The tier comes from the server-wide effective value, so the effect is skipped when no
        // server is reachable.
        if (server != null) {
            MageTierEffectService.ensureMageTierEffect(mob, EffectiveValueService.getEffectiveValue(server));
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || event.getLevel().m_5776_()) {
            return;
        }

        ensureFallbackProfile();

        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        if (entityId == null) {
            return;
        }

        if (CasterEligibilityService.isBlacklisted(entityId, mob.m_6095_())) {
            CasterEligibilityService.revokeCasterState(mob);
            return;
        }

        CasterProfile profile = null;
        // A marked mob first uses its stored profile id, then falls back to matching by type if
        // that profile no longer exists. If neither is found, the mark stays but nothing is
        // attached. Either way it returns, so marked mobs never reach the forceCaster branch.
        if (CasterAttachService.isCasterMarked(mob)) {
            String profileId = CasterAttachService.getMarkedProfileId(mob);
            profile = ProfileRegistry.findById(profileId);
            if (profile == null) {
                profile = ProfileMatcher.match(entityId);
            }
            if (profile != null) {
                CasterAttachService.ensureGoalAttached(mob, profile);
                MinecraftServer server = mob.m_9236_().m_7654_();
                if (server != null) {
                    MageTierEffectService.ensureMageTierEffect(mob, EffectiveValueService.getEffectiveValue(server));
                }
            }
            return;
        }

        profile = ProfileMatcher.match(entityId);
        // Unmarked joining mobs convert only through forceCaster. The enabled flag and the spawn
        // chance are not consulted on this path.
        if (profile != null && profile.forceCaster()) {
            CasterAttachService.markCaster(mob, profile.id());
            CasterAttachService.ensureGoalAttached(mob, profile);

            MinecraftServer server = mob.m_9236_().m_7654_();
            if (server != null) {
                MageTierEffectService.ensureMageTierEffect(mob, EffectiveValueService.getEffectiveValue(server));
            }
        }
    }

    /**
     * Shared by both handlers. It installs the fallback only when no profiles are registered and
     * never replaces existing ones.
     */
    private static void ensureFallbackProfile() {
        if (!ProfileRegistry.isEmpty()) {
            return;
        }
        ProfileRegistry.setProfiles(List.of(ProfileLoader.createFallbackDefault()));
    }
}
