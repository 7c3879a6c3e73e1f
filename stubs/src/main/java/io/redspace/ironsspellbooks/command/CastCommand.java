// Stand-in for ISB's CastCommand: `cast <caster uuid> <spell> <level>` casts a spell as the given caster with its MagicData as it stands.
package io.redspace.ironsspellbooks.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class CastCommand {
    private CastCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("cast")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("caster", StringArgumentType.word())
                        .then(Commands.m_82129_("spell", StringArgumentType.word())
                                .then(Commands.m_82129_("level", IntegerArgumentType.integer(1))
                                        .executes(context -> cast(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "caster"),
                                                StringArgumentType.getString(context, "spell"),
                                                IntegerArgumentType.getInteger(context, "level")))))));
    }

    private static int cast(CommandSourceStack source, String casterArg, String spellArg, int spellLevel)
            throws CommandSyntaxException {
        LivingEntity caster = findCaster(source.m_81377_(), casterArg);
        AbstractSpell spell = findSpell(spellArg);
        Level level = caster.m_9236_();
        MagicData magicData = MagicData.getPlayerMagicData(caster);
        spell.onCast(level, spellLevel, caster, CastSource.COMMAND, magicData);
        spell.onServerCastComplete(level, spellLevel, caster, magicData, false);
        return 1;
    }

    private static LivingEntity findCaster(MinecraftServer server, String casterArg) throws CommandSyntaxException {
        UUID uuid;
        try {
            uuid = UUID.fromString(casterArg);
        } catch (IllegalArgumentException e) {
            throw new CommandSyntaxException("Invalid caster uuid: " + casterArg);
        }
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(uuid);
            if (entity instanceof LivingEntity living) {
                return living;
            }
            if (entity != null) {
                throw new CommandSyntaxException("Caster " + casterArg + " is not a living entity");
            }
        }
        throw new CommandSyntaxException("No entity with uuid " + casterArg);
    }

    // A spell id without namespace is one of Iron's.
    private static AbstractSpell findSpell(String spellArg) throws CommandSyntaxException {
        String text = spellArg.contains(":") ? spellArg : IronsSpellbooks.MODID + ":" + spellArg;
        ResourceLocation id = ResourceLocation.m_135820_(text);
        AbstractSpell spell = id == null ? null : SpellRegistry.getSpell(id.toString());
        if (spell == null) {
            throw new CommandSyntaxException("Unknown spell: " + spellArg);
        }
        return spell;
    }
}
