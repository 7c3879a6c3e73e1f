// Stand-in for ISB's mod class IronsSpellbooks: registers the entity types, the spells and the cast command (once per JVM).
package io.redspace.ironsspellbooks;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.command.CastCommand;
import io.redspace.ironsspellbooks.registries.EntityRegistry;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod(IronsSpellbooks.MODID)
public class IronsSpellbooks {
    public static final String MODID = "irons_spellbooks";

    private static boolean listening;

    public IronsSpellbooks() {
        EntityRegistry.init();
        SpellRegistry.getEnabledSpells();
        synchronized (IronsSpellbooks.class) {
            if (!listening) {
                listening = true;
                MinecraftForge.EVENT_BUS.register(IronsSpellbooks.class);
            }
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CastCommand.register(event.getDispatcher());
    }
}
