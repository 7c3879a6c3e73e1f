/*
 * Registers the profile loader and spell AI definition loader with each Forge data reload, and
 * clears every cached spell so stale entries are not reused after the reload.
 */
package com.valnera.superiorspellcasting.event;

import com.valnera.superiorspellcasting.profile.ProfileLoader;
import com.valnera.superiorspellcasting.spell.SpellAiDefinitionLoader;
import com.valnera.superiorspellcasting.spell.SpellCacheService;

import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "superior_spellcasting", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ProfileReloadHandler {
    private ProfileReloadHandler() {
    }

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        event.addListener(new ProfileLoader());
        event.addListener(new SpellAiDefinitionLoader());
        // Runs while reload listeners are being collected, so the cache is cleared before the
        // loaders added above apply their new data.
        SpellCacheService.invalidateAll();
    }
}
