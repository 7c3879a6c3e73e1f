/*
 * Listens for living-entity deaths on the Forge bus and resolves the dead entity's registered type
 * id. It hands that id, with the server, to ProgressionService.handleFirstDeath, and only when
 * that reports a change does it read back and log the progression value.
 */
package com.valnera.superiorspellcasting.event;

import com.valnera.superiorspellcasting.SuperiorSpellcastingMod;
import com.valnera.superiorspellcasting.progression.ProgressionService;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "superior_spellcasting", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BossDeathHandler {
    private BossDeathHandler() {
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        MinecraftServer server = event.getEntity().m_9236_().m_7654_();
        if (server == null) {
            return;
        }
        // An entity type without a registry key gives null and is skipped.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_());
        if (id == null) {
            return;
        }

        // The value is read only after handleFirstDeath returns, so the log shows the progression
        // that already includes this kill.
        boolean changed = ProgressionService.handleFirstDeath(server, id);
        if (changed) {
            int value = ProgressionService.getProgressionValue(server);
            SuperiorSpellcastingMod.LOGGER.info("Tracked first kill {} -> progression {}", id, value);
        }
    }
}
