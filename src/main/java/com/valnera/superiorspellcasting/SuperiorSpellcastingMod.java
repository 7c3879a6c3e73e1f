/*
 * Sets up the mod when Forge constructs it. It registers a common TOML config, hooks the mob
 * effect registry and a common-setup listener onto the mod event bus, and registers this instance
 * on the game-wide Forge bus. Work that touches the tracked boss set is held back until common
 * setup, rather than done in the constructor.
 */
package com.valnera.superiorspellcasting;

import com.valnera.superiorspellcasting.config.SuperiorSpellcastingConfig;
import com.valnera.superiorspellcasting.effect.SuperiorMobEffects;
import com.valnera.superiorspellcasting.state.WorldDataService;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(SuperiorSpellcastingMod.MOD_ID)
public final class SuperiorSpellcastingMod {
    public static final String MOD_ID = "superior_spellcasting";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    public SuperiorSpellcastingMod() {
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                SuperiorSpellcastingConfig.SPEC,
                "superior_spellcasting.toml"
        );

        // Lifecycle and registry hooks go on the mod-specific bus, while the instance itself goes
        // on the global Forge bus.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        SuperiorMobEffects.register(modBus);
        modBus.addListener(this::onCommonSetup);
        MinecraftForge.EVENT_BUS.register(this);

        LOGGER.info("Initialized {}", MOD_ID);
    }

    private void onCommonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers the warmup so that it runs on the main thread after the parallel
        // setup phase, not on a setup worker thread.
        event.enqueueWork(WorldDataService::warmupTrackedBossSet);
    }
}
