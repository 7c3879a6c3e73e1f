// Stand-in for ISB's mod class IronsSpellbooks: registers the entity types, the spells and the cast command.
package io.redspace.ironsspellbooks;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.command.CastCommand;
import io.redspace.ironsspellbooks.registries.EntityRegistry;

import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod(IronsSpellbooks.MODID)
@Mod.EventBusSubscriber(modid = IronsSpellbooks.MODID)
public class IronsSpellbooks {
    public static final String MODID = "irons_spellbooks";

    public IronsSpellbooks() {
        EntityRegistry.init();
        SpellRegistry.getEnabledSpells();
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CastCommand.register(event.getDispatcher());
    }
}
