/*
 * Hooks the Forge command-registration event and passes its dispatcher to
 * SuperiorSpellcastingCommands.register, so the mod's commands are added whenever that event
 * fires.
 */
package com.valnera.superiorspellcasting.event;

import com.valnera.superiorspellcasting.command.SuperiorSpellcastingCommands;

import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "superior_spellcasting", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommandRegistrationHandler {
    private CommandRegistrationHandler() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        SuperiorSpellcastingCommands.register(event.getDispatcher());
    }
}
