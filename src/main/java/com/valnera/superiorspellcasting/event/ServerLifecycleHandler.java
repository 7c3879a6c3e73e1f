/*
 * On server start, loads world data, recomputes progression and refreshes the config-backed
 * services. It then clears the spell cache and diagnostics, installs a fallback profile if none
 * exist, warms the spell cache and finally sanitizes casters already loaded. After each
 * server-side datapack tag reload, another sanitizing pass is queued on the server thread.
 */
package com.valnera.superiorspellcasting.event;

import com.valnera.superiorspellcasting.cast.CastDiagnosticsService;
import com.valnera.superiorspellcasting.profile.ProfileLoader;
import com.valnera.superiorspellcasting.profile.ProfileRegistry;
import com.valnera.superiorspellcasting.progression.ProgressionService;
import com.valnera.superiorspellcasting.spawn.CasterEligibilityService;
import com.valnera.superiorspellcasting.spell.SelectorDiagnosticsService;
import com.valnera.superiorspellcasting.spell.SpellBlacklistService;
import com.valnera.superiorspellcasting.spell.SpellCacheService;
import com.valnera.superiorspellcasting.state.WorldDataService;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "superior_spellcasting", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ServerLifecycleHandler {
    private ServerLifecycleHandler() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // The result is discarded; the call is made first so the world data is obtained before
        // progression is recomputed.
        WorldDataService.get(event.getServer());
        ProgressionService.recompute(event.getServer());
        CasterEligibilityService.refreshFromConfig();
        SpellBlacklistService.refreshFromConfig();
        // The cache is cleared after the blacklist refresh, so the warm-up below resolves spells
        // against the current config.
        SpellCacheService.invalidateAll();
        CastDiagnosticsService.reset();
        SelectorDiagnosticsService.reset();

        if (ProfileRegistry.isEmpty()) {
            ProfileRegistry.setProfiles(List.of(ProfileLoader.createFallbackDefault()));
        }

        // Build the spell resolution cache before caster checks run.
        SpellCacheService.getResolvedEnabledSpells();
        // Runs last, once the profiles and the resolved spell cache are in place.
        CasterEligibilityService.sanitizeLoadedCasters(event.getServer());
    }

    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        // Only tag reloads caused by server data loading trigger a pass; tag updates from any
        // other cause are ignored.
        if (event.getUpdateCause() != TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) {
            return;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            server.execute(() -> CasterEligibilityService.sanitizeLoadedCasters(server));
        }
    }
}
