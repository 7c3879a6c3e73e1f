// Part of the ISB stand-in (no ISB class of this name): one configurable spell, levels 1 to 10, standing for each registered Iron's spell but the shield.
package io.redspace.ironsspellbooks.spells;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ICastDataSerializable;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.function.Supplier;

public class BasicSpell extends AbstractSpell {
    private final Supplier<? extends ICastDataSerializable> emptyCastData;

    // emptyCastData makes a fresh empty cast data of the spell's kind; null for a spell that takes none.
    public BasicSpell(String path, SchoolType school, SpellRarity baseRarity, int castTime,
                      Supplier<? extends ICastDataSerializable> emptyCastData) {
        super(path, school, baseRarity, castTime, 1, 10);
        this.emptyCastData = emptyCastData;
    }

    @Override
    public ICastDataSerializable getEmptyCastData() {
        return emptyCastData == null ? null : emptyCastData.get();
    }
}
