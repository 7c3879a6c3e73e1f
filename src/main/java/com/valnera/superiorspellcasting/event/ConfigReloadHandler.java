/*
 * When this mod's config is loaded or reloaded, the eligibility, spell blacklist and quick-list
 * services reread their settings. The spell cache is then dropped so later lookups rebuild from
 * the new values. A reload also queues a pass that sanitizes casters already in the world.
 */
package com.valnera.superiorspellcasting.event;

import com.valnera.superiorspellcasting.spawn.CasterEligibilityService;
import com.valnera.superiorspellcasting.spell.SpellBlacklistService;
import com.valnera.superiorspellcasting.spell.SpellCacheService;
import com.valnera.superiorspellcasting.spell.SpellQuickListService;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "superior_spellcasting", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ConfigReloadHandler {
    private ConfigReloadHandler() {
    }

    @SubscribeEvent
    public static void onConfigLoading(ModConfigEvent.Loading event) {
        // Mod-bus config events arrive for every mod's config, so events for other mods are
        // ignored.
        if (!"superior_spellcasting".equals(event.getConfig().getModId())) {
            return;
        }
        CasterEligibilityService.refreshFromConfig();
        SpellBlacklistService.refreshFromConfig();
        SpellQuickListService.refreshFromConfig();
        // The cache is cleared only after all three services have refreshed.
        SpellCacheService.invalidateAll();
    }

    @SubscribeEvent
    public static void onConfigReloading(ModConfigEvent.Reloading event) {
        if (!"superior_spellcasting".equals(event.getConfig().getModId())) {
            return;
        }
        CasterEligibilityService.refreshFromConfig();
        SpellBlacklistService.refreshFromConfig();
        SpellQuickListService.refreshFromConfig();
        SpellCacheService.invalidateAll();
        // With no running server the sanitizing pass is skipped. server.execute queues it on the
        // server thread instead of running it on the thread that delivered the reload.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            server.execute(() -> CasterEligibilityService.sanitizeLoadedCasters(server));
        }
    }
}
