// Stand-in for ISB's AbstractSpellCastingMob: a hostile mob with its own MagicData that casts spells itself (the stand-in's casting bosses are all of this class).
package io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob;

import io.redspace.ironsspellbooks.api.entity.IMagicEntity;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class AbstractSpellCastingMob extends Monster implements IMagicEntity {
    private final MagicData magicData = new MagicData();

    public AbstractSpellCastingMob(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    public MagicData getMagicData() {
        return magicData;
    }

    // Casts the spell at once with this mob's MagicData as it stands: wind-up, cast, completion.
    @Override
    public void initiateCastSpell(AbstractSpell spell, int spellLevel) {
        Level level = m_9236_();
        spell.onServerPreCast(level, spellLevel, this, magicData);
        spell.onCast(level, spellLevel, this, CastSource.MOB, magicData);
        spell.onServerCastComplete(level, spellLevel, this, magicData, false);
    }
}
