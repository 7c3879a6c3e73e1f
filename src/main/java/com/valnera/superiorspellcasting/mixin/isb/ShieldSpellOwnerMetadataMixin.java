/*
 * Intercepts the call in ShieldSpell.onCast that adds the new entity to the level. For a shield
 * entity with a non-null caster, it first writes the owner, spell id, spell level and optional
 * spellbinder data into the shield's persistent data. The spellbinder data comes from keys in the
 * caster's persistent data. When their source matches the spellbinder id, that data is consumed:
 * copied to the shield if still valid, then removed from the caster in every case. Afterwards the
 * original add call is always made.
 */
package com.valnera.superiorspellcasting.mixin.isb;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.entity.spells.shield.ShieldEntity;
import io.redspace.ironsspellbooks.spells.evocation.ShieldSpell;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ShieldSpell.class, remap = false)
public abstract class ShieldSpellOwnerMetadataMixin {
    /**
     * The owner, level, id and shield_spellbinder keys are written onto the shield. The
     * spellbinder cast keys are read from the caster's persistent data and then removed.
     */
    @Unique
    private static final String SUPERIOR_SPELLCASTING_OWNER_UUID_KEY = "superior_spellcasting.shield_owner_uuid";
    @Unique
    private static final String SUPERIOR_SPELLCASTING_OWNER_NAME_KEY = "superior_spellcasting.shield_owner_name";
    @Unique
    private static final String SUPERIOR_SPELLCASTING_SPELL_LEVEL_KEY = "superior_spellcasting.shield_spell_level";
    @Unique
    private static final String SUPERIOR_SPELLCASTING_SPELL_ID_KEY = "superior_spellcasting.shield_spell_id";
    @Unique
    private static final String SUPERIOR_SPELLCASTING_SHIELD_SPELLBINDER_TOKEN_KEY = "superior_spellcasting.shield_spellbinder_token";
    @Unique
    private static final String SUPERIOR_SPELLCASTING_SHIELD_SPELLBINDER_SOURCE_KEY = "superior_spellcasting.shield_spellbinder_source";
    @Unique
    private static final String SUPERIOR_SPELLCASTING_SPELLBINDER_CAST_TOKEN_KEY = "superior_spellcasting.spellbinder_token";
    @Unique
    private static final String SUPERIOR_SPELLCASTING_SPELLBINDER_CAST_SOURCE_KEY = "superior_spellcasting.spellbinder_source";
    @Unique
    private static final String SUPERIOR_SPELLCASTING_SPELLBINDER_CAST_LEVEL_KEY = "superior_spellcasting.spellbinder_level";
    @Unique
    private static final String SUPERIOR_SPELLCASTING_SPELLBINDER_CAST_EXPIRE_TICK_KEY = "superior_spellcasting.spellbinder_expire_tick";
    @Unique
    private static final String SPELLBINDER_SOURCE_ID = "battlemage_spellbinder_siphon";
    @Unique
    private static final String SHIELD_SPELL_ID = "irons_spellbooks:shield";

    // Stamps owner, level and spellbinder metadata onto the shield entity before it is added to the level.
    @Redirect(
        method = "onCast",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;m_7967_(Lnet/minecraft/world/entity/Entity;)Z", remap = false),
        remap = false
    )
    private boolean superiorSpellcasting$stampShieldMetadata(
        Level targetLevel,
        Entity entity,
        Level level,
        int spellLevel,
        LivingEntity caster,
        CastSource castSource,
        MagicData data
    ) {
        // Anything other than a shield, or a cast with no caster, is added unchanged. Because the
        // redirect replaces the original call, every path must still make the call, or the entity
        // would not be added.
        if (!(entity instanceof ShieldEntity shield) || caster == null) {
            return targetLevel.m_7967_(entity);
        }

        CompoundTag tag = shield.getPersistentData();
        CompoundTag casterData = caster.getPersistentData();
        tag.m_128362_(SUPERIOR_SPELLCASTING_OWNER_UUID_KEY, caster.m_20148_());
        tag.m_128359_(SUPERIOR_SPELLCASTING_OWNER_NAME_KEY, caster.m_6302_());
        // A non-positive spell level is stored as 1: for example 0 becomes 1 and 3 stays 3.
        tag.m_128405_(SUPERIOR_SPELLCASTING_SPELL_LEVEL_KEY, spellLevel > 0 ? spellLevel : 1);
        tag.m_128359_(SUPERIOR_SPELLCASTING_SPELL_ID_KEY, SHIELD_SPELL_ID);

        // Only the spellbinder source id enables the spellbinder branch. Any other value,
        // including an absent one, leaves the caster's keys untouched.
        String spellbinderSource = casterData.m_128461_(SUPERIOR_SPELLCASTING_SPELLBINDER_CAST_SOURCE_KEY);
        if (SPELLBINDER_SOURCE_ID.equals(spellbinderSource)) {
            String spellbinderToken = casterData.m_128461_(SUPERIOR_SPELLCASTING_SPELLBINDER_CAST_TOKEN_KEY);
            long expireTick = casterData.m_128454_(SUPERIOR_SPELLCASTING_SPELLBINDER_CAST_EXPIRE_TICK_KEY);
            // The token is copied only when it is non-blank and its expire tick is not below
            // targetLevel.m_46467_(). An expireTick of 100 passes against 100 but not against 101.
            if (!spellbinderToken.isBlank() && expireTick >= targetLevel.m_46467_()) {
                int spellbinderLevel = casterData.m_128451_(SUPERIOR_SPELLCASTING_SPELLBINDER_CAST_LEVEL_KEY);
                tag.m_128359_(SUPERIOR_SPELLCASTING_SHIELD_SPELLBINDER_TOKEN_KEY, spellbinderToken);
                tag.m_128359_(SUPERIOR_SPELLCASTING_SHIELD_SPELLBINDER_SOURCE_KEY, SPELLBINDER_SOURCE_ID);
                // A positive spellbinder level overrides the level stamped above. A value of 0 or
                // less keeps the cast level.
                if (spellbinderLevel > 0) {
                    tag.m_128405_(SUPERIOR_SPELLCASTING_SPELL_LEVEL_KEY, spellbinderLevel);
                }
            }

            // Runs whenever the source matched, even if the token was blank or expired, so a later
            // shield cast does not see the same entries again.
            clearSpellbinderCastToken(casterData);
        }

        return targetLevel.m_7967_(entity);
    }

    /**
     * Removes all four spellbinder cast keys from the given tag. A null tag is ignored.
     */
    @Unique
    private static void clearSpellbinderCastToken(CompoundTag casterData) {
        if (casterData == null) {
            return;
        }

        casterData.m_128473_(SUPERIOR_SPELLCASTING_SPELLBINDER_CAST_TOKEN_KEY);
        casterData.m_128473_(SUPERIOR_SPELLCASTING_SPELLBINDER_CAST_SOURCE_KEY);
        casterData.m_128473_(SUPERIOR_SPELLCASTING_SPELLBINDER_CAST_LEVEL_KEY);
        casterData.m_128473_(SUPERIOR_SPELLCASTING_SPELLBINDER_CAST_EXPIRE_TICK_KEY);
    }
}
