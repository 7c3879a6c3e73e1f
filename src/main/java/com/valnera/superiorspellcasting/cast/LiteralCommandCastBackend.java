/*
 * Casts a spell for a mob by building a literal "cast <uuid> <spell> <level>" command and running
 * it through the server's command dispatcher. The mob, spell, server, caster UUID and parsed spell
 * id are validated first. The pre-cast check runs only when the call is not prevalidated and the
 * config enables it. The mob is aimed and context cast data applied while the command runs, and
 * the dispatcher's integer result decides success. A config flag controls debug logging of each
 * command and its outcome.
 */
package com.valnera.superiorspellcasting.cast;

import com.valnera.superiorspellcasting.SuperiorSpellcastingMod;
import com.valnera.superiorspellcasting.config.SuperiorSpellcastingConfig;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Mob;

public final class LiteralCommandCastBackend implements CastBackend {
    @Override
    public CastBackendMode mode() {
        return CastBackendMode.LITERAL_CAST_COMMAND;
    }

    @Override
    public boolean canCast(Mob mob, AbstractSpell spell, int castLevel) {
        // Unlike the direct backend, a null spell also makes the mob unable to cast here.
        return mob != null && spell != null && mob.m_9236_().m_7654_() != null;
    }

    @Override
    public CastResult cast(Mob mob, CastContext context, AbstractSpell spell, int castLevel, boolean prevalidated) {
        if (mob == null || spell == null) {
            return CastResult.fail(CastFailureReason.INVALID_INPUT);
        }

        MinecraftServer server = mob.m_9236_().m_7654_();
        if (server == null) {
            return CastResult.fail(CastFailureReason.NO_SERVER);
        }

        // Levels below 1 are clamped to 1 before they go into the command text.
        int level = Math.max(1, castLevel);
        UUID casterUuid = mob.m_20148_();
        if (casterUuid == null) {
            return CastResult.fail(CastFailureReason.INVALID_INPUT, "Caster UUID was null");
        }

        // The id is parsed back from its string form, and a null parse result is reported with the
        // raw id.
        ResourceLocation spellId = ResourceLocation.m_135820_(String.valueOf(spell.getSpellId()));
        if (spellId == null) {
            return CastResult.fail(CastFailureReason.INVALID_INPUT, "Invalid spell id: " + spell.getSpellId());
        }

        // Boolean.TRUE.equals treats a null config value as disabled.
        if (!prevalidated && Boolean.TRUE.equals(SuperiorSpellcastingConfig.LITERAL_CAST_PRECHECK_ENABLED.get())) {
            MagicData magicData = CastTargetingService.resolveMagicData(mob);
            if (magicData == null) {
                return CastResult.fail(CastFailureReason.NO_MAGIC_DATA);
            }
            CastResult preCheck = CastTargetingService.checkPreCastConditions(
                mob,
                spell,
                level,
                context,
                magicData
            );
            if (!preCheck.success()) {
                return preCheck;
            }
        }

        // Example: spell irons_spellbooks:fireball at castLevel 3 becomes "cast <uuid> fireball
        // 3", or the full namespaced id when always-namespaced is on.
        String cast = "cast " + casterUuid + " " + formatSpellArg(spellId) + " " + level;
        CommandSourceStack commandSource = mob.m_20203_().m_81324_().m_81325_(2);

        try (CastTargetingService.RotationSnapshot ignored = CastTargetingService.aimAtContext(mob, context)) {
            // MagicData is resolved again here because the precheck branch, which also resolves
            // it, may have been skipped.
            MagicData magicData = CastTargetingService.resolveMagicData(mob);
            CastTargetingService.applyContextCastData(mob, spell, context, magicData);
            int result = server.m_129892_().m_230957_(commandSource, cast);
            if (Boolean.TRUE.equals(SuperiorSpellcastingConfig.LITERAL_CAST_DEBUG_LOGGING.get())) {
                SuperiorSpellcastingMod.LOGGER.info("[literal_cast] cmd='{}' result={}", cast, result);
            }
            // A result of zero or less counts as a failed dispatch; any positive value is success
            // and is echoed in the message.
            if (result <= 0) {
                return CastResult.fail(CastFailureReason.DISPATCH_FAILED, "Dispatcher result=" + result);
            }
            return CastResult.ok("Dispatcher result=" + result);
        } catch (Exception exception) {
            // The stack trace is logged only in debug mode; otherwise only the exception message
            // reaches the result.
            if (Boolean.TRUE.equals(SuperiorSpellcastingConfig.LITERAL_CAST_DEBUG_LOGGING.get())) {
                SuperiorSpellcastingMod.LOGGER.error("[literal_cast] cmd='{}' failed", cast, exception);
            }
            return CastResult.fail(CastFailureReason.EXCEPTION, exception.getMessage());
        }
    }

    private static String formatSpellArg(ResourceLocation spellId) {
        // With always-namespaced on, every id keeps its namespace; otherwise only irons_spellbooks
        // ids are shortened to their m_135815_ part, and ids from other namespaces stay in full.
        if (Boolean.TRUE.equals(SuperiorSpellcastingConfig.LITERAL_CAST_ALWAYS_NAMESPACED.get())) {
            return spellId.toString();
        }
        if ("irons_spellbooks".equals(spellId.m_135827_())) {
            return spellId.m_135815_();
        }
        return spellId.toString();
    }
}
