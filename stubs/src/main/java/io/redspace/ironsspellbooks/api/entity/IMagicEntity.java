// Stand-in for ISB's IMagicEntity: a mob that has its own MagicData and casts spells itself.
package io.redspace.ironsspellbooks.api.entity;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

public interface IMagicEntity {
    MagicData getMagicData();

    void initiateCastSpell(AbstractSpell spell, int spellLevel);
}
